/*
 * Backs the search result list with either users or tags, chosen by the activity's tabIndex: 0
 * means users, 1 means tags, and any other value gives an empty list. Callbacks feed rows in
 * through addUser and addTag, then call notifyDataSetChanged. getView builds rows with view
 * holders, wires the profile, tag and follow listeners, and starts icon downloads. Their
 * ThumbnailCallback writes back only to visible rows. Follow taps return through toggleFollow,
 * which picks the API call and reports through FollowResultCallback.
 */
package ymst.android.sylalix;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylalix.social.api.RelationshipState;
import com.sylalix.social.api.Tag;
import com.sylalix.social.api.User;
import com.sylalix.social.api.request.ResponseCallback;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.BitmapUtils;

class SocialSearchAdapter extends BaseAdapter {
  final SocialSearchActivity activity;
  private Context context;
  private LayoutInflater inflater;
  
  /**
   * Each list is paired with a map from key to list index, so a repeated key replaces its earlier
   * entry instead of adding a second row. A list and its map are changed together.
   */
  private List<Tag> tags = new ArrayList<Tag>();
  private Map<String, Integer> tagIndexes = new HashMap<String, Integer>();
  
  private List<User> users = new ArrayList<User>();
  private Map<String, Integer> userIndexes = new HashMap<String, Integer>();
  
  public SocialSearchAdapter(final SocialSearchActivity activity2) {
    this.activity = activity2;
    this.context = this.activity;
    this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }
  
  @Override
  public int getViewTypeCount() {
    // There are two row layouts, users and tags. Because getItemViewType returns tabIndex, Android
    // requires tabIndex to be 0 or 1 here.
    return 2;
  }
  
  @Override
  public int getItemViewType(final int position) {
    return this.activity.tabIndex;
  }
  
  /**
   * Example: adding tags a, b, a leaves tags [a, b] and indexes {a: 0, b: 1}; the second a
   * overwrites slot 0. Null tags and tags with a null or empty name are dropped, as is every tag
   * while the users tab is active.
   */
  public void addTag(final Tag tag) {
    // only add tags when searching tags.
    if (this.activity.tabIndex == 1 && tag != null && tag.getName() != null && tag.getName().length() >= 1) {
      final String name = tag.getName();
      if (tagIndexes.containsKey(name)) {
        final int index = tagIndexes.get(name);
        tags.set(index, tag);
      } else {
        tags.add(tag);
        final int index = tags.size() - 1;
        tagIndexes.put(name, index);
      }
    }
  }
  
  /**
   * Uses the same dedupe as addTag, keyed by user id. Users without a non-empty id are dropped, as
   * is every user while the tags tab is active.
   */
  public void addUser(final User user) {
    // only add users when searching users.
    if (this.activity.tabIndex == 0 && user != null && user.getUserId() != null && user.getUserId().length() >= 1) {
      final String userId = user.getUserId();
      if (userIndexes.containsKey(userId)) {
        final int index = userIndexes.get(userId);
        users.set(index, user);
      } else {
        users.add(user);
        final int index = users.size() - 1;
        userIndexes.put(userId, index);
      }
    }
  }
  
  @Override
  public boolean isEnabled(final int position) {
    // No row is selectable through the list itself. Taps are handled by the listeners that
    // userView and tagView set on each row's root view.
    return false;
  }
  
  /**
   * Both lists and both index maps are cleared together; clearing only a list would leave indexes
   * pointing past its end.
   */
  public void clear() {
    tags.clear();
    tagIndexes.clear();
    users.clear();
    userIndexes.clear();
  }
  
  @Override
  public int getCount() {
    int result = 0;
    switch (this.activity.tabIndex) {
      default:
        break;
      case 0:
        result = users.size();
        break;
      case 1:
        result = tags.size();
        break;
    }
    return result;
  }
  
  @Override
  public Object getItem(final int position) {
    // Returns null for an index outside the current tab's list, and the row then stays blank.
    Object result = null;
    switch (this.activity.tabIndex) {
      default:
        break;
      case 0:
        if (position >= 0 && position < users.size()) {
          result = users.get(position);
        }
        break;
      case 1:
        if (position >= 0 && position < tags.size()) {
          result = tags.get(position);
        }
        break;
    }
    return result;
  }
  
  @Override
  public long getItemId(final int position) {
    // The position doubles as the id, so an id holds only until the lists change.
    return position;
  }
  
  @Override
  public View getView(final int position, final View convertView, final ViewGroup parent) {
    View result = null;
    switch (this.activity.tabIndex) {
      default:
        break;
      case 0:
        result = userView(position, convertView, parent);
        break;
      case 1:
        result = tagView(position, convertView, parent);
        break;
    }
    return result;
  }
  
  private View userView(final int position, final View convertView, final ViewGroup parent) {
    // A recycled row already carries its UserViewHolder in its tag, so findViewById runs only when
    // a new row is inflated.
    View result = convertView;
    UserViewHolder holder;
    if (result == null) {
      result = inflater.inflate(R.layout.social_user_listing_item, parent, false);
      holder = new UserViewHolder();
      
      holder.root = (ViewGroup) result.findViewById(R.id.social_user_listing_item_root);
      holder.icon = (ImageView) result.findViewById(R.id.social_user_listing_item_icon);
      holder.username = (TextView) result.findViewById(R.id.social_user_listing_item_username);
      holder.followersCount = (TextView) result.findViewById(R.id.social_user_listing_item_photos_followers_count);
      holder.followButton = result.findViewById(R.id.social_user_listing_item_follow_button);
      holder.unfollowButton = result.findViewById(R.id.social_user_listing_item_unfollow_button);
      result.setTag(holder);
    } else {
      holder = (UserViewHolder) result.getTag();
    }
    
    {// clean.
      // Recycled rows keep the previous user's text, icon, listeners and button states, so
      // everything is reset before this position is bound.
      holder.root.setOnClickListener(null);
      holder.icon.setImageDrawable(null);
      holder.username.setText("");
      holder.followersCount.setText("");
      
      holder.followButton.setVisibility(View.GONE);
      holder.followButton.setOnClickListener(null);
      holder.unfollowButton.setVisibility(View.GONE);
      holder.unfollowButton.setOnClickListener(null);
    }
    
    final User user = (User) getItem(position);
    final String userId = user != null ? user.getUserId() : null;
    if (user != null && userId != null && userId.length() > 0) {
      holder.root.setOnClickListener(new OpenProfileClickListener(this, userId));
      
      if (user.getScreenName() != null) {
        holder.username.setText(user.getScreenName());
      }
      
      // getQuantityString picks the plural form from the count and also formats the count into it,
      // so a count of 1 and a count of 5 can use different wording. Both texts then fill the
      // combined string.
      final String followersCountText =
          activity.getResources().getQuantityString(R.plurals.social_find_people_recommend_user_followers_count,
              user.getFollowersCount(), user.getFollowersCount());
      final String photosCountText =
          activity.getResources().getQuantityString(R.plurals.social_find_people_recommend_user_photos_count,
              user.getPhotosCount(), user.getPhotosCount());
      final String followersAndPhotosText =
          activity.getResources().getString(R.string.social_user_listing_item_photos_followers_count,
              photosCountText, followersCountText);
      holder.followersCount.setText(followersAndPhotosText);
      
      // Users with a profile icon timestamp use the cached picture file. A missing file starts a
      // download, and a file that fails to decode has its cache cleared and is downloaded again.
      // Users without a timestamp get the default avatar.
      if (user.hasProfileIconUpdatedAt()) {
        final File picture = user.getPictureFile(SocialSearchActivity.defaultThumbSize);
        if (picture.exists()) {
          final Bitmap pictureBitmap = BitmapUtils.decodeFile(picture);
          holder.icon.setImageBitmap(pictureBitmap);
          
          // cache may be removed.
          if (pictureBitmap == null) {
            user.clearPictureCache(SocialSearchActivity.defaultThumbSize);
            loadUserIcon(position, user, holder.icon);
          }
        } else {
          loadUserIcon(position, user, holder.icon);
        }
      } else {
        final Bitmap bitmap = BitmapUtils.loadDefaultAvatar(activity.getApplicationContext());
        holder.icon.setImageBitmap(bitmap);
      }
      
      // Neither button shows when serviceId ends with this userId, nor for any relationship state
      // other than FOLLOWING or NONE.
      if (!activity.serviceId.endsWith(userId)) {
        switch (user.getRelationshipStatus()) {
          case FOLLOWING:
            holder.unfollowButton.setVisibility(View.VISIBLE);
            break;
          case NONE:
            holder.followButton.setVisibility(View.VISIBLE);
            break;
          default:
            break;
        }
      }
      
      // Both listeners are attached even when their button stays hidden. Each listener swaps the
      // two buttons itself before calling toggleFollow.
      holder.followButton.setOnClickListener(new FollowClickListener2(this, holder, user));
      holder.unfollowButton.setOnClickListener(new UnfollowClickListener(this, holder, user));
    }
    
    return result;
  }
  
  private void loadUserIcon(final int position, final User user, final ImageView icon) {
    // The weak reference keeps a pending download from holding the ImageView. The position lets
    // the callback skip rows that have scrolled off.
    final WeakReference<ImageView> iconRef = new WeakReference<ImageView>(icon);
    final ResponseCallback callback = new ThumbnailCallback(this, iconRef, position);
    user.downloadProfileIcon(activity, SocialSearchActivity.defaultThumbSize, callback);
  }
  
  private View tagView(final int position, final View convertView, final ViewGroup parent) {
    View result = convertView;
    TagViewHolder holder;
    if (result == null) {
      result = inflater.inflate(R.layout.social_search_tag_listing_item, parent, false);
      holder = new TagViewHolder();
      holder.root = (ViewGroup) result.findViewById(R.id.social_search_tag_listing_item_root);
      holder.tagName = (TextView) result.findViewById(R.id.social_search_tag_listing_item_tag_name);
      holder.photosCount = (TextView) result.findViewById(R.id.social_search_tag_listing_item_photos_count);
      result.setTag(holder);
    } else {
      holder = (TagViewHolder) result.getTag();
    }
    
    {// clean.
      holder.root.setOnClickListener(null);
      holder.tagName.setText("");
      holder.photosCount.setText("");
    }
    
    final Tag tag = (Tag) getItem(position);
    if (tag != null) {
      if (tag.getName() != null) {
        // Lowercasing with Locale.US gives the same text whatever the device locale. The listener
        // is set only when the name is non-null, because TagClickListener2 lowercases the name
        // again on click.
        holder.tagName.setText(tag.getName().toLowerCase(Locale.US));
        holder.root.setOnClickListener(new TagClickListener2(this, tag));
      }
      final int photosCount = tag.getPhotoCount();
      holder.photosCount.setText(Integer.toString(photosCount));
      // A count of zero hides the label instead of showing 0.
      if (photosCount > 0) {
        holder.photosCount.setVisibility(View.VISIBLE);
      } else {
        holder.photosCount.setVisibility(View.GONE);
      }
    }
    
    return result;
  }
  
  /**
   * Picks the call from the current relationship: FOLLOWING unfollows, any other state follows.
   * With publishing enabled the call also goes through socialService.
   */
  final void toggleFollow(final User follow) {
    AppLog.flush();
    final ResponseCallback callback = new FollowResultCallback(this);
    if (follow.getRelationshipStatus() == RelationshipState.FOLLOWING) {
      if (this.isFacebookPublishEnabled()) {
        follow.unfollowWith(context, activity.socialService, callback);
      } else {
        follow.unfollow(context, callback);
      }
    } else {
      if (this.isFacebookPublishEnabled()) {
        follow.followWith(context, activity.socialService, callback);
      } else {
        follow.follow(context, callback);
      }
    }
  }
  
  private boolean isFacebookPublishEnabled() {
    // All three conditions must hold: the preference (true when unset), a non-null socialService,
    // and a logged-in session.
    final boolean pref = activity.prefs.getBoolean("publish_facebook_timeline_enable", true);
    return activity.socialService != null && activity.socialService.isLoggedIn() && pref;
  }
}
