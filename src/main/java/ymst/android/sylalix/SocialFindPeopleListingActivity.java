/*
 * Lists friends from one source chosen by the type extra: 0 Facebook, 1 Twitter, or 2 (the
 * default) address book. For the two social types, onCreate first fetches the user's linked
 * accounts through featuredLoader with loadCallback. For the address book it starts a
 * FindPeopleListingLoadTask instead. loadPage requests pages of 20, starting at the adapter's
 * current count, and the hasMore flag makes extra calls do nothing until it is set true again.
 */
package ymst.android.sylalix;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sylalix.social.api.Accounts;
import com.sylalix.social.api.MeRequest;
import com.sylalix.social.api.PhotoSize;
import com.sylalix.social.api.SocialAccount;
import com.sylalix.social.api.SocialProvider2;
import com.sylalix.social.api.request.ResponseCallback;

import java.util.Set;

import ymst.android.sylalix.facebook.FacebookAuth;
import ymst.android.sylalix.facebook.TwitterAuth;
import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.ToastUtils;

public class SocialFindPeopleListingActivity extends FxBaseActivity implements View.OnClickListener {
	private LinearLayout actionBarHome;
	private TextView actionBarTitle;
	ListView listView;
	/**
	 * 0 Facebook, 1 Twitter, 2 address book. It is read once in onCreate before initViews, which
	 * uses it for the title and the empty-view image.
	 */
	int listType;
	LinearLayout emptyView;
	private LinearLayout loadingView;
	private TextView emptyViewText;
	private TextView emptyViewBack;
	FindPeopleListingAdapter listAdapter;
	MeRequest listLoader;
	/**
	 * Created only for the social types, and loadPage reads it only in those branches, so the
	 * address-book path never touches it.
	 */
	private Accounts featuredLoader;
	private View progressView;
	SharedPreferences preferences;
	FacebookAuth facebookHelper;
	private TwitterAuth twitterHelper;
	/**
	 * For type 2, loadPage treats null and empty sets alike as having no contacts.
	 */
	Set<String> addressBookPhones;
	Set<String> addressBookEmails;

	static final PhotoSize imageSize = PhotoSize.SQUARE120;
	boolean hasMore = true;

	void setRefreshing(boolean visible) {
		final int visibility = visible ? View.VISIBLE : View.GONE;
		getProgressView().setVisibility(visibility);
	}

	/**
	 * Toggles loadingView; loadPage switches emptyView separately.
	 */
	final void setEmptyVisible(boolean visible) {
		final int visibility = visible ? View.VISIBLE : View.GONE;
		loadingView.setVisibility(visibility);
	}

	private void initViews() {
		LinearLayout topbar = (LinearLayout) findViewById(R.id.social_find_people_listing_action_bar);
		actionBarHome = (LinearLayout) topbar.findViewById(R.id.action_bar_home_block);
		actionBarHome.setVisibility(View.VISIBLE);
		actionBarTitle = (TextView) topbar.findViewById(R.id.action_bar_text);
		// Title: 1 Twitter, 0 Facebook, and any other value, including the default 2, the address
		// book.
		if (listType == 1) {
			actionBarTitle.setText(R.string.social_find_people_listing_action_bar_title_find_from_twitter_friends);
		} else if (listType == 0) {
			actionBarTitle.setText(R.string.social_find_people_listing_action_bar_title_find_from_facebook_friends);
		} else {
			actionBarTitle.setText(R.string.social_find_people_listing_action_bar_title_find_from_address_book);
		}

		listView = (ListView) findViewById(R.id.social_find_people_listing_listing_listview);
		// The footer is added before setAdapter and hidden at once. getProgressView needs listView
		// already assigned, so these lines must keep their order.
		listView.addFooterView(getProgressView());
		setRefreshing(false);
		listAdapter = new FindPeopleListingAdapter(this);
		listView.setAdapter(listAdapter);

		loadingView = (LinearLayout) findViewById(R.id.social_find_people_listing_loading_view);
		emptyView = (LinearLayout) findViewById(R.id.social_find_people_listing_empty_view);
		ImageView emptyViewImage = (ImageView) findViewById(R.id.social_find_people_listing_empty_view_image);
		switch (listType) {
		case 0: {
			emptyViewImage.setImageResource(R.drawable.huge_placeholder_icon_facebook);
			break;
		}
		case 1: {
			emptyViewImage.setImageResource(R.drawable.huge_placeholder_icon_twitter);
			break;
		}
		case 2: {
			emptyViewImage.setImageResource(R.drawable.huge_placeholder_icon_atmark);
			break;
		}
		// Any other type keeps the image from the layout.
		default: {
			break;
		}
		}
		emptyViewText = (TextView) findViewById(R.id.social_find_people_listing_empty_view_text);
		emptyViewBack = (TextView) findViewById(R.id.social_find_people_listing_empty_view_back);
	}

	final View getProgressView() {
		if (progressView == null) {
			progressView = getLayoutInflater().inflate(R.layout.social_listview_item_progress, listView, false);
		}
		return progressView;
	}

	private void loadAddressBook() {
		FindPeopleListingLoadTask getPhoneNumTask = new FindPeopleListingLoadTask(this);
		getPhoneNumTask.execute();
	}

	/**
	 * With 20 friends listed, the next call asks for 20 starting at 20. showLoadingIcon and
	 * callPicasa are only passed on to the page callback.
	 */
	protected void loadPage(boolean showLoadingIcon, boolean callPicasa) {
		AppLog.flush();
		if (hasMore) {
			// Cleared first, so further calls return until hasMore is set true again. If no linked
			// account is found for the type, or listType is not 0, 1 or 2, no request is sent and
			// hasMore stays false.
			hasMore = false;
			emptyView.setVisibility(View.GONE);
			int offset = listAdapter.getCount();
			FindPeopleListingPageCallback onComplete = new FindPeopleListingPageCallback(this, callPicasa, showLoadingIcon, offset);
			MeRequest request = new MeRequest();
			if (listType == 1) {
				SocialAccount twitterAccount = featuredLoader.getAccount(SocialProvider2.TWITTER);
				if (twitterAccount != null) {
					request.fetchFriends(getApplicationContext(), listAdapter.serviceId, twitterAccount.getId(), offset, 20, twitterHelper, false, request,
							onComplete);
				}
			} else if (listType == 0) {
				SocialAccount facebookAccount = featuredLoader.getAccount(SocialProvider2.FACEBOOK);
				if (facebookAccount != null) {
					request.fetchFriends(getApplicationContext(), listAdapter.serviceId, facebookAccount.getId(), offset, 20, facebookHelper, false, request, onComplete);
				}
			} else if (listType == 2) {
				// With no phones and no emails at all, the footer is removed, the empty view shows
				// the address-book-empty message, and no request is made.
				if ((addressBookPhones == null || addressBookPhones.size() < 1) && (addressBookEmails == null || addressBookEmails.size() < 1)) {
					hasMore = false;
					listView.removeFooterView(getProgressView());
					listAdapter.notifyDataSetChanged();
					emptyView.setVisibility(View.VISIBLE);
					emptyViewText.setText(R.string.social_find_people_listing_emptyview_message_address_book_empty);
					return;
				}
				// The address book goes out as a single request carrying both sets, with no offset
				// or page size.
				request.fetchAddressBook(getApplicationContext(), addressBookPhones, addressBookEmails, onComplete);
			}
		}
	}

	public void setListeners() {
		actionBarHome.setOnClickListener(this);
		emptyViewBack.setOnClickListener(this);
		listView.setOnScrollListener(new FindPeopleListingScrollListener(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Facebook SDK login request code
		case 64206: {
			// Only this request code is handled here. The helper sees the result first, and any
			// result other than RESULT_OK shows a failure toast.
			facebookHelper.onActivityResult(requestCode, resultCode, data);
			if (resultCode != Activity.RESULT_OK) {
				ToastUtils.showToast(getApplicationContext(), R.string.sharer_error_facebook_auth_failed,
						Toast.LENGTH_SHORT);
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.action_bar_home_block: {
			openLastSelectedRoot();
			break;
		}
		case R.id.social_find_people_listing_empty_view_back: {
			// The empty view's back link closes this screen without RESULT_OK, so the calling
			// screen does not reload.
			finish();
			break;
		}
		default: {
			break;
		}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = getSharedPreferences("sylalix_pref", MODE_PRIVATE);
		setContentView(R.layout.social_find_people_listing);
		Intent argsIntent = getIntent();
		// Without a launching intent there is no type to show, so the screen closes at once.
		if (argsIntent == null) {
			finish();
			return;
		} else {
			// A missing extra gives 2, the address book.
			listType = argsIntent.getIntExtra("type", 2);
		}
		facebookHelper = new FacebookAuth(this);
		facebookHelper.restoreSession(savedInstanceState);
		twitterHelper = new TwitterAuth(this);
		// initViews needs listType set, and setListeners needs the views that initViews assigns.
		initViews();
		setListeners();
		listLoader = new MeRequest();
		// The social types must first learn the linked account ids, which loadPage reads through
		// featuredLoader; the address book loads contacts instead.
		if (listType != 2) {
			featuredLoader = new Accounts(listAdapter.serviceId);
			featuredLoader.fetchAccounts(getApplicationContext(), loadCallback);
		} else {
			loadAddressBook();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			finish();
			return true;
		}
		default:
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		facebookHelper.saveSession(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		facebookHelper.addStatusCallback();
	}

	@Override
	protected void onStop() {
		facebookHelper.removeStatusCallback();
		super.onStop();
	}

	/**
	 * Built during construction, so it exists before onCreate passes it to fetchAccounts.
	 */
	private ResponseCallback<Accounts> loadCallback = new FindPeopleListingCallback(this);
}
