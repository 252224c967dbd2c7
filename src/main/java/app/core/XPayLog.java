/*
 * Writes error and info messages to the Android log under the tag XPay-Debugger, but only while
 * the static debugEnabled flag is true.
 */
package app.core;

import android.util.Log;

// Conditional Android logger used by the library.
public final class XPayLog {
    public static boolean debugEnabled = false;

    public static void logError(String msg) {
        if (debugEnabled) {
            Log.e("XPay-Debugger", msg);
        }
    }
    
    public static void logInfo(String msg) {
        if (debugEnabled) {
            Log.i("XPay-Debugger", msg);
        }
    }
}
