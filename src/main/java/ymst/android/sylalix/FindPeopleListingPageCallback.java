/*
 * Callback for one page request of SocialFindPeopleListingActivity, created with the page's
 * starting offset and which loading indicators to show. It drives the activity's refresh and
 * loading state around the request, appends returned users to listLoader, and redraws listAdapter.
 * From the new row count it decides whether more pages may follow.
 */
package ymst.android.sylalix;

import android.view.View;
import android.widget.Toast;

import com.sylalix.social.api.MeRequest;
import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ResponseCallback;

import ymst.android.sylalix.util.ToastUtils;

class FindPeopleListingPageCallback extends ResponseCallback {
    final SocialFindPeopleListingActivity activity;
    final boolean refreshing;
    final boolean showLoading;
    final int offset;

    FindPeopleListingPageCallback(
             SocialFindPeopleListingActivity activity,
             boolean refreshing,
             boolean showLoading,
             int offset) {
        this.activity = activity;
        this.refreshing = refreshing;
        this.showLoading = showLoading;
        this.offset = offset;
    }

    @Override
    public void onPrepare() {
        activity.setRefreshing(refreshing);
        activity.setEmptyVisible(showLoading);
    }

    public void onPageLoaded(MeRequest result) {
        activity.setRefreshing(false);
        activity.setEmptyVisible(false);
        if (result != null) {
            activity.listLoader.addUsers(result);
        }
        activity.listAdapter.notifyDataSetChanged();

        // More pages are assumed only when listType is not 2 and at least 20 rows now lie past
        // offset. For offset 40, 60 rows gives 20 and paging continues, while 55 rows gives 15,
        // clears hasMore and removes the progress footer.
        if (!(activity.listType == 2) && activity.listAdapter.getCount() - offset >= 20) {
            activity.hasMore = true;
        } else {
            activity.hasMore = false;
            activity.listView.removeFooterView(activity.getProgressView());
        }

        // The empty view is shown only for the first page, and only when the server reports a
        // total count of zero.
        if (offset == 0 && result != null && result.getTotalCount() == 0) {
            activity.emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSuccess(Object result) {
        onPageLoaded((MeRequest) result);
    }

    @Override
    public void onFailure(ApiException e) {
        activity.setRefreshing(false);
        activity.setEmptyVisible(false);
        // Failure and cancellation both set hasMore back to true, whereas the success path may
        // clear it.
        activity.hasMore = true;
        ToastUtils.showToast(
                activity.getApplicationContext(),
                e.getLocalizedMessage(),
                Toast.LENGTH_LONG);
    }

    @Override
    public void onCancelled() {
        activity.setRefreshing(false);
        activity.setEmptyVisible(false);
        activity.hasMore = true;
    }
}
