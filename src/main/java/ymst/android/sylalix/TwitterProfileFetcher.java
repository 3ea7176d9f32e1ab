package ymst.android.sylalix;

import twitter4j.TwitterException;

import ymst.android.sylalix.util.AppLog;

/**
 * Reads the profile fields from twitterAuth and passes them to updateTwitterProfile. On either
 * caught exception it only logs, and updateTwitterProfile is not called.
 */
class TwitterProfileFetcher implements Runnable {

    final SocialCreateAccountWithTwitterActivity activity;

    TwitterProfileFetcher(SocialCreateAccountWithTwitterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            String displayName = activity.twitterAuth.getDisplayName();
            String screenName = activity.twitterAuth.getUserName();
            String iconImageUrl = activity.twitterAuth.getProfileImageUrl();
            // The cover image URL may be the only field that fails; if it does, nothing is set at
            // all.
            String backgoundImageUrl = activity.twitterAuth.getProfileBannerUrl();
            activity.updateTwitterProfile(screenName, displayName, iconImageUrl, backgoundImageUrl);
        } catch (IllegalStateException e) {
            AppLog.logError(e);
        } catch (TwitterException e) {
            AppLog.logError(e);
        }
    }

}
