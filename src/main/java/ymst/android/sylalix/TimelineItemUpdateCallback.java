/*
 * Callback that fetches a single timeline item again by its id. A successful response replaces the
 * item in the timeline adapter with the first photo returned. An HTTP 404 removes the item, and
 * errors that are not HTTP error responses are shown as a toast.
 */
package ymst.android.sylalix;

import android.widget.Toast;

import com.sylalix.social.api.PhotoCollection;
import com.sylalix.social.api.request.ResponseCallback;
import com.sylalix.social.error.ApiException;

import ymst.android.sylalix.util.ToastUtils;

class TimelineItemUpdateCallback extends ResponseCallback {
    final SocialTimelineActivity activity;
    final String itemId;

    TimelineItemUpdateCallback(final SocialTimelineActivity activity, final String itemId) {
        this.activity = activity;
        this.itemId = itemId;
    }

    public void handleResponse(final PhotoCollection result) {
        // The index only checks that the item is still present; replaceItem receives just the
        // photo. Nothing changes if the response is null or holds no photo.
        final int index = activity.timelineAdapter.indexOfItem(itemId);
        if (result != null && result.hasNext() && index >= 0) {
            activity.timelineAdapter.replaceItem(result.nextPhoto());
            activity.timelineAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onFailure(final ApiException result) {
        switch (result.getErrorType()) {
        case HTTP_ERROR_RESPONSE:
            // A 404 removes the item and lowers pageOffset by one so paging stays in step. Other
            // HTTP errors are dropped silently.
            if (result.getStatusCode() == 404) {
                final int index = activity.timelineAdapter.indexOfItem(itemId);
                if (index >= 0) {
                    activity.timelineAdapter.removeItemAt(index);
                    activity.pageOffset--;
                    activity.timelineAdapter.notifyDataSetChanged();
                }
            }
            break;
        default:
            ToastUtils.showToast(activity.getApplicationContext(), result.getLocalizedMessage(), Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void onSuccess(final Object result) {
        // The result must be a PhotoCollection or null; any other type makes the cast throw.
        handleResponse((PhotoCollection) result);
    }
}
