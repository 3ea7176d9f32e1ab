/*
 * Hosts a two-page ViewPager for importing images from recent photos or from an image search, with
 * a tab bar, an underline page indicator and an action bar whose close button finishes the
 * activity. Tapping a tab switches to its page, or scrolls that page to the top if it is already
 * showing; tapping the action bar title scrolls the current page to the top. Page changes arrive
 * through the indicator's listener, which updates the tabs' selected state and switches tracking
 * to the selected fragment's info.
 */
package ymst.android.sylalix;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ymst.android.sylalix.fragment.AbstractBaseFragment;
import ymst.android.sylalix.fragment.RecentPhotosFragment;
import ymst.android.sylalix.fragment.SocialExternalImageListingFragment;
import ymst.android.sylalix.util.FlurryUtils;
import ymst.android.sylalix.view.UnderlinePageIndicator;

//画像取り込み時の最近の写真リスティング、画像検索リスティングの親
public class ImportPhotosActivity extends FxBaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener{

    private ViewPager viewPager;
    private LinearLayout tabBar;
    private LinearLayout recentTab;
    private LinearLayout searchTab;
    private LinearLayout closeButton;
    private LinearLayout actionBarTextBlock;
    private UnderlinePageIndicator pageIndicator;
    
    /**
     * Package-private and not set in this class; every use checks for null, so they may still be
     * unset when a page is selected or tapped.
     */
    RecentPhotosFragment recentPhotosFragment;
    SocialExternalImageListingFragment searchPhotosFragment;
    
    /**
     * These are compile-time constants, which lets them serve as case labels in the switches
     * below.
     */
    private final int recentTabIndex = 0;
    private final int searchTabIndex = 1;
    private final int extraTabIndex = 2;
    
	private void initViews(){
		
		LinearLayout actionBar = (LinearLayout) findViewById(R.id.import_photos_action_bar);
	    closeButton = (LinearLayout)actionBar.findViewById(R.id.dark_action_bar_modal_close_block_right);
	    closeButton.setOnClickListener(this);
	    
	    actionBarTextBlock = (LinearLayout)actionBar.findViewById(R.id.dark_action_bar_text_block);
	    actionBarTextBlock.setClickable(true);
	    actionBarTextBlock.setOnClickListener(this);
	    
	    tabBar = (LinearLayout)findViewById(R.id.import_photos_tab);
	    recentTab = (LinearLayout)tabBar.findViewById(R.id.import_photos_tab_bar_first_block);
	    TextView tabname = (TextView)tabBar.findViewById(R.id.import_photos_tab_bar_first_block_text);
	    tabname.setText(R.string.import_photos_tab_recent_photos_title);
	    recentTab.setOnClickListener(this);
	    // The recent tab starts selected because the pager opens on page 0.
	    recentTab.setSelected(true);
	    
	    searchTab = (LinearLayout)tabBar.findViewById(R.id.import_photos_tab_bar_second_block);
	    tabname = (TextView)tabBar.findViewById(R.id.import_photos_tab_bar_second_block_text);
	    tabname.setText(R.string.import_photos_tab_search_photos_title);
	    searchTab.setOnClickListener(this);
	    
	    viewPager = (ViewPager)findViewById(R.id.import_photos_pager);
        pageIndicator = (UnderlinePageIndicator)findViewById(R.id.import_photos_indicator);
        FragmentManager fm = getSupportFragmentManager();
        
        ImportPagerAdapter adapter = new ImportPagerAdapter(this, fm);
        viewPager.setAdapter(adapter);
        // The indicator is attached after the adapter is set, and the page listener is registered
        // on the indicator rather than on the pager.
        pageIndicator.setViewPager(viewPager);
        pageIndicator.setOnPageChangeListener(this);
	}
	
	/**
	 * 現在表示しているページを上にスクロールさせます。
	 */
	private void scrollCurrentPageToTop(){
		// Pages other than the two tab indices do nothing.
		switch(viewPager.getCurrentItem()){
        case recentTabIndex:
        	if(recentPhotosFragment != null)
        		recentPhotosFragment.scrollToTop();
        	break;
        case searchTabIndex:
        	if(searchPhotosFragment != null)
        		searchPhotosFragment.scrollToTop();
        	break;
        default:
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.dark_action_bar_text_block:
			scrollCurrentPageToTop();
			break;
		case R.id.dark_action_bar_modal_close_block_right:
			finish();
			break;
		case R.id.import_photos_tab_bar_first_block:
			//現在最近の写真を表示しているのならスクロールアップ
			if(viewPager.getCurrentItem() == recentTabIndex)
				scrollCurrentPageToTop();
			else
				viewPager.setCurrentItem(recentTabIndex, true);
			break;
		case R.id.import_photos_tab_bar_second_block:
			//現在画像検索を表示しているのならスクロールアップ
			if(viewPager.getCurrentItem() == searchTabIndex)
				scrollCurrentPageToTop();
			else
				viewPager.setCurrentItem(searchTabIndex, true);
			break;
		default:
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.import_photos);
		
		initViews();
	}

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
 
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Back is only logged as an event here, then passed on to super for normal handling.
            FlurryUtils.logDeprecatedEvent(this, "Clicks", "Button", "recentphotos-back-hard", null, 0);
            break;
        }
        return super.onKeyUp(keyCode, event);
    }

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int index) {
		
		// Tracking is updated only when the selected fragment exists and has both a mode and an
		// object id; otherwise it is cleared, so the previous page's info does not remain.
		AbstractBaseFragment fragment = null;
		
		// Any index other than the two tabs leaves fragment null, which clears tracking.
		switch(index){
		case recentTabIndex:
			fragment = recentPhotosFragment;
			recentTab.setSelected(true);
			searchTab.setSelected(false);
			break;
		case searchTabIndex:
			fragment = searchPhotosFragment;
			recentTab.setSelected(false);
			searchTab.setSelected(true);
			break;
		default:
		}
		
		//選択されたフラグメントのトラッキング情報があれば使う
		if(fragment != null && fragment.getTrackingMode() != null && fragment.getTrackingObjectId() != null)
			updateTracking(fragment.getTrackingMode(), fragment.getTrackingObjectId());
		else
			clearTracking();

	}

}
