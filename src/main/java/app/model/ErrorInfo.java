package app.model;

// Error code and message reported by the payment pages or by the library itself.
public class ErrorInfo {
    private String code;
    private String message;

    /**
     * Codes are strings: the library's own, like MAC_ERROR, or those the pages send.
     */
    public ErrorInfo(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
