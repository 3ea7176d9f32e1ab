/*
 * When the last list item becomes visible, calls the selector activity's loadPage(false) to fetch
 * more photos.
 */
package ymst.android.sylalix;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class SelectorLoadMoreListener implements PullToRefreshBase.OnLastItemVisibleListener {

    final SocialProfileBoardPhotoSelectorActivity activity;

    SelectorLoadMoreListener ( final SocialProfileBoardPhotoSelectorActivity a ) {
        activity = a;
    }

    @Override
    public void onLastItemVisible() {
        activity.loadPage( false );
    }
}
