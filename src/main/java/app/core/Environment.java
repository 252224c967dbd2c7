package app.core;

// Supported XPay environments used to select the base endpoint.
public enum Environment {
    PROD,
    /**
     * TEST shares its base URL with the deprecated INTEG value.
     */
    TEST,
    @Deprecated
    COLL,
    @Deprecated
    INTEG
}
