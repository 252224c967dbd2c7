/*
 * Holds a context and a selected Environment that subclasses use to open 3-D Secure pages.
 * Choosing an environment also rewrites the process-wide BaseUrl.url, so the last setEnvironment
 * call on any instance decides the endpoint for all of them.
 */
package app.environment;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import app.core.BaseUrl;
import app.core.Environment;

import it.evroza.xpay.webviews.Activity3DSecure;

import java.io.Serializable;

// Base class holding the context and the selected environment.
public abstract class EnvironmentSettings {
    protected Environment environment = Environment.PROD;
    protected Context context;

    protected EnvironmentSettings(Context context) {
        this.context = context;
    }

    /**
     * TEST and INTEG share one endpoint. A null argument is stored, and then the switch throws
     * NullPointerException.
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

    /**
     * Opens Activity3DSecure on the page's HTML; the activity finds the holder under holderKey and
     * the flow's API value under "HP_CALLER".
     */
    protected void startSecurePage(String html, String holderKey, Parcelable holder, Serializable api) {
        Intent intent = new Intent(context, Activity3DSecure.class);
        intent.putExtra("html", html);
        intent.putExtra(holderKey, holder);
        intent.putExtra("HP_CALLER", api);
        // Enum values are Serializable, so the current environment can travel as an extra
        // alongside the holder and the API value.
        intent.putExtra("SELECTED_ENVIRONMENT", environment);
        context.startActivity(intent);
    }
}
