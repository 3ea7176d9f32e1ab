/*
 * Supplies the three pages of the profile pager: the profile board, the user's photo listing and
 * the followers listing. Each getItem call builds a new fragment whose arguments hold the
 * activity's userId. It stores the fragment on the activity, where other code such as the profile
 * info callback reaches it, and gives it pagerOffset as its empty or visible height.
 */
package ymst.android.sylalix;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import ymst.android.sylalix.fragment.AbstractBaseFragment;
import ymst.android.sylalix.fragment.SocialPhotoListingFragment;
import ymst.android.sylalix.fragment.SocialProfileBoardFragment;
import ymst.android.sylalix.fragment.SocialUserListingFragment;

class ProfilePagerAdapter extends FragmentPagerAdapter {

    final SocialProfileActivity activity;

    public ProfilePagerAdapter( final SocialProfileActivity a,
            final FragmentManager fm) {
        super(fm);
        activity = a;
    }

    @Override
    public int getCount() {
        // Must match the cases in getItem, since any other index leaves the returned fragment
        // null.
        return 3;
    }

    @Override
    public Fragment getItem(int i) {

        AbstractBaseFragment f = null;
        final Bundle args = new Bundle();

        switch (i) {
        case 0:
            // userId is read when the fragment is built, so it has to be set before the pager
            // first asks for pages.
            args.putString("user_id", activity.userId);
            activity.boardFragment = new SocialProfileBoardFragment();
            activity.boardFragment.setArguments(args);
            activity.boardFragment.setEmptyViewHeight(activity.pagerOffset);
            f = activity.boardFragment;
            break;
        case 1:
            args.putInt("list_mode", 4);
            args.putString("target_user_id", activity.userId);
            activity.photosFragment = new SocialPhotoListingFragment();
            activity.photosFragment.setArguments(args);
            activity.photosFragment.setVisibleHeight(activity.pagerOffset);
            f = activity.photosFragment;
            break;
        case 2:
            args.putString("user_id", activity.userId);
            args.putInt("type", 5);
            activity.followersFragment = new SocialUserListingFragment();
            activity.followersFragment.setArguments(args);
            activity.followersFragment
                    .setVisibleHeight(activity.pagerOffset);
            f = activity.followersFragment;
            break;
        }
        return f;
    }
};
