/*
 * Click handler that opens the comment listing for the photo id held in the clicked view's tag. It
 * waits for a result with request code 0.
 */
package ymst.android.sylalix;

import android.content.Intent;
import android.view.View;

public class CommentClickListener implements View.OnClickListener {

	final SocialTimelineActivity activity;

	public CommentClickListener(SocialTimelineActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The tag must be a String or null. A null tag makes the click do nothing.
		String photoId = (String) v.getTag();
		if (photoId != null) {
	            // The intent is kept in the activity's shared requestIntent field, replacing any
	            // earlier request stored there.
	            activity.requestIntent = new Intent(activity,
	                    SocialCommentListingActivity.class);
	            activity.requestIntent.putExtra(
	                    "photo_id", photoId);
	            activity.startActivityForResult(activity.requestIntent, 0);
		}
	}

}
