/*
 * Click handler that opens the comment listing, with the open_keyboard action and request code 0,
 * for the photo stored in the view's tag. For a repost it opens the source photo instead and sends
 * the repost's own id alongside.
 */
package ymst.android.sylalix;

import android.content.Intent;
import android.view.View;

import com.sylalix.social.api.Photo;
import com.sylalix.social.api.PostType;

import ymst.android.sylalix.util.AppLog;

public class PhotoClickListener implements View.OnClickListener {

    final SocialTimelineActivity activity;

    public PhotoClickListener(SocialTimelineActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The tag must be a Photo or null. It is logged before the null check, so a null tag is
        // still logged.
        Photo photo = (Photo) v.getTag();
        AppLog.logWarning("photoId "+photo);
        if (photo != null) {
            String photoId = photo.getId();
            Photo sourcePhoto = photo.getSourcePhoto();
            // For anything that is not a usable repost, repost_photo_id is sent as an empty string
            // rather than left out.
            String repostPhotoId = "";
            // リポスト
            if (photo.getPostType() == PostType.REPOST && sourcePhoto != null) {
                photoId = sourcePhoto.getId();
                repostPhotoId = photo.getId();
            }

            activity.requestIntent = new Intent(activity,
                    SocialCommentListingActivity.class);
            activity.requestIntent.putExtra(
                    "photo_id", photoId);
            activity.requestIntent.putExtra(
                    "repost_photo_id",
                    repostPhotoId);
            activity.requestIntent.setAction("open_keyboard");
            activity.startActivityForResult(activity.requestIntent, 0);
        }
    }

}
