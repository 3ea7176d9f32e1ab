/*
 * Drives the post-signup sequence by reacting to numbered messages from the callbacks in this
 * package. Message 100 loads the current user and fetches its linked accounts, 101 and 102 page
 * through Facebook friends into one shared MeRequest, and 103 follows every friend collected. Two
 * flags record whether the publish branch (104) and the follow branch (105) have finished. After
 * any message, once both flags are set, the dialog is dismissed and SocialTimelineActivity
 * replaces this screen, whichever of the two arrived first.
 */
package ymst.android.sylalix;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.sylalix.social.api.Accounts;
import com.sylalix.social.api.MeRequest;
import com.sylalix.social.api.SocialAccount;
import com.sylalix.social.api.SocialProvider2;
import com.sylalix.social.api.User;
import com.sylalix.social.api.UserPreferences;

import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.DialogUtils;

class PublishFlowHandler extends Handler {

    /**
     * Collects the fetched friends across pages; the same instance is passed as the fetch target
     * and later to followFriends.
     */
    private final MeRequest users;

    final SocialCreateAccountActivity activity;

    /**
     * Number of friends requested per page.
     */
    private final int pageSize;

    /**
     * Offset of the next page; it stays 0 for message 101 and is reset from the collected count on
     * 102.
     */
    private int currentOffset;

    /**
     * Set by message 104 and never reset, so it stays true for the life of this handler.
     */
    private boolean connectDone;

    private boolean followDone;

    PublishFlowHandler(SocialCreateAccountActivity activity) {
        super();
        this.activity = activity;
        users = new MeRequest();
        pageSize = 20;
        currentOffset = 0;
        connectDone = false;
        followDone = false;
    }

    @Override
    public void handleMessage(Message msg) {
        if (null == msg) {
            AppLog.logWarning("msg null");
            return;
        }
        SocialAccount account = null;
        switch (msg.what) {
        case 104:
            AppLog.logInfo("DONE FINISH_PUBLISH_CONNECT_MSG_REQUEST");
            connectDone = true;
            break;
        case 105:
            AppLog.logInfo("DONE FINISH_FOLLOW_REQUEST");
            followDone = true;
            break;
        case 101:
        case 102:
            if (null != activity.accounts) {
                account = activity.accounts.getAccount(SocialProvider2.FACEBOOK);
            }
            // Without a Facebook account in activity.accounts nothing is fetched, and no further
            // message follows from this branch.
            if (null != account) {
                // 102 continues after the friends already fetched
                if (102 == msg.what) {
                    // Example: after a first page of 20 friends, getUserCount returns 20, so the
                    // next fetch asks for 20 more starting at offset 20.
                    currentOffset = users.getUserCount();
                }
                users.fetchFriends(activity.getApplicationContext(), activity.pendingLabel, account.getId(),
                        currentOffset, pageSize, activity.facebookSession, false, users, activity.userListener);
            }
            break;
        case 103:
            // A mismatch is only logged; the follow goes ahead with whatever friends were
            // collected.
            if (users.getTotalCount() != users.getUserCount()) {
                AppLog.logWarning(users.getTotalCount() + " does not match to " + users.getUserCount());
            }
            activity.followFriends(users, activity.facebookSession);
            break;
        case 100:
            User user = MeRequest.getCurrentUser();
            // The user id becomes pendingLabel and is used to key the new UserPreferences and
            // Accounts. If the user or its id is null, nothing is fetched.
            if (null != user && null != user.getUserId()) {
                activity.pendingLabel = user.getUserId();
                activity.currentUser = new UserPreferences(activity.pendingLabel);
                activity.accounts = new Accounts(activity.pendingLabel);
                activity.accounts.fetchAccounts(activity.getApplicationContext(), activity.accountsListener);
            }
            break;
        default:
            AppLog.logInfo("unknown msg what " + msg.what);
            break;
        }
        // Checked after every message, including unknown ones, so the screen closes on whichever
        // of 104 or 105 arrives last.
        if (connectDone && followDone) {
            DialogUtils.dismissDialogSafely(activity.progressDialog);
            Intent intent = new Intent(activity, SocialTimelineActivity.class);
            activity.startActivity(intent);
            activity.finish();
        }
    }
}
