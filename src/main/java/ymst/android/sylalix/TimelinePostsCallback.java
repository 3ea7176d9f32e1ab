/*
 * Updates the shared photo's repost state from a timeline result, using only its first photo. A
 * REPOST whose original id matches gets that photo's original as its source. A NORMAL post whose
 * id equals the first photo's original id is replaced by that original. refreshRepostButtons runs
 * in every case and on failure, and failure also shows a long toast.
 */
package ymst.android.sylalix;

import android.widget.Toast;

import java.util.Iterator;

import com.sylalix.social.api.Photo;
import com.sylalix.social.api.PhotoCollection;
import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ResponseCallback;

import ymst.android.sylalix.util.ToastUtils;

class TimelinePostsCallback extends ResponseCallback {
    final SocialSharedPhotoActivity activity;

    TimelinePostsCallback(SocialSharedPhotoActivity socialSharedPhotoActivity) {
        this.activity = socialSharedPhotoActivity;
    }

    @Override
    public void onPrepare() {
    }

    public void handleTimeline(PhotoCollection photoCollection) {
        Photo photo;
        // Only the first id is read; an empty collection leaves photo null, so neither case
        // matches.
        Iterator it = photoCollection.getIds2().iterator();
        if (it.hasNext()) {
            photo = photoCollection.getPhoto((String) it.next());
        } else {
            photo = null;
        }
        // Reads sharedPhoto from the activity, so that photo must already be bound when this
        // result arrives.
        switch (this.activity.sharedPhoto.getPostType()) {
            case REPOST:
                if (photo != null && this.activity.sharedPhoto.getOriginalId().equals(photo.getOriginalId())) {
                    this.activity.sharedPhoto.setSourcePhoto(photo.getOriginal());
                    break;
                }
                break;
            case NORMAL:
                if (photo != null && this.activity.sharedPhoto.getId().equals(photo.getOriginalId())) {
                    // Here sharedPhoto itself is replaced rather than given a source, so later
                    // reads of sharedPhoto see the timeline's original.
                    this.activity.sharedPhoto = photo.getOriginal();
                    break;
                }
                break;
            default:
                break;
        }
        this.activity.refreshRepostButtons();
    }

    @Override
    public void onSuccess(Object obj) {
        handleTimeline((PhotoCollection) obj);
    }

    @Override
    public void onFailure(ApiException apiException) {
        this.activity.refreshRepostButtons();
        ToastUtils.showToast(this.activity.getApplicationContext(), apiException.getLocalizedMessage(), Toast.LENGTH_LONG);
    }

    @Override
    public void onCancelled() {
    }
}
