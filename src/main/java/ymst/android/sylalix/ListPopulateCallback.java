/*
 * Callback for the activity-log request behind the notification croutons. On success it casts the
 * result to ActivityLogList and rebuilds the follow-back croutons from it; on both success and
 * failure it updates crouton visibility, and failures are also logged and shown as a toast.
 */
package ymst.android.sylalix;

import android.widget.Toast;

import com.sylalix.social.api.ActivityLogList;
import com.sylalix.social.api.request.ResponseCallback;
import com.sylalix.social.error.ApiException;

import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.ToastUtils;

class ListPopulateCallback extends ResponseCallback {
    final SocialTimelineActivity activity;

    ListPopulateCallback(final SocialTimelineActivity activity) {
        this.activity = activity;
    }

    public void handleResult(final ActivityLogList result) {
        // A null result or a negative total count skips the rebuild and keeps the existing
        // croutons, but visibility is still updated below.
        if (result != null && result.getTotalCount() >= 0) {
            activity.followBackContainer.removeAllViews();
            activity.showNotificationCroutons(result);
        }
        activity.updateCroutonVisibility();
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onFailure(final ApiException result) {
        AppLog.logError(result);
        activity.updateCroutonVisibility();
        ToastUtils.showToast(activity.getApplicationContext(), result.getLocalizedMessage(), Toast.LENGTH_LONG);
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void onSuccess(final Object result) {
        handleResult((ActivityLogList) result);
    }
}
