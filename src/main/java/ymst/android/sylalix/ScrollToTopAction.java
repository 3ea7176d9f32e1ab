package ymst.android.sylalix;

/**
 * A Refreshable whose refresh scrolls the activity fragment back to the top; it does not reload
 * anything.
 */
class ScrollToTopAction implements Refreshable {
   final SocialActivityActivity activity;

   ScrollToTopAction(final SocialActivityActivity activity2) {
      activity = activity2;
   }

   @Override
   public void refresh() {
      activity.activityFragment.scrollToTop();
   }
}
