/*
 * Handles a comment-list request for the listing activity. It shows the header and main loading
 * indicators when the request starts, and whatever the outcome it hides them and ends the
 * pull-to-refresh. On success it copies the result into commentStore, updates the title count and
 * end-of-list flag, and then scrolls either by the number of added comments or to the last row.
 */
package ymst.android.sylalix;

import android.os.Handler;
import android.widget.ListView;
import android.widget.Toast;

import com.sylalix.social.api.CommentList;
import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ResponseCallback;

import ymst.android.sylalix.util.ToastUtils;

class CommentListCallback extends ResponseCallback{
	final SocialCommentListingActivity activity;
	final boolean scrollToNew;
	final boolean showProgress;
	final int previousCount;

	CommentListCallback(SocialCommentListingActivity activity, boolean scrollToNew, boolean showProgress,
			int previousCount) {
		this.activity = activity;
		this.scrollToNew = scrollToNew;
		this.showProgress = showProgress;
		this.previousCount = previousCount;
	}

	@Override
	public void onPrepare() {
		activity.setHeaderLoadingVisible(scrollToNew);
		activity.setLoadingVisible(showProgress);
	}

	void handleCommentsLoaded(CommentList comments) {
		ListView lv = activity.listView.getRefreshableView();
		int current = lv.getSelectedItemPosition();
		int headerCount = lv.getHeaderViewsCount();
		// With no selection, or with a header selected, the position is clamped to the first data
		// row.
		if (current < headerCount) {
			current = headerCount;
		}

		activity.listView.onRefreshComplete();
		activity.setHeaderLoadingVisible(false);
		activity.setLoadingVisible(false);
		activity.ready = true;
		if (comments != null) {
			activity.commentStore.copyFrom(comments);
			activity.commentIndex = (int)activity.commentStore.getTotalCount();
			activity.actionBarText.setText(activity.getResources().getQuantityString(
					R.plurals.social_comment_listing_title, activity.commentIndex, activity.commentIndex));
			// endReached is set once the stored count reaches the total reported by the server.
			if (activity.commentStore.getCommentCount() >= activity.commentIndex) {
				activity.endReached = true;
			}
			activity.commentAdapter.notifyDataSetChanged();
			if (scrollToNew) {
				// Example: one header and no selection make current 1; with 30 comments now and 20
				// before, newIndex is 1 + 30 - 20 - 1 = 10.
				int newIndex = current + activity.commentStore.getCommentCount() - previousCount - headerCount;
				activity.scrollToComment(newIndex);
			} else {
				activity.scrollToComment(activity.commentStore.getCommentCount() - 1);
			}
		}
	}

	@Override
	public void onSuccess(Object result) {
		handleCommentsLoaded((CommentList)result);
	}

	@Override
	public void onCancelled() {
		activity.listView.onRefreshComplete();
		activity.setHeaderLoadingVisible(false);
		activity.setLoadingVisible(false);
		activity.ready = true;
	}

	@Override
	public void onFailure(ApiException exception) {
		activity.listView.onRefreshComplete();
		activity.setHeaderLoadingVisible(false);
		activity.setLoadingVisible(false);
		ToastUtils.showToast(activity.getApplicationContext(), R.string.social_comment_listing_getting_list_failure,
				Toast.LENGTH_SHORT);
		// After a failure, ready stays false for 5 seconds. The Handler binds to the calling
		// thread's looper.
		new Handler().postDelayed(new ResetLoadingRunnable(this), 5000);
	}
}
