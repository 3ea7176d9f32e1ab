/*
 * Runnable that downloads the photo's image at the size held in the action field, using the
 * adapter's activity as context and reporting through the supplied callback.
 */
package ymst.android.sylalix;

import com.sylalix.social.api.ImageSize2;
import com.sylalix.social.api.Photo;
import com.sylalix.social.api.request.ResponseCallback;

class ItemActionRunnable implements Runnable {
	ItemActionRunnable(SocialTimelineAdapter adapter,
			Photo item,
			ImageSize2 action,
			ResponseCallback callback) {
		this.adapter = adapter;
		this.item = item;
		this.action = action;
		this.callback = callback;
	}
	final SocialTimelineAdapter adapter;
	final Photo item;
	final ImageSize2 action;
	final ResponseCallback callback;

	@Override
	public void run() {
		item.downloadImage(adapter.activity, action, callback);
	}
}
