/*
 * Handles tab bar taps. Tab 2 refreshes the current screen through scrollTopListener. Every other
 * tab opens SocialDiscoverActivity with FLAG_ACTIVITY_REORDER_TO_FRONT, which brings an existing
 * instance forward instead of stacking a new one.
 */
package ymst.android.sylalix;

import android.content.Intent;
import android.view.View;

class TabClickListener implements View.OnClickListener {
  final TabBarActivity activity;
  final int tabIndex;
  
  TabClickListener(final TabBarActivity activity2, final int tabIndex2) {
    this.activity = activity2;
    this.tabIndex = tabIndex2;
  }
  
  @Override
  public void onClick(final View v) {
    if (tabIndex != 2) {
      final Intent intent = new Intent(activity, SocialDiscoverActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      activity.startActivity(intent);
    } else {
      activity.scrollTopListener.refresh();
    }
  }
  
}
