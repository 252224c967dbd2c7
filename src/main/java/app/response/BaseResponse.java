/*
 * Common envelope for operation responses: outcome, operation id, optional nonce, timestamp, MAC
 * and error, mapped to their JSON names for Gson. PriorityField values on the first four fields
 * give each a rank, and the nonce is marked to be skipped when null.
 */
package app.response;

import com.google.gson.annotations.SerializedName;

import app.annotation.PriorityField;
import app.model.ErrorInfo;

public class BaseResponse {

    @SerializedName("esito")
    @PriorityField(priority = 1)
    private String outcome; //esito
    @SerializedName("idOperazione")
    @PriorityField(priority = 2)
    private String operationId; //idOperazione
    @SerializedName("xpayNonce")
    @PriorityField(priority = 3, skipIfNull = true)
    private String xpayNonce;
    /**
     * Its priority is far larger than the 1 to 3 given to the other ranked fields.
     */
    @SerializedName("timeStamp")
    @PriorityField(priority = 100000)
    private String timestamp; //timeStamp
    @SerializedName("mac")
    private String mac;
    @SerializedName("errore")
    private ErrorInfo error;

    /**
     * Leaves every field null. ErrorResponse(ErrorInfo) builds on this form.
     */
    protected BaseResponse(){}

    public BaseResponse(String esito, String idOperazione, String timeStamp, String mac) {
        this.outcome = esito;
        this.operationId = idOperazione;
        this.timestamp = timeStamp;
        this.mac = mac;
    }

    /**
     * Delegates to the four-argument form and only then sets the nonce, so both constructors fill
     * the same base fields.
     */
    protected BaseResponse(String esito, String idOperazione, String timeStamp, String xpayNonce, String mac) {
        this(esito, idOperazione, timeStamp, mac);
        this.xpayNonce = xpayNonce;
    }

    public ErrorInfo getError() {
        return error;
    }

    public String getMac() {
        return mac;
    }

    public String getOperationId() {
        return operationId;
    }

    public String getOutcome() {
        return outcome;
    }

    /**
     * Null-safe comparison: a null outcome or any other value, such as KO, returns false.
     */
    public boolean isOk() {
        return "OK".equals(outcome);
    }

    public String getXpayNonce() {
        return xpayNonce;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
