package app.api.nonce;

// Name of the nonce creation API for recurring 3DS payments.
public enum Pay3dsNonceApi {
    /**
     * Recurring 3DS variant, kept apart from the first-payment 3DS constant.
     */
    API_CREA_NONCE_PAGA_RICO_3DS
}
