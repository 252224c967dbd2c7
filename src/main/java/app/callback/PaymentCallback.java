/*
 * Callback that narrows the generic response callback to payment results only.
 */
package app.callback;

import app.response.result.PaymentResult;

public interface PaymentCallback extends ResponseCallback<PaymentResult> {
    @Override
    void onResponse(PaymentResult response);
}
