/*
 * A thin static facade over android.util.Log, with one method per level. Each passes the tag and
 * message straight through. Only error takes a throwable, which Android appends as a stack trace.
 */
package app.ads.bidding.log;

/**
 * The SDK's log, written through android.util.Log.
 */
public class Log {
    public static final String TAG = "Log";

    public static void debug(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        android.util.Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        android.util.Log.w(tag, message);
    }

    public static void error(String tag, String message, Throwable throwable) {
        android.util.Log.e(tag, message, throwable);
    }
}
