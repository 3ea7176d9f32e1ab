/*
 * Callback for FindPeopleListingAdapter.toggleFollow requests. Success redraws the activity's
 * listAdapter without reading the Relationships result. Failure shows the localized error message
 * as a short toast, where FollowRequestCallback uses a long one. Prepare and cancel do nothing, so
 * the button state set by the click listeners stays as it is.
 */
package ymst.android.sylalix;

import android.widget.Toast;

import com.sylalix.social.api.Relationships;
import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ResponseCallback;

import ymst.android.sylalix.util.ToastUtils;

class ListingFollowRequestCallback extends ResponseCallback {

    final FindPeopleListingAdapter adapter;
    ListingFollowRequestCallback(FindPeopleListingAdapter adapter){
        this.adapter = adapter;
    }

    @Override
    public void onPrepare(){

    }

    public void refreshList(Relationships relationships){
        adapter.activity.listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSuccess(Object response){
        refreshList((Relationships)response);
    }

    @Override
    public void onFailure(ApiException e){
        ToastUtils.showToast(
                            adapter.activity.getApplicationContext(),
                            e.getLocalizedMessage(),
                            Toast.LENGTH_SHORT);
    }

    @Override
    public void onCancelled(){

    }
}
