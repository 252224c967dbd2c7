/*
 * Turns redirects inside a payment web view into callback results. When a loaded URL contains the
 * service host, handleUrl splits off the query string and parses the common fields (outcome,
 * operation id, timestamp, MAC). By outcome, it then parses either a nonce or an error code and
 * message into the response type of the current flow. Each constructor sets exactly one of the
 * three API fields and leaves the others null, and the holder it passes to the parent decides
 * which callback is notified. After a URL on that host is handled, the activity is finished.
 */
package xpay.callback;

import android.app.Activity;

import app.api.nonce.CardVerifyNonceApi;
import app.api.nonce.NonceApi;
import app.api.nonce.Pay3dsNonceApi;
import app.model.ErrorInfo;
import app.core.XPayLog;
import app.core.exception.ConfigurationException;
import app.core.exception.ResponseException;
import app.environment.CardDataHolder;
import app.environment.PaymentHolder;
import app.environment.ThreeDsHolder;
import app.response.BaseResponse;
import app.response.error.ErrorResponse;
import app.response.refund.RefundResponse;
import app.response.reversal.ReversalResponse;
import app.response.settlement.SettlementResponse;
import app.response.refund.VoidResponse;
import app.verify.MacVerifier;
import app.webview.PaymentWebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Implementazione di {@link PaymentWebViewClient} in grado di chiamare le callback con
 * i valori ritornati dal server e l'esito del pagamento.
 *
 */
public class XpayCallbackWebViewClient extends PaymentWebViewClient {

    /**
     * Set only by the card data constructor. handleUrl tests this field first, so a non-null value
     * selects the card data flow.
     */
    private NonceApi nonceApi;
    /**
     * Set only by the 3DS constructor. Its value also chooses between the first-payment callback
     * and the card verification callback.
     */
    private CardVerifyNonceApi threeDsNonceApi;
    /**
     * Set only by the PaymentHolder constructor and tested last in handleUrl.
     */
    private Pay3dsNonceApi pagaRicoNonceApi;

    /**
     * Card data flow: only NonceApi.API_CREA_NONCE is accepted, and every outcome goes to
     * cardDataHolder.callback.
     */
    public XpayCallbackWebViewClient(CardDataHolder cardDataHolder, Activity activity, NonceApi nonceApi) {
        // The parent keeps the holder and the activity, and handleUrl later reads cardDataHolder
        // and activity from it.
        super(cardDataHolder, activity);
        this.nonceApi = nonceApi;
    }

    /**
     * 3DS flow: the API value selects threeDsHolder.callback for the first payment or
     * threeDsHolder.verifyCallback for card verification.
     */
    public XpayCallbackWebViewClient(ThreeDsHolder threeDsHolder, Activity activity, CardVerifyNonceApi threeDsNonceApi) {
        super(threeDsHolder, activity);
        this.threeDsNonceApi = threeDsNonceApi;
    }

    /**
     * PaymentHolder flow: only API_CREA_NONCE_PAGA_RICO_3DS is accepted, and every outcome goes to
     * paymentHolder.callback.
     */
    public XpayCallbackWebViewClient(PaymentHolder paymentHolder, Activity activity, Pay3dsNonceApi pagaRicoNonceApi) {
        super(paymentHolder, activity);
        this.pagaRicoNonceApi = pagaRicoNonceApi;
    }

    /**
     * Builds the failure result by scanning the key=value pairs for codice and messaggio, then
     * copying outcome, operation id, timestamp and MAC from the base response parsed earlier.
     * Example: "esito=KO&codice=12&messaggio=Carta+non+valida" gives code "12" and message "Carta
     * non valida", because URL decoding turns "+" into a space. A key absent from the query leaves
     * its value null, and a repeated key keeps its last value.
     */
    protected ErrorResponse parseResult(String response, BaseResponse baseResponse) {

        // An empty query still gives one empty pair, and its key "" matches nothing.
        String[] params = response.split("&");

        String messaggio = null;
        String codice = null;

        for (int i = 0; i < params.length; i++) {

            // Splitting comes before decoding, so an encoded "=" (%3D) stays inside the value. A
            // raw second "=" cuts the value short: "a=b=c" yields "b". A pair with no "=" yields a
            // null value.
            String[] elements = params[i].split("=");

            String key = elements[0];
            String value = null;
            if (elements.length > 1 && elements[1] != null) {
                try {
                    value = URLDecoder.decode(elements[1], "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    XPayLog.logError(e.getMessage());
                }
            }

            if (key.equals("messaggio"))
                messaggio = value;
            else if (key.equals("codice"))
                codice = value;
        }

        return new ErrorResponse(baseResponse.getOutcome(),
                baseResponse.getOperationId(),
                baseResponse.getTimestamp(),
                baseResponse.getMac(),
                new ErrorInfo(codice, messaggio));
    }

    /**
     * Same scan as parseResult, but it keeps only xpayNonce and wraps it with the base fields into
     * the success type of the card data flow. With no xpayNonce key, the nonce is null.
     */
    protected ReversalResponse parseNonceResult(String response, BaseResponse baseResponse) {

        String[] params = response.split("&");

        String xpayNonce = null;

        for (int i = 0; i < params.length; i++) {

            String[] elements = params[i].split("=");

            String key = elements[0];
            String value = null;
            if (elements.length > 1 && elements[1] != null) {
                try {
                    value = URLDecoder.decode(elements[1], "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    XPayLog.logError(e.getMessage());
                }
            }

            if (key.equals("xpayNonce"))
                xpayNonce = value;
        }

        return new ReversalResponse(baseResponse.getOutcome(),
                baseResponse.getOperationId(),
                baseResponse.getTimestamp(),
                xpayNonce,
                baseResponse.getMac());
    }


    @Override
    protected void handleUrl(String url) {

        // contains matches the host anywhere in the URL. A URL without it is left alone here, with
        // no callback and no finish.
        if (url.contains("https://sdk.xpay.it")) {
            // The part after the first "?" is parsed as the query string; a URL without one has none.
            String urls[] = url.split("\\?");

            String decodedUrl = null;
            try {
                // Turns the query into bytes in the platform default charset and reads them back
                // as UTF-8. Percent decoding of each value happens later, in the parse methods.
                if (urls.length > 1)
                    decodedUrl = new String(urls[1].getBytes(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                XPayLog.logError(e.getMessage());
            }

            // Only the exact result path with a query string is parsed. Any other URL on this host is
            // reported below as a generic failure.
            if (decodedUrl != null && urls[0].equals("https://sdk.xpay.it/result")) {
                // The common fields are parsed first because isOk and every MAC check depend on
                // them.
                BaseResponse baseResponse = parseResponseParams(decodedUrl);
                try {
                    // On success, the parser is picked by whichever API field is set. The MAC is
                    // checked on the parsed response before it goes to onSuccess, and a mismatch
                    // is reported as a MAC_ERROR error instead.
                    if (baseResponse.isOk()) {

                        BaseResponse response;

                        // The card data flow accepts only API_CREA_NONCE. Any other value throws
                        // out of handleUrl, so activity.finish() is not reached.
                        if (nonceApi != null) {
                            if (!nonceApi.equals(NonceApi.API_CREA_NONCE))
                                throw new RuntimeException("Callback error!");

                            response = parseNonceResult(decodedUrl, baseResponse);


                            // The cast below holds because parseNonceResult built this object.
                            if (!MacVerifier.verifyPaymentMac(response)) {
                                cardDataHolder.callback.onError(new ErrorResponse(new ErrorInfo("MAC_ERROR", "I codici MAC calcolati non corrispondono!")));
                            } else
                                cardDataHolder.callback.onSuccess((ReversalResponse) response);

                        } else if (threeDsNonceApi != null) {

                            // The API value picks both parser and callback. The first-payment flow
                            // sends a RefundResponse to callback, and card verification sends a
                            // VoidResponse to verifyCallback.
                            if (threeDsNonceApi.equals(CardVerifyNonceApi.API_CREA_NONCE_PRIMO_PAGAMENTO_3DS)) {
                                response = parseFirstPaymentNonce(decodedUrl, baseResponse);

                                if (!MacVerifier.verifyPaymentMac(response))
                                    threeDsHolder.callback.onError(new ErrorResponse(new ErrorInfo("MAC_ERROR", "I codici MAC calcolati non corrispondono!")));
                                else
                                    threeDsHolder.callback.onSuccess((RefundResponse) response);

                            } else if (threeDsNonceApi.equals(CardVerifyNonceApi.API_CREA_NONCE_VERIFICA_CARTA)) {
                                response = parseCardVerifyNonce(decodedUrl, baseResponse);

                                if (!MacVerifier.verifyPaymentMac(response))
                                    threeDsHolder.verifyCallback.onError(new ErrorResponse(new ErrorInfo("MAC_ERROR", "I codici MAC calcolati non corrispondono!")));
                                else
                                    threeDsHolder.verifyCallback.onSuccess((VoidResponse) response);
                            } else
                                throw new RuntimeException("Callback error!");

                        } else if (pagaRicoNonceApi != null) {

                            // Only API_CREA_NONCE_PAGA_RICO_3DS is handled, giving a
                            // SettlementResponse for paymentHolder.callback.
                            if (pagaRicoNonceApi.equals(Pay3dsNonceApi.API_CREA_NONCE_PAGA_RICO_3DS)) {
                                response = parseDirectPaymentNonce(decodedUrl, baseResponse);

                                if (!MacVerifier.verifyPaymentMac(response))
                                    paymentHolder.callback.onError(new ErrorResponse(new ErrorInfo("MAC_ERROR", "I codici MAC calcolati non corrispondono!")));
                                else
                                    paymentHolder.callback.onSuccess((SettlementResponse) response);

                            } else
                                throw new RuntimeException("Callback error!");

                        } else
                            throw new RuntimeException();

                    } else {

                        // On failure, the code and message are parsed and the MAC is checked on
                        // the error response too. A matching MAC forwards it unchanged to onError,
                        // while a mismatch replaces it with MAC_ERROR.
                        ErrorResponse errorResponse = parseResult(decodedUrl, baseResponse);

                        if (nonceApi != null) {

                            // In this flow the MAC is checked before the API value, but both paths
                            // still require API_CREA_NONCE and throw otherwise.
                            if (!MacVerifier.verifyPaymentMac(errorResponse)) {
                                if (nonceApi.equals(NonceApi.API_CREA_NONCE)) {
                                    cardDataHolder.callback.onError(new ErrorResponse(new ErrorInfo("MAC_ERROR", "I codici MAC calcolati non corrispondono!")));
                                } else
                                    throw new RuntimeException("Callback error!");
                            } else {
                                if (nonceApi.equals(NonceApi.API_CREA_NONCE)) {
                                    cardDataHolder.callback.onError(errorResponse);
                                } else
                                    throw new RuntimeException("Callback error!");
                            }
                        } else if (threeDsNonceApi != null) {

                            // The 3DS error routing mirrors the success routing: first payment
                            // goes to callback and card verification goes to verifyCallback.
                            if (MacVerifier.verifyPaymentMac(errorResponse)) {
                                if (threeDsNonceApi.equals(CardVerifyNonceApi.API_CREA_NONCE_PRIMO_PAGAMENTO_3DS))
                                    threeDsHolder.callback.onError(errorResponse);
                                else if (threeDsNonceApi.equals(CardVerifyNonceApi.API_CREA_NONCE_VERIFICA_CARTA))
                                    threeDsHolder.verifyCallback.onError(errorResponse);
                                else
                                    throw new RuntimeException("Callback error!");
                            } else {
                                if (threeDsNonceApi.equals(CardVerifyNonceApi.API_CREA_NONCE_PRIMO_PAGAMENTO_3DS))
                                    threeDsHolder.callback.onError(new ErrorResponse(new ErrorInfo("MAC_ERROR", "I codici MAC calcolati non corrispondono!")));
                                else if (threeDsNonceApi.equals(CardVerifyNonceApi.API_CREA_NONCE_VERIFICA_CARTA))
                                    threeDsHolder.verifyCallback.onError(new ErrorResponse(new ErrorInfo("MAC_ERROR", "I codici MAC calcolati non corrispondono!")));
                                else
                                    throw new RuntimeException("Callback error!");
                            }

                        } else if (pagaRicoNonceApi != null) {

                            // For the PaymentHolder flow, both MAC outcomes need
                            // API_CREA_NONCE_PAGA_RICO_3DS, and any other value throws.
                            if (MacVerifier.verifyPaymentMac(errorResponse)) {

                                if (pagaRicoNonceApi.equals(Pay3dsNonceApi.API_CREA_NONCE_PAGA_RICO_3DS)) {
                                    paymentHolder.callback.onError(errorResponse);
                                } else {
                                    throw new RuntimeException("Callback error!");
                                }

                            } else if (pagaRicoNonceApi.equals(Pay3dsNonceApi.API_CREA_NONCE_PAGA_RICO_3DS)) {
                                paymentHolder.callback.onError(new ErrorResponse(new ErrorInfo("MAC_ERROR", "I codici MAC calcolati non corrispondono!")));
                            } else
                                throw new RuntimeException("Callback error!");

                        } else
                            throw new RuntimeException();
                    }

                } catch (ConfigurationException e) {
                    // A ConfigurationException from any call in the try block goes to the error
                    // callback of the current flow. It uses code MAC_ERROR and the exception's
                    // message, with the same API value rules as above.
                    if (nonceApi != null) {
                        if (nonceApi.equals(NonceApi.API_CREA_NONCE))
                            cardDataHolder.callback.onError(new ErrorResponse(new ErrorInfo("MAC_ERROR", e.getMessage())));
                        else
                            throw new RuntimeException("Callback error!");

                    } else if (threeDsNonceApi != null) {
                        if (threeDsNonceApi.equals(CardVerifyNonceApi.API_CREA_NONCE_PRIMO_PAGAMENTO_3DS))
                            threeDsHolder.callback.onError(new ErrorResponse(new ErrorInfo("MAC_ERROR", e.getMessage())));
                        else if (threeDsNonceApi.equals(CardVerifyNonceApi.API_CREA_NONCE_VERIFICA_CARTA))
                            threeDsHolder.verifyCallback.onError(new ErrorResponse(new ErrorInfo("MAC_ERROR", e.getMessage())));
                        else
                            throw new RuntimeException("Callback error!");
                    } else if (pagaRicoNonceApi != null) {
                        if (pagaRicoNonceApi.equals(Pay3dsNonceApi.API_CREA_NONCE_PAGA_RICO_3DS)) {
                            paymentHolder.callback.onError(new ErrorResponse(new ErrorInfo("MAC_ERROR", e.getMessage())));
                        } else {
                            throw new RuntimeException("Callback error!");
                        }
                    } else
                        throw new RuntimeException();
                } catch (ResponseException e) {
                    // A ResponseException keeps its own code and message in the reported error.
                    if (nonceApi != null) {
                        if (nonceApi.equals(NonceApi.API_CREA_NONCE))
                            cardDataHolder.callback.onError(new ErrorResponse(new ErrorInfo(e.getCode(), e.getMessage())));
                        else
                            throw new RuntimeException("Callback error!");

                    } else if (threeDsNonceApi != null) {
                        if (threeDsNonceApi.equals(CardVerifyNonceApi.API_CREA_NONCE_PRIMO_PAGAMENTO_3DS))
                            threeDsHolder.callback.onError(new ErrorResponse(new ErrorInfo(e.getCode(), e.getMessage())));
                        else if (threeDsNonceApi.equals(CardVerifyNonceApi.API_CREA_NONCE_VERIFICA_CARTA))
                            threeDsHolder.verifyCallback.onError(new ErrorResponse(new ErrorInfo(e.getCode(), e.getMessage())));
                        else
                            throw new RuntimeException("Callback error!");
                    } else if (pagaRicoNonceApi != null) {
                        if (pagaRicoNonceApi.equals(Pay3dsNonceApi.API_CREA_NONCE_PAGA_RICO_3DS)) {
                            paymentHolder.callback.onError(new ErrorResponse(new ErrorInfo(e.getCode(), e.getMessage())));
                        } else {
                            throw new RuntimeException("Callback error!");
                        }
                    } else
                        throw new RuntimeException();
                }

            } else {
                // Any other URL on the host is reported with code "500" and message "Errore
                // generico". If no API field is set, this branch notifies nobody and does not
                // throw.
                if (nonceApi != null) {
                    // The same routing rules apply, with a fixed generic error in place of a
                    // parsed one.
                    if (nonceApi.equals(NonceApi.API_CREA_NONCE))
                        cardDataHolder.callback.onError(new ErrorResponse(new ErrorInfo(String.valueOf(500), "Errore generico")));
                    else
                        throw new RuntimeException("Callback error!");
                } else if (threeDsNonceApi != null) {
                    if (threeDsNonceApi.equals(CardVerifyNonceApi.API_CREA_NONCE_PRIMO_PAGAMENTO_3DS))
                        threeDsHolder.callback.onError(new ErrorResponse(new ErrorInfo(String.valueOf(500), "Errore generico")));
                    else if (threeDsNonceApi.equals(CardVerifyNonceApi.API_CREA_NONCE_VERIFICA_CARTA))
                        threeDsHolder.verifyCallback.onError(new ErrorResponse(new ErrorInfo(String.valueOf(500), "Errore generico")));
                    else
                        throw new RuntimeException("Callback error!");
                } else if (pagaRicoNonceApi != null) {
                    if (pagaRicoNonceApi.equals(Pay3dsNonceApi.API_CREA_NONCE_PAGA_RICO_3DS)) {
                        paymentHolder.callback.onError(new ErrorResponse(new ErrorInfo(String.valueOf(500), "Errore generico")));
                    } else {
                        throw new RuntimeException("Callback error!");
                    }
                }
            }

            // Reached after every handled URL on the host, whether success, error or generic
            // failure. It is skipped only when a RuntimeException leaves the code above.
            activity.finish();
        }

    }


    /**
     * Elabora i parametri della risposta
     *
     * @param data response ricevuta
     * @return BaseResponse
     */
    protected BaseResponse parseResponseParams(String data) {

        // Reads the keys timeStamp, esito, idOperazione and mac and ignores all others. Example:
        // "esito=OK&idOperazione=7&timeStamp=1&mac=x%3D" gives outcome "OK", id "7", timestamp "1"
        // and MAC "x=". A missing key stays null.
        String[] params = data.split("&");

        String timeStamp = null;
        String esito = null;
        String idOperazione = null;
        String mac = null;

        for (int i = 0; i < params.length; i++) {

            String[] elements = params[i].split("=");

            String key = elements[0];
            String value = null;
            if (elements.length > 1 && elements[1] != null) {
                try {
                    value = URLDecoder.decode(elements[1], "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    XPayLog.logError(e.getMessage());
                }
            }

            if (key.equals("timeStamp"))
                timeStamp = value;
            else if (key.equals("esito"))
                esito = value;
            else if (key.equals("idOperazione"))
                idOperazione = value;
            else if (key.equals("mac"))
                mac = value;
        }

        // The raw outcome string is kept here; handleUrl decides success later through isOk.
        return new BaseResponse(esito, idOperazione, timeStamp, mac);
    }

    /**
     * Elabora i parametri ricevuti dall'api verifyCard nonce
     *
     * @return VoidResponse
     */
    protected VoidResponse parseCardVerifyNonce(String data, BaseResponse baseResponse) {

        // Same pair scan as the other parsers, reading only xpayNonce. The base fields come from
        // the response parsed earlier.
        String[] params = data.split("&");


        String xpayNonce = null;

        for (int i = 0; i < params.length; i++) {

            String[] elements = params[i].split("=");

            String key = elements[0];
            String value = null;
            if (elements.length > 1 && elements[1] != null) {
                try {
                    value = URLDecoder.decode(elements[1], "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    XPayLog.logError(e.getMessage());
                }
            }
            if (key.equals("xpayNonce"))
                xpayNonce = value;
        }

        // Built for the card verification flow, and passed to verifyCallback when its MAC matches.
        return new VoidResponse(baseResponse.getOutcome(),
                baseResponse.getOperationId(),
                baseResponse.getTimestamp(),
                xpayNonce,
                baseResponse.getMac());
    }

    /**
     * Elabora i parametri ricevuti dall'api di direct payment
     *
     * @return SettlementResponse
     */
    protected SettlementResponse parseDirectPaymentNonce(String data, BaseResponse baseResponse) {

        // Works like parseCardVerifyNonce but returns a different type, and is used by the
        // PaymentHolder flow.
        String[] params = data.split("&");


        String xpayNonce = null;

        for (int i = 0; i < params.length; i++) {

            String[] elements = params[i].split("=");

            String key = elements[0];
            String value = null;
            if (elements.length > 1 && elements[1] != null) {
                try {
                    value = URLDecoder.decode(elements[1], "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    XPayLog.logError(e.getMessage());
                }
            }
            if (key.equals("xpayNonce"))
                xpayNonce = value;
        }

        // Passed to paymentHolder.callback when its MAC matches.
        return new SettlementResponse(baseResponse.getOutcome(),
                baseResponse.getOperationId(),
                baseResponse.getTimestamp(),
                xpayNonce,
                baseResponse.getMac());
    }

    /**
     * Elabora i parametri ricevuti dall'api di first payment nonce
     *
     * @return RefundResponse
     */
    protected RefundResponse parseFirstPaymentNonce(String data, BaseResponse baseResponse) {

        // The same scan again. The RefundResponse it returns goes to threeDsHolder.callback in the
        // first-payment 3DS flow.
        String[] params = data.split("&");


        String xpayNonce = null;

        for (int i = 0; i < params.length; i++) {

            String[] elements = params[i].split("=");

            String key = elements[0];
            String value = null;
            if (elements.length > 1 && elements[1] != null) {
                try {
                    value = URLDecoder.decode(elements[1], "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    XPayLog.logError(e.getMessage());
                }
            }

            // When xpayNonce appears more than once, the last value wins.
            if (key.equals("xpayNonce"))
                xpayNonce = value;
        }

        return new RefundResponse(baseResponse.getOutcome(),
                baseResponse.getOperationId(),
                baseResponse.getTimestamp(),
                xpayNonce,
                baseResponse.getMac());
    }

}
