/*
 * Handles a user-preferences request for Config. onPrepare shows the loading view, and each
 * outcome hides it again and clears config.socialLoadStarted. On success the received preferences
 * become config.socialSession, and a copy goes into config.socialSettings. The session is then
 * applied to the screen and its notification flags are mirrored into config.preferences. On cancel
 * or failure the session is rebuilt from config.socialSettings, so the screen goes back to the
 * values it last held. Failure also logs the error and shows its localized message in a short
 * toast.
 */
package ymst.android.sylalix;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import com.sylalix.social.api.MailNotificationEvents;
import com.sylalix.social.api.PushNotificationEvents;
import com.sylalix.social.api.UserPreferences;
import com.sylalix.social.api.request.ResponseCallback;
import com.sylalix.social.error.ApiException;

import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.ToastUtils;

class AccountSettingsCallback extends ResponseCallback {
    /**
     * Owner whose session fields, loading view, preferences and load flag every callback below
     * updates.
     */
    Config config;

    AccountSettingsCallback(Config config) {
        super();
        this.config = config;
    }

    /**
     * Called by onSuccess. It is public, so it can also be given a UserPreferences value directly.
     */
    public void applySettings(UserPreferences data) {
        config.socialSession = data;
        // socialSettings keeps a copy of what was received, and onCancelled and onFailure rebuild
        // the session from it.
        config.socialSettings = config.socialSession.copy();
        config.applySocialSession(config.socialSession);
        config.loadingView.setVisibility(View.GONE);
        // Every key below goes into this one editor and is written together by the single commit
        // at the end.
        SharedPreferences.Editor editor = this.config.preferences.edit();

        // Each mail-notification flag is stored under its own preferences key. The keys are
        // written exactly as spelled here.
        MailNotificationEvents mailEvents = this.config.socialSession.getMailNotificationEvents();
        editor.putBoolean("mail_notification_followed_enable", mailEvents.isMyselfFollowed());
        editor.putBoolean("mail_notification_myself_reposted_enable", mailEvents.isMyselfReposted());
        editor.putBoolean("mail_notification_using_app_enable", mailEvents.isStartUsingSylalix());
        editor.putBoolean("mail_notification_liked_enable", mailEvents.isMyPhotoFavorited());
        editor.putBoolean("mail_notification_commented_enable", mailEvents.isMyPhotoCommented());
        editor.putBoolean("mail_notification_following_posts_photo", mailEvents.isFollowingPost());
        editor.putBoolean("mail_notification_myphoto_popular", mailEvents.isMyselfBecomePopular());
        editor.putBoolean("mail_notification_information_enable", mailEvents.isSylalixInformation());

        // The same eight events are stored again under push_ keys, so each event has both a mail
        // key and a push key.
        PushNotificationEvents pushEvents = this.config.socialSession.getPushNotificationEvents();
        editor.putBoolean("push_notification_followed_enable", pushEvents.isMyselfFollowed());
        editor.putBoolean("push_notification_myself_reposted_enable", pushEvents.isMyselfReposted());
        editor.putBoolean("push_notification_using_app_enable", pushEvents.isStartUsingSylalix());
        editor.putBoolean("push_notification_liked_enable", pushEvents.isMyPhotoFavorited());
        editor.putBoolean("push_notification_commented_enable", pushEvents.isMyPhotoCommented());
        editor.putBoolean("push_notification_following_posts_photo", pushEvents.isFollowingPost());
        editor.putBoolean("push_notification_myphoto_popular", pushEvents.isMyselfBecomePopular());
        editor.putBoolean("push_notification_information_enable", pushEvents.isSylalixInformation());
        // The timeline flag is read from the session itself rather than from either event group.
        editor.putBoolean("publish_facebook_timeline_enable", this.config.socialSession.isFacebookPublishActions());

        editor.commit();

        // Cleared only after the screen and preferences are updated, which marks the load as
        // finished.
        this.config.socialLoadStarted = false;
    }

    @Override
    public void onCancelled() {
        // Restores from a fresh copy, so socialSettings itself stays unchanged for any later
        // restore.
        this.config.socialSession = this.config.socialSettings.copy();
        this.config.applySocialSession(this.config.socialSession);
        this.config.loadingView.setVisibility(View.GONE);
        this.config.socialLoadStarted = false;
    }

    @Override
    public void onFailure(ApiException e) {
        AppLog.logError(e);
        this.config.socialSession = this.config.socialSettings.copy();
        this.config.applySocialSession(this.config.socialSession);
        this.config.loadingView.setVisibility(View.GONE);
        // Shows the exception's localized message as a short toast on the application context.
        ToastUtils.showToast(this.config.getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT);
        this.config.socialLoadStarted = false;
    }

    @Override
    public void onPrepare() {
        this.config.loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSuccess(Object data) {
        // The cast requires the request to deliver a UserPreferences; any other type throws
        // ClassCastException.
        this.applySettings(((UserPreferences)data));
    }
}
