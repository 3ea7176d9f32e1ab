/*
 * Handles a tap on a row's follow button. It shows the unfollow button before any response
 * arrives, logs the event with the calling screen's class name, then asks the adapter to toggle
 * the relationship.
 */
package ymst.android.sylalix;

import android.view.View;

import com.sylalix.social.api.User;

class FollowClickListener2 implements View.OnClickListener {
  final SocialSearchAdapter adapter;
  final UserViewHolder holder;
  final User user;
  
  FollowClickListener2(final SocialSearchAdapter adapter2, final UserViewHolder holder2, final User user2) {
    this.adapter = adapter2;
    this.holder = holder2;
    this.user = user2;
  }
  
  @Override
  public void onClick(final View v) {
    holder.followButton.setVisibility(View.GONE);
    holder.unfollowButton.setVisibility(View.VISIBLE);
    adapter.activity.logScreenEvent("Button-Follow", "from",
        adapter.activity.getCallingShortClassName());
    adapter.toggleFollow(user);
  }
  
}
