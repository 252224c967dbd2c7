package it.evroza.xpay.webviews;

import app.core.BaseUrl;
import app.core.Environment;
import app.core.XPayLog;
import app.environment.PaymentLauncher;
import app.webview.PaymentWebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Activity che contiene il componente di {@link WebView}
 * previsto per il caricamento delle pagine web del FrontOffice
 * Quick Payment.
 * <p>
 * La pagina viene richiesta con un POST che contiene i
 * parametri letti dagli extra dell' Intent di avvio.
 */
public class ActivityFrontOfficeQP extends WebViewActivity {

    /**
     * Oggetto per la gestione delle richieste al FrontOffice
     * di tipo Quick Payment
     */
    private PaymentLauncher caller;

    /**
     * Parametro specifico del FrontOffice Quick Payment:
     * alias dell'utente.
     */
    private String alias;

    /**
     * Parametro specifico del FrontOffice Quick Payment:
     * Codice transazione.
     */
    private String codTrans;

    /**
     * Parametro specifico del FrontOffice Quick Payment:
     * Divisa in cui deve essere eseguito il pagamento.
     */
    private String divisa;

    /**
     * Parametro specifico del FrontOffice Quick Payment:
     * Importo dell' ordine di acquisto.
     */
    private long importo;

    /**
     * Parametro specifico del FrontOffice Quick Payment:
     * Mac del messaggio.
     */
    private String mac;

    /**
     * Parametro specifico del FrontOffice Quick Payment:
     * URL inviato come parametro "url" della richiesta.
     */
    private String notificationBaseUrl;

    /**
     * Parametro specifico del FrontOffice Quick Payment:
     * URL di annullamento inviato come parametro "url_back"
     * della richiesta.
     */
    private String backUrl;

    /**
     * Mappa contenete eventuali campi extra (chiave => valore) da
     * utilizzare nelle richieste
     */
    private Map<String, String> extraKeys;

    /**
     * Corpo della richiesta POST al FrontOffice Quick Payment
     */
    private String postData;

    /**
     * Metodo per la lettura degli
     * {@link Intent#getExtras() extra}
     * dell' {@link Intent} di avvio della
     * {@link Activity}.
     */
    @Override
    void readIntentExtras() {
        super.readIntentExtras();
        alias = getIntent().getStringExtra("alias");
        codTrans = getIntent().getStringExtra("codTrans");
        divisa = getIntent().getStringExtra("divisa");
        // A missing "importo" extra becomes 0, and the amount is sent as a plain number without
        // encoding.
        importo = getIntent().getLongExtra("importo", 0);
        mac = getIntent().getStringExtra("mac");
        environment = (Environment) getIntent().getSerializableExtra("environment");
        // Fixed URLs sent as "url" and "url_back", the ones that PaymentWebViewClient catches;
        // they are not taken from the Intent.
        notificationBaseUrl = "https://sdk.xpay.it/";
        backUrl = "https://sdk.xpay.it/annulment";
        extraKeys = (HashMap<String, String>) getIntent().getSerializableExtra("extraKeys");

        caller = getIntent().getParcelableExtra("ActivityCaller");
    }

    /**
     * Codifica i parametri della richiesta e carica in
     * {@link #webView} la pagina del FrontOffice Quick Payment
     * tramite POST.
     */
    @Override
    void loadContent() {
        try {
            // Each value is URL-encoded before it is concatenated, so characters such as '&' or
            // '=' cannot split the form body. A null extra here would make encode throw.
            alias = URLEncoder.encode(alias, "UTF-8");
            codTrans = URLEncoder.encode(codTrans, "UTF-8");
            divisa = URLEncoder.encode(divisa, "UTF-8");
            mac = URLEncoder.encode(mac, "UTF-8");
            notificationBaseUrl = URLEncoder.encode(notificationBaseUrl, "UTF-8");
            backUrl = URLEncoder.encode(backUrl, "UTF-8");
            if (extraKeys != null) {
                for (Map.Entry<String, String> entry : extraKeys.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    String encodedValue = URLEncoder.encode(value, "UTF-8");
                    // Putting a new value for a key that already exists only replaces the value,
                    // so the map's structure does not change while it is being iterated.
                    extraKeys.put(key, encodedValue);
                }
            }
        } catch (UnsupportedEncodingException e) {
            // If UTF-8 is reported as unsupported, the error is only logged and the body is still
            // sent, with whatever fields were already encoded.
            XPayLog.logError(e.getMessage());
        }
        postData = "alias=" + alias + "&codTrans=" + codTrans + "&divisa=" +
                divisa + "&importo=" + importo + "&mac=" + mac + "&url=" + notificationBaseUrl + "&url_back=" + backUrl;

        if (null != extraKeys && extraKeys.size() > 0) {
            for (Map.Entry<String, String> entry : extraKeys.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                // Extra keys are appended as they are, without encoding; only their values were
                // encoded above.
                postData += "&" + key + "=" + value;
            }
        }
        // getBytes() uses the platform default charset, which is harmless here because the encoded
        // body is plain ASCII.
        webView.postUrl(BaseUrl.url + "/ecomm/ecomm/DispatcherServlet", postData.getBytes());
    }

    /**
     * Configura {@link #webView} specificando il
     * WebViewClient da utilizzare
     * ({@link PaymentWebViewClient}).
     */
    @Override
    void configureWebView() {
        super.configureWebView();
        webView.setWebViewClient(new PaymentWebViewClient(caller, this));
    }
}
