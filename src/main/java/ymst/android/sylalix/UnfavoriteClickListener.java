/*
 * Restores the like button and hides the unlike button, then calls the same adapter share method
 * that the like path calls; unlike that path, it logs nothing.
 */
package ymst.android.sylalix;

import android.view.View;

import com.sylalix.social.api.Photo;

class UnfavoriteClickListener implements View.OnClickListener {
	UnfavoriteClickListener(SocialTimelineAdapter adapter,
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
	    holder.likeButton.setVisibility(View.VISIBLE);
	    holder.unlikeButton.setVisibility(View.GONE);
	    adapter.sharePhoto(item);
	}
}
