/*
 * Drives one page request of the liked-photos grid. onPrepare shows the loading view only when
 * asked, and every outcome hides it and ends the list's refresh state. On success the page is
 * merged into items, with likedMap keyed by photo id dropping ids already shown; then offset and
 * maxReached move and the grid redraws.
 */
package ymst.android.sylalix;

import android.view.View;
import android.widget.Toast;

import com.sylalix.social.api.Photo;
import com.sylalix.social.api.PhotoCollection;
import com.sylalix.social.api.request.ResponseCallback;
import com.sylalix.social.error.ApiException;

import java.util.Iterator;

import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.ToastUtils;

/**
 * Adds a page of photos to SocialLikeListingActivity's grid. The collection holds every page
 * fetched so far, so only photos not yet in the grid are added; the offset counts them, and a page
 * with fewer than 21 new photos is the last.
 */
class PhotoListCallback extends ResponseCallback<PhotoCollection> {
    final SocialLikeListingActivity activity;
    final boolean showLoadingView;
    /**
     * Item count before the request; it is written to the debug log beside the number added.
     */
    final int previousCount;

    PhotoListCallback(SocialLikeListingActivity activity, boolean showLoadingView, int previousCount) {
        this.activity = activity;
        this.showLoadingView = showLoadingView;
        this.previousCount = previousCount;
    }

    @Override
    public void onPrepare() {
        activity.loadingView.setVisibility(showLoadingView ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSuccess(PhotoCollection result) {
        activity.loadingView.setVisibility(View.GONE);
        // Counts only new ids; e.g. a result of 42 photos of which 21 are already shown gives 21
        // added.
        int added = 0;
        // A null result adds nothing, which also marks the end.
        if (result != null) {
            Iterator<Photo> photos = result.photoIterator();
            while (photos.hasNext()) {
                Photo photo = photos.next();
                // likedMap remembers every id shown, so a photo repeated across pages is added
                // once.
                if (activity.likedMap.get(photo.getId()) == null) {
                    activity.likedMap.put(photo.getId(), true);
                    activity.items.add(new PhotoItem(photo));
                    added++;
                }
            }
        }
        // offset advances by the number added, not by the size of the result.
        activity.offset += added;
        // E.g. 21 added leaves more to load, while 20 or 0 marks the end.
        activity.maxReached = added < 21;
        AppLog.logDebug(added + " photos added after " + previousCount);
        activity.adapter.notifyDataSetChanged();
        activity.listView.onRefreshComplete();
    }

    @Override
    public void onFailure(ApiException exception) {
        activity.loadingView.setVisibility(View.GONE);
        // A failure keeps items and offset as they were, so the same page can be asked for again.
        activity.listView.onRefreshComplete();
        ToastUtils.showToast(activity.getApplicationContext(), exception.getLocalizedMessage(), Toast.LENGTH_LONG);
    }

    @Override
    public void onCancelled() {
        activity.loadingView.setVisibility(View.GONE);
        activity.listView.onRefreshComplete();
    }
}
