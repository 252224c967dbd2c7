package it.evroza.xpay.webviews;

import android.util.Base64;
import android.webkit.WebView;

import app.api.nonce.CardVerifyNonceApi;
import app.api.nonce.NonceApi;
import app.api.nonce.Pay3dsNonceApi;
import app.core.Environment;
import app.environment.CardDataHolder;
import app.environment.PaymentHolder;
import app.environment.ThreeDsHolder;
import xpay.callback.SslAwareXpayClient;
import xpay.callback.XpayCallbackWebViewClient;

import java.nio.charset.StandardCharsets;

/**
 * Activity che contiene il componente di {@link WebView}
 * previsto per la gestione dei 3DSecure.<br>
 * Carica l' HTML ricevuto nell' extra "html" e sceglie il
 * WebViewClient in base al chiamante (HP, Primi pagamenti
 * oppure Ricorrenze) e all' ambiente selezionato.
 */
public class Activity3DSecure extends WebViewActivity {

    /**
     * Oggetto per la gestione delle richieste di Primi
     * pagamenti
     */
    private ThreeDsHolder paymentsRequest;

    /**
     * Oggetto per la gestione delle richieste di Ricorrenze
     */
    private PaymentHolder recurrenceRequest;

    /**
     * HTML della pagina web del 3DSecure
     */
    private String html;

    /**
     * Oggetto per la gestione delle richieste HP
     */
    private CardDataHolder hpRequest;

    /**
     * Chiamante per le richieste HP
     */
    private NonceApi hpCaller;

    /**
     * Chiamante per le richieste di Primi pagamenti
     */
    private CardVerifyNonceApi paymentsCaller;

    @Override
    void readIntentExtras() {
        super.readIntentExtras();
        hpRequest = getIntent().getParcelableExtra("ActivityHP");
        paymentsRequest = getIntent().getParcelableExtra("ActivityPrimiPagamenti");
        recurrenceRequest = getIntent().getParcelableExtra("ActivityRicorrenze");
        // The environment decides between the test and production 3DSecure clients in
        // configureWebView.
        environment = (Environment) getIntent().getSerializableExtra("SELECTED_ENVIRONMENT");
        if (hpRequest != null) {
            // All three caller types are read from the same "HP_CALLER" key; which field gets it
            // depends only on which request extra is present, and the cast must match that
            // request's caller type.
            hpCaller = (NonceApi) getIntent().getSerializableExtra("HP_CALLER");
        }
        if (paymentsRequest != null) {
            paymentsCaller = (CardVerifyNonceApi) getIntent().getSerializableExtra("HP_CALLER");
        }
        if (recurrenceRequest != null) {
            recurrenceCaller = (Pay3dsNonceApi) getIntent().getSerializableExtra("HP_CALLER");
        }
    }

    /**
     * Chiamante per le richieste di Ricorrenze
     */
    private Pay3dsNonceApi recurrenceCaller;

    @Override
    void loadContent() {
        // The HTML comes from the "html" extra and is loaded as data, not fetched from a URL; it
        // goes base64-encoded, since plain data would be read as URL-encoded ("#" and "%").
        html = getIntent().getStringExtra("html");
        webView.loadData(Base64.encodeToString(html.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING),
                "text/html; charset=UTF-8", "base64");
    }

    /**
     * Configura {@link #webView} specificando il
     * WebViewClient da utilizzare
     * ({@link SslAwareXpayClient} oppure
     * {@link XpayCallbackWebViewClient}) a seconda che
     * {@link WebViewActivity#environment} sia un ambiente di
     * test (INTEG, TEST, COLL) oppure no.
     */
    @Override
    void configureWebView() {
        super.configureWebView();
        // INTEG, TEST and COLL select the test client; any other value, including a null
        // environment, selects the production client.
        if (environment == Environment.INTEG || environment == Environment.TEST || environment == Environment.COLL) {
            // HP is checked first, then first payments, then recurrences, so when more than one
            // caller is set only the first in that order is used.
            if (hpCaller != null) {
                webView.setWebViewClient(new SslAwareXpayClient(hpRequest, this, hpCaller));
            } else if (paymentsCaller != null) {
                webView.setWebViewClient(new SslAwareXpayClient(paymentsRequest, this, paymentsCaller));
            } else if (recurrenceCaller != null) {
                webView.setWebViewClient(new SslAwareXpayClient(recurrenceRequest, this, recurrenceCaller));
            } else {
                // With no caller the WebView keeps the default client set up by the base class,
                // and no 3DSecure client is attached.
                return;
            }
        } else {
            if (hpCaller != null) {
                webView.setWebViewClient(new XpayCallbackWebViewClient(hpRequest, this, hpCaller));
            } else if (paymentsCaller != null) {
                webView.setWebViewClient(new XpayCallbackWebViewClient(paymentsRequest, this, paymentsCaller));
            } else if (recurrenceCaller != null) {
                webView.setWebViewClient(new XpayCallbackWebViewClient(recurrenceRequest, this, recurrenceCaller));
            } else {
                return;
            }
        }
    }
}
