/*
 * Opens the profile activity for the User stored in the clicked view's tag, and marks it as the
 * signed-in user's own profile when the ids match; views with no tag are ignored.
 */
package ymst.android.sylalix;

import android.content.Intent;
import android.view.View;

import com.sylalix.social.api.User;

/**
 * Opens the profile of the user held in the clicked view's tag.
 *
 */
class UserTagClickListener implements View.OnClickListener {

    final SocialSharedPhotoActivity activity;

    UserTagClickListener(final SocialSharedPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        final Object tagTag = view.getTag();
        if (tagTag != null) {
            final User userTag = (User) tagTag;
            final Intent intent = new Intent(activity, SocialProfileActivity.class);
            intent.putExtra("user_id", userTag.getUserId());
            // socialServiceId must be non-null here. "is_me" is added only on a match, so other
            // profiles carry just "user_id".
            if (activity.socialServiceId.equals(userTag.getUserId())) {
                intent.putExtra("is_me", true);
            }
            activity.startActivity(intent);
        }
    }

}
