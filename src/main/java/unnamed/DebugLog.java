/*
 * Logs the calling class as the tag, with the caller's method and line; index 1 skips log itself.
 */
package unnamed;

import android.util.Log;

/**
 * Logs where it is called from: the calling class is the tag, its method and line the message.
 */
public class DebugLog {
    public static void log() {
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        Log.d(caller.getClassName(), caller.getMethodName() + ":" + caller.getLineNumber());
    }
}
