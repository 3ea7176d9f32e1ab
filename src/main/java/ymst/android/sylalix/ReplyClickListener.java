/*
 * Reply button handler that CommentAdapter builds for one row, passing that comment's id and
 * author to the activity's startReply; own comments get no handler.
 */
package ymst.android.sylalix;

import android.view.View;

import com.sylalix.social.api.Comment;
import com.sylalix.social.api.User;

class ReplyClickListener implements View.OnClickListener{
	final CommentAdapter adapter;
	final Comment item;
	final User user;

	ReplyClickListener(CommentAdapter adapter, Comment item, User user) {
		this.adapter = adapter;
		this.item = item;
		this.user = user;
	}

	@Override
	public void onClick(View v) {
		adapter.activity.startReply(item.getId(), user);
	}
}
