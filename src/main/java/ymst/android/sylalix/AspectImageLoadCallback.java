/*
 * Response callback that shows a downloaded image file in an AspectRatioImageView reached only
 * through a weak reference, and toasts the error message on failure. onSuccess casts the result to
 * File and passes it to showImage, while prepare and cancel do nothing.
 */
package ymst.android.sylalix;

import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.lang.ref.WeakReference;

import ymst.android.sylalix.util.BitmapUtils;
import ymst.android.sylalix.util.ToastUtils;
import ymst.android.sylalix.view.AspectRatioImageView;

class AspectImageLoadCallback extends com.sylalix.social.api.request.ResponseCallback {
    final SocialSharedPhotoActivity activity;
    /**
     * Held weakly, so a pending load does not keep the view alive; once the view is collected the
     * result is skipped.
     */
    final WeakReference imageRef;

    AspectImageLoadCallback(SocialSharedPhotoActivity socialSharedPhotoActivity, WeakReference weakReference) {
        this.activity = socialSharedPhotoActivity;
        this.imageRef = weakReference;
    }

    @Override
    public void onPrepare() {
    }

    public void showImage(File file) {
        if (file != null && file.exists()) {
            AspectRatioImageView aspectRatioImageView = (AspectRatioImageView) this.imageRef.get();
            if (aspectRatioImageView != null) {
                // The view is made visible only after its bitmap is set, so a missing file or a
                // collected view leaves its visibility as it was.
                aspectRatioImageView.setImageBitmap(BitmapUtils.decodeFile(file));
                aspectRatioImageView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onSuccess(Object obj) {
        showImage((File) obj);
    }

    @Override
    public void onFailure(com.sylalix.social.error.ApiException apiException) {
        ToastUtils.showToast(this.activity.getApplicationContext(), apiException.getLocalizedMessage(), Toast.LENGTH_SHORT);
    }

    @Override
    public void onCancelled() {
    }
}
