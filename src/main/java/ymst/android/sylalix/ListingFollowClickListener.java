/*
 * Follow button listener for listing rows. It shows unfollow at once, logs a Button-Follow event
 * with the calling screen's short class name, and then calls toggleFollow, which may send the
 * request through facebookHelper when publishing is enabled.
 */
package ymst.android.sylalix;

import android.view.View;

import com.sylalix.social.api.User;

class ListingFollowClickListener implements View.OnClickListener {
    final FindPeopleListingAdapter adapter;
    final View followButton;
    final View unfollowButton;
    final User user;

    ListingFollowClickListener(
             FindPeopleListingAdapter adapter,
             View followButton, View unfollowButton, User user) {
        this.adapter	  = adapter;
        this.followButton = followButton;
        this.unfollowButton = unfollowButton;
        this.user = user;
    }

	public void onClick(View v) {
		followButton.setVisibility(View.GONE);
		unfollowButton.setVisibility(View.VISIBLE);
		adapter.activity.logScreenEvent("Button-Follow", "from", adapter.activity.getCallingShortClassName());
		adapter.toggleFollow(user);
	}
}
