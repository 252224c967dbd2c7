/*
 * Settlement response with only the base fields, passing the nonce through.
 */
package app.response.settlement;

import app.response.BaseResponse;

public class SettlementResponse extends BaseResponse {

    public SettlementResponse(String esito, String idOperazione, String timeStamp, String xpayNonce, String mac) {
        super(esito, idOperazione, timeStamp, xpayNonce, mac);
    }
}
