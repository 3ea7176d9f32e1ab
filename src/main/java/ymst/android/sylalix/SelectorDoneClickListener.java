/*
 * Click handler that ignores the clicked view and calls the photo selector activity's
 * refreshOnNetwork.
 */
package ymst.android.sylalix;

import android.view.View;

class SelectorDoneClickListener implements View.OnClickListener {
    
    final SocialProfileBoardPhotoSelectorActivity activity;

    SelectorDoneClickListener ( final SocialProfileBoardPhotoSelectorActivity a ) {
        activity = a;
    }

    @Override
    public void onClick( View v ) {
        activity.refreshOnNetwork();
    }
}
