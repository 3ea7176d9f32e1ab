package ymst.android.sylalix;

import android.view.View;

import com.sylalix.social.api.Photo;

class RepostClickListener implements View.OnClickListener {
	RepostClickListener(SocialTimelineAdapter adapter,
			TagButtonPanel holder,
			Photo item) {
		this.adapter = adapter;
		this.holder = holder;
		this.item = item;
	}

	final SocialTimelineAdapter adapter;
	final TagButtonPanel holder;
	final Photo item;

	/**
	 * Shows unrepostButton and hides repostButton before refreshing the photo. The repost tap is
	 * logged with the calling class name.
	 */
	@Override
	public void onClick(View v) {
	    holder.unrepostButton.setVisibility(View.VISIBLE);
	    holder.repostButton.setVisibility(View.GONE);
	    adapter.activity.logScreenEvent("Button-Repost", "from",
	    		adapter.activity.getCallingShortClassName());
		adapter.refreshPhoto(holder, item);
	}
}
