package app.response.reversal;

import app.response.BaseResponse;

public class ReversalResponse extends BaseResponse {

    public ReversalResponse(String esito, String errore, String idOperazione, String timeStamp, String mac) {
        super(esito, idOperazione, timeStamp, mac);
    }
}
