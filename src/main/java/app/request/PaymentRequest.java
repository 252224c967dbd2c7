package app.request;

import c.d.d.x.c_2;

import app.SdkConfig;
import app.annotation.FieldName;
import app.annotation.PriorityField;

import java.io.UnsupportedEncodingException;

@FieldName
public class PaymentRequest extends BaseRequest {

    @c_2("codTrans")
    @PriorityField(priority = 1)
    private String transactionCode;

    @c_2("divisa")
    @PriorityField(priority = 2)
    private String currency;

    @c_2("importo")
    @PriorityField(priority = 3)
    private long amount;

    public PaymentRequest(String apiKey, String transactionCode, String divisa, long importo) throws UnsupportedEncodingException {
        super(apiKey);
        this.transactionCode = transactionCode;
        this.currency = divisa;
        this.amount = importo;

        setMac(SdkConfig.macSigner.computeMac(this));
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
