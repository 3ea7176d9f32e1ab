/*
 * Sets canLoad back to true on the search activity; it is posted after a delay when a tag search
 * fails.
 */
package ymst.android.sylalix;

class TagLoadResetRunnable implements Runnable {
  final TagPagedSearchCallback parent;
  
  TagLoadResetRunnable(final TagPagedSearchCallback parent2) {
    this.parent = parent2;
  }
  
  @Override
  public void run() {
    parent.activity.canLoad = true;
  }
  
}
