/*
 * Response callback that decodes a downloaded image file into a plain ImageView reached through a
 * weak reference. Unlike AspectImageLoadCallback it leaves the view's visibility unchanged and
 * does nothing on failure, so a failed load stays silent. onSuccess casts the result to File
 * before showing it.
 */
package ymst.android.sylalix;

import android.widget.ImageView;

import java.io.File;
import java.lang.ref.WeakReference;

import ymst.android.sylalix.util.BitmapUtils;

class ImageLoadCallback3 extends com.sylalix.social.api.request.ResponseCallback {
    final SocialSharedPhotoActivity activity;
    final WeakReference imageRef;

    ImageLoadCallback3(SocialSharedPhotoActivity socialSharedPhotoActivity, WeakReference weakReference) {
        this.activity = socialSharedPhotoActivity;
        this.imageRef = weakReference;
    }

    @Override
    public void onPrepare() {
    }

    public void showImage(File file) {
        // A null or absent file, or a view that has already been collected, leaves the view
        // untouched.
        if (file != null && file.exists()) {
            ImageView imageView = (ImageView) this.imageRef.get();
            if (imageView != null) {
                imageView.setImageBitmap(BitmapUtils.decodeFile(file));
            }
        }
    }

    @Override
    public void onSuccess(Object obj) {
        showImage((File) obj);
    }

    @Override
    public void onFailure(com.sylalix.social.error.ApiException apiException) {
    }

    @Override
    public void onCancelled() {
    }
}
