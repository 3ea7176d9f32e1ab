/*
 * Supplies the two pages of the tag page activity: position 0 is a photo listing and position 1 a
 * user listing, both filtered by the activity's tagName. getItem builds each page, gives it a
 * fresh argument Bundle and also stores it in the matching activity field.
 */
package ymst.android.sylalix;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import ymst.android.sylalix.fragment.AbstractBaseFragment;
import ymst.android.sylalix.fragment.SocialPhotoListingFragment;
import ymst.android.sylalix.fragment.SocialUserListingFragment;

/**
 * Handle paging for selection of user and photo listing fragments.
 *
 */
class TagPagerAdapter extends FragmentPagerAdapter {

    final SocialTagPageActivity activity;

    public TagPagerAdapter(final SocialTagPageActivity socialTagPageActivity, FragmentManager fm) {
        super(fm);
        activity = socialTagPageActivity;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        // The pager asks only for positions 0 and 1 because getCount returns 2; any other position
        // returns null.
        AbstractBaseFragment fragment = null;
        Bundle fragmentArgs = new Bundle();
        switch (position) {
        case 0:
            // FragmentPagerAdapter calls getItem only when a page's fragment does not yet exist,
            // and each call replaces the activity's reference with the new instance.
            activity.photoListingFragment = new SocialPhotoListingFragment();
            fragmentArgs.putInt("list_mode", 5);
            fragmentArgs.putString("tag_name", activity.tagName);
            activity.photoListingFragment.setArguments(fragmentArgs);
            fragment = activity.photoListingFragment;
            break;
        case 1:
            activity.userListingFragment = new SocialUserListingFragment();
            fragmentArgs.putInt("type", 6);
            fragmentArgs.putString("photo_tag_name", activity.tagName);
            activity.userListingFragment.setArguments(fragmentArgs);
            fragment = activity.userListingFragment;
            break;
        default:
            break;
        }
        return fragment;
   }

}
