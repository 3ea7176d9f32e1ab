/*
 * After a successful unfollow, updates the activity's cached profile and rebinds the views: the
 * relationship becomes NONE and the followers count drops by one. Failures show a long toast, and
 * cancel and prepare do nothing.
 */
package ymst.android.sylalix;

import android.widget.Toast;

import com.sylalix.social.api.RelationshipState;
import com.sylalix.social.api.Relationships;
import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ResponseCallback;

import ymst.android.sylalix.util.ToastUtils;

class UnfollowCallback extends ResponseCallback {
    
    final SocialProfileActivity activity;

    UnfollowCallback ( SocialProfileActivity activity) {
        this.activity = activity;
    }

    public void onUnfollowed( final Relationships response ){
        activity.userProfile.setRelationshipStatus( RelationshipState.NONE );
        // The new count comes from the cached value, so 10 becomes 9, and the response body is not
        // read.
        int followersCount = activity.userProfile.getFollowersCount() - 1;
        activity.userProfile.setFollowersCount( followersCount );
        activity.bindProfile();
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onFailure( ApiException e ) {
        ToastUtils.showToast( activity.getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG );
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void onSuccess( Object response ) {
        onUnfollowed( (Relationships) response );
    }
}
