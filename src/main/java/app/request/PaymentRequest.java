/*
 * Payment request that carries transaction code, currency and amount alongside the inherited API
 * key, and signs itself when it is built. Because the class is annotated with FieldName,
 * MacSigner.computeMac reads only the fields declared here and not the BaseRequest ones.
 */
package app.request;

import com.google.gson.annotations.SerializedName;

import app.XPay;
import app.annotation.FieldName;
import app.annotation.PriorityField;

import java.io.UnsupportedEncodingException;

@FieldName
public class PaymentRequest extends BaseRequest {

    @SerializedName("codTrans")
    @PriorityField(priority = 1)
    private String transactionCode;

    @SerializedName("divisa")
    @PriorityField(priority = 2)
    private String currency;

    @SerializedName("importo")
    @PriorityField(priority = 3)
    private long amount;

    public PaymentRequest(String apiKey, String transactionCode, String divisa, long importo) throws UnsupportedEncodingException {
        super(apiKey);
        this.transactionCode = transactionCode;
        this.currency = divisa;
        this.amount = importo;

        // Runs last so the MAC covers the values just assigned. XPay.macCalculator must already be
        // set before any PaymentRequest is created.
        setMac(XPay.macCalculator.computeMac(this));
    }

    public long getAmount() {
        return this.amount;
    }

    public String getTransactionCode() {
        return transactionCode;
    }

    public String getCurrency() {
        return currency;
    }
}
