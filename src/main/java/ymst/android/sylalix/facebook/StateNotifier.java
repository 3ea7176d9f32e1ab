/*
 * Reads the session stage when it runs, not when it was posted, and passes it to the listener.
 */
package ymst.android.sylalix.facebook;

class StateNotifier implements Runnable {
    final SessionStatusCallbackHandler callback;

    StateNotifier(SessionStatusCallbackHandler callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.auth.stateListener.onSessionStateChanged(callback.auth.sessionState);
    }
}
