/*
 * Unchecked exception for a native signal, so callers need not declare it; each constructor
 * forwards to RuntimeException.
 */
package ymst.android.sylalix.exception;

public class NativeSignalException extends RuntimeException {

    public NativeSignalException() {
        super();
    }

    public NativeSignalException(String message) {
        super(message);
    }

    public NativeSignalException(Throwable cause) {
        super(cause);
    }
}
