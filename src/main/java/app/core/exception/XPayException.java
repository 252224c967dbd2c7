package app.core.exception;

// Exception without a message.
public class XPayException extends Exception {
}
