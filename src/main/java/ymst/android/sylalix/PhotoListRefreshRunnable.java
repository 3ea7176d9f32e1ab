/*
 * One shared instance is posted to the screen's handler, so background results reach the adapter
 * on the handler's thread.
 */
package ymst.android.sylalix;

/**
 * Redraws SocialLikeListingActivity's grid on the UI thread, e.g. once a thumbnail is cached.
 */
class PhotoListRefreshRunnable implements Runnable {
    final SocialLikeListingActivity activity;

    PhotoListRefreshRunnable(SocialLikeListingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.adapter.notifyDataSetChanged();
    }
}
