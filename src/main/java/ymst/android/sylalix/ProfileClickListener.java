/*
 * Opens SocialProfileActivity for a recommended user with request code 5, passing the id as the
 * "user_id" extra after first storing the user in the activity's pendingUser. A user with a null
 * id is ignored.
 */
package ymst.android.sylalix;

import android.content.Intent;
import android.view.View;

import com.sylalix.social.api.User;

class ProfileClickListener implements View.OnClickListener {
   final RecommendAdapter adapter;
   final User item;

   ProfileClickListener(final RecommendAdapter adapter2, final User item2) {
      adapter = adapter2;
      item = item2;
   }

   @Override
   public void onClick(final View v) {
      if (item.getUserId() != null) {
         adapter.accountActivity.pendingUser = item;

         final Intent intent = new Intent(adapter.accountActivity, SocialProfileActivity.class);

         intent.putExtra("user_id", item.getUserId());

         adapter.accountActivity.startActivityForResult(intent, 5);
      }
   }
}
