/*
 * Dialog button handler that signs the user out. It logs out the social account, then the Twitter
 * and Facebook helpers when Config holds them, clears every push notification and sends Config to
 * the signed-out timeline.
 */
package ymst.android.sylalix;

import android.content.DialogInterface;

import com.sylalix.social.api.SocialAccountManager;
import ymst.android.sylalix.util.PushNotifier;

class LogoutClickListener implements DialogInterface.OnClickListener {
    final Config config;

    LogoutClickListener(Config config) {
        this.config = config;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SocialAccountManager.logout(config.getApplicationContext());
        // Each helper is checked for null separately, so a missing helper does not stop the rest
        // of the logout.
        if(config.twitterHelper != null) {
            config.twitterHelper.logout();
        }
        if(config.sharer != null) {
            config.sharer.logout();
        }
        PushNotifier.clearAllNotifications(config.getApplicationContext());
        config.navigateToTimelineSignedOut();
    }
}
