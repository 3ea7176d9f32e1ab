/*
 * A Refreshable whose refresh scrolls the SocialAccountActivity grid back to its top, without
 * reloading any data.
 */
package ymst.android.sylalix;

class ListScrollToTopListener implements Refreshable {

    final SocialAccountActivity activity;

    ListScrollToTopListener(final SocialAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void refresh() {
        this.activity.gridView.setSelectionToTop();
    }

}
