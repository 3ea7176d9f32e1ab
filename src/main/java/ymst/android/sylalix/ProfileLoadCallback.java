/*
 * Fills Config's profile form from the current user and brings the device's social sessions in
 * line with the server. On success it sets the edit fields and Config's original baseline values,
 * and starts the avatar and cover image loads. It then compares the Facebook and Twitter accounts
 * linked on the server with the sessions on the device. The loading view is shown in onPrepare and
 * hidden on every outcome.
 */
package ymst.android.sylalix;

import android.view.View;
import android.widget.Toast;

import com.sylalix.social.api.CoverPictureSize;
import com.sylalix.social.api.MeRequest;
import com.sylalix.social.api.PhotoSize;
import com.sylalix.social.api.SocialAccount;
import com.sylalix.social.api.SocialProvider2;
import com.sylalix.social.api.User;
import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ResponseCallback;
import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.ToastUtils;

class ProfileLoadCallback extends ResponseCallback {
    final Config config;

    ProfileLoadCallback(Config config) {
        this.config = config;
    }

    @Override
    public void onCancelled() {
        config.loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onPrepare() {
        AppLog.flush();
        config.loadingView.setVisibility(View.VISIBLE);
    }

    public void handleSuccess(MeRequest result) {
        // Reads the user from MeRequest's current user, not from the result argument.
        final User user = MeRequest.getCurrentUser();
        if (user != null) {
            // Email and phone baselines are replaced even when null. Biography, display name and
            // location baselines change only when the new value is non-null, so a null keeps the
            // previous value.
            config.originalEmail = user.getEmail();
            config.originalPhone = user.getTelephoneNumber();
            config.usernameText.setText(user.getScreenName());
            if (user.getBiography() != null) {
                config.originalBiography = user.getBiography();
                config.bioEdit.setText(config.originalBiography);
            }
            if (user.getDisplayName() != null) {
                config.originalDisplayName = user.getDisplayName();
                config.nameEdit.setText(config.originalDisplayName);
            }
            if (user.getLocation() != null) {
                config.originalLocation = user.getLocation();
                config.locationEdit.setText(config.originalLocation);
            }
            if (user.getEmail() != null) {
                config.emailEdit.setText(user.getEmail());
            }
            if (user.getTelephoneNumber() != null) {
                config.phoneEdit.setText(user.getTelephoneNumber());
            }
            config.addressBookToggle.setChecked(user.isAddressBookSearchEnabled());
            if (user.hasProfileIconUpdatedAt()) {
                // Images load asynchronously into Config's avatar and cover listeners.
                user.loadPictureBitmap(config, PhotoSize.SQUARE240, config.avatarListener);
            }
            if (user.hasCoverPictureUpdatedAt()) {
                user.loadCoverPicture(config, CoverPictureSize.KEEP640, config.coverListener);
            } else {
                // Without a cover timestamp, the bundled default cover is shown.
                config.coverPhotoImage.setImageResource(R.drawable.default_cover_640px);
            }
            if (user.getAccounts() != null) {
                // サーバー側の連携状態と端末側のログイン状態が一致しない場合はやり直す
                if (config.sharer.isLoggedIn()) {
                    final String uid = config.sharer.getSavedUserId();
                    final SocialAccount facebook = user.getAccounts().getAccount(SocialProvider2.FACEBOOK);
                    if(facebook == null) {
                        config.logoutFacebookSdk();
                    } else if ((uid != null && !uid.equals(facebook.getUid()))) {
                        config.logoutFacebookSdk();
                    }
                    if (uid == null) {
                        new Thread(new FacebookTokenRunnable(this)).start();
                    }
                }
                // Same check for Twitter, except that each logout is followed by a Twitter state
                // refresh so the display shows the signed-out state.
                if (config.twitterHelper.isLoggedIn()) {
                    final String uid = config.twitterHelper.getUserId();
                    final SocialAccount twitter = user.getAccounts().getAccount(SocialProvider2.TWITTER);
                    if(twitter == null) {
                        config.twitterHelper.logout();
                        config.refreshTwitterState();
                    } else if ((uid != null && !uid.equals(twitter.getUid()))) {
                        config.twitterHelper.logout();
                        config.refreshTwitterState();
                    }
                    if (uid == null) {
                        new Thread(new TwitterTokenRunnable(this)).start();
                    }
                }
            }
        }
        // Reached whether or not a current user exists, so the spinner never stays on after
        // success.
        config.loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onSuccess(Object o) {
        handleSuccess((MeRequest) o);
    }

    @Override
    public void onFailure(ApiException e) {
        ToastUtils.showToast(config.getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG);
        config.loadingView.setVisibility(View.GONE);
    }

}
