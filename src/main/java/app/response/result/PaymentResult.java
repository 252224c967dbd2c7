/*
 * Payment outcome parsed from the hosted page's redirect query and signed by the MAC held in
 * SignedResult. Seven fields carry PriorityField ranks from 1 to 7: codTrans, esito, importo,
 * divisa, data, orario, codAut. Alias, brand, the extra parameters and the error have none. After
 * the MAC check, the web view client may attach an error and call markFailed before handing the
 * object to the callback.
 */
package app.response.result;

import com.google.gson.annotations.SerializedName;

import app.annotation.PriorityField;
import app.model.ErrorInfo;

import java.util.HashMap;

public class PaymentResult extends SignedResult {

    private String alias;

    /**
     * Stays 0 when the redirect carried no importo key, because the parser starts from 0.
     */
    @SerializedName("importo")
    @PriorityField(priority = 3)
    private long amount;

    @SerializedName("codTrans")
    @PriorityField(priority = 1)
    private String transactionCode;

    @SerializedName("divisa")
    @PriorityField(priority = 4)
    private String currency;

    @SerializedName("esito")
    @PriorityField(priority = 2)
    private String outcome; //esito

    private String brand;

    @SerializedName("data")
    @PriorityField(priority = 5)
    private String date;

    @SerializedName("orario")
    @PriorityField(priority = 6)
    private String time;

    @SerializedName("codAut")
    @PriorityField(priority = 7)
    private String authorizationCode;

    /**
     * Holds the query keys the parser did not recognise, with their decoded values. A key without
     * '=' maps to null.
     */
    private HashMap<String, String> parameters;

    private ErrorInfo error;

    public PaymentResult(
            String alias, long importo, String codTrans, String divisa, String brand, String mac, String esito, String date, String orario, String codAut, HashMap<String, String> parameters) {
        super(mac);
        this.alias = alias;
        this.amount = importo;
        this.transactionCode = codTrans;
        this.currency = divisa;
        this.brand = brand;
        this.outcome = esito;
        this.date = date;
        this.time = orario;
        this.authorizationCode = codAut;
        this.parameters = parameters;
    }

    public String getAlias() {
        return alias;
    }

    public long getAmount() {
        return amount;
    }

    public String getTransactionCode() {
        return transactionCode;
    }

    public String getCurrency() {
        return currency;
    }

    public String getOutcome() {
        return outcome;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public HashMap<String, String> getParameters() {
        return parameters;
    }

    public String getBrand() {
        return brand;
    }

    public ErrorInfo getError() {
        return error;
    }

    /**
     * Reads this class's own outcome. markFailed changes it to KO, which makes this return false.
     */
    public boolean isOk() {
        return "OK".equals(outcome);
    }

    public void setError(ErrorInfo error) {
        this.error = error;
    }

    /**
     * Called after a MAC mismatch, so callers that check isOk treat the payment as failed even
     * though onResponse is still invoked.
     */
    public void markFailed() {
        this.outcome = "KO";
    }

}
