/*
 * Callback for the listing request of SocialFindPeopleListingActivity. When a non-null Accounts
 * response arrives it starts the first page load with loadPage(true, false), and on failure it
 * shows the error's localized message as a long toast. A null response, prepare and cancel do
 * nothing.
 */
package ymst.android.sylalix;

import android.widget.Toast;

import com.sylalix.social.api.Accounts;
import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ResponseCallback;

import ymst.android.sylalix.util.ToastUtils;

class FindPeopleListingCallback extends ResponseCallback{
    final SocialFindPeopleListingActivity activity;
    FindPeopleListingCallback(SocialFindPeopleListingActivity activity){
        this.activity = activity;
    }

    @Override
    public void onPrepare(){

    }

    /**
     * Only the null check matters here; the Accounts content itself is not read.
     */
    public void onListingLoaded(Accounts accounts){
        if(accounts != null){
            activity.loadPage(true, false);
        }
    }

    @Override
    public void onSuccess(Object response){
        onListingLoaded((Accounts)response);
    }

    @Override
    public void onFailure(ApiException e){
        ToastUtils.showToast(
                activity.getApplicationContext(),
                e.getLocalizedMessage(),
                Toast.LENGTH_LONG);
    }

    @Override
    public void onCancelled(){

    }
}
