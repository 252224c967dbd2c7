package app.api.nonce;

// Names of the nonce creation APIs for card verification and first 3DS payment.
public enum CardVerifyNonceApi {

    /**
     * Card verification variant; the next constant covers the first 3DS payment.
     */
    API_CREA_NONCE_VERIFICA_CARTA,
    API_CREA_NONCE_PRIMO_PAGAMENTO_3DS
}
