/*
 * Finishes a comment post for the listing activity. Success clears the input and the reply target
 * and reloads the list. Cancel or failure only releases the sending flag and keeps the typed text;
 * failure also shows a toast.
 */
package ymst.android.sylalix;

import android.widget.Toast;

import com.sylalix.social.api.CommentList;
import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ResponseCallback;

import ymst.android.sylalix.util.ToastUtils;

class PostCommentCallback extends ResponseCallback{
	final SocialCommentListingActivity activity;

	PostCommentCallback(SocialCommentListingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPrepare() {
		// Do nothing
	}

	void handlePostResult(CommentList comments) {
		activity.commentEditText.setText("");
		activity.replyTarget = null;
		activity.sending = false;
		activity.ready = true;
		// The list is reloaded through refresh(true), not built from the returned CommentList.
		activity.refresh(true);
	}

	@Override
	public void onSuccess(Object result) {
		handlePostResult((CommentList)result);
	}

	@Override
	public void onCancelled() {
		activity.sending = false;
	}

	@Override
	public void onFailure(ApiException exception) {
		// ready is left as it is here, unlike on success.
		activity.sending = false;
		ToastUtils.showToast(activity.getApplicationContext(), R.string.social_comment_listing_post_failure,
				Toast.LENGTH_SHORT);
	}
}
