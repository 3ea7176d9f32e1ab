/*
 * Click handler that calls the profile activity's animateLargeAvatar with null and false, whatever
 * view was clicked.
 */
package ymst.android.sylalix;

import android.view.View;

class ProfileActionClickListener implements View.OnClickListener {

    final SocialProfileActivity activity;

    ProfileActionClickListener( final SocialProfileActivity a ){
        activity = a;
    }

    @Override
    public void onClick(View v) {
        activity.animateLargeAvatar( null, false );
    }
}
