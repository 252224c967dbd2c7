/*
 * Covers Quick Payment through startPayment and ActivityFrontOfficeQP: the posted form, the MAC
 * check on the result, cancel and unknown paths, decoding of the result query, and the base URL
 * chosen by setEnvironment. Each start builds a new host activity and page, and the callback puts
 * what it gets into received for deliver to return. Unlike the front office flow, a forged result
 * still reaches onResponse, as a PaymentResult whose isOk is false and whose error is MAC_ERROR. A
 * cancel also arrives there, with outcome ANNULLO.
 */
package app.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.XPay;
import app.callback.PaymentCallback;
import app.core.Environment;
import app.environment.PaymentLauncher;
import app.request.PaymentRequest;
import app.response.error.ErrorResponse;
import app.response.result.PaymentResult;
import it.evroza.xpay.webviews.ActivityFrontOfficeQP;
import server.PaymentServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostRecordingWebView.class)
public class QuickPaymentTest extends PageFlow {
    private static final String KEY = "merchant-key";

    private void start(Environment environment) throws Exception {
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        new XPay(app, KEY);
        PaymentRequest request = new PaymentRequest("ALIAS_WEB", "ORD-42", "EUR", 1999);
        // Extra parameters are posted last, after url_back, and take no part in the request MAC.
        request.getExtraParams().put("descrizione", "Ordine 42");
        PaymentLauncher launcher = new PaymentLauncher(app);
        launcher.setEnvironment(environment);
        launcher.startPayment(request, true, new PaymentCallback() {
            @Override
            public void onResponse(PaymentResult response) {
                received.add(response);
            }

            @Override
            public void onError(ErrorResponse response) {
                received.add(response);
            }
        });
        open(app, ActivityFrontOfficeQP.class);
    }

    /**
     * The result MAC covers seven fields in this order, codTrans, esito, importo, divisa, data,
     * orario and codAut, while the request MAC covers only three. alias and brand are sent
     * unsigned.
     */
    private static String signedResult(String esito, String codAut) {
        return "alias=ALIAS_WEB&importo=1999&divisa=EUR&codTrans=ORD-42&brand=VISA&esito=" + esito
                + "&data=20261212&orario=101500&codAut=" + codAut + "&mac="
                + PaymentServerStub.mac(KEY, "codTrans", "ORD-42", "esito", esito, "importo", "1999", "divisa", "EUR",
                "data", "20261212", "orario", "101500", "codAut", codAut);
    }

    @Test
    public void signedOkResultReachesOnResponseWithItsValues() throws Exception {
        start(Environment.PROD);

        PostRecordingWebView post = Shadow.extract(webView);
        assertEquals("https://ecommerce.payments.example/ecomm/ecomm/DispatcherServlet", post.postedUrl);
        // Request MAC over codTrans, divisa and importo, then mac, the two fixed return URLs and
        // the extra parameter with its space encoded as +.
        assertEquals("alias=ALIAS_WEB&codTrans=ORD-42&divisa=EUR&importo=1999&mac="
                + PaymentServerStub.mac(KEY, "codTrans", "ORD-42", "divisa", "EUR", "importo", "1999")
                + "&url=https%3A%2F%2Fsdk.xpay.it%2F&url_back=https%3A%2F%2Fsdk.xpay.it%2Fannulment"
                + "&descrizione=Ordine+42", post.postedForm);

        // A signed result on the root path goes to onResponse.
        PaymentResult result = (PaymentResult) deliver("https://sdk.xpay.it/?" + signedResult("OK", "AB1234"));
        assertTrue(result.isOk());
        assertNull(result.getError());
        assertEquals("ORD-42", result.getTransactionCode());
        // importo arrives as a number: the text 1999 becomes the value 1999.
        assertEquals(1999, result.getAmount());
        assertEquals("EUR", result.getCurrency());
        assertEquals("AB1234", result.getAuthorizationCode());
        assertEquals("VISA", result.getBrand());
    }

    @Test
    public void wrongMacCancelAndUnknownPathReachTheCallback() throws Exception {
        start(Environment.PROD);
        // Changing importo after signing makes the MAC no longer match the values.
        PaymentResult forged = (PaymentResult) deliver("https://sdk.xpay.it/?" + signedResult("OK", "AB1234").replace("importo=1999", "importo=1"));
        assertFalse(forged.isOk());
        assertEquals("MAC_ERROR", forged.getError().getCode());

        start(Environment.PROD);
        // The cancel path carries no mac, yet still arrives as a PaymentResult that reports its
        // esito as the outcome.
        PaymentResult cancelled = (PaymentResult) deliver("https://sdk.xpay.it/annulment?codTrans=ORD-42&esito=ANNULLO&importo=1999&divisa=EUR");
        assertEquals("ANNULLO", cancelled.getOutcome());

        start(Environment.PROD);
        // Any other path goes to onError with code "1".
        ErrorResponse error = (ErrorResponse) deliver("https://sdk.xpay.it/unknown?codTrans=ORD-42");
        assertEquals("1", error.getError().getCode());
    }

    @Test
    public void resultQueryIsUrlDecodedAndAKeyWithoutValueIsNull() throws Exception {
        start(Environment.PROD);
        // The MAC is computed over decoded values, so the library has to decode the query before
        // checking it; codAut counts as an empty value in the MAC input.
        String mac = PaymentServerStub.mac(KEY, "codTrans", "ORD 42/B", "esito", "OK", "importo", "1999", "divisa", "EUR",
                "data", "20261212", "orario", "101500", "codAut", "");
        // + becomes a space, %2F a slash and %20 a space; codAut with no = gives a null
        // authorization code, and the unsigned nome lands in getParameters.
        PaymentResult result = (PaymentResult) deliver("https://sdk.xpay.it/?codTrans=ORD+42%2FB&esito=OK&importo=1999"
                + "&divisa=EUR&data=20261212&orario=101500&codAut&nome=Mario%20Rossi&mac=" + mac);
        assertTrue(result.isOk());
        assertEquals("ORD 42/B", result.getTransactionCode());
        assertNull(result.getAuthorizationCode());
        assertEquals("Mario Rossi", result.getParameters().get("nome"));
    }

    @Test
    public void setEnvironmentPicksTheBaseUrlThatThePagePostsTo() throws Exception {
        // Each environment has its own host in the post address. The shadow is extracted again
        // after the second start because that start builds a new WebView.
        start(Environment.TEST);
        PostRecordingWebView post = Shadow.extract(webView);
        assertEquals("https://int-ecommerce.payments.example/ecomm/ecomm/DispatcherServlet", post.postedUrl);

        start(Environment.COLL);
        post = Shadow.extract(webView);
        assertEquals("https://coll-ecommerce.payments.example/ecomm/ecomm/DispatcherServlet", post.postedUrl);
    }
}
