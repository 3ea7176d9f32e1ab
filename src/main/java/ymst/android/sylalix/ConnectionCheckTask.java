/*
 * Runs the Twitter session's authorize call off the UI thread and posts a toast onto the
 * activity's handler when it reports no connection or throws.
 */
package ymst.android.sylalix;

import twitter4j.TwitterException;

class ConnectionCheckTask implements Runnable {

    final MultipleSharerActivity activity;

    ConnectionCheckTask(MultipleSharerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            boolean connected = activity.twitterSession.authorize();
            if (!connected) {
                activity.handler.post(new NoConnectionToast(this));
            }
        }
        catch (TwitterException e) {
            activity.handler.post(new TwitterAuthToast(this));
        }
    }
}
