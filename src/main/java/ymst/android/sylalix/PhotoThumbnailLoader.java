/*
 * Supplies thumbnails for the board photo grid. It checks the activity's memory cache, keyed by
 * photo id, and then the KEEP240 file on disk.
 */
package ymst.android.sylalix;

import android.app.Activity;
import android.graphics.Bitmap;

import com.sylalix.social.api.ImageSize2;
import com.sylalix.social.api.Photo;

import java.io.File;

import ymst.android.sylalix.util.BitmapUtils;

class PhotoThumbnailLoader extends PhotoGridAdapter {
  final SocialProfileBoardPhotoSelectorActivity activity3;
  
  public PhotoThumbnailLoader(final SocialProfileBoardPhotoSelectorActivity activity3, final Activity activity) {
    super(activity);
    this.activity3 = activity3;
  }
  
  /**
   * Returns null for a null photo and whenever the bitmap is not ready yet. In that second case a
   * download is requested through activity3.loadThumbnail.
   */
  @Override
  public Bitmap loadBitmap(final Photo photo) {
    Bitmap result = null;
    if (photo != null) {
      result = activity3.imageCache.get(photo.getId());
      if (result == null) {
        final File thumbFile =
            photo.getImageFile(activity3.getBaseContext(), ImageSize2.KEEP240);
        if (thumbFile != null) {
          if (thumbFile.exists()) {
            result = BitmapUtils.decodeFile(thumbFile);
            if (result != null) {
              activity3.imageCache.put(photo.getId(), result);
            } else {
              // A file that exists but does not decode is deleted, so later calls do not decode it
              // again, and a fresh download is requested.
              thumbFile.delete();
              activity3.loadThumbnail(photo);
            }
          } else {
            activity3.loadThumbnail(photo);
          }
        } else {
          activity3.loadThumbnail(photo);
        }
      }
    }
    return result;
  }
  
}
