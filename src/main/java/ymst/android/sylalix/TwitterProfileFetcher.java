package ymst.android.sylalix;

import twitter4j.TwitterException;

import ymst.android.sylalix.util.AppLog;

/**
 * Reads the profile fields from twitterUser and passes them to setTwitterProfile. On either caught
 * exception it only logs, and setTwitterProfile is not called.
 */
class TwitterProfileFetcher implements Runnable {

    final SocialCreateAccountWithTwitterActivity activity;

    TwitterProfileFetcher(SocialCreateAccountWithTwitterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            String displayName = activity.twitterUser.getName();
            String description = activity.twitterUser.getDescription();
            String iconImageUrl = activity.twitterUser.getProfileImageUrl();
            // The cover image URL may be the only field that fails; if it does, nothing is set at
            // all.
            String backgoundImageUrl = activity.twitterUser.getCoverImageUrl();
            activity.setTwitterProfile(displayName, description, iconImageUrl, backgoundImageUrl);
        } catch (IllegalStateException e) {
            AppLog.logError(e);
        } catch (TwitterException e) {
            AppLog.logError(e);
        }
    }

}
