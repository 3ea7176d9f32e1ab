/*
 * Static forwarders onto AppLog for the screens' naming styles, each picking one AppLog level.
 * Every tag parameter is accepted and dropped, so overloads with and without a tag log the same.
 * Several names map to the same level: debug and logDebug go to debug, warn and logWarning to
 * warning, error and logError to error.
 */
package ymst.android.sylalix.util;

/**
 * AppLog under the names the BaseActivity screens use. The tag they pass is always the app's own,
 * which AppLog writes anyway.
 */
public final class Logger {

    private Logger() {
    }

    public static void log(final String tag, final String message) {
        AppLog.logInfo(message);
    }

    /**
     * Logs the class's simple name followed directly by the method text, at debug level; the tag
     * is unused.
     */
    public static void logMethod(final String tag, final Class<?> type, final String method) {
        AppLog.logDebug(type.getSimpleName() + method);
    }

    public static void trace() {
        AppLog.trace(2);
    }

    public static void debug(final String message) {
        AppLog.logDebug(message);
    }

    public static void debug(final String tag, final String message) {
        AppLog.logDebug(message);
    }

    public static void logDebug(final String message) {
        AppLog.logDebug(message);
    }

    public static void warn(final String message) {
        AppLog.logWarning(message);
    }

    public static void warn(final String tag, final String message) {
        AppLog.logWarning(message);
    }

    public static void logWarning(final String message) {
        AppLog.logWarning(message);
    }

    public static void error(final String message) {
        AppLog.logError(message);
    }

    public static void error(final Throwable e) {
        AppLog.logError(e);
    }

    /**
     * The tag is dropped; only the throwable reaches AppLog, exactly as in error(Throwable).
     */
    public static void error(final String tag, final Throwable e) {
        AppLog.logError(e);
    }

    public static void logError(final Throwable e) {
        AppLog.logError(e);
    }
}
