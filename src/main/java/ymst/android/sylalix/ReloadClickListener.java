package ymst.android.sylalix;

import android.view.View;

/**
 * Handles the retry button by passing the click to retryIfConnected on the comment listing screen.
 */
class ReloadClickListener implements View.OnClickListener {
   final SocialCommentListingActivity activity;

   ReloadClickListener(final SocialCommentListingActivity activity2) {
      activity = activity2;
   }

   @Override
   public void onClick(final View v) {
      activity.retryIfConnected();
   }
}
