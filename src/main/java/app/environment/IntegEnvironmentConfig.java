/*
 * An EnvironmentSettings subclass that only hands its context to the base constructor.
 */
package app.environment;

import android.content.Context;

public final class IntegEnvironmentConfig extends EnvironmentSettings {

    public IntegEnvironmentConfig(Context context) {
        super(context);
    }
}
