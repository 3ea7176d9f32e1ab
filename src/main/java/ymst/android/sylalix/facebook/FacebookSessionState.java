/*
 * Coarse login stages that the status callback records and reports.
 */
package ymst.android.sylalix.facebook;

public enum FacebookSessionState {
    NO_SESSION, SESSION_CACHED, SESSION_OPENING, SESSION_OPENED
}
