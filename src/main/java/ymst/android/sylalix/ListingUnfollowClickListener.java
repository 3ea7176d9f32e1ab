/*
 * Unfollow button listener for listing rows. It shows follow and hides unfollow at once, then
 * calls toggleFollow, which chooses the request from the user's relationship state rather than
 * from these buttons. No screen event is logged here.
 */
package ymst.android.sylalix;

import android.view.View;

import com.sylalix.social.api.User;

class ListingUnfollowClickListener implements View.OnClickListener {
    final FindPeopleListingAdapter adapter;
    final View followButton;
    final View unfollowButton;
    final User user;

    ListingUnfollowClickListener(FindPeopleListingAdapter adapter, View followButton, View unfollowButton, User user) {
        this.adapter = adapter;
        this.followButton = followButton;
        this.unfollowButton = unfollowButton;
        this.user = user;
    }

	public void onClick(View v) {
		followButton.setVisibility(View.VISIBLE);
		unfollowButton.setVisibility(View.GONE);
        adapter.toggleFollow(user);
    }
}
