/*
 * Reversal response with only the base fields, passing the nonce through.
 */
package app.response.reversal;

import app.response.BaseResponse;

public class ReversalResponse extends BaseResponse {

    public ReversalResponse(String esito, String idOperazione, String timeStamp, String xpayNonce, String mac) {
        super(esito, idOperazione, timeStamp, xpayNonce, mac);
    }
}
