/*
 * Runnable that downloads the given user's profile icon at the timeline thumbnail size. It uses
 * the adapter's activity as the context and delivers the result to the supplied callback.
 */
package ymst.android.sylalix;

import com.sylalix.social.api.User;
import com.sylalix.social.api.request.ResponseCallback;

class FetchTimelineRunnable implements Runnable {
	FetchTimelineRunnable(SocialTimelineAdapter adapter,
			User target,
			ResponseCallback responseCallback) {
		this.adapter = adapter;
		this.request = target;
		this.callback = responseCallback;
	}

	final SocialTimelineAdapter adapter;
	final User request;
	final ResponseCallback callback;

	@Override
	public void run() {
		request.downloadProfileIcon(adapter.activity, SocialTimelineActivity.thumbnailSize, callback);
	}

}
