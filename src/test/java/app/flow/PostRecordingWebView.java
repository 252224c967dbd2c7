package app.flow;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;

// ShadowWebView records no postUrl; this one keeps the posted URL and form.
@Implements(WebView.class)
public class PostRecordingWebView extends ShadowWebView {
    public String postedUrl;
    public String postedForm;

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        // Nothing is loaded. Only the last post is kept, and its body is read back as UTF-8 text.
        postedUrl = url;
        postedForm = new String(postData, StandardCharsets.UTF_8);
    }
}
