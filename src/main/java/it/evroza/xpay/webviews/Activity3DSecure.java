package it.evroza.xpay.webviews;

import android.webkit.WebView;

import lib.sdk.core.api.requests.FirstPaymentRequest;
import lib.sdk.core.api.requests.HpRequest;
import lib.sdk.core.api.requests.RecurrenceRequest;
import lib.sdk.core.common.Environment;
import lib.sdk.core.common.callers.FirstPaymentCaller;
import lib.sdk.core.common.callers.HpCaller;
import lib.sdk.core.common.callers.RecurrenceCaller;
import lib.sdk.core.web.clients.secure.TestThreeDSecureWebViewClient;
import lib.sdk.core.web.clients.secure.ThreeDSecureWebViewClient;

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
    private FirstPaymentRequest paymentsRequest;

    /**
     * Oggetto per la gestione delle richieste di Ricorrenze
     */
    private RecurrenceRequest recurrenceRequest;

    /**
     * HTML della pagina web del 3DSecure
     */
    private String html;

    /**
     * Oggetto per la gestione delle richieste HP
     */
    private HpRequest hpRequest;

    /**
     * Chiamante per le richieste HP
     */
    private HpCaller hpCaller;

    /**
     * Chiamante per le richieste di Primi pagamenti
     */
    private FirstPaymentCaller paymentsCaller;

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
            hpCaller = (HpCaller) getIntent().getSerializableExtra("HP_CALLER");
        }
        if (paymentsRequest != null) {
            paymentsCaller = (FirstPaymentCaller) getIntent().getSerializableExtra("HP_CALLER");
        }
        if (recurrenceRequest != null) {
            recurrenceCaller = (RecurrenceCaller) getIntent().getSerializableExtra("HP_CALLER");
        }
    }

    /**
     * Chiamante per le richieste di Ricorrenze
     */
    private RecurrenceCaller recurrenceCaller;

    @Override
    void loadContent() {
        // The HTML comes from the "html" extra and is loaded as data, not fetched from a URL.
        html = getIntent().getStringExtra("html");
        webView.loadData(html, "text/html", "UTF-8");
    }

    /**
     * Configura {@link #webView} specificando il
     * WebViewClient da utilizzare
     * ({@link TestThreeDSecureWebViewClient} oppure
     * {@link ThreeDSecureWebViewClient}) a seconda che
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
                webView.setWebViewClient(new TestThreeDSecureWebViewClient(hpRequest, this, hpCaller));
            } else if (paymentsCaller != null) {
                webView.setWebViewClient(new TestThreeDSecureWebViewClient(paymentsRequest, this, paymentsCaller));
            } else if (recurrenceCaller != null) {
                webView.setWebViewClient(new TestThreeDSecureWebViewClient(recurrenceRequest, this, recurrenceCaller));
            } else {
                // With no caller the WebView keeps the default client set up by the base class,
                // and no 3DSecure client is attached.
                return;
            }
        } else {
            if (hpCaller != null) {
                webView.setWebViewClient(new ThreeDSecureWebViewClient(hpRequest, this, hpCaller));
            } else if (paymentsCaller != null) {
                webView.setWebViewClient(new ThreeDSecureWebViewClient(paymentsRequest, this, paymentsCaller));
            } else if (recurrenceCaller != null) {
                webView.setWebViewClient(new ThreeDSecureWebViewClient(recurrenceRequest, this, recurrenceCaller));
            } else {
                return;
            }
        }
    }
}
