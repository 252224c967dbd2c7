package app.response.result;

import c.d.d.x.c_2;

import app.annotation.PriorityField;
import app.model.ErrorInfo;

import java.util.HashMap;

public class PaymentResult extends SignedResult {

    @c_2("esito")
    @PriorityField(priority = 2)
    private String outcome; //esito

    private String brand;

    private ErrorInfo error;

    public PaymentResult(
            String alias, long importo, String codTrans, String divisa, String brand, String mac, String esito, String date, String orario, String codAut, HashMap<String, String> parameters) {
        super(mac);
        this.brand = brand;
        this.outcome = esito;
    }

    public String getBrand() {
        return brand;
    }

    public ErrorInfo getError() {
        return error;
    }

    public boolean isOk() {
        return "OK".equals(outcome);
    }

    public void setError(ErrorInfo error) {
        this.error = error;
    }

    public void markFailed() {
        this.outcome = "KO";
    }

}
