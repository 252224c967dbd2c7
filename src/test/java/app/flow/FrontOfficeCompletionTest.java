/*
 * Drives the front office flow through PaymentLauncher.startFrontOffice and ActivityFrontOfficeXP.
 * Each start builds a new host activity, initialises the signer with KEY, launches a
 * FrontOfficeRequest in PROD and opens the page that was started. The CompletionCallback adds
 * whatever it gets to the shared received list, and deliver hands a result URL to the page's
 * WebViewClient and returns that single entry. The first test checks the exact posted form and the
 * parsed result; the second calls start four times, once each for a tampered MAC, a cancel, the
 * error page and an empty result.
 */
package app.flow;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import app.XPay;
import app.callback.CompletionCallback;
import app.core.Environment;
import app.environment.PaymentLauncher;
import app.request.FrontOfficeRequest;
import app.response.error.ErrorResponse;
import app.response.result.CompletionResult;
import it.evroza.xpay.webviews.ActivityFrontOfficeXP;
import server.PaymentServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostRecordingWebView.class)
public class FrontOfficeCompletionTest extends PageFlow {
    private static final String KEY = "terminal-key";

    private void start() throws Exception {
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        new XPay(app, KEY);
        FrontOfficeRequest request = new FrontOfficeRequest("TERM01", "TX-9", 978, "25.00", "PURCHASE", "ITA",
                "https://shop.example/notify", "V1", "buyer@example.com", "APP", "Ordine 9", "CONF");
        PaymentLauncher launcher = new PaymentLauncher(app);
        // PROD decides the DispatcherServlet address checked in the first test.
        launcher.setEnvironment(Environment.PROD);
        launcher.startFrontOffice(request, false, new CompletionCallback() {
            @Override
            public void onComplete() {
                received.add("complete");
            }

            @Override
            public void onResponse(CompletionResult response) {
                received.add(response);
            }

            @Override
            public void onError(ErrorResponse response) {
                received.add(response);
            }
        });
        // Has to follow startFrontOffice, since open builds the page from the host's next started
        // activity intent.
        open(app, ActivityFrontOfficeXP.class);
    }

    /**
     * The MAC always covers AMOUNT 25.00, whatever amount goes into the query: "25.00" gives a
     * matching MAC, any other amount a mismatch. $BRAND, TRANSACTION_DATE and TRANSACTION_TIME are
     * sent but left out of the MAC.
     */
    private static String result(String amount) {
        return "https://sdk.xpay.it/result?TRANSACTION_ID=TX-9&RESPONSE=OK&AUTH_CODE=A77&CURRENCY=978&AMOUNT=" + amount
                + "&TRANSACTION_DATE=20261212&TRANSACTION_TIME=093005&$BRAND=VISA&MAC="
                + PaymentServerStub.mac(KEY, "TRANSACTION_ID", "TX-9", "RESPONSE", "OK", "AUTH_CODE", "A77",
                "CURRENCY", "978", "AMOUNT", "25.00");
    }

    @Test
    public void signedResultReachesOnResponseWithItsValues() throws Exception {
        start();
        PostRecordingWebView post = Shadow.extract(webView);
        assertEquals("https://ecommerce.payments.example/ecomm/ecomm/DispatcherServlet", post.postedUrl);
        // Order on the wire: TERMINAL_ID, the three signed fields, MAC, the unsigned fields in
        // declaration order, then the three return URLs. Values are URL-encoded, so a space
        // becomes + and @ becomes %40.
        assertEquals("TERMINAL_ID=TERM01&TRANSACTION_ID=TX-9&CURRENCY=978&AMOUNT=25.00&MAC="
                + PaymentServerStub.mac(KEY, "TRANSACTION_ID", "TX-9", "CURRENCY", "978", "AMOUNT", "25.00")
                + "&ACTION_CODE=PURCHASE&LANGUAGE=ITA&NOTIFICATION_URL=https%3A%2F%2Fshop.example%2Fnotify"
                + "&VERSION_CODE=V1&EMAIL=buyer%40example.com&CO_PLATFORM=APP&ORDER_DESC=Ordine+9&MESSAGE_TYPE=CONF"
                + "&CHROME_RESULT_URL=https%3A%2F%2Fsdk.xpay.it%2Fresult"
                + "&ANNULMENT_URL=https%3A%2F%2Fsdk.xpay.it%2Fannullment&ERROR_URL=https%3A%2F%2Fsdk.xpay.it%2Ferror",
                post.postedForm);

        // The cast holds only because a valid result goes to onResponse as a CompletionResult.
        CompletionResult result = (CompletionResult) deliver(result("25.00"));
        assertEquals("TX-9", result.getTransactionId());
        assertEquals("OK", result.getResponse());
        assertEquals("A77", result.getAuthCode());
        assertEquals("VISA", result.getBrand());
        // CURRENCY is read as a number, TRANSACTION_DATE and TRANSACTION_TIME as one date.
        assertEquals(978, result.getCurrency());
        // Compared through a Calendar in the default time zone, with the date and time parameters
        // joined into one Date.
        Calendar when = Calendar.getInstance();
        when.setTime(result.getDate());
        assertEquals("2026-12-12 09:30:05", String.format("%tF %<tT", when));
    }

    @Test
    public void wrongMacCancelAndErrorPageReachTheirCallbacks() throws Exception {
        start();
        // Unlike the Quick Payment flow, a MAC mismatch here arrives at onError and not as a
        // result.
        ErrorResponse forged = (ErrorResponse) deliver(result("1.00"));
        assertEquals("MAC_ERROR", forged.getError().getCode());

        // Each start builds a new activity and page; received is already empty because deliver
        // removed the previous entry.
        start();
        // A cancel calls onComplete, which records the marker string "complete".
        assertEquals("complete", deliver("https://sdk.xpay.it/annullment?TRANSACTION_ID=TX-9"));

        start();
        // On the error page codice and messaggio become the ErrorInfo, with + decoded to a space.
        ErrorResponse error = (ErrorResponse) deliver("https://sdk.xpay.it/error?codice=3&messaggio=MAC+errato");
        assertEquals("3", error.getError().getCode());
        assertEquals("MAC errato", error.getError().getMessage());

        start();
        // The result path with no parameters at all is reported through onError with code "0".
        assertEquals("0", ((ErrorResponse) deliver("https://sdk.xpay.it/result")).getError().getCode());
    }
}
