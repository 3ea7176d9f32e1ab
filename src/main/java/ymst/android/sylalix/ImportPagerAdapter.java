/*
 * Supplies the two pages of ImportPhotosActivity's pager: position 0 is a RecentPhotosFragment and
 * position 1 a SocialExternalImageListingFragment. Each fragment it creates is also stored on the
 * activity, so the activity can reach the instance the pager uses.
 */
package ymst.android.sylalix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import ymst.android.sylalix.fragment.AbstractBaseFragment;
import ymst.android.sylalix.fragment.RecentPhotosFragment;
import ymst.android.sylalix.fragment.SocialExternalImageListingFragment;

class ImportPagerAdapter extends FragmentPagerAdapter {
    final ImportPhotosActivity activity;

    public ImportPagerAdapter(ImportPhotosActivity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // Must match the cases in getItem; a position other than 0 or 1 returns null from getItem.
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        AbstractBaseFragment fragment = null;
        switch (position) {
            case 0:
                // recent photos
                activity.recentPhotosFragment = new RecentPhotosFragment();

                // The activity's launch extras are copied into the recent-photos fragment's
                // arguments. With no intent or no extras, the fragment gets an empty bundle.
                Intent intent = activity.getIntent();
                if (intent != null && intent.getExtras() != null) {
                    bundle.putAll(intent.getExtras());
                }

                activity.recentPhotosFragment.setArguments(bundle);
                fragment = activity.recentPhotosFragment;
                break;

            case 1:
                // social photos
                activity.searchPhotosFragment = new SocialExternalImageListingFragment();
                // The social page gets no arguments; the bundle is only used for position 0.
                fragment = activity.searchPhotosFragment;
                break;
        }
        return fragment;
    }

}
