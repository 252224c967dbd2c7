/*
 * An EnvironmentSettings subclass that adds nothing beyond forwarding its context.
 */
package app.environment;

import android.content.Context;

public final class TestEnvironmentConfig extends EnvironmentSettings {

    public TestEnvironmentConfig(Context context) {
        super(context);
    }

}
