/*
 * Snaps the photo viewer's pager back inside the photo list after an overrun, using the screen's
 * current position, last page and wrapIndex.
 */
package ymst.android.sylalix;

import jp.tomorrowkey.android.realviewswitcher.widget.RealViewSwitcher;

/**
 * Runs after the viewer was switched past the first or the last photo, and switches it back one
 * page; the viewer's switch callbacks then set the position back.
 */
class PageResetRunnable implements Runnable {
    final PhotoViewerActivity activity;

    PageResetRunnable(PhotoViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        RealViewSwitcher pager = (RealViewSwitcher) activity.findViewById(R.id.photo_viewer_pager);
        // Before the first photo the way back is forward; past the last one it is back.
        int direction = activity.currentPosition < 0 ? 1 : -1;
        // The target is one page from lastPage, passed through the screen's wrapIndex; e.g. with
        // lastPage 5 and a position past the end, the pager snaps to wrapIndex(4).
        pager.snapToScreen(activity.wrapIndex(activity.lastPage + direction));
    }
}
