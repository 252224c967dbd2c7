package app.response.settlement;

import app.response.BaseResponse;

public class SettlementResponse extends BaseResponse {

    public SettlementResponse(String esito, String errore, String idOperazione, String timeStamp, String mac) {
        super(esito, idOperazione, timeStamp, mac);
    }
}
