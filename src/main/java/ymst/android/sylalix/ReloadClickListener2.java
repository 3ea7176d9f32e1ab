/*
 * Click handler that calls refreshIfOnline on the photo activity, which does the online check and
 * the reload.
 */
package ymst.android.sylalix;

import android.view.View;

class ReloadClickListener2 implements View.OnClickListener {
    final SocialSharedPhotoActivity activity;

    ReloadClickListener2(SocialSharedPhotoActivity socialSharedPhotoActivity) {
        this.activity = socialSharedPhotoActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.refreshIfOnline();
    }
}
