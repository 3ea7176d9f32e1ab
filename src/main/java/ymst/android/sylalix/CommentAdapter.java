/*
 * Feeds comment rows to the listing activity's list view, reading the activity's commentStore on
 * each call instead of keeping a list of its own. Rows come out in reverse store order. Each row
 * is freshly inflated and shows the author's icon, name, text, relative time and a reply button;
 * clicks go to listeners that call back into the activity. Icons missing from the on-disk cache
 * are downloaded and set later through IconLoadCallback.
 */
package ymst.android.sylalix;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Date;

import com.sylalix.social.api.Comment;
import com.sylalix.social.api.User;

import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.BitmapUtils;
import ymst.android.sylalix.util.DateTimeUtils;

public class CommentAdapter extends BaseAdapter{
	final SocialCommentListingActivity activity;
	private Context context;
	private LayoutInflater inflater;

	public CommentAdapter(SocialCommentListingActivity activity) {
		this.activity = activity;
		context = activity;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null store counts as an empty list, so the list can be bound before any comments are
		// loaded.
		return activity.commentStore == null ? 0 : activity.commentStore.getCommentCount();
	}

	@Override
	public Object getItem(int position) {
		Object item = null;
		if (activity.commentStore != null && activity.commentStore.getCommentCount() >= position) {
			// comments are stored newest first, the list shows them oldest first
			position = activity.commentStore.getComments().size() - 1 - position;
			item = activity.commentStore.getComments().get(position);
		}
		return item;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup viewGroup) {
		// A recycled row is emptied, but a fresh row layout is always inflated below rather than
		// reused.
		if (contentView != null) {
			((ViewGroup)contentView).removeAllViews();
		}

		Comment comment = (Comment)getItem(position);
		if (comment == null) {
			AppLog.logWarning("comment is null");
			return null;
		}

		User user = comment.getFirstUserEntry();
		if (user == null) {
			AppLog.logWarning("user is null");
			return null;
		}
		ViewGroup view = (ViewGroup)inflater.inflate(R.layout.social_comment_listing_item, viewGroup, false);

		FrameLayout iconFrame = (FrameLayout)view.findViewById(R.id.social_comment_listing_item_icon_frame);
		ImageView icon = (ImageView)view.findViewById(R.id.social_comment_listing_item_icon);
		TextView username = (TextView)view.findViewById(R.id.social_comment_listing_item_username);
		TextView commentView = (TextView)view.findViewById(R.id.social_comment_listing_item_comment);
		TextView date = (TextView)view.findViewById(R.id.social_comment_listing_item_date);
		View replyButton = view.findViewById(R.id.social_comment_listing_item_reply_button);

		// Own comments get no reply button: the author id is compared with the activity's
		// socialServiceId.
		if (activity.socialServiceId.equals(user.getUserId())) {
			replyButton.setVisibility(View.INVISIBLE);
			replyButton.setOnClickListener(null);
		} else {
			replyButton.setVisibility(View.VISIBLE);
			replyButton.setOnClickListener(new ReplyClickListener(this, comment, user));
		}

		// A cached icon file that fails to decode is removed from the cache and fetched again; a
		// user with no icon timestamp gets the default avatar.
		if (user.hasProfileIconUpdatedAt()) {
			File pictureFile = user.getPictureFile(SocialCommentListingActivity.imageSize);
			if (pictureFile.exists()) {
				Bitmap bitmap = BitmapUtils.decodeFile(pictureFile);
				icon.setImageBitmap(bitmap);
				if (bitmap == null) {
					user.clearPictureCache(SocialCommentListingActivity.imageSize);
					loadIcon(user, icon);
				}
			} else {
				loadIcon(user, icon);
			}
		} else {
			icon.setImageBitmap(BitmapUtils.loadDefaultAvatar(activity.getApplicationContext()));
		}
		// The user id goes into the view tag because UserClickListener reads it back from the
		// clicked view.
		iconFrame.setTag(user.getUserId());
		iconFrame.setOnClickListener(new UserClickListener(this));
		username.setText(user.getScreenName());
		username.setTag(user.getUserId());
		username.setOnClickListener(new UserClickListener(this));
		commentView.setText(comment.getText());
		date.setText(DateTimeUtils.getRelativeTimeString(activity.getApplicationContext(), new Date(),
				comment.getCreatedAt(), true));
		return view;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	private void loadIcon(final User user, final ImageView icon) {
		// A weak reference is passed so a pending download does not keep the row's ImageView
		// alive.
		IconLoadCallback callback = new IconLoadCallback(this, new WeakReference<ImageView>(icon));
		user.downloadProfileIcon(activity, SocialCommentListingActivity.imageSize, callback);
	}
}
