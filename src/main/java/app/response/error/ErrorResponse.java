/*
 * Error response that carries its own ErrorInfo and is delivered through the onError paths of the
 * callbacks.
 */
package app.response.error;

import com.google.gson.annotations.SerializedName;

import app.model.ErrorInfo;
import app.response.BaseResponse;

import java.util.HashMap;

public class ErrorResponse extends BaseResponse {

    /**
     * Separate from BaseResponse's private error field; the getError override below returns this
     * one.
     */
    @SerializedName("errore")
    private ErrorInfo error;

    public ErrorResponse(String esito, String idOperazione, String timeStamp, String mac, ErrorInfo error) {
        super(esito, idOperazione, timeStamp, mac);
        this.error = error;
    }

    public ErrorResponse(String esito, String idOperazione, String timeStamp, String mac, ErrorInfo error, HashMap<String, String> parameters) {
        this(esito, idOperazione, timeStamp, mac, error);
    }

    /**
     * Leaves all inherited fields null, so isOk is false and getOutcome returns null.
     */
    public ErrorResponse(ErrorInfo error) {
        super();
        this.error = error;
    }

    @Override
    public ErrorInfo getError() {
        return error;
    }
}
