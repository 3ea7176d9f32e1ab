/*
 * Opens the URL stored in the clicked view's tag with whatever app handles viewing it.
 */
package ymst.android.sylalix;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

class UrlClickListener2 implements View.OnClickListener {
	UrlClickListener2(SocialTimelineAdapter adapter) {
		this.adapter = adapter;
	}

	final SocialTimelineAdapter adapter;

	@Override
	public void onClick(View v) {
		// open the URL held in the view tag
		String url = (String) v.getTag();
		// A null or empty tag opens nothing. When no app can handle the link, the exception is
		// swallowed and the click does nothing.
		if (url != null && url.length() >= 1) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			try {
				adapter.activity.startActivity(intent);
			} catch (ActivityNotFoundException e) {
			}
		}
	}
}
