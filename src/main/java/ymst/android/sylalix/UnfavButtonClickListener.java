/*
 * Reverses FavButtonClickListener's button swap by showing likeButton and hiding unlikeButton,
 * then makes the same likePhoto call on originalPhoto, without logging an event.
 */
package ymst.android.sylalix;

import android.view.View;

class UnfavButtonClickListener implements View.OnClickListener {
    final SocialSharedPhotoActivity activity;

    UnfavButtonClickListener(SocialSharedPhotoActivity socialSharedPhotoActivity) {
        this.activity = socialSharedPhotoActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.likeButton.setVisibility(View.VISIBLE);
        this.activity.unlikeButton.setVisibility(View.GONE);
        this.activity.likePhoto(this.activity.originalPhoto);
    }
}
