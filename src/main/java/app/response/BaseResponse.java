package app.response;

import c.d.d.x.c_2;

import app.annotation.PriorityField;
import app.model.ErrorInfo;

public class BaseResponse {

    @c_2("esito")
    @PriorityField(priority = 1)
    private String outcome; //esito
    @c_2("idOperazione")
    @PriorityField(priority = 2)
    private String operationId; //idOperazione
    @c_2("timeStamp")
    @PriorityField(priority = 100000)
    private String timestamp; //timeStamp
    @c_2("mac")
    private String mac;
    @c_2("errore")
    private ErrorInfo error;

    protected BaseResponse(){}

    public BaseResponse(String esito, String idOperazione, String timeStamp, String mac) {
        this.outcome = esito;
        this.operationId = idOperazione;
        this.timestamp = timeStamp;
        this.mac = mac;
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

    public boolean isOk() {
        return !"KO".equals(outcome);
    }

    public String getTimestamp() {
        return timestamp;
    }
}
