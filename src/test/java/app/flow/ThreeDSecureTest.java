/*
 * Covers Activity3DSecure as started by CardDataHolder, ThreeDsHolder and PaymentHolder with
 * several nonce APIs. Each holder hands over the HTML, which the page loads as base64 data, and
 * the page installs a WebViewClient. On the result URL the page checks the MAC and calls a
 * TypedCallback typed by the caller. In the cases shown, TEST and COLL give SslAwareXpayClient,
 * while PROD or no setEnvironment gives XpayCallbackWebViewClient. No PostRecordingWebView shadow
 * is configured, since the page loads data instead of posting. The tests cover success for each
 * holder, error mapping, a missing signer and an SSL error in TEST.
 */
package app.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.util.Base64;
import android.webkit.SslErrorHandler;
import android.webkit.WebViewClient;

import app.XPay;
import app.api.nonce.CardVerifyNonceApi;
import app.api.nonce.NonceApi;
import app.api.nonce.Pay3dsNonceApi;
import app.callback.TypedCallback;
import app.core.Environment;
import app.environment.CardDataHolder;
import app.environment.PaymentHolder;
import app.environment.ThreeDsHolder;
import app.response.BaseResponse;
import app.response.error.ErrorResponse;
import app.response.refund.RefundResponse;
import app.response.refund.VoidResponse;
import app.response.reversal.ReversalResponse;
import app.response.settlement.SettlementResponse;
import it.evroza.xpay.webviews.Activity3DSecure;
import server.PaymentServerStub;
import xpay.callback.SslAwareXpayClient;
import xpay.callback.XpayCallbackWebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ThreeDSecureTest extends PageFlow {
    private static final String KEY = "nonce-key";
    /**
     * Contains quotes, # and %, characters a plain URL-encoded load would change; open checks that
     * the base64 load gives them back unchanged.
     */
    private static final String HTML = "<html><body style=\"color:#333\"><p>100% sicuro</p>"
            + "<form action=\"https://acs.example/3ds\"></form></body></html>";
    /**
     * xpayNonce is sent encoded as N%2F123 but signed in its decoded form N/123; the other signed
     * values are plain.
     */
    private static final String OK = "https://sdk.xpay.it/result?esito=OK&idOperazione=OP-5&xpayNonce=N%2F123"
            + "&timeStamp=1765530000000&mac=" + PaymentServerStub.mac(KEY, "esito", "OK", "idOperazione", "OP-5",
            "xpayNonce", "N/123", "timeStamp", "1765530000000");

    /**
     * JUnit builds a new instance for each test method, so every test gets its own host activity.
     */
    private final Activity app = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Generic types are erased, so the callback accepts any value; assertNonce checks the actual
     * class instead.
     */
    private <T> TypedCallback<T> recorder() {
        return new TypedCallback<T>() {
            @Override
            public void onSuccess(T response) {
                received.add(response);
            }

            @Override
            public void onError(ErrorResponse response) {
                received.add(response);
            }
        };
    }

    /**
     * Compares client classes with equals on getClass, so a subclass of the expected client would
     * fail.
     */
    private WebViewClient open(Class<?> expectedClient) {
        open(app, Activity3DSecure.class);
        ShadowWebView.LoadData loaded = shadowOf(webView).getLastLoadData();
        assertEquals("base64", loaded.encoding);
        assertEquals(HTML, new String(Base64.decode(loaded.data, Base64.DEFAULT), StandardCharsets.UTF_8));
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertEquals(expectedClient, client.getClass());
        return client;
    }

    /**
     * The four response types share the BaseResponse getters, so one check fits every holder.
     */
    private void assertNonce(Class<?> type) {
        BaseResponse response = (BaseResponse) deliver(OK);
        assertEquals(type, response.getClass());
        assertEquals("N/123", response.getXpayNonce());
        assertEquals("OP-5", response.getOperationId());
        assertEquals("1765530000000", response.getTimestamp());
    }

    @Test
    public void cardDataHolderNonceReachesItsCallback() {
        new XPay(app, KEY);
        CardDataHolder holder = new CardDataHolder(app);
        holder.setEnvironment(Environment.TEST);
        // The response type comes from the callback and does not depend on the API name passed in.
        holder.start3DSecure(HTML, NonceApi.API_CREA_NONCE, this.<ReversalResponse>recorder());
        open(SslAwareXpayClient.class);
        assertNonce(ReversalResponse.class);
    }

    @Test
    public void threeDsHolderFirstPaymentNonceReachesItsCallback() {
        new XPay(app, KEY);
        ThreeDsHolder holder = new ThreeDsHolder(app);
        holder.start3DSecure(HTML, CardVerifyNonceApi.API_CREA_NONCE_PRIMO_PAGAMENTO_3DS, this.<RefundResponse>recorder());
        open(XpayCallbackWebViewClient.class);
        assertNonce(RefundResponse.class);
    }

    @Test
    public void threeDsHolderCardVerificationNonceReachesItsCallback() {
        new XPay(app, KEY);
        ThreeDsHolder holder = new ThreeDsHolder(app);
        holder.setEnvironment(Environment.PROD);
        holder.start3DSecure(HTML, CardVerifyNonceApi.API_CREA_NONCE_VERIFICA_CARTA, this.<VoidResponse>recorder());
        open(XpayCallbackWebViewClient.class);
        assertNonce(VoidResponse.class);
    }

    @Test
    public void paymentHolderNonceReachesItsCallback() {
        new XPay(app, KEY);
        PaymentHolder holder = new PaymentHolder(app);
        holder.setEnvironment(Environment.COLL);
        holder.start3DSecure(HTML, Pay3dsNonceApi.API_CREA_NONCE_PAGA_RICO_3DS, this.<SettlementResponse>recorder());
        open(SslAwareXpayClient.class);
        assertNonce(SettlementResponse.class);
    }

    /**
     * Uses CardDataHolder with no environment, so the client is XpayCallbackWebViewClient. Each
     * call opens a new page, and since deliver empties received, one test can call error several
     * times.
     */
    private ErrorResponse error(String url) {
        new CardDataHolder(app).start3DSecure(HTML, NonceApi.API_CREA_NONCE, this.<ReversalResponse>recorder());
        open(XpayCallbackWebViewClient.class);
        return (ErrorResponse) deliver(url);
    }

    @Test
    public void errorPathsReachOnErrorWithTheirCode() {
        new XPay(app, KEY);
        // A KO with a valid MAC over esito, idOperazione and timeStamp passes codice and messaggio
        // into the ErrorInfo and keeps the operation id.
        ErrorResponse ko = error("https://sdk.xpay.it/result?esito=KO&idOperazione=OP-6&timeStamp=17&codice=12"
                + "&messaggio=Carta+scaduta&mac=" + PaymentServerStub.mac(KEY, "esito", "KO", "idOperazione", "OP-6", "timeStamp", "17"));
        assertEquals("12", ko.getError().getCode());
        assertEquals("Carta scaduta", ko.getError().getMessage());
        assertEquals("OP-6", ko.getOperationId());

        // Changing the nonce after signing breaks the MAC, and the response's isOk is false.
        ErrorResponse forged = error(OK.replace("N%2F123", "N%2F999"));
        assertEquals("MAC_ERROR", forged.getError().getCode());
        assertFalse(forged.isOk());
        // Codes 50 and 99 are passed through unchanged.
        assertEquals("50", error("https://sdk.xpay.it/result?esito=KO&codice=50&messaggio=Errore").getError().getCode());
        assertEquals("99", error("https://sdk.xpay.it/result?esito=KO&codice=99&messaggio=Errore").getError().getCode());
        // A path other than result, or result with no query, becomes code "500".
        assertEquals("500", error("https://sdk.xpay.it/other?esito=OK").getError().getCode());
        assertEquals("500", error("https://sdk.xpay.it/result").getError().getCode());

        // The static signer set to null is reported as MAC_ERROR with the initialisation message
        // instead of an exception; it stays null for the rest of this test.
        XPay.macCalculator = null;
        ErrorResponse notInitialised = error(OK);
        assertEquals("MAC_ERROR", notInitialised.getError().getCode());
        assertEquals("You need to initialize XPay with XPay(Context, SecretKey)", notInitialised.getError().getMessage());
    }

    /**
     * No XPay is constructed, because no result URL is delivered in this test.
     */
    @Test
    public void sslErrorInTestCancelsTheLoadAndTheDialogFinishesThePage() {
        CardDataHolder holder = new CardDataHolder(app);
        holder.setEnvironment(Environment.TEST);
        holder.start3DSecure(HTML, NonceApi.API_CREA_NONCE, this.<ReversalResponse>recorder());
        WebViewClient client = open(SslAwareXpayClient.class);

        SslErrorHandler handler = Shadow.newInstanceOf(SslErrorHandler.class);
        // The cast to SslCertificate chooses between SslError's constructors, since a bare null
        // would fit more than one.
        client.onReceivedSslError(webView, handler, new SslError(SslError.SSL_EXPIRED, (SslCertificate) null, "https://acs.example"));
        // The load is cancelled at once; the dialog only decides what happens to the page.
        assertTrue(shadowOf(handler).wasCancelCalled());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The certificate has expired.", shadowOf(dialog).getMessage().toString());
        assertFalse(page.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The page finishes only after the negative button is clicked and the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }
}
