/*
 * Callback for a post action on the photo screen: on success it refreshes the like and comment
 * counts from originalPhoto and updates the like buttons. Prepare, failure and cancel do nothing,
 * so after a failed action the buttons stay as they were.
 */
package ymst.android.sylalix;

import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ResponseCallback;

class PostActionCallback extends ResponseCallback {
    final SocialSharedPhotoActivity activity;

    PostActionCallback(SocialSharedPhotoActivity socialSharedPhotoActivity) {
        this.activity = socialSharedPhotoActivity;
    }

    @Override
    public void onPrepare() {
    }

    public void onDone(Void result) {
        this.activity.updateLikeAndCommentCounts(this.activity.originalPhoto);
        this.activity.updateLikeButtons();
    }

    @Override
    public void onSuccess(Object obj) {
        onDone((Void) obj);
    }

    @Override
    public void onFailure(ApiException apiException) {
    }

    @Override
    public void onCancelled() {
    }
}
