package sh.lilith.lilithchat.base.log;

import android.util.Log;

/**
 * The chat's log, under the tag "LilithChat". Debug and verbose lines are written while
 * {@link #openLog} is on; a message with arguments is a {@link String#format} pattern.
 */
public class AppLogger {
    private static final String TAG = "LilithChat";
    public static boolean openLog = true;

    private static String text(String message, Object... args) {
        return args == null || args.length == 0 ? message : String.format(message, args);
    }

    public static void verbose(String message, Object... args) {
        if (openLog) {
            Log.v(TAG, text(message, args));
        }
    }

    public static void debug(String message, Object... args) {
        if (openLog) {
            Log.d(TAG, text(message, args));
        }
    }

    public static void info(String message, Object... args) {
        Log.i(TAG, text(message, args));
    }

    public static void warn(String message, Object... args) {
        Log.w(TAG, text(message, args));
    }

    public static void error(String message, Object... args) {
        Log.e(TAG, text(message, args));
    }
}
