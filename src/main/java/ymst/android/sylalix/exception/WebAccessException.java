/*
 * Checked exception for failed web access; each constructor forwards its message or cause to
 * Exception.
 */
package ymst.android.sylalix.exception;

public class WebAccessException extends Exception {

    public WebAccessException() {
        super();
    }

    public WebAccessException(String message) {
        super(message);
    }

    public WebAccessException(Throwable cause) {
        super(cause);
    }
}
