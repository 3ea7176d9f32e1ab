/*
 * Reconciles one photo of the liked grid after the photo screen returns. The photo is found by id
 * in the screen's items. Success replaces its Photo and adjusts offset when its liked state
 * flipped. A 404 removes it and lowers offset, and other errors only show a toast.
 */
package ymst.android.sylalix;

import android.widget.Toast;

import com.sylalix.social.api.Photo;
import com.sylalix.social.api.PhotoCollection;
import com.sylalix.social.api.request.ResponseCallback;
import com.sylalix.social.error.ApiErrorType;
import com.sylalix.social.error.ApiException;

import ymst.android.sylalix.util.ToastUtils;

/**
 * Takes the state of a photo fetched again after it was opened from SocialLikeListingActivity's
 * grid: its cell shows the new state, and the offset follows a like or unlike made meanwhile. A
 * photo that is gone (404) leaves the grid.
 */
class ResultCallback extends ResponseCallback<PhotoCollection> {
    final SocialLikeListingActivity activity;
    final String photoId;

    ResultCallback(SocialLikeListingActivity activity, String photoId) {
        this.activity = activity;
        this.photoId = photoId;
    }

    /**
     * A linear search by id; it returns -1 when the photo has left the list meanwhile.
     */
    private int indexOfPhoto() {
        for (int i = 0; i < activity.items.size(); i++) {
            if (activity.items.get(i).image.getId().equals(photoId)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void onSuccess(PhotoCollection result) {
        final int position = indexOfPhoto();
        final Photo newPhoto = result == null ? null : result.getPhoto(photoId);
        // A photo missing from the list or from the result changes nothing.
        if (position >= 0 && newPhoto != null) {
            final PhotoItem item = activity.items.get(position);
            if (item.image.isFavorited() != newPhoto.isFavorited()) {
                // E.g. offset 40 with the photo unliked meanwhile gives 39, and liking it again
                // gives 40.
                activity.offset += newPhoto.isFavorited() ? 1 : -1;
            }
            item.image = newPhoto;
            activity.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFailure(ApiException exception) {
        // Only an HTTP 404 counts as gone; other status codes and other error types are shown as a
        // toast.
        if (exception.getErrorType() == ApiErrorType.HTTP_ERROR_RESPONSE && exception.getStatusCode() == 404) {
            final int position = indexOfPhoto();
            if (position >= 0) {
                activity.items.remove(position);
                // The removed photo no longer counts toward offset.
                activity.offset--;
                activity.adapter.notifyDataSetChanged();
            }
        } else {
            ToastUtils.showToast(activity.getApplicationContext(), exception.getLocalizedMessage(), Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onCancelled() {
    }
}
