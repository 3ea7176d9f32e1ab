/*
 * Checked exception for an invalid token; each constructor passes its message or cause straight to
 * Exception.
 */
package ymst.android.sylalix.exception;

public class InvalidTokenException extends Exception {

    public InvalidTokenException() {
        super();
    }

    public InvalidTokenException(String message) {
        super(message);
    }

    public InvalidTokenException(Throwable cause) {
        super(cause);
    }
}
