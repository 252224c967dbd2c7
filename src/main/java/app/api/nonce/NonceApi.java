package app.api.nonce;

// Name of the nonce creation API.
public enum NonceApi {
    /**
     * Only constant of this enum, separate from the card-verify and 3DS variants.
     */
    API_CREA_NONCE;
}
