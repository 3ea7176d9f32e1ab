/*
 * Shows the repost button and hides the unrepost button, then asks the adapter to refresh the
 * photo with the row panel; unlike the repost path, no tap is logged.
 */
package ymst.android.sylalix;

import android.view.View;

import com.sylalix.social.api.Photo;

class UnrepostClickListener implements View.OnClickListener {
	UnrepostClickListener(SocialTimelineAdapter adapter,
			TagButtonPanel holder,
			Photo item) {
		this.adapter = adapter;
		this.holder = holder;
		this.item = item;
	}

	final SocialTimelineAdapter adapter;
	final TagButtonPanel holder;
	final Photo item;

	@Override
	public void onClick(View v) {
	    holder.unrepostButton.setVisibility(View.GONE);
	    holder.repostButton.setVisibility(View.VISIBLE);
		adapter.refreshPhoto(holder, item);
	}
}
