/*
 * Sets canLoad back to true on the search activity; it is posted 5000 ms after a user search
 * fails.
 */
package ymst.android.sylalix;

class UserLoadResetRunnable implements Runnable {
  final UserPagedSearchCallback parent;
  
  UserLoadResetRunnable(final UserPagedSearchCallback parent2) {
    this.parent = parent2;
  }
  
  @Override
  public void run() {
    parent.activity.canLoad = true;
  }
  
}
