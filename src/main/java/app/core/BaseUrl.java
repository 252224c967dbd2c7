package app.core;

// Base URL of the payment service, switched by EnvironmentSettings.setEnvironment.
public final class BaseUrl {
    /**
     * Shared static value; whichever EnvironmentSettings instance last calls setEnvironment sets
     * it for the whole process.
     */
    public static String url = "https://ecommerce.payments.example";
}
