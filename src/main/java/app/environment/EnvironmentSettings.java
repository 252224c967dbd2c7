package app.environment;

import android.content.Context;

import app.core.BaseUrl;
import app.core.Environment;

// Base class holding the context and the selected environment.
public abstract class EnvironmentSettings {
    /**
     * Defaults to PROD, but BaseUrl.url changes only when setEnvironment is called.
     */
    protected Environment environment = Environment.PROD;
    protected Context context;

    protected EnvironmentSettings(Context context) {
        this.context = context;
    }

    /**
     * Writes the shared static BaseUrl.url, so the last call from any instance wins.
     */
    public void setEnvironment(Environment newEnvironment) {
        environment = newEnvironment;
        switch (environment) {
            case TEST:
            case INTEG:
                BaseUrl.url = "https://int-ecommerce.payments.example";
                break;
            case COLL:
                BaseUrl.url = "https://coll-ecommerce.payments.example";
                break;
            case PROD:
                BaseUrl.url = "https://ecommerce.payments.example";
                break;
        }
    }

}
