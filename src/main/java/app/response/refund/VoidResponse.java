package app.response.refund;

import app.response.BaseResponse;

public class VoidResponse extends BaseResponse {

    public VoidResponse(String esito, String errore, String idOperazione, String timeStamp, String mac) {
        super(esito, idOperazione, timeStamp, mac);
    }
}
