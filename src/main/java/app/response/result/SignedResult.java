/*
 * Base for results that carry a MAC; the response callbacks are bounded by it.
 */
package app.response.result;

public class SignedResult {

    private String mac;

    public SignedResult(String mac) {
        this.mac = mac;
    }

    public String getMac() {
        return mac;
    }
}
