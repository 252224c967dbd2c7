/*
 * Checks the Quick Payment page's behaviour apart from results: window.open handling in its
 * WebChromeClient, the back key, and the progress bar. start registers empty callbacks, since none
 * of these tests delivers a result. The back key's effect depends on returnToCaller, on whether
 * the WebView has history, and on whether the bridge reported a click on the pay button.
 */
package app.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.R;
import app.XPay;
import app.callback.PaymentCallback;
import app.environment.PaymentLauncher;
import app.request.PaymentRequest;
import app.response.error.ErrorResponse;
import app.response.result.PaymentResult;
import it.evroza.xpay.webviews.ActivityFrontOfficeQP;
import it.evroza.xpay.webviews.bridge.WebPayBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostRecordingWebView.class)
public class PaymentPageTest extends PageFlow {
    private void start(boolean returnToCaller) throws Exception {
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        new XPay(app, "page-key");
        new PaymentLauncher(app).startPayment(new PaymentRequest("ALIAS", "ORD-1", "EUR", 500), returnToCaller,
                new PaymentCallback() {
                    @Override
                    public void onResponse(PaymentResult response) {
                    }

                    @Override
                    public void onError(ErrorResponse response) {
                    }
                });
        open(app, ActivityFrontOfficeQP.class);
    }

    private void pressBack() {
        // Both key actions are sent, then the main looper runs until idle, so a posted finish or
        // goBack has happened before the asserts.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void windowOpenAddsAChildWebViewHandedBackThroughTheTransport() throws Exception {
        start(true);
        // The transport travels in the Message's obj; onCreateWindow must return true, add the new
        // WebView as a child and put that same WebView into the transport.
        WebView.WebViewTransport transport = webView.new WebViewTransport();
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), 1, transport);

        assertTrue(shadowOf(webView).getWebChromeClient().onCreateWindow(webView, false, true, message));
        assertEquals(1, webView.getChildCount());
        assertSame(webView.getChildAt(0), transport.getWebView());
    }

    @Test
    public void afterThePayClickTheBackKeyIsIgnored() throws Exception {
        start(false);
        ((WebPayBridge) shadowOf(webView).getJavascriptInterface("XPaySdkAndroidInterface")).onPayClick();
        pressBack();
        // With returnToCaller false the back key would otherwise finish the page, as the last case
        // of the next test shows.
        assertFalse(page.isFinishing());
    }

    @Test
    public void backKeyGoesBackInHistoryOnlyWhenReturnToCallerAllowsIt() throws Exception {
        start(true);
        shadowOf(webView).setCanGoBack(true);
        // With returnToCaller true and history present, one goBack happens and the page stays
        // open.
        pressBack();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(page.isFinishing());

        shadowOf(webView).setCanGoBack(false);
        pressBack();
        // With no history, the same key finishes the page.
        assertTrue(page.isFinishing());

        // A new page and WebView, so the goBack count starts again at zero; with returnToCaller
        // false the key skips history and finishes at once.
        start(false);
        shadowOf(webView).setCanGoBack(true);
        pressBack();
        assertEquals(0, shadowOf(webView).getGoBackInvocations());
        assertTrue(page.isFinishing());
    }

    @Test
    public void progressBarShowsWhileAPageLoads() throws Exception {
        start(true);
        View progress = page.findViewById(R.id.progress_web_loader);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // The spinner is shown on onPageStarted and hidden as GONE on onPageFinished; a null
        // favicon is accepted.
        client.onPageStarted(webView, "https://ecommerce.payments.example/page", null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        client.onPageFinished(webView, "https://ecommerce.payments.example/page");
        assertEquals(View.GONE, progress.getVisibility());
    }
}
