/*
 * Shows the photos and users for one tag in a two-page ViewPager with an underline indicator and
 * two tab blocks. The tag comes from the "tag_name" intent extra, and the screen closes at once
 * without it. initViews needs tagName for the title and creates the views, so it must run before
 * bindListeners. Tapping the active tab, or the action bar title, scrolls the current list to the
 * top. Tapping the other tab animates to that page. onPageSelected keeps the tab highlight and the
 * tracking info in step with the visible page.
 */
package ymst.android.sylalix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ymst.android.sylalix.fragment.AbstractBaseFragment;
import ymst.android.sylalix.fragment.SocialPhotoListingFragment;
import ymst.android.sylalix.fragment.SocialUserListingFragment;
import ymst.android.sylalix.view.UnderlinePageIndicator;

public class SocialTagPageActivity
	extends FxBaseActivity
	implements ViewPager.OnPageChangeListener, View.OnClickListener
{
	private LinearLayout actionBar;
	private LinearLayout actionBarHomeBlock;
    private TextView actionBarText;
	private LinearLayout tabBar;
	private LinearLayout firstTab;
	private LinearLayout secondTab;
	private UnderlinePageIndicator tabIndicator;
	private ViewPager pager;

	/**
	 * These two listing fields are read by scrollCurrentListingToTop and onPageSelected, and they
	 * stay null until something assigns them; every read checks for null first.
	 */
	SocialPhotoListingFragment photoListingFragment;
	SocialUserListingFragment userListingFragment;
	String tagName;


	/**
	 * The title is formatted with tagName, so onCreate must set and check it before this runs.
	 */
	private void initViews(){
		this.actionBar = (LinearLayout) findViewById(R.id.social_tag_page_action_bar);
		this.actionBarHomeBlock = (LinearLayout) this.actionBar.findViewById(R.id.action_bar_home_block);
		this.actionBarHomeBlock.setVisibility(View.VISIBLE);
		this.actionBarText = (TextView) this.actionBar.findViewById(R.id.action_bar_text);
		this.actionBarText.setText(getString(R.string.social_tagged_photo_listing, tagName));

		this.tabBar = (LinearLayout) findViewById(R.id.social_tag_page_tab);

		this.firstTab = (LinearLayout) this.tabBar.findViewById(R.id.two_item_tab_bar_first_block);
		( (TextView) this.tabBar.findViewById(R.id.two_item_tab_bar_first_block_text) ).setText(R.string.social_tag_page_photo_listing_tab);

		this.secondTab = (LinearLayout) this.tabBar.findViewById(R.id.two_item_tab_bar_second_block);
		( (TextView) this.tabBar.findViewById(R.id.two_item_tab_bar_second_block_text) ).setText(R.string.social_tag_page_user_listing_tab);

		this.tabIndicator = (UnderlinePageIndicator) findViewById(R.id.social_tag_page_indicator);
		this.pager = (ViewPager) findViewById(R.id.social_tag_page_pager);

        // The adapter receives this activity and the support fragment manager. The indicator is
        // bound only after the pager has its adapter.
        FragmentManager fm = this.getSupportFragmentManager();
        this.pager.setAdapter(new TagPagerAdapter(this, fm));
        this.tabIndicator.setViewPager(this.pager);
	}



	private void bindListeners(){
		this.actionBarHomeBlock.setOnClickListener(this);
		this.actionBarText.setOnClickListener(this);

		// Page 0 is the first page shown, so its tab starts highlighted; onPageSelected maintains
		// the highlight after that.
		this.firstTab.setSelected(true);
        this.firstTab.setOnClickListener(this);
        this.secondTab.setOnClickListener(this);

        // The page listener is registered on the indicator, which was bound to the pager in
        // initViews.
        this.tabIndicator.setOnPageChangeListener(this);
	}



    /**
     * Page 0 is the photo list and page 1 is the user list. If the matching fragment is still
     * null, nothing happens.
     */
    private void scrollCurrentListingToTop() {
        switch (this.pager.getCurrentItem()) {
            case 0:
                if (this.photoListingFragment != null) {
                    this.photoListingFragment.scrollToTop();;
                }
                break;
            case 1:
                if (this.userListingFragment != null) {
                    this.userListingFragment.scrollToTop();
                }
                break;
            default:
        }
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_bar_home_block:
                openLastSelectedRoot();
                break;

            case R.id.action_bar_text:
                this.scrollCurrentListingToTop();
                break;

            // If the tapped tab is already the current page, the list scrolls to the top.
            // Otherwise the pager moves to that page with a smooth scroll, because the second
            // argument is true.
            case R.id.two_item_tab_bar_first_block:
                if (this.pager.getCurrentItem() == 0) {
                    this.scrollCurrentListingToTop();
                }
                else {
                    this.pager.setCurrentItem(0, true);
                }
                break;
            case R.id.two_item_tab_bar_second_block:
                if (this.pager.getCurrentItem() == 1) {
                    this.scrollCurrentListingToTop();
                }
                else {
                    this.pager.setCurrentItem(1, true);
                }
                break;
            default:
        }
    }



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.social_tag_page);

		Intent intent = getIntent();
		if (intent != null) {
			this.tagName = intent.getStringExtra("tag_name");
		}

		// Both a null and an empty tag finish the activity. The return skips view setup, so
		// initViews never runs without a tag.
		if (this.tagName == null || this.tagName.length() < 1) {
			finish();
			return;
		}

		this.initViews();
		this.bindListeners();
	}


	@Override
	public void onPageScrollStateChanged(int state) {
	}


	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}


	@Override
	public void onPageSelected(int position) {
	    // Any position other than 0 or 1 leaves currentFragment null, which falls through to
	    // clearTracking.
	    AbstractBaseFragment currentFragment = null;
	    switch (position) {
            case 0:
                currentFragment = this.photoListingFragment;
                this.firstTab.setSelected(true);
                this.secondTab.setSelected(false);
                break;
            case 1:
                currentFragment = this.userListingFragment;
                this.firstTab.setSelected(false);
                this.secondTab.setSelected(true);
                break;
            default:
	    }

	    // tracking
	    if (currentFragment != null && currentFragment.getTrackingMode() != null && currentFragment.getTrackingObjectId() != null) {
            // Tracking is updated only when the page's fragment exists and reports both a mode and
            // an object id; in every other case the previous tracking is cleared.
            this.updateTracking(currentFragment.getTrackingMode(), currentFragment.getTrackingObjectId());
	    }
	    else {
	        this.clearTracking();
	    }
	}

}
