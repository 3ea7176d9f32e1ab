/*
 * Tracks one follow request for a recommended user. onPrepare marks the user FOLLOWING before the
 * request completes. On cancel or failure the status captured by RecommendAdapter.followUser is
 * put back and the list is redrawn, and failure also shows a toast.
 */
package ymst.android.sylalix;

import android.widget.Toast;

import com.sylalix.social.api.RelationshipState;
import com.sylalix.social.api.Relationships;
import com.sylalix.social.api.User;
import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ResponseCallback;

import ymst.android.sylalix.util.ToastUtils;

class FollowCallback extends ResponseCallback {
   final RecommendAdapter adapter;
   final User item;
   /**
    * The relationship status the user had before the follow started; it is restored on cancel or
    * failure.
    */
   final RelationshipState status;

   FollowCallback(final RecommendAdapter adapter2, final User item2, final RelationshipState status2) {
      adapter = adapter2;
      item = item2;
      status = status2;
   }

   public void onFollowResult(final Relationships relationships) {
      // The status was already set to FOLLOWING in onPrepare, so success only asks the activity's
      // adapter to redraw.
      adapter.accountActivity.adapter.notifyDataSetChanged();
   }

   @Override
   public void onCancelled() {
      item.setRelationshipStatus(status);

      adapter.accountActivity.adapter.notifyDataSetChanged();
   }

   @Override
   public void onFailure(final ApiException error) {
      item.setRelationshipStatus(status);

      adapter.accountActivity.adapter.notifyDataSetChanged();

      ToastUtils.showToast(adapter.accountActivity.getApplicationContext(), error.getLocalizedMessage(),
            Toast.LENGTH_LONG);
   }

   @Override
   public void onPrepare() {
      item.setRelationshipStatus(RelationshipState.FOLLOWING);
   }

   @Override
   public void onSuccess(final Object result) {
      onFollowResult((Relationships) result);
   }
}
