/*
 * A click removes the given user from the recommendation adapter through
 * RecommendAdapter.removeItem, which deletes the user and redraws the list.
 */
package ymst.android.sylalix;

import android.view.View;

import com.sylalix.social.api.User;

class FollowClickListener implements View.OnClickListener {
   final RecommendAdapter adapter;
   final User item;

   FollowClickListener(final RecommendAdapter adapter2, final User item2) {
      adapter = adapter2;
      item = item2;
   }

   @Override
   public void onClick(final View v) {
      adapter.removeItem(item);
   }
}
