/*
 * Feeds SocialFindPeopleActivity's list with one row per user in the activity's featuredRequest,
 * reading the count and the items from it on every call rather than keeping a copy. Each row gets
 * a cached or downloaded avatar, a photos/followers line, and follow and unfollow buttons whose
 * listeners call back into toggleFollow. Tapping the row root opens the profile for the user id
 * stored as its tag. Follow requests report to FollowRequestCallback, which redraws the activity's
 * userAdapter. Avatar downloads report to AvatarLoadCallback3 through a weak reference to the
 * row's ImageView.
 */
package ymst.android.sylalix;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylalix.social.api.RelationshipState;
import com.sylalix.social.api.User;

import java.io.File;
import java.lang.ref.WeakReference;

import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.BitmapUtils;

public class FindPeopleAdapter extends BaseAdapter {

    final SocialFindPeopleActivity activity;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Own service user id, read from private preferences once in the constructor; it is null when
     * the key is absent, and then no row is treated as the current user's.
     */
    String serviceId;

    public FindPeopleAdapter(SocialFindPeopleActivity activity) {
        this.activity    = activity;
        context          = activity.getApplicationContext();
        inflater         = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        SharedPreferences pref = context.getSharedPreferences("sylalix_pref", Context.MODE_PRIVATE);
        serviceId = pref.getString("social_service_id", null);
    }

    /**
     * The request is chosen from the user's relationship state as it stands before the call:
     * FOLLOWING unfollows, and every other state follows. The click listeners swap the buttons but
     * do not change the User, so the state read here is still the old one.
     */
    final void toggleFollow(User user){
        AppLog.flush();
        FollowRequestCallback callback = new FollowRequestCallback(this);

        if(user.getRelationshipStatus() == RelationshipState.FOLLOWING) {
            user.unfollow(context, callback);
        } else {
            user.follow(context, callback);
        }
    }

    /**
     * Starts an asynchronous icon download at the activity's imageSize. The ImageView is passed
     * only through a WeakReference, so the result is dropped if the row view is gone.
     */
    private void loadAvatar(User user, ImageView imageView) {
        AppLog.flush();
        WeakReference ref = new WeakReference<ImageView>(imageView);
        AvatarLoadCallback3 callback = new AvatarLoadCallback3(this, ref);
        user.downloadProfileIcon(activity, SocialFindPeopleActivity.imageSize, callback);
    }

    @Override
    public int getCount() {
        // Returns zero until featuredRequest exists; getItem repeats the same null and bounds
        // test, so any position at or past getUserCount() yields null.
        return activity.featuredRequest == null ? 0 : activity.featuredRequest.getUserCount();
    }

    @Override
    public Object getItem(int position) {
        boolean requestCondition = activity.featuredRequest != null
                && activity.featuredRequest.getUserCount() > position;
        return requestCondition ? activity.featuredRequest.getUsers().get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }
    
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        User user = (User) getItem(position);
        if (user == null) {
            return null;
        }

        // The recycled view argument is ignored and a new row is inflated on every call, so
        // listeners and avatar callbacks are always bound to a fresh view.
        view = inflater.inflate(R.layout.social_user_listing_item, parent, false);
        LinearLayout itemView = (LinearLayout)view.findViewById(R.id.social_user_listing_item_root);

        ImageView avatar = (ImageView)view.findViewById(R.id.social_user_listing_item_icon);
        TextView usernameView = (TextView)view.findViewById(R.id.social_user_listing_item_username);
        TextView countView = (TextView)view.findViewById(R.id.social_user_listing_item_photos_followers_count);

        View followButton = view.findViewById(R.id.social_user_listing_item_follow_button);
        View unfollowButton = view.findViewById(R.id.social_user_listing_item_unfollow_button);

        // UserProfileClickListener reads this tag as the profile's user id.
        itemView.setTag(user.getUserId());
        itemView.setOnClickListener(new UserProfileClickListener(this));

        usernameView.setText(user.getScreenName());

        // Each count is passed twice: once to pick the plural form and once as its format
        // argument. The two phrases are then joined by a third format string, photos first and
        // followers second.
        String followerCount = activity.getResources().getQuantityString(R.plurals.social_find_people_recommend_user_followers_count,
                user.getFollowersCount(), user.getFollowersCount());
        String photosCount = activity.getResources().getQuantityString(R.plurals.social_find_people_recommend_user_photos_count,
                user.getPhotosCount(), user.getPhotosCount());
        countView.setText(activity.getResources().getString(R.string.social_user_listing_item_photos_followers_count, photosCount, followerCount));

        // Users with no icon update time get the default avatar with no network call. Otherwise
        // the file cached for imageSize is decoded if it exists, and downloaded if it does not.
        if (user.hasProfileIconUpdatedAt()) {
            File pictureFile = user.getPictureFile(SocialFindPeopleActivity.imageSize);
            if (pictureFile.exists()) {
                Bitmap bitmap = BitmapUtils.decodeFile(pictureFile);
                avatar.setImageBitmap(bitmap);
                if (bitmap == null) {
                    // Cached file could not be decoded: download the icon again
                    user.clearPictureCache(SocialFindPeopleActivity.imageSize);
                    loadAvatar(user, avatar);
                }
            } else {
                loadAvatar(user, avatar);
            }
        } else {
            avatar.setImageBitmap(BitmapUtils.loadDefaultAvatar(activity.getApplicationContext()));
        }

        followButton.setOnClickListener(new FollowButtonClickListener(this, followButton, unfollowButton, user));
        unfollowButton.setOnClickListener(new UnfollowButtonClickListener(this,followButton,unfollowButton,user));

        // A row counts as the current user's when serviceId ends with the user id, for example id
        // "42" against serviceId "x42", and it then shows neither button. The profile listeners
        // use an exact equals test instead.
        if (serviceId != null && serviceId.endsWith(user.getUserId())) {
            unfollowButton.setVisibility(View.GONE);
            followButton.setVisibility(View.GONE);
        } else {
            // Only NONE shows the follow button and only FOLLOWING shows unfollow; any other
            // relationship state hides both.
            switch(user.getRelationshipStatus()) {
                case NONE:
                    unfollowButton.setVisibility(View.GONE);
                    followButton.setVisibility(View.VISIBLE);
                    break;
                case FOLLOWING:
                    unfollowButton.setVisibility(View.VISIBLE);
                    followButton.setVisibility(View.GONE);
                    break;
                default:
                    unfollowButton.setVisibility(View.GONE);
                    followButton.setVisibility(View.GONE);
                    break;
            }
        }

        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every position is disabled as a list item, so taps are handled only by the listeners set
        // on the row's own views.
        return false;
    }
    
}
