package app.bytes;

import android.util.Log;

public class Log2 {
    public static void info(final String tag, final String message) {
        Log.i(tag, message);
    }
}
