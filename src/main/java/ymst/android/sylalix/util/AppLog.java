/*
 * Writes through android.util.Log at the five usual levels, all under one tag so the app's lines
 * can be filtered together; trace and flush read the current stack to name a calling method.
 */
package ymst.android.sylalix.util;

/**
 * The app's log. Every line goes to android.util.Log under the tag "SylaLix"; flush() logs the
 * method that called it, as a trace of the path the code takes.
 */
public final class AppLog {
    private static final String TAG = "SylaLix";

    private AppLog() {
    }

    public static void logVerbose(final String message) {
        // String.valueOf turns a null message into the text "null", so Log always gets a string.
        android.util.Log.v(TAG, String.valueOf(message));
    }

    public static void logDebug(final String message) {
        android.util.Log.d(TAG, String.valueOf(message));
    }

    public static void logInfo(final String message) {
        android.util.Log.i(TAG, String.valueOf(message));
    }

    public static void logWarning(final String message) {
        android.util.Log.w(TAG, String.valueOf(message));
    }

    public static void logError(final String message) {
        android.util.Log.e(TAG, String.valueOf(message));
    }

    public static void logError(final Throwable e) {
        // The message is the throwable's toString, and Log appends its stack trace.
        android.util.Log.e(TAG, String.valueOf(e), e);
    }

    public static void flush() {
        trace(2);
    }

    /**
     * Logs the method that stands the given number of frames above this one, e.g. 2 is the caller
     * of the method that called trace.
     */
    static void trace(final int depth) {
        // Element 0 is trace itself and 1 its caller, so flush passes 2 to skip both and reach
        // flush's caller.
        final StackTraceElement[] stack = new Throwable().getStackTrace();
        // A shorter stack logs nothing instead of throwing.
        if (stack.length > depth) {
            final StackTraceElement caller = stack[depth];
            logDebug(caller.getClassName() + "#" + caller.getMethodName() + ":" + caller.getLineNumber());
        }
    }
}
