package it.evroza.xpay.webviews.bridge;

import android.webkit.JavascriptInterface;

public class WebPayBridge {
    private PayClickCallback callback;

    public WebPayBridge(PayClickCallback callback) {
        this.callback = callback;
    }

    // Called from the page's JavaScript when the pay button is clicked.
    @JavascriptInterface
    public void onPayClick() {
        // Runs on a WebView background thread, not the UI thread; a null callback throws here.
        callback.onClick();
    }
}
