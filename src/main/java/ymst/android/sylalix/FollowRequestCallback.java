/*
 * Callback for the follow and unfollow requests made by FindPeopleAdapter.toggleFollow. On success
 * it redraws the activity's userAdapter without reading the Relationships result. On failure it
 * shows the error's localized message as a long toast and leaves the buttons as the click listener
 * set them.
 */
package ymst.android.sylalix;

import android.widget.Toast;

import com.sylalix.social.api.Relationships;
import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ResponseCallback;

import ymst.android.sylalix.util.ToastUtils;

class FollowRequestCallback extends ResponseCallback{

    final FindPeopleAdapter adapter;
    FollowRequestCallback(FindPeopleAdapter adapter){
        this.adapter = adapter;
    }

    @Override
    public void onPrepare(){

    }

    public void refreshList(Relationships relationships){
        adapter.activity.userAdapter.notifyDataSetChanged();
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
                            Toast.LENGTH_LONG);
    }

    @Override
    public void onCancelled(){

    }
}
