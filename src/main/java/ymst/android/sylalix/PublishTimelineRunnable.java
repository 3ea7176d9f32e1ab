/*
 * Runnable that refetches a reposted photo, or otherwise shares a photo and then fetches it. Each
 * path passes a fresh photo collection and the supplied callback.
 */
package ymst.android.sylalix;

import com.sylalix.social.api.Photo;
import com.sylalix.social.api.PhotoCollection;
import com.sylalix.social.api.request.ResponseCallback;

class PublishTimelineRunnable implements Runnable {
	PublishTimelineRunnable(SocialTimelineAdapter adapter,
			Photo item,
			ResponseCallback responseCallback) {
		this.adapter = adapter;
		this.item = item;
		this.callback = responseCallback;
	}

	final SocialTimelineAdapter adapter;
	final Photo item;
	final ResponseCallback callback;

	@Override
	public void run() {
		if (item.isReposted()) {
			item.fetchPhoto(adapter.context, new PhotoCollection(), callback);
		}
		else {
			// Publishing through the social service needs a service, a login, and this preference,
			// which defaults to true; if any is missing, shareAndFetch gets null for the service.
			boolean publishToTimeline = adapter.activity.prefs.getBoolean("publish_facebook_timeline_enable", true);
			if (adapter.activity.socialService != null &&
					adapter.activity.socialService.isLoggedIn() &&
					publishToTimeline) {
			    item.shareAndFetch(adapter.context, adapter.activity.socialService, new PhotoCollection(), callback);
			}
			else {
				item.shareAndFetch(adapter.context, null, new PhotoCollection(), callback);
			}
		}
	}

}
