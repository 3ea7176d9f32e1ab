/*
 * Shows repostButton, hides unrepostButton, then calls repost on originalPhoto; it mirrors
 * RepostTabClickListener with the buttons swapped and no event logged.
 */
package ymst.android.sylalix;

import android.view.View;

class ShareTabClickListener implements View.OnClickListener {
    final SocialSharedPhotoActivity activity;

    ShareTabClickListener(SocialSharedPhotoActivity socialSharedPhotoActivity) {
        this.activity = socialSharedPhotoActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.repostButton.setVisibility(View.VISIBLE);
        this.activity.unrepostButton.setVisibility(View.GONE);
        this.activity.repost(this.activity.originalPhoto);
    }
}
