/*
 * Run on a new thread by ProfileLoadCallback when the Twitter session has no user id; asks the
 * Twitter helper to fetch the user info.
 */
package ymst.android.sylalix;

class TwitterTokenRunnable implements Runnable {
    final ProfileLoadCallback callback;

    TwitterTokenRunnable(ProfileLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.config.twitterHelper.fetchUserInfo();
    }
}
