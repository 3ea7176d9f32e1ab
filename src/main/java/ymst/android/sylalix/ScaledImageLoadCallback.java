/*
 * Drives the avatar load for Config. The loading view is shown when the request starts and hidden
 * on success, cancel or failure. A successful bitmap is cropped to a circle before it goes into
 * avatarImage, and a failure shows its localized message as a long toast. Each callback flushes
 * the app log first.
 */
package ymst.android.sylalix;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import com.sylalix.social.api.request.ResponseCallback;
import com.sylalix.social.error.ApiException;

import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.BitmapUtils;
import ymst.android.sylalix.util.ToastUtils;

class ScaledImageLoadCallback extends ResponseCallback {
    final Config owner;

    ScaledImageLoadCallback(Config config) {
        owner = config;
    }

    public void showBitmap(Bitmap image) {
        AppLog.flush();

        // A null bitmap leaves the current avatar unchanged, but the loading view is still hidden.
        if (image != null) {
            owner.avatarImage.setImageBitmap(BitmapUtils.cropToCircle(
                    image, 200));
        }
        owner.loadingView.setVisibility(View.GONE);
    }
    
    @Override
    public void onCancelled() {
        AppLog.flush();
        owner.loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onFailure(ApiException e) {
        AppLog.flush();
        
        owner.loadingView.setVisibility(View.GONE);
        ToastUtils.showToast(owner.getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG);
    }

    @Override
    public void onPrepare() {
        AppLog.flush();
        owner.loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSuccess(Object x) {
        // The result is cast to Bitmap, so the request must deliver a Bitmap or null.
        showBitmap((Bitmap) x);
    }
}
