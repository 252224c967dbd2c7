/*
 * An EnvironmentSettings subclass that only passes its context to the base constructor.
 */
package app.environment;

import android.content.Context;

public final class CollEnvironmentConfig extends EnvironmentSettings {

    public CollEnvironmentConfig(Context context) {
        super(context);
    }
}
