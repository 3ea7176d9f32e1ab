/*
 * Forwards each one-letter call to the AppLog method of the matching level, passing only the
 * message or throwable; trace passes AppLog a fixed argument.
 */
package ymst.android.sylalix.util;

/**
 * Short names of AppLog, as the util classes and the other API layer call it.
 */
public final class Log {

    private Log() {
    }

    public static void d(final String message) {
        AppLog.logDebug(message);
    }

    public static void i(final String message) {
        AppLog.logInfo(message);
    }

    public static void w(final String message) {
        AppLog.logWarning(message);
    }

    public static void e(final String message) {
        AppLog.logError(message);
    }

    /**
     * Throwable overload of e, for callers that log an exception rather than a text.
     */
    public static void e(final Throwable e) {
        AppLog.logError(e);
    }

    public static void trace() {
        AppLog.trace(2);
    }
}
