package ymst.android.sylalix;

import android.widget.ListView;

/**
 * Tracks the list's visible window. firstVisible and visibleCount count list rows, headers
 * included.
 */
class VisibleRangeTracker {
	final SocialTimelineActivity activity;
	// visible range
	public int firstVisible;
	public int visibleCount;
	public int offset;

	VisibleRangeTracker(SocialTimelineActivity activity) {
	    this.activity = activity;
		this.firstVisible = 0;
		this.visibleCount = 0;
		this.offset = 0;
	}

	/**
	 * position が表示範囲（上下 5 枚の余裕を含む）にあるかを判定する
	 * @param position
	 * @return true if position is within the visible range
	 */
	public boolean isPositionVisible(int position) {
		// Negative positions always fail. Example: with one header, firstVisible 10 and
		// visibleCount 4, real rows 5 to 18 pass, which are positions 4 to 17.
		if (position < 0) return false;
        // ListView のヘッダの個数が加味されたものを指定する必要あり
        int realPosition = ((ListView)activity.timelineListView.getRefreshableView()).getHeaderViewsCount() + position;
		// 上下 5 枚のバッファーを持たせる
		if (firstVisible - 5 <= realPosition &&
				realPosition < firstVisible + visibleCount + 5) {
			return true;
		}
		return false;
	}
}
