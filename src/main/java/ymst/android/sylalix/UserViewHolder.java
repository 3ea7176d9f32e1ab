/*
 * Caches a user row's views in the row's tag, so userView binds recycled rows without repeating
 * findViewById.
 */
package ymst.android.sylalix;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

class UserViewHolder {
  ViewGroup root;
  ImageView icon;
  TextView username;
  TextView followersCount;
  View followButton;
  View unfollowButton;
}
