package app.core.exception;

// Thrown when XPay is not initialized or the secret key is missing.
public class ConfigurationException extends Exception {

    /**
     * The message tells the caller which setup step is missing.
     */
    public ConfigurationException(String msg) {
        super(msg);
    }
}
