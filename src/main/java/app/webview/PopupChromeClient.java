/*
 * Serves pages that open new windows. Each request gets a fresh WebView that is added on top of
 * the parent and returned to the requesting page through the WebViewTransport message. Returning
 * true tells the WebView the window was created.
 */
package app.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Message;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class PopupChromeClient extends WebChromeClient {

    private Context context;

    public PopupChromeClient(Context context) {
        super();
        this.context = context;
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public boolean onCreateWindow(WebView parentWebView, boolean isDialog, boolean isUserGesture, Message resultMsg) {

        // Turns on cookie acceptance for the app-wide CookieManager, affecting every WebView and
        // not only the popup.
        CookieManager.getInstance().setAcceptCookie(true);

        //Create dynamically a new View i.e. WebView popupWebView
        WebView popupWebView = new WebView(this.context);

        popupWebView.setVerticalScrollBarEnabled(false);
        popupWebView.setHorizontalScrollBarEnabled(false);
        // A plain WebViewClient keeps navigation inside the popup, so its URLs do not pass through
        // PaymentWebViewClient's callback handling.
        popupWebView.setWebViewClient(new WebViewClient());

        WebSettings webSettings = popupWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWebView.setLayoutParams(params);
        // Added as a child that fills the parent WebView, so it covers the payment page.
        parentWebView.addView(popupWebView);

        //Hand the popup WebView back to the page that asked for the new window
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(popupWebView);

        // The transport must be given the WebView before the message is sent, otherwise the new
        // window has nothing to load into.
        resultMsg.sendToTarget();

        return true;
    }
}
