/*
 * Drives a payment WebView: it shows a progress bar while pages load and intercepts any URL
 * containing the SDK callback host. handleUrl splits such a URL at '?' and parses the query into a
 * PaymentResult. It checks the MAC through MacVerifier on the root path, and on the annulment path
 * only when the outcome is OK. It then reports to paymentLauncher.callback and finishes the
 * activity. Both shouldOverrideUrlLoading and onLoadResource feed handleUrl. The constructors
 * differ only in which holder they store, and handleUrl reads paymentLauncher alone.
 */
package app.webview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import app.R;
import app.core.XPayLog;
import app.core.exception.ConfigurationException;
import app.core.exception.ResponseException;
import app.environment.CardDataHolder;
import app.environment.PaymentHolder;
import app.environment.PaymentLauncher;
import app.environment.ThreeDsHolder;
import app.model.ErrorInfo;
import app.response.error.ErrorResponse;
import app.response.result.PaymentResult;
import app.verify.MacVerifier;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

public class PaymentWebViewClient extends WebViewClient {

    protected CardDataHolder cardDataHolder;
    protected ThreeDsHolder threeDsHolder;
    /**
     * Package-private and read directly by ResultWebViewClient for its listener.
     */
    PaymentLauncher paymentLauncher;
    protected PaymentHolder paymentHolder;
    protected Activity activity;

    private ProgressBar pb;

    /**
     * Every public constructor chains here, so the progress bar is looked up before any holder is
     * stored.
     */
    PaymentWebViewClient(Activity activity) {
        this.activity = activity;
        initProgressbar();
    }

    public PaymentWebViewClient(CardDataHolder cardDataHolder, Activity activity) {
        this(activity);
        this.cardDataHolder = cardDataHolder;
    }

    public PaymentWebViewClient(PaymentLauncher paymentLauncher, Activity activity) {
        this(activity);
        this.paymentLauncher = paymentLauncher;
    }

    public PaymentWebViewClient(ThreeDsHolder threeDsHolder, Activity activity) {
        this(activity);
        this.threeDsHolder = threeDsHolder;
    }

    public PaymentWebViewClient(PaymentHolder paymentHolder, Activity activity) {
        this(activity);
        this.paymentHolder = paymentHolder;
    }

    private void initProgressbar() {
        // The activity's layout must already contain progress_web_loader when the client is built,
        // since onPageStarted and onPageFinished call pb without a null check.
        this.pb = activity.findViewById(R.id.progress_web_loader);
    }

    /**
     * Receives only the query part after '?'. Pairs are split on '&', and each pair on every '='.
     * Only the text between the first and second '=' is kept, so a raw '=' inside a value cuts it
     * short, while %3D survives and is decoded. A key with no '=' gets null, and repeated keys
     * keep the last value.
     */
    protected PaymentResult parseResult(String url) {

        String key, value;
        String alias = null;
        long importo = 0;
        String codTrans = null;
        String divisa = null;
        String brand = null;
        String mac = null;
        String esito = null;
        String date = null;
        String orario = null;
        String codAut = null;
        HashMap<String, String> parameters = new HashMap<>();
        //dal messaggio recuperare la stringa dei parametri query contenuti nell'URL
        String[] queryPars = url.split("&");
        //Separare ogni parametro nella coppia chiave=valore
        for (int i = 0; i < queryPars.length; i++) {
            String[] keyValue = queryPars[i].split("=");
            key = keyValue[0];
            value = keyValue.length > 1 && keyValue[1] != null ? keyValue[1] : null;
            if (value != null) {
                try {
                    // Decodes %xx escapes as UTF-8 and turns '+' into a space.
                    value = URLDecoder.decode(keyValue[1], "UTF-8");
                } catch (UnsupportedEncodingException uee) {
                    XPayLog.logError(uee.getMessage());
                    value = null;
                }
            }
            //La chiave viene confrontata con i parametri previsti nel payload dell'SDK
            if (key.equals("alias")) {
                alias = value;
            } else if (key.equals("importo")) {
                // importo must be a decimal integer; a null or non-numeric value makes
                // Long.parseLong throw NumberFormatException out of this method.
                importo = Long.parseLong(value);
            } else if (key.equals("codTrans")) {
                codTrans = value;
            } else if (key.equals("divisa")) {
                divisa = value;
            } else if (key.equals("brand")) {
                brand = value;
            } else if (key.equals("mac")) {
                mac = value;
            } else if (key.equals("esito")) {
                esito = value;
            } else if (key.equals("data")) {
                date = value;
            } else if (key.equals("orario")) {
                orario = value;
            } else if (key.equals("codAut")) {
                codAut = value;
            } else {
                // Unrecognised keys, such as foo=bar, go into the result's parameters map instead
                // of being dropped.
                parameters.put(key, value);
            }
        }
        // Example: codTrans=T1&importo=5000&divisa=EUR&esito=OK yields transaction T1, amount
        // 5000, currency EUR, outcome OK and an empty parameters map.
        return new PaymentResult(alias, importo, codTrans, divisa, brand, mac, esito, date, orario, codAut, parameters);
    }

    protected void handleUrl(String url) throws ConfigurationException, ResponseException {

        // split takes a regex, hence the escaped '?'. Only the piece after the first '?' is
        // parsed. paramsSplit[0] must equal a callback path exactly, so a root URL without its
        // trailing slash falls through to the generic error.
        String[] paramsSplit = url.split("\\?");

        if (paramsSplit.length > 1) { //XPay ha fornito il result e può essere il success o il failure
            PaymentResult result = parseResult(paramsSplit[1]);

            if ("https://sdk.xpay.it/".equals(paramsSplit[0])) {
                // A mismatch is still delivered through onResponse, not onError, carrying a
                // MAC_ERROR ErrorInfo and an outcome forced to KO.
                if (MacVerifier.verifySignedMac(result)) {
                    paymentLauncher.callback.onResponse(result);
                }
                else {
                    result.setError(new ErrorInfo("MAC_ERROR", "I codici MAC calcolati non corrispondono!"));
                    result.markFailed();
                    paymentLauncher.callback.onResponse(result);
                }
            }

            else if ("https://sdk.xpay.it/annulment".equals(paramsSplit[0])) {
                // On the annulment path the MAC is checked only for an OK outcome; a non-OK result
                // is passed on unverified and unchanged.
                if (result.isOk() && !MacVerifier.verifySignedMac(result)) {
                    result.markFailed();
                }
                paymentLauncher.callback.onResponse(result);
            }

            else
                paymentLauncher.callback.onError(new ErrorResponse(new ErrorInfo("1", "Generic error")));
        }

        else
            paymentLauncher.callback.onError(new ErrorResponse(new ErrorInfo("1", "Generic error")));

        // Reached on every branch that returns normally, so the payment screen closes after any
        // callback.
        activity.finish();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        // Shown at each page start and hidden again in onPageFinished.
        pb.setVisibility(View.VISIBLE);

        XPayLog.logInfo("Start loading WebView page: " + url);
    }

    @Override
    public void onLoadResource(WebView view, String url) {

        // Uses contains, not a prefix test, so any resource URL holding the host string, even
        // inside a query, is handled.
        if (url.contains("https://sdk.xpay.it")) {
            try {
                handleUrl(url);
            } catch (ConfigurationException | ResponseException ce) {
                XPayLog.logError(ce.getMessage());
            }
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        pb.setVisibility(View.GONE);

        XPayLog.logInfo("Finished loading WebView page: " + url);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The base WebViewClient cancels the load on an SSL error; this override only adds logging
        // of the certificate's issuer, subject and validity dates.
        super.onReceivedSslError(view, handler, error);

        String certificateData = "Error on SSL. Certificate:\n"
                + "Issued by: " + error.getCertificate().getIssuedBy().getCName() + "\n"
                + "Issued to: " + error.getCertificate().getIssuedTo().getCName() + "\n"
                + "Valid not before: " + error.getCertificate().getValidNotBeforeDate() + "\n"
                + "Valid not after: " + error.getCertificate().getValidNotAfterDate();

        XPayLog.logError(certificateData);
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, String url) {

        // Returning true stops the WebView from loading the callback URL itself; other URLs load
        // normally.
        if (url.contains("https://sdk.xpay.it")) {
            try {
                handleUrl(url);
            } catch (ConfigurationException | ResponseException ce) {
                XPayLog.logError(ce.getMessage());
            }
            return true;
        }
        else
        {
            return false;
        }
    }
}
