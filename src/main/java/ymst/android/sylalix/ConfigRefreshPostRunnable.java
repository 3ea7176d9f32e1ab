/*
 * Posted by ConfigRefreshRunnable2 to config.handler, so the sign-in status view gets the fetched
 * name through showError on that handler's thread.
 */
package ymst.android.sylalix;

class ConfigRefreshPostRunnable implements Runnable {
    private ConfigRefreshRunnable2 owner;

    ConfigRefreshPostRunnable(ConfigRefreshRunnable2 owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        // Shows twitterHelper's user name after fetchUserInfo() has returned.
        this.owner.task.showError(this.owner.config.twitterHelper.getUserName());
    }
}
