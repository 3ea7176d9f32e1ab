/*
 * Run on a new thread by ProfileLoadCallback when the Facebook session has no saved user id; asks
 * the sharer to refresh its user info.
 */
package ymst.android.sylalix;

class FacebookTokenRunnable implements Runnable {
    final ProfileLoadCallback callback;

    FacebookTokenRunnable(ProfileLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.config.sharer.refreshUserInfo();
    }
}
