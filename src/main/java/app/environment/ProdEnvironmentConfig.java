/*
 * An EnvironmentSettings subclass whose constructor only forwards the context to its base.
 */
package app.environment;

import android.content.Context;

public final class ProdEnvironmentConfig extends EnvironmentSettings {

    public ProdEnvironmentConfig(Context context) {
        super(context);
    }
}
