/*
 * Runnable posted to the UI thread by IntentDispatchRunnable; it calls loadFacebookFriends on the
 * dispatcher's activity.
 */
package ymst.android.sylalix;

class RefreshAfterDispatchRunnable implements Runnable {
    final IntentDispatchRunnable dispatcher;

    RefreshAfterDispatchRunnable(
             IntentDispatchRunnable dispatcher) {
        this.dispatcher = dispatcher;
    }

	public void run() {
		dispatcher.activity.loadFacebookFriends();
	}
}
