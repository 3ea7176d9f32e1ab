/*
 * Click handler that ignores the clicked view and calls the profile activity's onNetworkRestored.
 */
package ymst.android.sylalix;

import android.view.View;

class ProfileButtonClickListener implements View.OnClickListener {
    
    final SocialProfileActivity activity;

    ProfileButtonClickListener ( SocialProfileActivity activity ){
        this.activity = activity;
    }

    @Override
    public void onClick( View arg0 ) {
        activity.onNetworkRestored();
    }
}
