/*
 * Gets the session stage after each status callback, on the UI thread.
 */
package ymst.android.sylalix.facebook;

public interface SessionStateListener {
    public void onSessionStateChanged(FacebookSessionState state);
}
