package app;

import android.content.Context;

import app.security.MacSigner;

// Library initialisation: the merchant app creates it once with its secret key, before any request.
public final class XPay {
    /**
     * The one signer of the process: it computes the request MACs and checks the result MACs.
     */
    public static MacSigner macCalculator;

    /**
     * Each construction replaces the shared signer, so the last key given wins for every later
     * request.
     */
    public XPay(Context context, String secretKey) {
        macCalculator = new MacSigner(secretKey);
    }
}
