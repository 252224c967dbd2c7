package it.evroza.xpay.webviews;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import app.R;
import app.core.Environment;
import app.webview.PopupChromeClient;
import it.evroza.xpay.webviews.bridge.PayClickCallback;
import it.evroza.xpay.webviews.bridge.WebPayBridge;

/**
 * Activity che contiene il componente di {@link WebView}
 * previsto per la visualizzazione delle pagine web delle
 * interfacce utente per i FrontOffice (o per la gestione dei
 * 3DSecure).
 * <p>
 * Le subclass leggono i propri parametri in
 * {@link #readIntentExtras()}, impostano il WebViewClient in
 * {@link #configureWebView()} e caricano la pagina web in
 * {@link #loadContent()}.
 */
public abstract class WebViewActivity extends Activity {

    /**
     * Componente {@link WebView} contenuto all' interno della
     * {@link Activity}.
     */
    protected WebView webView;

    /**
     * Ambiente selezionato per i pagamenti.
     */
    protected Environment environment;

    /**
     * Diventa true quando la pagina web lo segnala tramite
     * l' interfaccia JavaScript; da quel momento il tasto
     * indietro viene ignorato.
     */
    protected boolean paymentCompleted;

    /**
     * Indica se il tasto indietro naviga nella cronologia
     * di {@link #webView}.
     */
    private boolean navigationEnabled;

    /**
     * Inizializza il componente {@link WebView} contenuto
     * all'interno di questa {@link Activity}.
     */
    private void findWebView() {
        webView = findViewById(R.id.web_view);
    }

    /**
     * Metodo per la lettura degli {@link Intent#getExtras() extra}
     * dell' {@link Intent} di avvio della {@link Activity}.
     */
    void readIntentExtras() {
        // Defaults to true when the launching Intent has no "navigation" extra, so the back key
        // walks the page history unless the caller turns it off.
        navigationEnabled = getIntent().getBooleanExtra("navigation", true);
    }

    /**
     * Carica la pagina web all' interno del componente
     * {@link #webView}.
     */
    abstract void loadContent();

    /**
     * Configura {@link #webView} con:
     * <ul>
     * <li>WebChromeClient</li>
     * <li>supporto DOM Storage</li>
     * <li>supporto JavaScript</li>
     * <li>supporto finestre multiple</li>
     * <li>interfaccia JavaScript "XPaySdkAndroidInterface"</li>
     * </ul>
     */
    @SuppressLint("SetJavaScriptEnabled")
    void configureWebView() {
        webView.setWebChromeClient(new PopupChromeClient(this));
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportMultipleWindows(true);
        PayClickCallback callback = new PayClickCallback() {
            @Override
            public void onClick() {
                paymentCompleted = true;
            }
        };
        // The page can call this bridge by the name "XPaySdkAndroidInterface"; its click callback
        // flips paymentCompleted, which makes onBackPressed ignore the back key from then on.
        webView.addJavascriptInterface(new WebPayBridge(callback), "XPaySdkAndroidInterface");
    }

    @Override
    public void onBackPressed() {
        // Once the page has signalled completion, back presses are swallowed entirely so the user
        // cannot leave or step back mid-result.
        if (!paymentCompleted) {
            // With navigation disabled or no history left, the back key falls through to the
            // default Activity behaviour.
            if (navigationEnabled && webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Inizializza l'Activity leggendo gli extra, configurando
     * {@link #webView} e caricando la pagina web.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_front_office);

        // Extras are read before the view is configured because subclasses pick their
        // WebViewClient from values read here, such as the environment and the callers.
        readIntentExtras();

        // The layout must be set before the lookup, and the WebView must be found before
        // configureWebView or loadContent touch it.
        findWebView();
        configureWebView();

        // Loading comes last so the page starts only after the clients and the JavaScript bridge
        // are in place.
        loadContent();
    }

}
