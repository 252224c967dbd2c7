/*
 * An EnvironmentSettings subclass that only passes the context to its base constructor.
 */
package app.environment;

import android.content.Context;

public final class WalletEnvironmentConfig extends EnvironmentSettings {

    public WalletEnvironmentConfig(Context context) {
        super(context);
    }
}
