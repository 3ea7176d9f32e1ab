/*
 * Tracks the visible window of the result list for ThumbnailCallback. isVisible shifts an adapter
 * index by the header count, because list positions include headers. Example: with one header,
 * firstIndex 3 and count 5, index 2 is visible but 7 is not.
 */
package ymst.android.sylalix;

import android.widget.ListView;

class VisibleRange {
  final SocialSearchActivity activity;
  public int firstIndex;
  public int count;
  
  VisibleRange(final SocialSearchActivity activity2) {
    this.activity = activity2;
    firstIndex = 0;
    count = 0;
  }
  
  public boolean isVisible(final int index) {
    final int inner = ((ListView) activity.resultListView.getRefreshableView()).getHeaderViewsCount();
    final int index2 = inner + index;
    return firstIndex <= index2 && index2 < firstIndex + count;
  }
}
