package app.core.exception;

// Response error carrying the error code returned by the server.
public class ResponseException extends Exception {
    private String code;

    /**
     * code is the server error code, such as 50 or 99 from MacVerifier.
     */
    public ResponseException(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
