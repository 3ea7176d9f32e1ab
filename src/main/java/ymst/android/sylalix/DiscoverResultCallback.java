/*
 * Response callback for a discover request; a successful result is cast to PhotoCollection and
 * passed to onDiscoverResult. Prepare and cancel take no action. On failure, an HTTP error
 * response with status 404 falls back to loadDiscover(false) on the activity, and other HTTP
 * statuses take no action. Every other error type is shown as a long toast.
 */
package ymst.android.sylalix;

import android.widget.Toast;

import com.sylalix.social.api.PhotoCollection;
import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ResponseCallback;
import ymst.android.sylalix.util.ToastUtils;

class DiscoverResultCallback extends ResponseCallback
{
    final SocialDiscoverActivity activity;
    DiscoverResultCallback(final SocialDiscoverActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public void onPrepare()
    {
    }
    @Override
    public void onCancelled()
    {
    }
    @Override
    public void onSuccess(Object result)
    {
        onDiscoverResult((PhotoCollection) result);
    }
    public void onDiscoverResult(PhotoCollection result)
    {
    }
    @Override
    public void onFailure(ApiException error)
    {
        switch(error.getErrorType())
        {
        case HTTP_ERROR_RESPONSE:
            // 404
            if(error.getStatusCode() == 404)
            {
                this.activity.loadDiscover(false);
            }
            break;
        default:
            ToastUtils.showToast(this.activity.getApplicationContext(), error.getLocalizedMessage(), Toast.LENGTH_LONG);
            break;
        }
    }
}
