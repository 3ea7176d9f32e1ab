/*
 * Request callback that redraws the activity's timeline adapter on success, reaching it through
 * the activity. Prepare, failure and cancel do nothing, so a failed request leaves the list as it
 * was.
 */
package ymst.android.sylalix;

import com.sylalix.social.api.request.ResponseCallback;
import com.sylalix.social.error.ApiException;

class RefreshAdapterCallback extends ResponseCallback<Void> {
	RefreshAdapterCallback(SocialTimelineAdapter adapter) {
		this.adapter = adapter;
	}

	final SocialTimelineAdapter adapter;

	@Override
	public void onPrepare() {
	}

	@Override
	public void onSuccess(Void result) {
		adapter.activity.timelineAdapter.notifyDataSetChanged();
	}

	@Override
	public void onFailure(ApiException e) {
	}

	@Override
	public void onCancelled() {
	}
}
