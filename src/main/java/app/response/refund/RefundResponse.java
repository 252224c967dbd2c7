/*
 * Refund response that adds nothing to the base fields and passes the nonce through.
 */
package app.response.refund;

import app.response.BaseResponse;

public class RefundResponse extends BaseResponse {

    public RefundResponse(String esito, String idOperazione, String timeStamp, String xpayNonce, String mac) {
        super(esito, idOperazione, timeStamp, xpayNonce, mac);
    }
}
