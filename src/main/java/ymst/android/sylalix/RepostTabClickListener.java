/*
 * On tap, shows unrepostButton and hides repostButton at once, logs a "Button-Repost" event with
 * the calling screen's short class name, then calls repost on originalPhoto.
 */
package ymst.android.sylalix;

import android.view.View;

class RepostTabClickListener implements View.OnClickListener {
    final SocialSharedPhotoActivity activity;

    RepostTabClickListener(SocialSharedPhotoActivity socialSharedPhotoActivity) {
        this.activity = socialSharedPhotoActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.unrepostButton.setVisibility(View.VISIBLE);
        this.activity.repostButton.setVisibility(View.GONE);
        this.activity.logScreenEvent("Button-Repost", "from", this.activity.getCallingShortClassName());
        this.activity.repost(this.activity.originalPhoto);
    }
}
