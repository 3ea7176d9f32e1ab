/*
 * Opens SocialProfileActivity for the user id stored as the clicked row root's tag. It adds
 * is_me=true only when that id equals the adapter's serviceId exactly, not just as a suffix.
 */
package ymst.android.sylalix;

import android.content.Intent;
import android.view.View;

class ListingProfileClickListener implements View.OnClickListener {
    final FindPeopleListingAdapter adapter;

    ListingProfileClickListener(FindPeopleListingAdapter adapter) {
        this.adapter = adapter;
    }

	public void onClick(View v) {
		String id = (String)v.getTag();
		Intent intent = new Intent(adapter.activity, SocialProfileActivity.class);
		intent.putExtra("user_id", id);
		if(adapter.serviceId != null && adapter.serviceId.equals(id)){
			intent.putExtra("is_me", true);
		}
		adapter.activity.startActivity(intent);
	}
}
