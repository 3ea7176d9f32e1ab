/*
 * Feeds SocialFindPeopleListingActivity's list with one row per user held by the activity's
 * listLoader, reading the count and items from it on every call. Rows use the same layout and icon
 * logic as FindPeopleAdapter. The second text line, though, shows an account or display name
 * chosen by the activity's listType, and clicks go to the Listing* listeners. toggleFollow may
 * route follow requests through the activity's facebookHelper and reports to
 * ListingFollowRequestCallback. Avatar downloads report to ImageViewLoader through a weak
 * reference to the row's ImageView.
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

public class FindPeopleListingAdapter extends BaseAdapter {
    final SocialFindPeopleListingActivity activity;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Read from private preferences in the constructor and null when missing. It is shared with
     * ListingProfileClickListener for its is_me test.
     */
    String serviceId;

    public FindPeopleListingAdapter(SocialFindPeopleListingActivity activity) {
        this.activity    = activity;
        this.context     = activity.getApplicationContext();
        inflater         = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        SharedPreferences pref = context.getSharedPreferences("sylalix_pref", Context.MODE_PRIVATE);
        serviceId = pref.getString("social_service_id", null);
    }

    /**
     * FOLLOWING users are unfollowed and all others followed. canPublishToFacebook is checked
     * inside each branch, and when true the *With variant is used, which also receives
     * facebookHelper.
     */
    final void toggleFollow(User user){
        AppLog.flush();
        ListingFollowRequestCallback callback = new ListingFollowRequestCallback(this);

        if(user.getRelationshipStatus() == RelationshipState.FOLLOWING) {
            if(canPublishToFacebook()){
                user.unfollowWith(context, activity.facebookHelper, callback);
            }else{
                user.unfollow(context, callback);
            }
        } else {
            if(canPublishToFacebook()){
                user.followWith(context, activity.facebookHelper, callback);
            }else{
                user.follow(context, callback);
            }
        }
    }

    /**
     * ImageViewLoader gets only a WeakReference to the row's ImageView, so a discarded row does
     * not stay reachable through a pending download.
     */
    private void loadAvatar(User user, ImageView imageView) {
        AppLog.flush();
        WeakReference ref = new WeakReference<ImageView>(imageView);
        ImageViewLoader callback = new ImageViewLoader(this, ref);
        user.downloadProfileIcon(activity, SocialFindPeopleListingActivity.imageSize, callback);
    }

    /**
     * True only when facebookHelper exists, reports a logged-in session, and
     * publish_facebook_timeline_enable is on. That preference defaults to true when never stored,
     * so only an explicit false turns publishing off.
     */
    private boolean canPublishToFacebook(){
        boolean pref_enable = activity.preferences.getBoolean("publish_facebook_timeline_enable", true);
        return activity.facebookHelper != null && activity.facebookHelper.isLoggedIn() && pref_enable;
    }

    @Override
    public int getCount() {
        // Returns zero until listLoader exists; getItem repeats the null and bounds check and
        // returns null for positions at or past getUserCount().
        return activity.listLoader == null ? 0 : activity.listLoader.getUserCount();
    }

    @Override
    public Object getItem(int position) {
        boolean requestCondition = activity.listLoader != null
                && activity.listLoader.getUserCount() > position;
        return requestCondition ? activity.listLoader.getUsers().get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        User user = (User) getItem(position);
        if (user == null) {
            return null;
        }

        // The convertView argument is never reused; each call inflates a new row.
        view = inflater.inflate(R.layout.social_user_listing_item, parent, false);

        LinearLayout itemView = (LinearLayout)view.findViewById(R.id.social_user_listing_item_root);
        ImageView avatar = (ImageView)view.findViewById(R.id.social_user_listing_item_icon);
        TextView usernameView = (TextView)view.findViewById(R.id.social_user_listing_item_username);
        TextView countView = (TextView)view.findViewById(R.id.social_user_listing_item_photos_followers_count);
        View followButton = view.findViewById(R.id.social_user_listing_item_follow_button);
        View unfollowButton = view.findViewById(R.id.social_user_listing_item_unfollow_button);

        usernameView.setText(user.getScreenName());
        // listType 2 shows the user's display name. listType 1 shows the account display name with
        // an "@" prefix, so account "sam" becomes "@sam". Any other value shows the account
        // display name unchanged.
        if(activity.listType != 2){
            if(activity.listType == 1) {
                countView.setText("@" + user.getAccountDisplayName());
            }else{
                countView.setText(user.getAccountDisplayName());
            }
        }else{
            countView.setText(user.getDisplayName());
        }

        // With no icon update time the row gets the default avatar. Otherwise a cached file at
        // imageSize is decoded directly, and a missing file starts a download.
        if (user.hasProfileIconUpdatedAt()) {
            File pictureFile = user.getPictureFile(SocialFindPeopleListingActivity.imageSize);
            if (pictureFile.exists()) {
                Bitmap bitmap = BitmapUtils.decodeFile(pictureFile);
                avatar.setImageBitmap(bitmap);
                if (bitmap == null) {
                    // Cached file could not be decoded: download the icon again
                    user.clearPictureCache(SocialFindPeopleListingActivity.imageSize);
                    loadAvatar(user, avatar);
                }
            } else {
                loadAvatar(user, avatar);
            }
        } else {
            avatar.setImageBitmap(BitmapUtils.loadDefaultAvatar(activity.getApplicationContext()));
        }

        // ListingProfileClickListener reads this tag as the profile's user id.
        itemView.setTag(user.getUserId());
        itemView.setOnClickListener(new ListingProfileClickListener(this));

        followButton.setOnClickListener(new ListingFollowClickListener(this, followButton, unfollowButton, user));
        unfollowButton.setOnClickListener(new ListingUnfollowClickListener(this, followButton, unfollowButton, user));

        // When serviceId ends with this user's id the row is treated as the current user's and
        // shows no follow button. The profile listener matches is_me exactly instead.
        if(serviceId!=null && serviceId.endsWith(user.getUserId())){
        	unfollowButton.setVisibility(View.GONE);
        	followButton.setVisibility(View.GONE);
        } else {
            // NONE shows follow, FOLLOWING shows unfollow, and any other state hides both.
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
        // All positions are disabled as list items, so taps only reach the row root and button
        // listeners.
        return false;
    }
    
}
