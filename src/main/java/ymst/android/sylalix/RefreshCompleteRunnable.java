/*
 * Ends the pull-to-refresh state of the search result list when run or posted.
 */
package ymst.android.sylalix;

class RefreshCompleteRunnable implements Runnable {
  final SocialSearchActivity activity;
  
  RefreshCompleteRunnable(final SocialSearchActivity activity2) {
    this.activity = activity2;
  }
  
  @Override
  public void run() {
    activity.resultListView.onRefreshComplete();
  }
  
}
