/*
 * Handles the reply to a follow change for the activity's pendingUser. It looks that user up by id
 * in the returned MeRequest, copies the found user's relationship status onto pendingUser, and
 * refreshes the adapter. Prepare, failure and cancel do nothing.
 */
package ymst.android.sylalix;

import com.sylalix.social.api.MeRequest;
import com.sylalix.social.api.User;
import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ResponseCallback;

class SocialAccountFollowCallback extends ResponseCallback {

    final SocialAccountActivity activity;

    SocialAccountFollowCallback(final SocialAccountActivity activity) {
        this.activity = activity;
    }

    public void handleFollowStatus(final MeRequest response) {
        // A null response, no pending user, or no user matching the id leaves the list untouched.
        if ((response != null) && (this.activity.pendingUser != null)) {
            final User tweetThemeUser = response.findUserById(this.activity.pendingUser.getUserId());
            if (tweetThemeUser != null) {
                this.activity.pendingUser.setRelationshipStatus(tweetThemeUser.getRelationshipStatus());
                this.activity.adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void onSuccess(final Object result) {
        this.handleFollowStatus((MeRequest) result);
    }

    @Override
    public void onFailure(final ApiException exception) {
    }

    @Override
    public void onCancelled() {
    }

}
