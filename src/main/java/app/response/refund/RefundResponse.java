package app.response.refund;

import app.response.BaseResponse;

public class RefundResponse extends BaseResponse {

    public RefundResponse(String esito, String errore, String idOperazione, String timeStamp, String mac) {
        super(esito, idOperazione, timeStamp, mac);
    }
}
