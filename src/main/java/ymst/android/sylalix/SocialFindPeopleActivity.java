/*
 * Shows a pull-to-refresh list of featured users, with a header of buttons for finding people
 * through Facebook, Twitter or the address book. onCreate builds the Facebook and Twitter helpers,
 * wires the views and then requests the first page as a refresh. Later pages come from further
 * loadFeatured calls, and the hasMore flag blocks non-refresh calls while it is false. Each find
 * button opens SocialFindPeopleListingActivity with a type extra and request code 1, and a
 * RESULT_OK from it reloads the featured list from the start. Facebook login results reach
 * facebookHelper through onActivityResult, an opened session links the account through
 * featuredLoader, and Twitter callbacks arrive as new intents that are handled on a worker thread.
 */
package ymst.android.sylalix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.widget.WebDialog;
import com.sylalix.social.api.Accounts;
import com.sylalix.social.api.FeedScope;
import com.sylalix.social.api.MeRequest;
import com.sylalix.social.api.PhotoSize;
import com.sylalix.social.api.request.ResponseCallback;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

import twitter4j.TwitterException;

import ymst.android.sylalix.facebook.FacebookAuth;
import ymst.android.sylalix.facebook.FacebookSessionState;
import ymst.android.sylalix.facebook.SessionStateListener;
import ymst.android.sylalix.facebook.TwitterAuth;
import ymst.android.sylalix.facebook.PermissionRequest;
import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.DialogUtils;
import ymst.android.sylalix.util.NetworkUtils;
import ymst.android.sylalix.util.ToastUtils;

public class SocialFindPeopleActivity extends FxBaseActivity implements View.OnClickListener, SessionStateListener {
	/**
	 * Extra query parameters sent with every featured-users request. The static block fills the
	 * map once, and nothing else in this class writes to it.
	 */
	private static Map<String, String> featuredParams = new HashMap<String, String>();
	static {
		featuredParams.put("featured_users_type", "normal");
	}
	private LinearLayout actionBarHome;
	private TextView actionBarTitle;
	PullToRefreshListView listView;
	FindPeopleAdapter userAdapter;
	LinearLayout loadingView;
	private LinearLayout noInternetView;
	private LinearLayout facebookButton;
	private LinearLayout inviteFacebookButton;
	private LinearLayout twitterButton;
	private LinearLayout addressBookButton;
	Dialog progressDialog;
	FacebookAuth facebookHelper;
	TwitterAuth twitterHelper;
	private View progressView;
	/**
	 * On each refresh its users list is emptied before the adapter is told to redraw. The page
	 * requests themselves go through a fresh MeRequest each time.
	 */
	MeRequest featuredRequest = new MeRequest();
	/**
	 * Links social accounts for the adapter's service id. It is built in onCreate after initViews,
	 * because it needs userAdapter.
	 */
	private Accounts featuredLoader;

	static final PhotoSize imageSize = PhotoSize.SQUARE120;
	/**
	 * Gate for loadFeatured: while it is false, only a refresh call gets past the first check. It
	 * starts true so that the first load runs.
	 */
	boolean hasMore = true;
	/**
	 * Created together with the activity on its main thread, so runnables posted here from worker
	 * threads run on that thread, where toasts can be shown.
	 */
	Handler handler = new Handler();

	/**
	 * Shows or hides the progress footer row without detaching it from the list.
	 */
	void setRefreshing(boolean visible) {
		final int visibility = visible ? View.VISIBLE : View.GONE;
		getProgressView().setVisibility(visibility);
	}

	/**
	 * Requests the next page of 20 featured users; with refresh set, it first clears the list and
	 * starts again. showLoadingIcon and callPicasa are only passed on to the page callback,
	 * together with the offset.
	 */
	void loadFeatured(boolean refresh, boolean showLoadingIcon, boolean callPicasa) {
		AppLog.flush();
		if (hasMore || refresh) {
			if (refresh) {
				// When hasMore is false and the progress footer is still attached, a page request is
				// in flight, so the footer is put back and this refresh is skipped. When hasMore is
				// false and the footer was removed, it is re-added before reloading. When hasMore is
				// true the footer is treated as still attached and is not added a second time.
				if (!hasMore) {
					final boolean inFlight = listView.getRefreshableView().removeFooterView(getProgressView());
					listView.getRefreshableView().addFooterView(getProgressView());
					if (inFlight) {
						return;
					}
				}
				featuredRequest.getUsers().clear();
				userAdapter.notifyDataSetChanged();
			}
			// Cleared before the request goes out, so calls without refresh return at once until
			// something sets hasMore true again.
			hasMore = false;
			// The offset is the adapter's count, taken after any refresh clear. For example, with
			// 40 users shown the request asks for 20 users starting at 40.
			int offset = userAdapter.getCount();
			FindPeoplePageCallback onComplete = new FindPeoplePageCallback(this, callPicasa, showLoadingIcon, offset);
			MeRequest request = new MeRequest();
			request.fetchUsers(getApplicationContext(), null, false, userAdapter.getCount(), 20,
					FeedScope.FEATURED, featuredParams, request, onComplete);
		}
	}

	final void setLoadingVisible(boolean visible) {
		final int visibility = visible ? View.VISIBLE : View.GONE;
		loadingView.setVisibility(visibility);
	}

	private void initViews() {
		LinearLayout topbar = (LinearLayout) findViewById(R.id.social_find_people_action_bar);
		actionBarHome = (LinearLayout) topbar.findViewById(R.id.action_bar_home_block);
		actionBarHome.setOnClickListener(this);
		actionBarHome.setVisibility(View.VISIBLE);
		actionBarTitle = (TextView) topbar.findViewById(R.id.action_bar_text);
		actionBarTitle.setText(R.string.social_find_people_action_bar_title_find_people);

		this.listView = (PullToRefreshListView) findViewById(R.id.social_find_people_recommended_users_listing_listview);
		ListView listView = (ListView) this.listView.getRefreshableView();
		// The footer and header are added before setAdapter, as older ListView versions require.
		// getProgressView works here only because this.listView was assigned just above.
		listView.addFooterView(getProgressView());
		View headerView = View.inflate(this, R.layout.social_find_people_header, null);
		listView.addHeaderView(headerView);
		userAdapter = new FindPeopleAdapter(this);
		this.listView.setAdapter(userAdapter);

		facebookButton = (LinearLayout) findViewById(R.id.social_find_people_facebook);
		facebookButton.setOnClickListener(this);
		inviteFacebookButton = (LinearLayout) findViewById(R.id.social_find_people_invite_facebook_friends);
		inviteFacebookButton.setOnClickListener(this);
		twitterButton = (LinearLayout) findViewById(R.id.social_find_people_twitter);
		twitterButton.setOnClickListener(this);
		addressBookButton = (LinearLayout) findViewById(R.id.social_find_people_addressbook);
		addressBookButton.setOnClickListener(this);

		// A single waiting dialog that the user can cancel; onDestroy dismisses it.
		progressDialog = DialogUtils.createWaitingDialog(this);
		progressDialog.setCancelable(true);

		loadingView = (LinearLayout) findViewById(R.id.social_find_people_loading_view);

		noInternetView = (LinearLayout) findViewById(R.id.social_find_people_empty_view_no_internet);
		TextView retry = (TextView) noInternetView.findViewById(R.id.empty_view_no_internet_reload);
		retry.setOnClickListener(new FindPeopleButtonClickListener(this));
		// The no-internet view starts visible only when the network is down; onResume rechecks
		// while it is still showing.
		if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			noInternetView.setVisibility(View.GONE);
		} else {
			noInternetView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Rechecks the network. When it is up, the no-internet view is hidden and the featured list
	 * reloads from the start; otherwise the view stays visible.
	 */
	final void refreshNoInternet() {
		if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			noInternetView.setVisibility(View.GONE);
			loadFeatured(true, true, false);
		} else {
			noInternetView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Inflates the footer row once and returns the same view afterwards, so removeFooterView in
	 * loadFeatured finds the exact view that was added. The list is passed only for layout params,
	 * because attachToRoot is false, so listView must already be set.
	 */
	final View getProgressView() {
		if (progressView == null) {
			progressView = getLayoutInflater().inflate(R.layout.social_listview_item_progress, listView.getRefreshableView(), false);
		}
		return progressView;
	}

	/**
	 * Runs Twitter authorization and reports problems by posting toast runnables to handler
	 * instead of showing them directly, so it can be called off the main thread. A false result
	 * posts the no-connection toast, and a TwitterException posts the auth-failed toast.
	 */
	final void checkTwitterLogin() {
		try {
			boolean loggedIn = twitterHelper.authorize();
			if (!loggedIn) {
				handler.post(new NoConnectionToastRunnable(this));
			}
		} catch (TwitterException e) {
			handler.post(new TwitterAuthFailedToastRunnable(this));
		}
	}

	/**
	 * When Twitter is logged in, links that Twitter session through featuredLoader and reports to
	 * a FindPeopleResultCallback; otherwise it only hides the loading view.
	 */
	final void loadFacebookFriends() {
		if (twitterHelper.isLoggedIn()) {
        	FindPeopleResultCallback onComplete = new FindPeopleResultCallback(this);
        	featuredLoader.linkAccount(getApplicationContext(), twitterHelper, onComplete);
		} else {
			loadingView.setVisibility(View.GONE);
		}
	}

	/**
	 * Links a new FacebookAuth for this activity through featuredLoader and reports to
	 * loadCallback. onSessionStateChanged calls it once the Facebook session opens.
	 */
	final void loadTwitterFriends() {
		FacebookAuth facebookAccount = new FacebookAuth(SocialFindPeopleActivity.this);
		featuredLoader.linkAccount(getApplicationContext(), facebookAccount, loadCallback);
	}

	final void openFindFromFacebook() {
		// The type extra selects the listing (0 Facebook friends, 1 Twitter friends, 2 address
		// book), and request code 1 routes the result to the reload branch of onActivityResult.
		Intent intent = new Intent(this, SocialFindPeopleListingActivity.class);
		intent.putExtra("type", 0);
		startActivityForResult(intent, 1);
	}

	final void openFindFromTwitter() {
		Intent intent = new Intent(this, SocialFindPeopleListingActivity.class);
		intent.putExtra("type", 1);
		startActivityForResult(intent, 1);
	}

	final void openFindFromAddressBook() {
		Intent intent = new Intent(this, SocialFindPeopleListingActivity.class);
		intent.putExtra("type", 2);
		startActivityForResult(intent, 1);
	}

	@Override
	public void onSessionStateChanged(FacebookSessionState state) {
		AppLog.logDebug("facebook status " + state);
		switch (state) {
		// Only an opened session triggers any work; every other state is just logged.
		case SESSION_OPENED: {
			loadTwitterFriends();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Must run after initViews, which assigns actionBarTitle and listView.
	 */
	public void setListeners() {
		actionBarTitle.setOnClickListener(this);
		listView.setOnScrollListener(new FindPeopleScrollListener(this));
		listView.setOnRefreshListener(new FindPeopleRefreshListener(this));
	}

    public void startFacebookThread(){
		// FacebookAuthCheckRunnable runs on its own new thread, not on the main thread.
		Runnable runnable = new FacebookAuthCheckRunnable(this);
		Thread thread = new Thread(runnable);
		thread.start();
    }

    protected void showInviteDialog() {
		WebDialog dialog = DialogUtils.createFacebookShareDialog(this, getString(R.string.social_profile_edit_invite_facebook_friends_message));
		// The share-dialog helper can return null, in which case nothing is shown.
		if (dialog != null) {
			dialog.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1: {
			// Any other result, such as a plain finish without setResult, leaves the list as it
			// is.
			if (resultCode == Activity.RESULT_OK) {
				AppLog.logInfo("need update");
				loadFeatured(true, true, false);
			}
			break;
		}
		// Facebook SDK login request code
		case 64206: {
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
    /**
     * Shows the no-connection toast when offline, then still starts a Facebook login with read and
     * publish permissions. If login returns false, the same toast is shown.
     */
    private void showConnectionError()
    {
    	AppLog.flush();
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext()))
            ToastUtils.showToast(this, R.string.sharer_error_noconnection, Toast.LENGTH_SHORT);
        if (!facebookHelper.login(PermissionRequest.READ_AND_PUBLISH_REQUEST, true))
            ToastUtils.showToast(this, R.string.sharer_error_noconnection, Toast.LENGTH_SHORT);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.action_bar_home_block: {
        	openLastSelectedRoot();
        	break;
        }
        case R.id.action_bar_text: {
        	listView.getRefreshableView().setSelection(1);
        	break;
        }
        case R.id.social_find_people_facebook: {
        	// facebookHelper is checked for null, and any case that is not logged in goes to
        	// showConnectionError, which starts a login.
        	if (facebookHelper != null && facebookHelper.isLoggedIn()) {
                startFacebookThread();
        	} else {
        		showConnectionError();
        	}
        	break;
        }
        case R.id.social_find_people_invite_facebook_friends: {
        	if (facebookHelper != null && facebookHelper.isLoggedIn()) {
                showInviteDialog();
        	} else {
        		showConnectionError();
        	}
        	break;
        }
        case R.id.social_find_people_twitter: {
        	if (twitterHelper.isLoggedIn()) {
        		openFindFromTwitter();
        	} else {
        		// When Twitter is not logged in, FindPeopleLoaderRunnable runs on a new thread
        		// instead of the main thread.
        		Thread thread = new Thread(new FindPeopleLoaderRunnable(this));
        		thread.start();
        	}
        	break;
        }
        case R.id.social_find_people_addressbook: {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.social_find_people_address_book);
            builder.setMessage(R.string.social_find_people_address_book_dialog_message);
            // Only the positive button does anything; the negative button has no listener and just
            // closes the dialog.
            builder.setPositiveButton(R.string.social_find_people_address_book_dialog_ok, new FindPeopleDialogClickListener(this));
            builder.setNegativeButton(R.string.social_find_people_address_book_dialog_cancel, null);
            builder.setCancelable(true);
            builder.create().show();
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
        setContentView(R.layout.social_find_people);
        // The helpers are built before initViews because click handling reaches them. The Facebook
        // helper gets this activity as its session listener before any saved session is restored.
        facebookHelper = new FacebookAuth(this);
        facebookHelper.setStateListener(this);
        facebookHelper.restoreSession(savedInstanceState, false);
        twitterHelper = new TwitterAuth(this);
        // This callback scheme is the one onNewIntent matches to pick up the Twitter OAuth return.
        twitterHelper.setCallbackUrl("fxcameratw://callback-findpeople");
        initViews();
        setListeners();
        // featuredLoader reads userAdapter, so it is built only after initViews; the first
        // featured page is then requested as a refresh.
        featuredLoader = new Accounts(userAdapter.serviceId);
        loadFeatured(true, true, false);
	}

	@Override
	protected void onDestroy() {
		// The waiting dialog is dismissed before the superclass tears the activity down.
		DialogUtils.dismissDialogSafely(progressDialog);
		super.onDestroy();
	}

	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK: {
        	// Back always closes this screen and consumes the key.
        	finish();
            return true;
        }
        default:
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	if (intent != null) {
    		// Twitter OAuth callback
    		if ("fxcameratw".equals(intent.getScheme())) {
    			// The loading view is shown first, on the main thread; the callback intent is then
    			// handled by IntentDispatchRunnable on its own thread.
    			loadingView.setVisibility(View.VISIBLE);
    			Runnable runnable = new IntentDispatchRunnable(this, intent);
    			Thread thread = new Thread(runnable);
    			thread.start();
    		}
    	}
    }

    @Override
	protected void onResume() {
		super.onResume();
		// Rechecks only while the no-internet view is showing, so a normal resume does not reload
		// the list.
		if (noInternetView.getVisibility() == View.VISIBLE) {
			refreshNoInternet();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the Facebook session with the instance state so that onCreate can restore it.
		facebookHelper.saveSession(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The status callback is registered here and removed in onStop, so it is held only while
		// the activity is started.
		facebookHelper.addStatusCallback();
	}

	@Override
	protected void onStop() {
		facebookHelper.removeStatusCallback();
		super.onStop();
	}

	/**
	 * Field initializers run while the activity object is constructed, before onCreate. This field
	 * is therefore set by the time loadTwitterFriends uses it, even though it is declared last.
	 */
	private ResponseCallback<Accounts> loadCallback = new FindPeopleCallback(this);
}
