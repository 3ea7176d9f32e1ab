/*
 * Handles a tap on a row's unfollow button. It shows the follow button before any response arrives
 * and asks the adapter to toggle the relationship, without logging an event.
 */
package ymst.android.sylalix;

import android.view.View;

import com.sylalix.social.api.User;

class UnfollowClickListener implements View.OnClickListener {
  final SocialSearchAdapter adapter;
  final UserViewHolder holder;
  final User user;
  
  UnfollowClickListener(final SocialSearchAdapter adapter2, final UserViewHolder holder2, final User user2) {
    this.adapter = adapter2;
    this.holder = holder2;
    this.user = user2;
  }
  
  @Override
  public void onClick(final View v) {
    holder.followButton.setVisibility(View.VISIBLE);
    holder.unfollowButton.setVisibility(View.GONE);
    adapter.toggleFollow(user);
  }
  
}
