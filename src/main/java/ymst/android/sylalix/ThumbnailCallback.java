/*
 * Receives a downloaded profile icon file and shows it in the row's ImageView. It does so only if
 * the file exists, the view is still alive and its adapter position is still visible. Failures and
 * cancels are ignored.
 */
package ymst.android.sylalix;

import android.widget.ImageView;

import com.sylalix.social.api.request.ResponseCallback;
import com.sylalix.social.error.ApiException;

import java.io.File;
import java.lang.ref.WeakReference;

import ymst.android.sylalix.util.BitmapUtils;

class ThumbnailCallback extends ResponseCallback {
  final SocialSearchAdapter adapter;
  final WeakReference viewRef;
  final int position;
  
  ThumbnailCallback(final SocialSearchAdapter adapter2, final WeakReference iconRef, final int position2) {
    this.adapter = adapter2;
    this.viewRef = iconRef;
    this.position = position2;
  }
  
  @Override
  public void onPrepare() {
    // nop.
  }
  
  @Override
  public void onFailure(final ApiException ex) {
    // nop.
  }
  
  public void onThumbnailLoaded(final File file) {
    if (file != null) {
      if (file.exists()) {
        // get() returns null once the ImageView has been garbage-collected, and then nothing is
        // drawn.
        final ImageView view = (ImageView) viewRef.get();
        if (view != null) {
          // only update the icon while its row is on screen.
          if (adapter.activity.scrollInfo.isVisible(position)) {
            // Because ImageViews are recycled between rows, this check keeps a late download from
            // drawing while its original position is off screen.
            view.setImageBitmap(BitmapUtils.decodeFile(file));
          }
        }
      }
    }
  }
  
  @Override
  public void onCancelled() {
    // nop.
  }
  
  @Override
  public void onSuccess(Object result) {
    onThumbnailLoaded((File) result);
  }
  
}
