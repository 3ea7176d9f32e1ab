/*
 * Supplies the cells of a two-column table of recommended users taken from a MeRequest. getView
 * picks each cell's frame drawable and paddings from its position and the total count. It then
 * binds the name, the recommendation text and the listeners according to the user's relationship
 * state. Avatars come from a cached picture file when it decodes, and otherwise from an
 * asynchronous download whose AvatarLoadCallback2 sets the bitmap only if the row is still in the
 * activity's scrollListener window. Following runs through UserItemClickListener and followUser,
 * and exclusion runs through FollowClickListener and removeItem.
 */
package ymst.android.sylalix;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sylalix.social.api.MeRequest;
import com.sylalix.social.api.RelationshipState;
import com.sylalix.social.api.User;

import java.io.File;
import java.lang.ref.WeakReference;

import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.BitmapUtils;

class RecommendAdapter extends BaseAdapter {
   final SocialAccountActivity accountActivity;
   /**
    * The same object as accountActivity, kept as a plain Activity for the download and follow
    * calls.
    */
   private Activity activity;
   /**
    * Starts as a new MeRequest and is replaced only by setData; getCount and getItem read from it
    * directly.
    */
   private MeRequest data;
   private LayoutInflater inflater;

   public RecommendAdapter(final SocialAccountActivity activity2) {
      accountActivity = activity2;

      activity = activity2;
      inflater = activity2.getLayoutInflater();
      data = new MeRequest();
   }

   private void loadAvatar(final int pos, final User item, final ImageView view) {
      AppLog.flush();

      // The view is wrapped weakly because the row may be recycled or destroyed before the
      // download finishes. The position goes with it so the callback can check the visible window.
      final WeakReference<ImageView> ref = new WeakReference<ImageView>(view);

      final AvatarLoadCallback2 callback = new AvatarLoadCallback2(this, ref, pos);

      item.downloadProfileIcon(activity, SocialAccountActivity.avatarSize, callback);
   }

   void removeItem(final User item) {
      if (item != null) {
         // Deletion is called with a null callback, and the user is dropped from the local list by
         // id right away, so the cell disappears without waiting for the request.
         item.deleteUser(accountActivity.getApplicationContext(), null);

         data.removeUser(item.getUserId());

         notifyDataSetChanged();
      }
   }

   final void followUser(final User item) {
      if (item != null) {
         // The status before the follow is captured here because FollowCallback.onPrepare
         // overwrites it with FOLLOWING; cancel or failure restores this value.
         final RelationshipState prev = item.getRelationshipStatus();

         final FollowCallback callback = new FollowCallback(this, item, prev);
         // A user already marked FOLLOWING gets no second request.
         if (item.getRelationshipStatus() != RelationshipState.FOLLOWING) {
            item.follow(activity, callback);
         }
      }
   }

   public void setData(final MeRequest data) {
      // A null argument is ignored and the previous data stays. The caller must call
      // notifyDataSetChanged for the list to redraw.
      if (data != null) {
         this.data = data;
      }
   }

   @Override
   public int getCount() {
      return data == null ? 0 : data.getUserCount();
   }

   @Override
   public Object getItem(final int position) {
      return data == null ? null : data.getUsers().get(position);
   }

   @Override
   public long getItemId(final int position) {
      return 0;
   }

   @Override
   public View getView(final int position, View convertView, final ViewGroup parent) {
      RecommendItemViewHolder holder;

      if (convertView == null) {
         // attachToRoot is false because the parent adds the returned view itself. The holder is
         // stored as the tag so recycled views skip the lookups.
         convertView = inflater.inflate(R.layout.social_account_recommend_item, parent, false);

         holder = new RecommendItemViewHolder(convertView);
         convertView.setTag(holder);
      }
      else {
         holder = (RecommendItemViewHolder) convertView.getTag();
      }

      final User item = (User) getItem(position);

      // A missing user leaves a blank cell with no listeners and no background.
      if (item == null) {
         holder.itemLayout.setOnClickListener(null);
         holder.tableRoot.setBackgroundResource(0);

         holder.username.setText("");

         holder.recommendationReason.setText("");

         holder.avatar.setOnClickListener(null);
         holder.avatar.setImageDrawable(null);

         holder.excludeButton.setOnClickListener(null);
      }
      else {
         // Recycled views may have been hidden for an earlier position, so visibility is reset
         // before the rules below may hide the cell again.
         holder.itemLayout.setVisibility(View.VISIBLE);

         final Resources res = accountActivity.getResources();
         // The defaults are the middle-row paddings for a left cell; the branches below override
         // them for the column and for the top and bottom rows.
         int topPadding = res.getDimensionPixelSize(R.dimen.account_item_middle_padding_top);
         int bottomPadding = res.getDimensionPixelSize(R.dimen.account_item_middle_padding_bottom);
         int leftPadding = res.getDimensionPixelSize(R.dimen.account_item_middle_left_padding_left);
         int rightPadding = res.getDimensionPixelSize(R.dimen.account_item_middle_padding_right);
         int itemCrossTopPadding = res.getDimensionPixelSize(R.dimen.account_item_middle_cross_top_padding);
         int itemCrossRightPadding = res.getDimensionPixelSize(R.dimen.account_item_left_cross_right_padding);

         int backgroundId;

         // Items form a two-column table; the frame and paddings depend on the cell's row and column
         if (position % 2 == 0) {
            leftPadding = res.getDimensionPixelSize(R.dimen.account_item_middle_left_padding_left);
            itemCrossRightPadding = res.getDimensionPixelSize(R.dimen.account_item_left_cross_right_padding);
            backgroundId = R.drawable.table_frame_middle_left_drawable;
         }
         else {
            leftPadding = res.getDimensionPixelSize(R.dimen.account_item_middle_right_padding_left);
            itemCrossRightPadding = res.getDimensionPixelSize(R.dimen.account_item_right_cross_right_padding);
            backgroundId = R.drawable.table_frame_middle_right_drawable;
         }

         // Worked cases: with 1 user the only cell is hidden; with 2 or 3 users, positions 0 and 1
         // get the single-row left and right frames; with 4 or more, they get the top-row frames.
         if (position == 0) {
            if (getCount() <= 1) {
               holder.itemLayout.setVisibility(View.GONE);
            }
            else if (getCount() <= 3) {
               backgroundId = R.drawable.table_frame_left_drawable;

               topPadding = res.getDimensionPixelSize(R.dimen.account_item_middle_padding_top);
               bottomPadding = res.getDimensionPixelSize(R.dimen.account_item_middle_padding_bottom);
               leftPadding = res.getDimensionPixelSize(R.dimen.account_item_middle_left_padding_left);
               rightPadding = res.getDimensionPixelSize(R.dimen.account_item_middle_padding_right);
               itemCrossTopPadding = res.getDimensionPixelSize(R.dimen.account_item_top_cross_top_padding);
            }
            else {
               backgroundId = R.drawable.table_frame_top_left_drawable;

               topPadding = res.getDimensionPixelSize(R.dimen.account_item_top_padding_top);
               bottomPadding = res.getDimensionPixelSize(R.dimen.account_item_top_padding_bottom);
               leftPadding = res.getDimensionPixelSize(R.dimen.account_item_top_left_padding_left);
               rightPadding = res.getDimensionPixelSize(R.dimen.account_item_top_padding_right);
               itemCrossTopPadding = res.getDimensionPixelSize(R.dimen.account_item_top_cross_top_padding);
            }
         }
         else if (position == 1) {
            // Position 1 uses the same count cut-off of 3 as position 0, so a 3-user list forms
            // one row and its third cell is hidden below.
            if (getCount() <= 3) {
               backgroundId = R.drawable.table_frame_right_drawable;

               topPadding = res.getDimensionPixelSize(R.dimen.account_item_middle_padding_top);
               bottomPadding = res.getDimensionPixelSize(R.dimen.account_item_middle_padding_bottom);
               leftPadding = res.getDimensionPixelSize(R.dimen.account_item_middle_right_padding_left);
               rightPadding = res.getDimensionPixelSize(R.dimen.account_item_middle_padding_right);
               itemCrossTopPadding = res.getDimensionPixelSize(R.dimen.account_item_top_cross_top_padding);
            }
            else {
               backgroundId = R.drawable.table_frame_top_right_drawable;

               topPadding = res.getDimensionPixelSize(R.dimen.account_item_top_padding_top);
               bottomPadding = res.getDimensionPixelSize(R.dimen.account_item_top_padding_bottom);
               leftPadding = res.getDimensionPixelSize(R.dimen.account_item_top_right_padding_left);
               rightPadding = res.getDimensionPixelSize(R.dimen.account_item_top_padding_right);
               itemCrossTopPadding = res.getDimensionPixelSize(R.dimen.account_item_top_cross_top_padding);
            }
         }
         else {
            // With an even count the last two positions form the bottom row: for 6 users,
            // positions 4 and 5 get the bottom-left and bottom-right frames.
            if (getCount() % 2 == 0) {
               if (position == getCount() - 2) {
                  backgroundId = R.drawable.table_frame_bottom_left_drawable;

                  topPadding = res.getDimensionPixelSize(R.dimen.account_item_bottom_padding_top);
                  bottomPadding = res.getDimensionPixelSize(R.dimen.account_item_bottom_padding_bottom);
                  leftPadding = res.getDimensionPixelSize(R.dimen.account_item_bottom_left_padding_left);
                  rightPadding = res.getDimensionPixelSize(R.dimen.account_item_bottom_padding_right);
                  itemCrossTopPadding = res.getDimensionPixelSize(R.dimen.account_item_bottom_cross_top_padding);
               }

               if (position == getCount() - 1) {
                  backgroundId = R.drawable.table_frame_bottom_right_drawable;

                  topPadding = res.getDimensionPixelSize(R.dimen.account_item_bottom_padding_top);
                  bottomPadding = res.getDimensionPixelSize(R.dimen.account_item_bottom_padding_bottom);
                  leftPadding = res.getDimensionPixelSize(R.dimen.account_item_bottom_right_padding_left);
                  rightPadding = res.getDimensionPixelSize(R.dimen.account_item_bottom_padding_right);
                  itemCrossTopPadding = res.getDimensionPixelSize(R.dimen.account_item_bottom_cross_top_padding);
               }
            }
            else {
               // With an odd count the last user is hidden so the table keeps full rows, and the
               // two before it form the bottom row. For 7 users, positions 4 and 5 get the bottom
               // frames and position 6 is hidden.
               if (position == getCount() - 3) {
                  backgroundId = R.drawable.table_frame_bottom_left_drawable;

                  topPadding = res.getDimensionPixelSize(R.dimen.account_item_bottom_padding_top);
                  bottomPadding = res.getDimensionPixelSize(R.dimen.account_item_bottom_padding_bottom);
                  leftPadding = res.getDimensionPixelSize(R.dimen.account_item_bottom_left_padding_left);
                  rightPadding = res.getDimensionPixelSize(R.dimen.account_item_bottom_padding_right);
                  itemCrossTopPadding = res.getDimensionPixelSize(R.dimen.account_item_bottom_cross_top_padding);
               }

               if (position == getCount() - 2) {
                  backgroundId = R.drawable.table_frame_bottom_right_drawable;

                  topPadding = res.getDimensionPixelSize(R.dimen.account_item_bottom_padding_top);
                  bottomPadding = res.getDimensionPixelSize(R.dimen.account_item_bottom_padding_bottom);
                  leftPadding = res.getDimensionPixelSize(R.dimen.account_item_bottom_right_padding_left);
                  rightPadding = res.getDimensionPixelSize(R.dimen.account_item_bottom_padding_right);
                  itemCrossTopPadding = res.getDimensionPixelSize(R.dimen.account_item_bottom_cross_top_padding);
               }

               if (position == getCount() - 1) {
                  holder.itemLayout.setVisibility(View.GONE);
               }
            }
         }

         // Only the top and right paddings of the exclude button change; the right one depends on
         // the column alone and the top one on the row.
         holder.excludeButton.setPadding(holder.excludeButton.getPaddingLeft(),
               itemCrossTopPadding, itemCrossRightPadding, holder.excludeButton.getPaddingBottom());

         holder.tableRoot.setBackgroundResource(backgroundId);
         holder.tableRoot.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);

         // Clears any avatar left by a recycled cell before the cached or downloaded image
         // arrives.
         holder.avatar.setImageDrawable(null);

         holder.username.setText(item.getScreenName());

         holder.itemLayout.setOnClickListener(new UserItemClickListener(this, item, holder));

         // The exclude button starts hidden with no listener and is shown only for users in the
         // default case below.
         holder.excludeButton.setVisibility(View.GONE);
         holder.excludeButton.setOnClickListener(null);

         String message = null;

         // FOLLOWING shows the following text and check mark, and ME shows no text. Every other
         // state shows the recommendation reason, the exclude button and a pressable avatar that
         // opens the profile.
         switch (item.getRelationshipStatus()) {
            case FOLLOWING:
               message = accountActivity.getString(R.string.social_find_people_recommend_user_followings);
               holder.recommendationReason.setTextColor(accountActivity.getResources().getColor(
                     R.color.explicit_interactive_text_color));

               holder.followersCheck.setVisibility(View.VISIBLE);

               // Followed and own cells get no avatar press effect or click; the cell click in
               // UserItemClickListener opens their profile instead.
               holder.avatar.setOnClickListener(null);

               holder.avatar.setClickable(false);
               holder.avatar.setOnTouchListener(null);
               break;
            case ME:
               message = "";
               holder.recommendationReason.setTextColor(accountActivity.getResources().getColor(
                     R.color.social_text_supplemental));

               holder.followersCheck.setVisibility(View.GONE);

               holder.avatar.setOnClickListener(null);
               holder.avatar.setClickable(false);
               holder.avatar.setOnTouchListener(null);
               break;
            default:
               holder.recommendationReason.setTextColor(accountActivity.getResources().getColor(
                     R.color.social_text_supplemental));

               holder.followersCheck.setVisibility(View.GONE);

               holder.excludeButton.setVisibility(View.VISIBLE);
               // FollowClickListener removes this user from the list through removeItem.
               holder.excludeButton.setOnClickListener(new FollowClickListener(this, item));

               message = item.getRecommendationReason();

               holder.avatar.setClickable(true);
               holder.avatar.setOnTouchListener(new PressTouchListener(this, holder));

               holder.avatar.setOnClickListener(new ProfileClickListener(this, item));
               break;
         }

         // A null message, which can only come from getRecommendationReason, leaves the current
         // text unchanged.
         if (message != null) {
            holder.recommendationReason.setText(message);
         }

         // Users without a profile-icon update time get the default avatar and no download.
         if (item.hasProfileIconUpdatedAt()) {
            final File file = item.getPictureFile(SocialAccountActivity.avatarSize);

            if ((file != null) && file.exists()) {
               final Bitmap bitmap = BitmapUtils.decodeFile(file);

               // A file that exists but fails to decode is dropped from the cache and downloaded
               // again.
               if (bitmap != null) {
                  holder.avatar.setImageBitmap(bitmap);
               }
               else {
                  item.clearPictureCache(SocialAccountActivity.avatarSize);

                  loadAvatar(position, item, holder.avatar);
               }
            }
            else {
               // No cached file for the current avatar size means a download is started.
               loadAvatar(position, item, holder.avatar);
            }
         }
         else {
            final Bitmap defaultAvatar = BitmapUtils.loadDefaultAvatar(accountActivity.getApplicationContext());
            holder.avatar.setImageBitmap(defaultAvatar);
         }
      }

      return convertView;
   }
}
