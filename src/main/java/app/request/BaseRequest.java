/*
 * Common base for outgoing requests. It holds the API key, a map of extra parameters and the MAC,
 * each under the JSON name Gson uses. The package-private constructor limits subclasses to this
 * package.
 */
package app.request;

import com.google.gson.annotations.SerializedName;

import app.annotation.PriorityField;
import app.core.XPayLog;

import java.util.HashMap;

public abstract class BaseRequest {

    @SerializedName("apiKey")
    @PriorityField(priority = 1)
    private String apiKey;
    @SerializedName("parametriAggiuntivi")
    private HashMap<String, String> extraParams;
    @SerializedName("mac")
    private String mac;

    BaseRequest(String apiKey) {
        this.apiKey = apiKey;
        // Starts as an empty map, so getExtraParams never returns null for a freshly built
        // request.
        this.extraParams = new HashMap<>();
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setMac(String mac) {
        // The full MAC is written to the info log before it is stored.
        XPayLog.logInfo("Calculated MAC for FrontOffice: "+mac);
        this.mac = mac;
    }

    public HashMap<String, String> getExtraParams() {
        return extraParams;
    }

    public String getMac() {
        return mac;
    }
}
