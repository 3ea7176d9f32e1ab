/*
 * Decides after each page of friends whether to fetch another page or move on to following.
 * Cancellation and failure send 103, so the follow runs with the friends collected so far.
 */
package ymst.android.sylalix;

import com.sylalix.social.api.MeRequest;
import com.sylalix.social.api.request.ResponseCallback;
import com.sylalix.social.error.ApiException;

import ymst.android.sylalix.util.AppLog;

class UsersCountCallback extends ResponseCallback {

    final SocialCreateAccountActivity activity;

    UsersCountCallback(SocialCreateAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancelled() {
        activity.handler.sendEmptyMessage(103);
    }

    @Override
    public void onFailure(ApiException e) {
        activity.handler.sendEmptyMessage(103);
    }

    @Override
    public void onPrepare() {
        // do nothing
    }

    @Override
    public void onSuccess(Object response) {
        onUsersFetched((MeRequest) response);
    }

    /**
     * Example: a total of 45 with 20 collected sends 102 for the next page, 45 of 45 sends 103,
     * and 0 collected sends 103 at once. A null result only logs and sends nothing, so the flow
     * does not advance from here.
     */
    public void onUsersFetched(MeRequest users) {
        if (null == users) {
            AppLog.logWarning("Users object is null");
        } else if (0 >= users.getUserCount()) {
            activity.handler.sendEmptyMessage(103);
        } else if (users.getTotalCount() > users.getUserCount()) {
            activity.handler.sendEmptyMessage(102);
        } else {
            activity.handler.sendEmptyMessage(103);
        }
    }
}
