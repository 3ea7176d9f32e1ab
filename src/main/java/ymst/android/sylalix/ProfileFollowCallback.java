/*
 * Handles a follow request from the profile screen. Success updates the cached profile through
 * onFollowed and rebinds it, failure shows the error as a long toast, and prepare and cancel do
 * nothing.
 */
package ymst.android.sylalix;

import android.widget.Toast;

import com.sylalix.social.api.RelationshipState;
import com.sylalix.social.api.Relationships;
import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ResponseCallback;

import ymst.android.sylalix.util.ToastUtils;

class ProfileFollowCallback extends ResponseCallback {
    
    final SocialProfileActivity activity;

    ProfileFollowCallback ( SocialProfileActivity activity ) {
        this.activity = activity;
    }

    /**
     * Updates the local profile right away: status becomes following and the count goes up by one,
     * e.g. 9 becomes 10.
     */
    public void onFollowed( final Relationships response ){
        activity.userProfile.setRelationshipStatus( RelationshipState.FOLLOWING );
        // Counted locally from the profile's own value, not taken from the response.
        int followersCount = activity.userProfile.getFollowersCount() + 1;
        activity.userProfile.setFollowersCount( followersCount );
        // Rebinding is needed, or the button and count show stale values.
        activity.bindProfile();
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onFailure( ApiException e ) {
        // The profile is left unchanged on failure.
        ToastUtils.showToast( activity.getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG );
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void onSuccess( final Object response ) {
        // The raw callback delivers an Object; the cast throws ClassCastException if the response
        // is not Relationships.
        onFollowed( (Relationships) response );
    }
}
