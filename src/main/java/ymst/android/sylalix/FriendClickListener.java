/*
 * Click handler for a friend entry on the discover screen. The friend is held as a Tag, and a
 * click opens that tag's name through openTag.
 */
package ymst.android.sylalix;

import android.view.View;

import com.sylalix.social.api.Tag;

class FriendClickListener implements View.OnClickListener
{
    final SocialDiscoverActivity activity;
    final Tag friend;
    FriendClickListener(final SocialDiscoverActivity activity, final Tag friend)
    {
        this.activity = activity;
        this.friend = friend;
    }
    
    @Override
    public void onClick(View view)
    {
        this.activity.openTag(this.friend.getName());
    }
}
