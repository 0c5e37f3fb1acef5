/*
 * Static logging facade over android.util.Log with one tag and a minimum level; debug output also
 * requires YApp.isDebugBuild(). The static initializer calls YApp.getAppName(), so the class must
 * first be used after YApp has set its instance.
 */
package cz.quanetra.android.locus.addon.fieldnotes.core;

import android.util.Log;

import java.util.Arrays;

public class Logger {

    private static int logLevel;

    private static String tag;

    static void setDebugMode(boolean debugMode) {
        if (debugMode) {
            setLevel(Log.VERBOSE);
        } else {
            setLevel(Log.WARN);
        }
    }

    private static void setLevel(int level) {
        logLevel = level;
    }

    public static void setTag(String tag) {
        Logger.tag = tag;
    }

    public static void debug(String message) {
        if (logLevel <= Log.DEBUG && YApp.isDebugBuild()) {
            Log.d(tag, message);
        }
    }

    public static void warn(String message) {
        if (logLevel <= Log.WARN) {
            Log.w(tag, message);
        }
    }

    static void logException(Exception ex) {
        if (logLevel <= Log.ERROR) {
            // Logs only the stack trace array as text, not the exception message.
            Log.e(tag, Arrays.toString(ex.getStackTrace()));
        }
    }

    static {
        logLevel = Log.WARN;
        tag = YApp.getAppName();
    }

}
