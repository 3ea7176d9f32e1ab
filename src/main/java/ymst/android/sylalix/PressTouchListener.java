/*
 * Gives an avatar a pressed look. On touch down the avatarFrame is shown and avatarFrameTable is
 * hidden, and up or cancel swaps them back; other actions change nothing.
 */
package ymst.android.sylalix;

import android.view.MotionEvent;
import android.view.View;

class PressTouchListener implements View.OnTouchListener {
   final RecommendAdapter adapter;
   final RecommendItemViewHolder holder;

   PressTouchListener(final RecommendAdapter adapter2, final RecommendItemViewHolder holder2) {
      adapter = adapter2;
      holder = holder2;
   }

   @Override
   public boolean onTouch(final View v, final MotionEvent event) {
      switch (event.getAction()) {
         case MotionEvent.ACTION_DOWN:
            holder.avatarFrame.setVisibility(View.VISIBLE);
            holder.avatarFrameTable.setVisibility(View.GONE);
            break;

         case MotionEvent.ACTION_UP:
         case MotionEvent.ACTION_CANCEL:
            holder.avatarFrame.setVisibility(View.GONE);
            holder.avatarFrameTable.setVisibility(View.VISIBLE);
            break;

         default:
            break;
      }

      // Returning false leaves the event unconsumed, so the view's own click handling, such as the
      // avatar's ProfileClickListener, still runs.
      return false;
   }
}
