/*
 * Runnable that calls checkTwitterSession on the settings activity when run; the code that posts
 * it decides the thread and any delay.
 */
package ymst.android.sylalix;

class DelayedActionTask implements Runnable {
    final SocialServicesSettingsActivity activity;

    DelayedActionTask(SocialServicesSettingsActivity socialServicesSettingsActivity) {
        this.activity = socialServicesSettingsActivity;
    }

    @Override
    public void run() {
        this.activity.checkTwitterSession();
    }
}
