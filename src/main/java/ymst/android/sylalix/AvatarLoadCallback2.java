/*
 * Receives the result of an avatar download started by RecommendAdapter.loadAvatar and puts the
 * file's bitmap into the row's ImageView, but only if that view still exists and the activity's
 * scrollListener still contains the row's position. A failed download shows a long toast with the
 * error's localized message, and cancel and prepare do nothing.
 */
package ymst.android.sylalix;

import android.widget.ImageView;
import android.widget.Toast;

import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ResponseCallback;

import java.io.File;
import java.lang.ref.WeakReference;

import ymst.android.sylalix.util.BitmapUtils;
import ymst.android.sylalix.util.ToastUtils;

class AvatarLoadCallback2 extends ResponseCallback {
   final RecommendAdapter adapter;
   final int position;
   /**
    * Held weakly so a pending download does not keep a recycled or destroyed row view alive; get()
    * returns null once the view is collected.
    */
   final WeakReference<ImageView> viewRef;

   AvatarLoadCallback2(final RecommendAdapter adapter2, final WeakReference<ImageView> viewRef2,
         final int position2) {
      adapter = adapter2;
      viewRef = viewRef2;
      position = position2;
   }

   public void showImage(final File file) {
      if ((file != null) && file.exists()) {
         final ImageView view = viewRef.get();

         // Only set the image if the row is still inside the visible window
         if ((view != null) && adapter.accountActivity.scrollListener.contains(position)) {
            view.setImageBitmap(BitmapUtils.decodeFile(file));
         }
      }
   }

   @Override
   public void onCancelled() {}

   @Override
   public void onFailure(final ApiException error) {
      ToastUtils.showToast(adapter.accountActivity.getApplicationContext(), error.getLocalizedMessage(),
            Toast.LENGTH_LONG);
   }

   @Override
   public void onPrepare() {}

   @Override
   public void onSuccess(final Object result) {
      // The result must be a File; any other type throws ClassCastException here.
      showImage((File) result);
   }
}
