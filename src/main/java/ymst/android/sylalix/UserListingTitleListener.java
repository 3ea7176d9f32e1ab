/*
 * Puts the title from the user listing into the screen's action bar text, showing an empty string
 * when the title is null.
 */
package ymst.android.sylalix;

import ymst.android.sylalix.fragment.SocialUserListingFragment.TitleUpdateListener;

class UserListingTitleListener implements TitleUpdateListener {
    UserListingTitleListener(SocialUserListingActivity activity) {
        this.activity = activity;
    }

	final SocialUserListingActivity activity;

    @Override
    public void update(String title) {
        if (title == null) {
            activity.actionBarText.setText("");
        }
        else {
            activity.actionBarText.setText(title);
        }
    }
}
