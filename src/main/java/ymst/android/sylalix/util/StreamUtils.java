/*
 * Static helper for closing resources quietly, with no state.
 */
package ymst.android.sylalix.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closing in finally blocks.
 */
public final class StreamUtils {

    private StreamUtils() {
    }

    /**
     * Closes the stream, reader or channel if there is one. A failure to close is only logged.
     */
    public static void autoClose(final Closeable closeable) {
        // A null argument is ignored, so finally blocks can pass a resource that was never opened.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (final IOException e) {
                AppLog.logError(e);
            }
        }
    }
}
