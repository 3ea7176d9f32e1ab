/*
 * Handles a like tap on the photo screen: swaps likeButton for unlikeButton at once, logs a
 * "Button-Fav" event with the calling screen's short class name, then calls likePhoto on
 * originalPhoto.
 */
package ymst.android.sylalix;

import android.view.View;

class FavButtonClickListener implements View.OnClickListener {
    final SocialSharedPhotoActivity activity;

    FavButtonClickListener(SocialSharedPhotoActivity socialSharedPhotoActivity) {
        this.activity = socialSharedPhotoActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.likeButton.setVisibility(View.GONE);
        this.activity.unlikeButton.setVisibility(View.VISIBLE);
        this.activity.logScreenEvent("Button-Fav", "from", this.activity.getCallingShortClassName());
        this.activity.likePhoto(this.activity.originalPhoto);
    }
}
