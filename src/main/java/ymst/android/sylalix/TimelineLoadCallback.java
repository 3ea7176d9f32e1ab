/*
 * Callback for loading the next page of the timeline. It appends photos the adapter lacks,
 * advances pageOffset, and turns load-more on or off. Every outcome hides the loading view and
 * ends the pull-to-refresh state. A failure shows a toast and re-enables load-more five seconds
 * later through TimelineLoadRetryRunnable; onPrepare shows the loading view only when refresh is
 * set.
 */
package ymst.android.sylalix;

import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.sylalix.social.api.ActivityLogCategory;
import com.sylalix.social.api.Photo;
import com.sylalix.social.api.PhotoCollection;
import com.sylalix.social.api.request.ResponseCallback;
import com.sylalix.social.error.ApiException;

import java.util.Iterator;

import ymst.android.sylalix.util.PushNotifier;
import ymst.android.sylalix.util.ToastUtils;

class TimelineLoadCallback extends ResponseCallback {
    final SocialTimelineActivity activity;
    final boolean refresh;

    TimelineLoadCallback(final SocialTimelineActivity activity, final boolean refresh) {
        this.activity = activity;
        this.refresh = refresh;
    }

    public void handleResponse(final PhotoCollection result) {
        activity.loadingView.setVisibility(View.GONE);
        activity.timelineListView.onRefreshComplete();
        // A null result re-enables load-more without touching pageOffset or canRepeatLoad.
        if (result == null) {
            activity.enableLoadMore();
        } else {
            final Iterator<Photo> itr = result.photoIterator();
            while (itr.hasNext()) {
                final Photo photo = itr.next();
                // Photos the adapter already holds are skipped, so overlapping pages add no
                // duplicates, yet pageOffset still grows by the full result.getCount().
                if (!activity.timelineAdapter.containsItem(photo)) {
                    activity.timelineAdapter.addItem(photo);
                }
            }
            activity.timelineAdapter.notifyDataSetChanged();

            activity.canRepeatLoad = false;
            // An empty page ends paging; otherwise pageOffset grows by this page's count.
            // Example: 20 loaded plus a page of 10 gives 30.
            if (result.getCount() == 0) {
                activity.disableLoadMore();
            } else {
                activity.pageOffset += result.getCount();
                activity.enableLoadMore();
            }
            // After any non-null page, pending push notifications of the SOCIAL_TIMELINE category
            // are cancelled.
            PushNotifier.cancelNotificationsOfCategory(activity.getApplicationContext(), ActivityLogCategory.SOCIAL_TIMELINE);
        }
    }

    @Override
    public void onCancelled() {
        activity.loadingView.setVisibility(View.GONE);
        activity.canRepeatLoad = false;
        activity.enableLoadMore();
        activity.timelineListView.onRefreshComplete();
    }

    @Override
    public void onFailure(final ApiException result) {
        activity.loadingView.setVisibility(View.GONE);
        activity.timelineListView.onRefreshComplete();
        activity.canRepeatLoad = false;
        ToastUtils.showToast(activity.getApplicationContext(), result.getLocalizedMessage(), Toast.LENGTH_LONG);
        // The delayed task only re-enables load-more and sends no new request. new Handler() binds
        // to the calling thread's looper, so onFailure must run on a looper thread.
        new Handler().postDelayed(new TimelineLoadRetryRunnable(this), 5000);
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
