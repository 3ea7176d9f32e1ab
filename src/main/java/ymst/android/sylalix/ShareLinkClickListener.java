/*
 * Click handler that hides the overflow menu, then fetches info for the activity's photoId and
 * leaves the result to ShareLinkCallback.
 */
package ymst.android.sylalix;

import android.view.View;
import com.sylalix.social.api.PhotoCollection;

class ShareLinkClickListener implements View.OnClickListener {

	final OverflowMenuActivity activity;

	ShareLinkClickListener(OverflowMenuActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.setMenuVisible(false);
		final PhotoCollection photoCollection = new PhotoCollection();
		photoCollection.fetchPhotoInfo(activity.getApplicationContext(), activity.photoId, new ShareLinkCallback(this));
	}
}
