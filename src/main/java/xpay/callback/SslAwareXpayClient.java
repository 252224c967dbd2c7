/*
 * Handles certificate errors in the payment web view by refusing the load and showing an alert
 * that names the kind of error. The three constructors only forward their holder, activity and API
 * value to the matching parent constructor, which fixes the payment flow.
 */
package xpay.callback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import app.api.nonce.CardVerifyNonceApi;
import app.api.nonce.NonceApi;
import app.api.nonce.Pay3dsNonceApi;
import app.environment.CardDataHolder;
import app.environment.PaymentHolder;
import app.environment.ThreeDsHolder;

public class SslAwareXpayClient extends XpayCallbackWebViewClient {

        public SslAwareXpayClient(CardDataHolder cardDataHolder, Activity activity, NonceApi nonceApi) {
            super(cardDataHolder, activity, nonceApi);
        }

        public SslAwareXpayClient(ThreeDsHolder threeDsHolder, Activity activity, CardVerifyNonceApi threeDsNonceApi) {
            super(threeDsHolder, activity, threeDsNonceApi);
        }

        public SslAwareXpayClient(PaymentHolder paymentHolder, Activity activity, Pay3dsNonceApi pagaRicoNonceApi) {
            super(paymentHolder, activity, pagaRicoNonceApi);
        }


        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

            // The handler is cancelled before the dialog is built, so the page never loads over
            // the failing connection whatever the user does next; the dialog only informs.
            handler.cancel();

            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // The dialog is created straight from an empty builder, and title, message and button
            // are set on the dialog itself.
            final AlertDialog dialog = builder.create();

            // This text is kept for any primary error that matches none of the four cases below.
            String message = "Certificate error.";
            switch (error.getPrimaryError()) {
                case SslError.SSL_UNTRUSTED:
                    message = "The certificate authority is not trusted.";
                    break;
                case SslError.SSL_EXPIRED:
                    message = "The certificate has expired.";
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = "The certificate Hostname mismatch.";
                    break;
                case SslError.SSL_NOTYETVALID:
                    message = "The certificate is not yet valid.";
                    break;
            }
            dialog.setTitle("SSL Certificate Error");
            dialog.setMessage(message);
            // The only button is negative, and tapping it finishes the whole activity. Dismissing
            // the dialog another way, such as with back, leaves the activity open on the cancelled
            // page.
            dialog.setButton(
                    DialogInterface.BUTTON_NEGATIVE,
                    "Cancel",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.finish();
                        }
                    });
            dialog.show();
        }
}
