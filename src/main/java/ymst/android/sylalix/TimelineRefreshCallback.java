/*
 * Callback for a full timeline refresh. A response replaces the adapter's contents, sets
 * lastLoadTime to the date given at construction, and restarts paging from the new page. On cancel
 * or failure it hides the loading view and ends the refresh state; it then re-enables load-more,
 * at once on cancel or after five seconds on failure, and in both cases only when the list has
 * more than one footer view.
 */
package ymst.android.sylalix;

import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.sylalix.social.api.Photo;
import com.sylalix.social.api.PhotoCollection;
import com.sylalix.social.api.request.ResponseCallback;
import com.sylalix.social.error.ApiException;

import java.util.Date;
import java.util.Iterator;

import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.ToastUtils;

class TimelineRefreshCallback extends ResponseCallback {
    final SocialTimelineActivity activity;
    final boolean refresh;
    final Date date;

    TimelineRefreshCallback(final SocialTimelineActivity activity, final boolean refresh, final Date date) {
        this.activity = activity;
        this.refresh = refresh;
        this.date = date;
    }

    public void handleResponse(final PhotoCollection result) {
        activity.loadingView.setVisibility(View.GONE);
        activity.lastLoadTime = date;
        // State is reset before the result is checked, so even a null response empties the
        // timeline and sets pageOffset to 0 and lastPosition to -1.
        activity.timelineAdapter.clearItems();
        activity.pageOffset = 0;
        activity.lastPosition = -1;
        activity.timelineListView.onRefreshComplete();
        if (result == null) {
            activity.enableLoadMore();
        } else {
            final Iterator<Photo> itr = result.photoIterator();
            while (itr.hasNext()) {
                final Photo photoObject = itr.next();
                // Because the adapter was just cleared, this check can only match photos added
                // earlier from this same page.
                if (!activity.timelineAdapter.containsItem(photoObject)) {
                    activity.timelineAdapter.addItem(photoObject);
                }
            }
            // Example: a page of 20 sets pageOffset to 20 and keeps load-more on; an empty page
            // leaves it at 0 and turns load-more off.
            if (result.getCount() != 0) {
                activity.pageOffset += result.getCount();
                activity.enableLoadMore();
            } else {
                activity.pageOffset = 0;
                activity.disableLoadMore();
            }
            activity.timelineAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCancelled() {
        activity.loadingView.setVisibility(View.GONE);
        AppLog.flush();

        final ListView listView = (ListView) activity.timelineListView.getRefreshableView();
        // With one footer or none, a cancelled refresh leaves load-more as it was.
        if (listView.getFooterViewsCount() > 1) {
            activity.enableLoadMore();
        }
        activity.timelineListView.onRefreshComplete();
    }

    @Override
    public void onFailure(final ApiException result) {
        AppLog.flush();
        activity.loadingView.setVisibility(View.GONE);
        activity.timelineListView.onRefreshComplete();
        ToastUtils.showToast(activity.getApplicationContext(), result.getLocalizedMessage(), Toast.LENGTH_LONG);
        final ListView listView = (ListView) activity.timelineListView.getRefreshableView();
        if (listView.getFooterViewsCount() > 1) {
            // The retry only re-enables load-more and sends no new request.
            new Handler().postDelayed(new TimelineRetryRunnable(this), 5000);
        }
    }

    @Override
    public void onPrepare() {
        if (refresh) {
            activity.loadingView.setVisibility(View.VISIBLE);
        } else {
            activity.loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSuccess(final Object result) {
        handleResponse((PhotoCollection) result);
    }
}
