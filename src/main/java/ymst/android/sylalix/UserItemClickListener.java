/*
 * Handles a tap on a recommended user's cell: for a followed user or the signed-in user it opens
 * the profile, and for anyone else it starts a follow. The follow path updates the cell at once to
 * the following text, colour and check mark, then calls RecommendAdapter.followUser. If that
 * request fails or is cancelled, its FollowCallback restores the old status and redraws.
 */
package ymst.android.sylalix;

import android.content.Intent;
import android.view.View;

import com.sylalix.social.api.User;

class UserItemClickListener implements View.OnClickListener {
   final RecommendAdapter adapter;
   final User item;
   final RecommendItemViewHolder holder;

   UserItemClickListener(final RecommendAdapter adapter2, final User item2,
         final RecommendItemViewHolder holder2) {
      adapter = adapter2;
      item = item2;
      holder = holder2;
   }

   @Override
   public void onClick(final View v) {
      switch (item.getRelationshipStatus()) {
         case FOLLOWING:
         case ME:
            if (item.getUserId() != null) {
               adapter.accountActivity.pendingUser = item;

               final Intent intent = new Intent(adapter.accountActivity, SocialProfileActivity.class);

               intent.putExtra("user_id", item.getUserId());

               // Uses the same request code 5 and pendingUser step as ProfileClickListener.
               adapter.accountActivity.startActivityForResult(intent, 5);
            }
            break;

         default:
            holder.recommendationReason.setText(adapter.accountActivity.getString(
                  R.string.social_find_people_recommend_user_followings));
            holder.recommendationReason.setTextColor(adapter.accountActivity.getResources().getColor(
                  R.color.explicit_interactive_text_color));

            holder.followersCheck.setVisibility(View.VISIBLE);

            adapter.followUser(item);
            break;
      }
   }
}
