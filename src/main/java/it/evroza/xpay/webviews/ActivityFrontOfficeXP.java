package it.evroza.xpay.webviews;

import app.webview.ResultWebViewClient;
import app.core.Environment;
import app.core.XPayLog;
import app.core.BaseUrl;
import app.environment.PaymentLauncher;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Activity che contiene il componente di {@link WebView}
 * previsto per il caricamento delle pagine web del FrontOffice
 * XPay.
 * <p>
 * La pagina viene richiesta con un POST che contiene i
 * parametri letti dagli extra dell' Intent di avvio.
 */
public class ActivityFrontOfficeXP extends WebViewActivity {

    /**
     * Oggetto per la gestione delle richieste al FrontOffice XPAY
     */
    private PaymentLauncher caller;

    /**
     * Parametro specifico del FrontOffice XPAY:
     * Identificativo del terminale
     */
    private String terminalId;

    /**
     * Parametro specifico del FrontOffice XPAY:
     * Codice transazione.
     */
    private String transactionId;

    /**
     * Parametro specifico del FrontOffice XPAY:
     * Divisa in cui deve essere eseguito il pagamento
     * (codice numerico, 978 se non indicata).
     */
    private int currency;

    /**
     * Parametro specifico del FrontOffice XPAY:
     * Importo dell' ordine di acquisto.
     */
    private String amount;

    /**
     * Parametro specifico del FrontOffice XPAY:
     * Mac del messaggio.
     */
    private String mac;

    /**
     * Parametro specifico del FrontOffice XPAY:
     * Codice dell' azione da eseguire.
     */
    private String actionCode;

    /**
     * Parametro specifico del FrontOffice XPAY:
     * Lingua da utilizzare per la generazione della pagina
     * di pagamento.
     */
    private String language;

    /**
     * Parametro specifico del FrontOffice XPAY:
     * URL di notifica.
     */
    private String notificationUrl;

    /**
     * Parametro specifico del FrontOffice XPAY:
     * Codice della gestione da utilizzare per autorizzare il pagamento.
     */
    private String versionCode;

    /**
     * Parametro specifico del FrontOffice XPAY:
     * email dell' acquirente.
     */
    private String email;

    /**
     * Parametro specifico del FrontOffice XPAY:
     * campo CO_PLATFORM della richiesta.
     */
    private String coPlatform;

    /**
     * Parametro specifico del FrontOffice XPAY:
     * Descrizione dell' ordine.
     */
    private String orderDesc;

    /**
     * Parametro specifico del FrontOffice XPAY:
     * Campo che identifica il tipo di conferma di pagamento.
     */
    private String messageType;

    /**
     * Parametro specifico del FrontOffice XPAY:
     * indirizzo web di risposta per il Browser.
     */
    private String resultUrl;

    /**
     * Parametro specifico del FrontOffice XPAY:
     * indirizzo web della pagina da visualizzare in caso di
     * annullamento da parte dell' utente.
     */
    private String annulmentUrl;

    /**
     * Parametro specifico del FrontOffice XPAY:
     * indirizzo web della pagina da visualizzare nel caso il
     * pagamento vada in errore.
     */
    private String errorUrl;

    /**
     * Mappa contenete eventuali campi extra (chiave => valore) da
     * utilizzare nelle richieste
     */
    private Map<String, String> extraKeys;

    /**
     * Corpo della richiesta POST al FrontOffice XPAY
     */
    private String postData;

    /**
     * Metodo per la lettura degli {@link Intent#getExtras() extra}
     * dell' {@link Intent} di avvio della {@link Activity}.
     */
    @Override
    void readIntentExtras() {
        super.readIntentExtras();
        terminalId = getIntent().getStringExtra("TERMINAL_ID");
        transactionId = getIntent().getStringExtra("TRANSACTION_ID");
        // A missing CURRENCY falls back to the numeric code 978; the value is an int and goes into
        // the body without encoding.
        currency = getIntent().getIntExtra("CURRENCY", 978);
        amount = getIntent().getStringExtra("AMOUNT");
        actionCode = getIntent().getStringExtra("ACTION_CODE");
        language = getIntent().getStringExtra("LANGUAGE");
        notificationUrl = getIntent().getStringExtra("NOTIFICATION_URL");
        versionCode = getIntent().getStringExtra("VERSION_CODE");
        email = getIntent().getStringExtra("EMAIL");
        coPlatform = getIntent().getStringExtra("CO_PLATFORM");
        orderDesc = getIntent().getStringExtra("ORDER_DESC");
        messageType = getIntent().getStringExtra("MESSAGE_TYPE");
        mac = getIntent().getStringExtra("MAC");
        environment = (Environment) getIntent().getSerializableExtra("environment");
        // The result, annulment and error URLs are fixed values, the ones that ResultWebViewClient
        // catches, not read from the Intent.
        resultUrl = "https://sdk.xpay.it/result";
        annulmentUrl = "https://sdk.xpay.it/annullment";
        errorUrl = "https://sdk.xpay.it/error";
        extraKeys = (HashMap<String, String>) getIntent().getSerializableExtra("extraKeys");

        caller = getIntent().getParcelableExtra("ActivityCaller");
    }

    /**
     * Codifica i parametri previsti dalla specifica della
     * richiesta del FrontOffice XPAY e carica in
     * {@link #webView} la pagina tramite POST.
     */
    @Override
    void loadContent() {
        try {
            // Every text field is URL-encoded before the form body is built; encode throws if an
            // extra is missing, because getStringExtra then returns null.
            terminalId = URLEncoder.encode(terminalId, "UTF-8");
            transactionId = URLEncoder.encode(transactionId, "UTF-8");
            amount = URLEncoder.encode(amount, "UTF-8");
            actionCode = URLEncoder.encode(actionCode, "UTF-8");
            language = URLEncoder.encode(language, "UTF-8");
            notificationUrl = URLEncoder.encode(notificationUrl, "UTF-8");
            versionCode = URLEncoder.encode(versionCode, "UTF-8");
            email = URLEncoder.encode(email, "UTF-8");
            coPlatform = URLEncoder.encode(coPlatform, "UTF-8");
            orderDesc = URLEncoder.encode(orderDesc, "UTF-8");
            messageType = URLEncoder.encode(messageType, "UTF-8");
            mac = URLEncoder.encode(mac, "UTF-8");
            resultUrl = URLEncoder.encode(resultUrl, "UTF-8");
            annulmentUrl = URLEncoder.encode(annulmentUrl, "UTF-8");
            errorUrl = URLEncoder.encode(errorUrl, "UTF-8");
            if (extraKeys != null) {
                for (Map.Entry<String, String> entry : extraKeys.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    String encodedValue = URLEncoder.encode(value, "UTF-8");
                    // Only the values are re-encoded in place; replacing the value of an existing
                    // key does not make the iteration fail.
                    extraKeys.put(key, encodedValue);
                }
            }
        } catch (UnsupportedEncodingException e) {
            // If the encoding fails, the error is logged and the POST is still built and sent.
            XPayLog.logError(e.getMessage());
        }


        // The field order follows a fixed sequence, and the result URL goes out under the name
        // CHROME_RESULT_URL.
        postData = "TERMINAL_ID=" + terminalId + "&TRANSACTION_ID=" +
                transactionId + "&CURRENCY=" + currency + "&AMOUNT=" + amount + "&MAC=" +
                mac + "&ACTION_CODE=" + actionCode + "&LANGUAGE=" + language + "&NOTIFICATION_URL=" +
                notificationUrl + "&VERSION_CODE=" + versionCode + "&EMAIL=" + email + "&CO_PLATFORM=" +
                coPlatform + "&ORDER_DESC=" + orderDesc + "&MESSAGE_TYPE=" +
                messageType + "&CHROME_RESULT_URL=" + resultUrl + "&ANNULMENT_URL=" + annulmentUrl + "&ERROR_URL=" + errorUrl;
        if (null != extraKeys && extraKeys.size() > 0) {
            for (Map.Entry<String, String> entry : extraKeys.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                // Extra keys are appended after the fixed fields without encoding, so any key that
                // repeats a fixed field name produces a duplicate parameter.
                postData += "&" + key + "=" + value;
            }
        }
        // The body is posted to the DispatcherServlet path under BaseUrl.url, which is the
        // same endpoint as the Quick Payment flow.
        webView.postUrl(BaseUrl.url + "/ecomm/ecomm/DispatcherServlet", postData.getBytes());
    }

    /**
     * Configura {@link #webView} specificando il
     * WebViewClient da utilizzare
     * ({@link ResultWebViewClient}).
     */
    @Override
    void configureWebView() {
        super.configureWebView();
        webView.setWebViewClient(new ResultWebViewClient(caller, this));
    }
}
