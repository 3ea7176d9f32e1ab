/*
 * Applies one page of featured users to SocialFindPeopleActivity. onPrepare sets the refreshing
 * and loading indicators from the two flags passed in, and every outcome ends the pull-to-refresh
 * and clears both. The page's users are appended to featuredRequest, and comparing the adapter
 * count with offset decides hasMore. Cancel and failure leave hasMore true, so a failed page does
 * not end paging.
 */
package ymst.android.sylalix;

import android.widget.ListView;
import android.widget.Toast;

import com.sylalix.social.api.MeRequest;
import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ResponseCallback;
import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.ToastUtils;

class FindPeoplePageCallback extends ResponseCallback
{
    final SocialFindPeopleActivity activity;
    final boolean showProgress;
    final boolean showLoading;
    final int offset;
    
    FindPeoplePageCallback(final SocialFindPeopleActivity activity, final boolean showProgress, final boolean showLoading, final int offset)
    {
        this.activity = activity;
        this.showProgress = showProgress;
        this.showLoading = showLoading;
        this.offset = offset;
    }

    @Override
    public void onPrepare()
    {
        this.activity.setRefreshing(this.showProgress);
        this.activity.setLoadingVisible(this.showLoading);
    }
    @Override
    public void onCancelled()
    {
        this.activity.listView.onRefreshComplete();
        this.activity.setRefreshing(false);
        this.activity.setLoadingVisible(false);
        
        // Setting hasMore back to true keeps an interrupted page from ending paging.
        this.activity.hasMore = true;
    }
    
    @Override
    public void onSuccess(Object result)
    {
        onPageLoaded((MeRequest) result);
    }

    public void onPageLoaded(MeRequest result)
    {
        this.activity.listView.onRefreshComplete();
        this.activity.setRefreshing(false);
        this.activity.setLoadingVisible(false);
        
        if(result != null)
        {
            // A null result adds no users to featuredRequest, and the count check below then runs
            // on the unchanged adapter.
            this.activity.featuredRequest.addUsers(result);
        }
        AppLog.logInfo("data size " + this.activity.featuredRequest.getUserCount());
        
        // The offset is the adapter count before this page. With offset 20, a count still at 20
        // (the page added nobody) ends paging and removes the footer, while 21 keeps paging on.
        if(this.activity.userAdapter.getCount() <= offset)
        {
            this.activity.hasMore = false;

            // remove footer
            ListView refListView = this.activity.listView.getRefreshableView();
            // The progress footer is not added back anywhere in this callback, even when a later
            // page sets hasMore to true.
            refListView.removeFooterView(this.activity.getProgressView());
        }
        else
        {
            this.activity.hasMore = true;
        }
        
        // Notifying last lets the list redraw once, with the new users and any footer change in
        // place.
        this.activity.userAdapter.notifyDataSetChanged();
    }
    @Override
    public void onFailure(ApiException error)
    {
        this.activity.listView.onRefreshComplete();
        this.activity.setRefreshing(false);
        this.activity.setLoadingVisible(false);
        
        this.activity.hasMore = true;
        
        ToastUtils.showToast(this.activity.getApplicationContext(), error.getLocalizedMessage(), Toast.LENGTH_LONG);
    }
}
