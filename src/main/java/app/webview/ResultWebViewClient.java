/*
 * Variant of the payment web view client for the result-page flow. Callback URLs carry keys such
 * as RESPONSE, MAC and TRANSACTION_ID, which are parsed into a CompletionResult or an
 * ErrorResponse and reported to paymentLauncher.listener. Page loading, the progress bar and URL
 * interception come from PaymentWebViewClient; handleUrl, the two parsers and the SSL logging are
 * redefined here. Each handled URL ends by finishing the activity.
 */
package app.webview;

import android.app.Activity;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import app.core.XPayLog;
import app.core.exception.ConfigurationException;
import app.environment.PaymentLauncher;
import app.model.ErrorInfo;
import app.response.error.ErrorResponse;
import app.response.result.CompletionResult;
import app.verify.MacVerifier;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class ResultWebViewClient extends PaymentWebViewClient {

    public ResultWebViewClient(PaymentLauncher paymentLauncher, Activity activity) {
        super(paymentLauncher, activity);
    }

    @Override
    protected void handleUrl(String url) throws ConfigurationException {

        String[] paramsSplit = url.split("\\?");

        CompletionResult result=null;

        // Parsing happens whenever a query exists, before the path is examined, so any path with a
        // query yields a non-null result here.
        if (paramsSplit.length > 1) {
            result = parseResultResponse(paramsSplit[1]);
        }

        // Only the exact result path goes to MAC checking. A match calls onResponse. A mismatch
        // calls onError with outcome TRANSACTION_KO, a millisecond timestamp and a MAC_ERROR
        // ErrorInfo. The annulment literal tested next is a different string from the parent's and
        // is matched exactly; it calls onComplete without parsing anything.
        if (result != null && "https://sdk.xpay.it/result".equals(paramsSplit[0])) {
            if (MacVerifier.verifySignedMac(result))
                paymentLauncher.listener.onResponse(result);
            else
                paymentLauncher.listener.onError(new ErrorResponse("TRANSACTION_KO", null, String.valueOf(System.currentTimeMillis()), null, new ErrorInfo("MAC_ERROR", "I codici MAC calcolati non corrispondono!")));
        } else if ("https://sdk.xpay.it/annullment".equals(paramsSplit[0]))
            paymentLauncher.listener.onComplete();
        else if (paramsSplit.length > 1) {
            // Any other path with a query is treated as an error report. A URL with no query at
            // all gets code 0, Generic error!.
            paymentLauncher.listener.onError(parseErrorResponse((paramsSplit[1])));
        } else
            paymentLauncher.listener.onError(new ErrorResponse(new ErrorInfo("0", "Generic error!")));

        // Runs after every branch, including onComplete.
        activity.finish();
    }

    /**
     * Maps codice and messaggio into the ErrorInfo and RESPONSE into the outcome. Keys are
     * case-sensitive, so the MAC key here must be upper-case, unlike the parent's mac.
     */
    protected ErrorResponse parseErrorResponse(String url) {

        String key, value;
        String esito = null;
        String idOperazione = null;
        String timeStamp = null;
        String mac = null;
        String codice=null;
        String messaggio=null;
        HashMap<String, String> parameters = new HashMap<>();
        //dal messaggio recuperare la stringa dei parametri query contenuti nell'URL
        String[] queryPars = url.split("&");
        //Separare ogni parametro nella coppia chiave=valore
        for (int i = 0; i < queryPars.length; i++) {
            // Same splitting rules as the parent's parser: only the text after the first '='
            // survives, a bare key gets null, and later duplicates overwrite earlier ones.
            String[] keyValue = queryPars[i].split("=");
            key = keyValue[0];
            value = keyValue.length > 1 && keyValue[1] != null ? keyValue[1] : null;
            if (value != null) {
                try {
                    value = URLDecoder.decode(keyValue[1], "UTF-8");
                } catch (UnsupportedEncodingException uee) {
                    XPayLog.logError(uee.getMessage());
                    value = null;
                }
            }
            //La chiave viene confrontata con i parametri previsti nel payload dell'SDK
            if (key.equals("codice")) {
                codice = value;
            }

            else if (key.equals("messaggio")) {
                messaggio = value;
            }

            else if (key.equals("RESPONSE")) {
                esito = value;
            }

            else if (key.equals("timeStamp")) {
                timeStamp = value;
            }

            else if (key.equals("idOperazione")) {
                idOperazione = value;
            }

            else if (key.equals("MAC")) {
                mac = value;
            }

            else {
                parameters.put(key, value);
            }
        }
        // A missing codice or messaggio leaves that part of the ErrorInfo null rather than
        // failing.
        return new ErrorResponse(esito, idOperazione, timeStamp, mac, new ErrorInfo(codice, messaggio), parameters);
    }

    /**
     * Recognises eighteen keys, from alias to merchantnumber, compared case-sensitively; anything
     * else goes to the parameters map.
     */
    protected CompletionResult parseResultResponse(String url) {

        String key, value;
        String transactionDate  = null;
        String transactionTime  = null;

        String alias			= null;
        String transaction_id   = null;
        String response         = null;
        String auth_code        = null;
        String brand            = null;
        String amount_dec       = null;
        String transaction_type = null;
        String mac              = null;
        String email            = null;
        String language			= null;

        String productType      = null;
        String liabilityShift   = null;
        String merchantnumber   = null;
        String country          = null;
        String region           = null;

        // Stays 0 when no CURRENCY key is present.
        int currency            = 0;

        HashMap<String, String> parameters = new HashMap<>();
        //dal messaggio recuperare la stringa dei parametri query contenuti nell'URL
        String[] queryPars		= url.split("&");
        //Separare ogni parametro nella coppia chiave=valore
        for (int i = 0; i < queryPars.length; i++) {
            String[] keyValue	= queryPars[i].split("=");
            key					= keyValue[0];
            value               = keyValue.length > 1 && keyValue[1]!=null ? keyValue[1] : null;
            if (value!=null) {
                try {
                    value		= URLDecoder.decode(keyValue[1], "UTF-8");
                }
                catch (UnsupportedEncodingException uee ) {
                    XPayLog.logError(uee.getMessage());
                    value		= null;
                }
            }
            //La chiave viene confrontata con i parametri previsti nel payload dell'SDK
            if (key.equals("alias")) {
                alias			= value;
            }

            else if (key.equals("TRANSACTION_ID")) {
                transaction_id	= value;
            }

            else if (key.equals("RESPONSE")) {
                response		= value;
            }

            else if (key.equals("TRANSACTION_TIME")) {
                transactionTime	= value;
            }

            else if (key.equals("AUTH_CODE")) {
                auth_code		= value;
            }

            else if (key.equals("TRANSACTION_DATE")) {
                transactionDate	= value;
            }

            else if (key.equals("MAC")) {
                mac				= value;
            }

            else if (key.equals("$BRAND")) {
                brand			= value;
            }

            else if (key.equals("CURRENCY")) {
                // CURRENCY must be a decimal integer; otherwise Integer.parseInt throws
                // NumberFormatException out of the parser.
                currency		= Integer.parseInt(value);
            }

            else if (key.equals("TRANSACTION_TYPE")) {
                transaction_type= value;
            }

            else if (key.equals("AMOUNT")) {
                // The amount is kept as decoded text and is not converted to a number.
                amount_dec		= value;
            }
            else if (key.equals("region")) {
                region			= value;
            }

            else if (key.equals("country")) {
                country			= value;
            }

            else if (key.equals("productType")) {
                productType		= value;
            }

            else if (key.equals("liabilityShift")) {
                liabilityShift	= value;
            }

            else if (key.equals("EMAIL")) {
                email			= value;
            }

            else if (key.equals("LANGUAGE")) {
                language		= value;
            }

            else if (key.equals("merchantnumber")) {
                merchantnumber	= value;
            }

            else {
                parameters.put(key, value);
            }
        }

        Date date				= null;
        try {
            // The date and time are joined with a space to match the pattern: eight date digits, a
            // space, six time digits. SimpleDateFormat uses the device's default time zone. If
            // either key is missing, the text contains null and fails to parse.
            date = new SimpleDateFormat("yyyyMMdd HHmmss").parse(transactionDate + " " + transactionTime);
        }
        catch (ParseException pe) {
            // A parse failure is only logged, and the result is built with a null date.
            XPayLog.logError(pe.getMessage());
        }
        return new CompletionResult(alias, transaction_id, response, auth_code, date, brand, currency, transaction_type, amount_dec, region, country, productType, liabilityShift, mac, email, language, merchantnumber, parameters);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // super runs PaymentWebViewClient's handling, which logs the same certificate text, so
        // each SSL error appears twice in the log.
        super.onReceivedSslError(view, handler, error);

        String certificateData = "Error on SSL. Certificate:\n"
                + "Issued by: " + error.getCertificate().getIssuedBy().getCName() + "\n"
                + "Issued to: " + error.getCertificate().getIssuedTo().getCName() + "\n"
                + "Valid not before: " + error.getCertificate().getValidNotBeforeDate() + "\n"
                + "Valid not after: " + error.getCertificate().getValidNotAfterDate();

        XPayLog.logError(certificateData);
    }
}
