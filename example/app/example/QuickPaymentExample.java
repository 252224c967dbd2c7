/*
 * Runs one Quick Payment from start to callback against a local PaymentServerStub. It points the
 * static BaseUrl.url at the server, initialises the signer, starts the payment from a host
 * activity and opens the page that startPayment launched. It then does the WebView's network part
 * by hand: the form the page posted, caught by PostRecordingWebView, is sent to the server with
 * redirects off. The Location the server answers with goes to the page's WebViewClient, which ends
 * in onResponse or onError. Each setting reads a system property with a default, and the finally
 * block stops the server whatever step fails.
 */
package app.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import app.R;
import app.XPay;
import app.callback.PaymentCallback;
import app.core.BaseUrl;
import app.environment.PaymentLauncher;
import app.flow.PostRecordingWebView;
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

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One Quick Payment, taken as a merchant app takes it, against the payment server's stand-in
 * (stubs/server/PaymentServerStub.java). Robolectric hosts it:
 * mvn -B -q test -Dtest=QuickPaymentExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostRecordingWebView.class)
public class QuickPaymentExample {

    @Test
    public void pay() throws Exception {
        // The default adds the current time in milliseconds, so repeated runs send different
        // transaction codes.
        String codTrans = System.getProperty("example.codTrans", "ORD-" + System.currentTimeMillis());
        String currency = System.getProperty("example.currency", "EUR");
        // A non-numeric example.amount makes Long.parseLong throw here, before the server is
        // created.
        long amount = Long.parseLong(System.getProperty("example.amount", "1999"));
        String merchantKey = System.getProperty("example.merchantKey", "merchant-secret-key");
        // appKey signs the request while the server was given merchantKey; they are equal by
        // default, and a different appKey makes the two sides use different keys.
        String appKey = System.getProperty("example.appKey", merchantKey);

        PaymentServerStub server = new PaymentServerStub(Integer.getInteger("example.port", 0), merchantKey);
        try {
            // Set before the payment starts, so the address the page posts to, read back from
            // posted.postedUrl, is the local server.
            BaseUrl.url = server.baseUrl();

            // The merchant app: initialise once, make the request, start the payment.
            Activity shop = Robolectric.buildActivity(Activity.class).setup().get();
            // Only the static XPay.macCalculator that this constructor sets is used afterwards;
            // the instance itself is dropped.
            new XPay(shop, appKey);
            PaymentRequest request = new PaymentRequest("ALIAS_SHOP", codTrans, currency, amount);
            // true is returnToCaller, which PaymentPageTest shows lets the back key step back
            // through the page's history.
            new PaymentLauncher(shop).startPayment(request, true, new PaymentCallback() {
                @Override
                public void onResponse(PaymentResult result) {
                    System.out.println("onResponse: " + (result.isOk() ? "paid" : "not paid")
                            + ", esito=" + result.getOutcome() + ", codTrans=" + result.getTransactionCode()
                            + ", importo=" + result.getAmount() + " " + result.getCurrency()
                            + ", data=" + result.getDate() + " " + result.getTime()
                            + ", codAut=" + result.getAuthorizationCode()
                            + (result.getError() == null ? ", MAC verified"
                            : ", error " + result.getError().getCode() + ": " + result.getError().getMessage()));
                }

                @Override
                public void onError(ErrorResponse response) {
                    System.out.println("onError: " + response.getError().getCode() + ": " + response.getError().getMessage());
                }
            });

            // The page that startPayment opened, and the WebView's part: send the posted form to the
            // server and hand the page it redirects to over to the page's WebViewClient.
            ActivityFrontOfficeQP page = Robolectric.buildActivity(ActivityFrontOfficeQP.class,
                    shadowOf(shop).getNextStartedActivity()).setup().get();
            WebView webView = page.findViewById(R.id.web_view);
            PostRecordingWebView posted = Shadow.extract(webView);
            HttpURLConnection connection = (HttpURLConnection) new URL(posted.postedUrl).openConnection();
            // Redirects are not followed, so the Location header of the server's answer can be
            // read here instead of the result page being fetched.
            connection.setInstanceFollowRedirects(false);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream body = connection.getOutputStream()) {
                body.write(posted.postedForm.getBytes(StandardCharsets.UTF_8));
            }
            String location = connection.getHeaderField("Location");
            connection.disconnect();
            // Does what the WebView would do on the redirect: the client recognises the result URL
            // and calls the callback, as PageFlow.deliver does in the tests.
            shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, location);
        } finally {
            server.stop();
        }
    }
}
