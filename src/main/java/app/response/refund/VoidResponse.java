/*
 * Void response with only the base fields, passing the nonce through.
 */
package app.response.refund;

import app.response.BaseResponse;

public class VoidResponse extends BaseResponse {

    public VoidResponse(String esito, String idOperazione, String timeStamp, String xpayNonce, String mac) {
        super(esito, idOperazione, timeStamp, xpayNonce, mac);
    }
}
