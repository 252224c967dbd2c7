package app.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import app.R;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

// What the flow tests share: the page that a start opened, and result URLs handed to its WebViewClient.
abstract class PageFlow {
    /**
     * Callbacks append here, and deliver removes the one entry, so each start in a test begins
     * empty.
     */
    final List<Object> received = new ArrayList<>();
    Activity page;
    WebView webView;

    void open(Activity app, Class<? extends Activity> pageClass) {
        // Uses the intent the launcher started last, so open must follow the start call.
        page = Robolectric.buildActivity(pageClass, shadowOf(app).getNextStartedActivity()).setup().get();
        webView = page.findViewById(R.id.web_view);
    }

    /** Hands url to the page as the server's redirect; returns the one thing that the callback received. */
    Object deliver(String url) {
        // The page must consume the URL, finish itself and reach exactly one callback; a second
        // callback fails the size check.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
        assertTrue(page.isFinishing());
        assertEquals(1, received.size());
        return received.remove(0);
    }
}
