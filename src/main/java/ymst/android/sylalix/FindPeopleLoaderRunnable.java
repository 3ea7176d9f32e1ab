/*
 * Runnable that calls checkTwitterLogin on SocialFindPeopleActivity when run and holds no other
 * state.
 */
package ymst.android.sylalix;

class FindPeopleLoaderRunnable implements Runnable {
    final SocialFindPeopleActivity activity;

    FindPeopleLoaderRunnable(
             SocialFindPeopleActivity activity) {
        this.activity = activity;
    }

	public void run() {
		activity.checkTwitterLogin();
	}
}
