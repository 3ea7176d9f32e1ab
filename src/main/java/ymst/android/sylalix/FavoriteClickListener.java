/*
 * Swaps the like button for the unlike button as soon as it is tapped, logs the tap with the
 * calling screen's short class name, then passes the photo to the adapter's share call.
 */
package ymst.android.sylalix;

import android.view.View;

import com.sylalix.social.api.Photo;

class FavoriteClickListener implements View.OnClickListener {
	FavoriteClickListener(SocialTimelineAdapter adapter,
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
	    holder.likeButton.setVisibility(View.GONE);
	    holder.unlikeButton.setVisibility(View.VISIBLE);
	    adapter.activity.logScreenEvent("Button-Fav", "from",
	    		adapter.activity.getCallingShortClassName());
		adapter.sharePhoto(item);
	}
}
