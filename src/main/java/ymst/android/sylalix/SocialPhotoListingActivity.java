/*
 * Shows one photo-listing fragment under an action bar whose title depends on the "list_mode"
 * intent extra. initViews copies every intent extra into the fragment's arguments, adds and
 * commits the fragment, then sets the title. Modes 3 and 4 need a non-empty tag name or user name;
 * without one the activity logs a warning and finishes. onCreate sets the layout before initViews,
 * and calls bindClickListeners after it, because both rely on the views that initViews looks up.
 */
package ymst.android.sylalix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ymst.android.sylalix.fragment.SocialPhotoListingFragment;
import ymst.android.sylalix.util.AppLog;

public class SocialPhotoListingActivity extends FxBaseActivity implements View.OnClickListener {
	private LinearLayout homeBlock;
	private TextView titleText;
	
	private SocialPhotoListingFragment listingFragment;
	
	private void initViews() {
		final LinearLayout actionBar = (LinearLayout) findViewById(R.id.social_photo_listing_action_bar);
		homeBlock = (LinearLayout) actionBar.findViewById(R.id.action_bar_home_block);
		homeBlock.setVisibility(View.VISIBLE);
		titleText = (TextView) actionBar.findViewById(R.id.action_bar_text);

		final Bundle bundle = new Bundle();
		// Mode 1 (the likes title) is used when there is no intent or no "list_mode" extra.
		int listMode = 1;
		String userName = null;
		String tagName = null;
		
		final Intent intent = getIntent();
		if (intent != null) {
			if (intent.getExtras() != null)
				bundle.putAll(intent.getExtras());
			
			listMode = intent.getIntExtra("list_mode", 1);
			userName = intent.getStringExtra("target_user_name");
			tagName = intent.getStringExtra("tag_name");
		}
		
		final FragmentManager manager = getSupportFragmentManager();
		final FragmentTransaction transaction = manager.beginTransaction();
		
		// The fragment is added and committed before the title checks below, so it is already
		// added even when a missing name makes the activity finish.
		listingFragment = new SocialPhotoListingFragment();
		listingFragment.setArguments(bundle);
		transaction.add(R.id.social_photo_listing_container, listingFragment);
		transaction.commit();
		
		// Any mode other than 1 to 4 leaves the title text as the layout defines it.
		switch (listMode) {
		case 1:
			titleText.setText(R.string.social_like_listing_title);
			break;
			
		case 2:
			titleText.setText(R.string.social_popular_photo_listing);
			break;
			
		case 3:
			if (tagName != null && tagName.length() >= 1)
				titleText.setText(getString(R.string.social_tagged_photo_listing, tagName));
			else {
				AppLog.logWarning("tag name is null");
				finish();
				return;
			}
			break;
			
		case 4:
			if (userName != null && userName.length() >= 1)
				titleText.setText(getString(R.string.social_photo_listing_title, userName));
			else {
				AppLog.logWarning("target username is null");
				finish();
				return;
			}
			break;
		}
		
		// Tracking is set only when the fragment reports both a mode and an object id.
		if (listingFragment.getTrackingMode() != null && listingFragment.getTrackingObjectId() != null)
			setTrackingInfo(listingFragment.getTrackingMode(), listingFragment.getTrackingObjectId());
	}

	private void bindClickListeners() {
		homeBlock.setOnClickListener(this);
		titleText.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_home_block:
			openLastSelectedRoot();
			break;

		case R.id.action_bar_text:
			// Tapping the title scrolls the list back to the top.
			listingFragment.scrollToTop();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.social_photo_listing);
		
		initViews();
		bindClickListeners();
	}
}
