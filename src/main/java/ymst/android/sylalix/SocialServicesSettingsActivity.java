/*
 * Shows and edits the current user's linked social accounts: public/private toggles for connected
 * Facebook and Twitter accounts, typed names for Instagram, Tumblr and Kik, and a website URL.
 * onCreate builds the Facebook and Twitter auth helpers, binds every view to this activity as its
 * listener, and starts loading the user's profile. refreshState fills the screen from the
 * `service` field and the cached current user; this class only reads `service`. Edits are saved
 * when a text field loses focus, when Enter is pressed, when a toggle flips, and all together on
 * back. Each save goes through updateProvider or disconnectProvider, which compare against
 * `service` and send create, update or delete requests on a fresh Accounts from createService,
 * with serviceCallback receiving the result. Connecting Facebook finishes in
 * onSessionStateChanged; connecting Twitter returns through onNewIntent.
 */
package ymst.android.sylalix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.HashMap;
import java.util.Map;

import twitter4j.TwitterException;

import com.sylalix.social.api.Accounts;
import com.sylalix.social.api.MeRequest;
import com.sylalix.social.api.SocialAccount;
import com.sylalix.social.api.SocialProvider2;
import com.sylalix.social.api.User;
import com.sylalix.social.api.request.ResponseCallback;

import ymst.android.sylalix.facebook.FacebookAuth;
import ymst.android.sylalix.facebook.FacebookSessionState;
import ymst.android.sylalix.facebook.PermissionRequest;
import ymst.android.sylalix.facebook.SessionStateListener;
import ymst.android.sylalix.facebook.TwitterAuth;
import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.NetworkUtils;
import ymst.android.sylalix.util.ToastUtils;

/**
 * One instance serves as the click, focus, key, toggle and Facebook-session listener, and each
 * handler dispatches on the view id.
 */
public class SocialServicesSettingsActivity extends FxBaseActivity
		implements View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener,
		CompoundButton.OnCheckedChangeListener, SessionStateListener {
	/** Root view to hold all child views */
	private LinearLayout rootBlock;
	private ScrollView scrollView;

	/** Facebook related views */
	private LinearLayout facebookBlock;
	private LinearLayout facebookConnectBlock;
	private ToggleButton facebookToggle;
	/** Twitter related views */
	private LinearLayout twitterBlock;
	private LinearLayout twitterConnectBlock;
	private ToggleButton twitterToggle;
	/** Provider entry fields */
	private EditText instagramEdit;
	private LinearLayout instagramBlock;
	private EditText tumblrEdit;
	private LinearLayout tumblrBlock;
	private EditText kikEdit;
	private LinearLayout kikBlock;
	private EditText websiteEdit;
	private LinearLayout websiteBlock;

	/** The action bar */
	private LinearLayout actionBarBackBlock;
	private TextView actionBarTitle;

	/**
	 * Created when the activity is constructed, so it is bound to the main thread; runnables
	 * posted from worker threads run on the UI thread.
	 */
	private Handler handler = new Handler();
	private FacebookAuth sessionManager;
	/**
	 * Null until onCreate runs; the Twitter click handler and the Twitter methods below depend on
	 * it.
	 */
	TwitterAuth twitterSession;
	/** The user's social services */
	Accounts service;
	boolean saveOnExit = true;
	/**
	 * Made visible in onNewIntent while a Twitter callback is processed, and hidden again by
	 * loadTwitterProfile when no Twitter login resulted.
	 */
	View loadingView;

	/**
	 * Receives the result of website updates sent through MeRequest.update.
	 */
	private ResponseCallback<Void> voidCallback = new SessionCallback(this);
	/**
	 * Shared by every create, update, delete and link request sent through an Accounts instance on
	 * this screen.
	 */
	private ResponseCallback<Accounts> serviceCallback = new SettingsLoadCallback2(
			this);

	/**
	 * Stores data entered by the user into the editor fields to the server
	 * */
	private void saveEditorValue(int fieldId) {
		User u = MeRequest.getCurrentUser();
		HashMap<String, Object> attrs = new HashMap<String, Object>();
		String s;

		// For the three name fields, a non-blank trimmed value is saved as the account name, and a
		// blank one removes the account. For example, a field holding only spaces trims to "" and
		// calls disconnectProvider.
		switch (fieldId) {
		case R.id.social_services_settings_instagram_edittext:
			s = instagramEdit.getText().toString().trim();
			if (s != null && s.length() > 0) {
				attrs.put("name", s);
				updateProvider(SocialProvider2.INSTAGRAM, attrs);
			} else {
				disconnectProvider(SocialProvider2.INSTAGRAM);
			}
			break;
		case R.id.social_services_settings_tumblr_edittext:
			s = tumblrEdit.getText().toString().trim();
			if (s != null && s.length() > 0) {
				attrs.put("name", s);
				updateProvider(SocialProvider2.TUMBLR, attrs);
			} else {
				disconnectProvider(SocialProvider2.TUMBLR);
			}
			break;
		case R.id.social_services_settings_kik_edittext:
			s = kikEdit.getText().toString().trim();
			if (s != null && s.length() > 0) {
				attrs.put("name", s);
				updateProvider(SocialProvider2.KIK, attrs);
			} else {
				disconnectProvider(SocialProvider2.KIK);
			}
			break;
		case R.id.social_services_settings_website_edittext:
			s = websiteEdit.getText().toString().trim();
			if (u != null && s.equals(u.getWebsiteUrl())) {
			} else {
				updateWebsite(s);
			}
			break;
		}
	}

	/** Hides soft keyboard */
	private void hideKeyboard(IBinder windowToken) {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Flag 0 asks for the keyboard to be hidden without any extra conditions.
		inputMethodManager.hideSoftInputFromWindow(windowToken, 0);
	}

	/** Removes the user's account of a given social service provider */
	private void disconnectProvider(SocialProvider2 provider) {
		Accounts s;
		SocialAccount a;

		// Removal is requested only for the typed-name providers; Facebook, Twitter and Google
		// fall through without a request.
		switch (provider) {
		case FACEBOOK:
		case TWITTER:
		case GOOGLE:
			break;
		default:
			// Nothing is sent when the user has no account for the provider or when no Accounts
			// can be built.
			a = findProvider(provider);
			if (a != null) {
				s = createService();
				if (s != null) {
					s.deleteAccount(getApplicationContext(), a.getId(), serviceCallback);
				}
			}
			break;
		}
	}

	/** Checks if user modified the data. */
	private boolean hasChanges(SocialProvider2 provider,
			HashMap<String, Object> data) {
		SocialAccount a;
		Boolean b;

		// A provider with no account counts as changed, which lets updateProvider go on to create
		// it. Only the keys "name", "url" and "is_public" are compared; any other key is ignored.
		// For example, {"name": "abc"} against an account named "abc" yields false, so no request
		// is sent.
		a = findProvider(provider);
		if (a != null) {
			for (String k : data.keySet()) {
				if ("name".equals(k)) {
					if (!((String) data.get(k)).equals(a.getName())) {
						return true;
					}
				} else if ("url".equals(k)) {
					if (!((String) data.get(k)).equals(a.getUrl())) {
						return true;
					}
				} else if ("is_public".equals(k)) {
					b = (Boolean) data.get(k);
					if (b != a.isPublic()) {
						return true;
					}
				}
			}
		} else {
			return true;
		}

		return false;
	}

	/** Finds the user's account for a given social service provider */
	private SocialAccount findProvider(SocialProvider2 provider) {
		// Returns null until `service` holds the loaded accounts.
		if (service != null) {
			return service.getAccount(provider);
		}

		return null;
	}

	private void scrollTo(int top) {
		// Scrolls vertically only; x stays at 0.
		scrollView.scrollTo(0, top);
	}

	private void updateProvider(SocialProvider2 provider,
			HashMap<String, Object> data) {
		// Unchanged data sends nothing. An existing account is updated with the given data. A
		// missing Facebook, Twitter or Google account cannot be created here and only logs a
		// warning; for example, saveAll with Facebook unconnected reaches that warning. A missing
		// typed-name account is created.
		if (hasChanges(provider, data)) {
			Accounts s = createService();
			if (s != null) {
				SocialAccount a = findProvider(provider);
				if (a != null) {
					s.updateAccount(getApplicationContext(), a, data, serviceCallback);
				} else {
					switch (provider) {
					case FACEBOOK:
					case TWITTER:
					case GOOGLE:
						AppLog.logWarning("Illegal provider " + provider.toString());
						break;
					default:
						s.createAccount(getApplicationContext(), data, provider,
								serviceCallback);
						break;
					}
				}
			}
		}
	}

	/** Updates a website URL */
	private void updateWebsite(String url) {
		String s = null;
		Map<String, Object> attrs = null;

		if (url != null) {
			s = url;
			if (!s.startsWith("http://") && !s.startsWith("https://")
					&& (s.length() > 0)) {
				s = "http://" + s;
			}
			attrs = new HashMap<String, Object>();
			attrs.put("website_url", s);
			MeRequest.update(getApplicationContext(), attrs, voidCallback);
		}
	}

	/** Scrolls to the specified social provider connect UI. */
	private void scrollToField(int fieldId) {
		// Block tops are relative to rootBlock, so rootBlock's own top is added to get a position
		// inside the scroll view. An unknown id leaves top at 0 and scrolls to the top.
		int root = rootBlock.getTop();
		int top = 0;

		switch (fieldId) {
		case R.id.social_services_settings_instagram_edittext:
			top = root + instagramBlock.getTop();
			break;
		case R.id.social_services_settings_tumblr_edittext:
			top = root + tumblrBlock.getTop();
			break;
		case R.id.social_services_settings_kik_edittext:
			top = root + kikBlock.getTop();
			break;
		case R.id.social_services_settings_website_edittext:
			top = root + websiteBlock.getTop();
			break;
		}
		scrollTo(top);
	}

	/** Setup views */
	private void initViews() {
		LinearLayout abar;
		// Must run after setContentView. The back button and title are looked up inside the action
		// bar view, not the whole window.
		abar = (LinearLayout) findViewById(R.id.social_services_settings_action_bar);
		actionBarBackBlock = (LinearLayout) abar
				.findViewById(R.id.action_bar_back_block);
		actionBarBackBlock.setVisibility(View.VISIBLE);
		actionBarBackBlock.setOnClickListener(this);
		actionBarTitle = (TextView) abar.findViewById(R.id.action_bar_text);
		actionBarTitle
				.setText(R.string.social_services_settings_action_bar_title);
		scrollView = (ScrollView) findViewById(R.id.social_services_settings_scroll_view);
		rootBlock = (LinearLayout) findViewById(R.id.social_services_settings_root_block);
		// Facebook
		facebookBlock = (LinearLayout) findViewById(R.id.social_services_settings_facebook_block);
		facebookToggle = (ToggleButton) findViewById(R.id.social_services_settings_facebook_togglebutton);
		// The toggles fire this listener even when refreshState calls setChecked. The value then
		// equals the account's own flag, so hasChanges finds no difference and no request is sent.
		facebookToggle.setOnCheckedChangeListener(this);
		facebookConnectBlock = (LinearLayout) findViewById(R.id.social_services_settings_facebook_connect_block);
		facebookConnectBlock.setOnClickListener(this);
		// Twitter
		twitterBlock = (LinearLayout) findViewById(R.id.social_services_settings_twitter_block);
		twitterToggle = (ToggleButton) findViewById(R.id.social_services_settings_twitter_togglebutton);
		twitterToggle.setOnCheckedChangeListener(this);
		twitterConnectBlock = (LinearLayout) findViewById(R.id.social_services_settings_twitter_connect_block);
		twitterConnectBlock.setOnClickListener(this);
		// Instagram
		instagramBlock = (LinearLayout) findViewById(R.id.social_services_settings_instagram_block);
		instagramEdit = (EditText) findViewById(R.id.social_services_settings_instagram_edittext);
		instagramEdit.setOnKeyListener(this);
		instagramEdit.setOnFocusChangeListener(this);
		// Tumblr
		tumblrBlock = (LinearLayout) findViewById(R.id.social_services_settings_tumblr_block);
		tumblrEdit = (EditText) findViewById(R.id.social_services_settings_tumblr_edittext);
		tumblrEdit.setOnKeyListener(this);
		tumblrEdit.setOnFocusChangeListener(this);
		// Kik
		kikBlock = (LinearLayout) findViewById(R.id.social_services_settings_kik_block);
		kikEdit = (EditText) findViewById(R.id.social_services_settings_kik_edittext);
		kikEdit.setOnKeyListener(this);
		kikEdit.setOnFocusChangeListener(this);
		// Website
		websiteBlock = (LinearLayout) findViewById(R.id.social_services_settings_website_block);
		websiteEdit = (EditText) findViewById(R.id.social_services_settings_website_edittext);
		websiteEdit.setOnKeyListener(this);
		websiteEdit.setOnFocusChangeListener(this);
		// Loading view
		loadingView = findViewById(R.id.social_services_settings_loading_view);
	}

	/** Prepopulates entry fields */
	final void refreshState() {
		// Package-visible and final, so it can be called from outside this class once `service` is
		// loaded.
		User u = MeRequest.getCurrentUser();
		SocialAccount a;

		a = findProvider(SocialProvider2.FACEBOOK);
		// Connected providers show their block with the public toggle and hide the connect button;
		// unconnected ones show the connect button instead.
		if (a != null) {
			facebookBlock.setVisibility(View.VISIBLE);
			facebookToggle.setChecked(a.isPublic());
			facebookConnectBlock.setVisibility(View.GONE);
		} else {
			facebookBlock.setVisibility(View.GONE);
			facebookConnectBlock.setVisibility(View.VISIBLE);
		}

		a = findProvider(SocialProvider2.TWITTER);
		if (a != null) {
			twitterBlock.setVisibility(View.VISIBLE);
			twitterToggle.setChecked(a.isPublic());
			twitterConnectBlock.setVisibility(View.GONE);
		} else {
			twitterBlock.setVisibility(View.GONE);
			twitterConnectBlock.setVisibility(View.VISIBLE);
		}

		a = findProvider(SocialProvider2.INSTAGRAM);
		if (a != null) {
			// Setting text does not move focus, so filling the fields here does not trigger a
			// save.
			instagramEdit.setText(a.getName());
		} else {
			instagramEdit.setText("");
		}

		a = findProvider(SocialProvider2.TUMBLR);
		if (a != null) {
			tumblrEdit.setText(a.getName());
		} else {
			tumblrEdit.setText("");
		}

		a = findProvider(SocialProvider2.KIK);
		if (a != null) {
			kikEdit.setText(a.getName());
		} else {
			kikEdit.setText("");
		}

		if ((u != null) && (u.getWebsiteUrl() != null)) {
			websiteEdit.setText(u.getWebsiteUrl());
		} else {
			websiteEdit.setText("");
		}
	}

	/** Saves all settings entered on this screen */
	private void saveAll() {
		// Applies the same rules as the per-field saves to every field at once. hasChanges filters
		// out unchanged providers, so only real edits produce requests. The website update is
		// always sent when there is no cached user.
		HashMap<String, Object> attrs;
		String s;

		attrs = new HashMap<String, Object>();
		attrs.put("is_public", facebookToggle.isChecked());
		updateProvider(SocialProvider2.FACEBOOK, attrs);

		attrs = new HashMap<String, Object>();
		attrs.put("is_public", twitterToggle.isChecked());
		updateProvider(SocialProvider2.TWITTER, attrs);

		attrs = new HashMap<String, Object>();
		s = instagramEdit.getText().toString().trim();
		if (s != null && s.length() > 0) {
			attrs.put("name", s);
			updateProvider(SocialProvider2.INSTAGRAM, attrs);
		} else {
			disconnectProvider(SocialProvider2.INSTAGRAM);
		}

		attrs = new HashMap<String, Object>();
		s = tumblrEdit.getText().toString().trim();
		if (s != null && s.length() > 0) {
			attrs.put("name", s);
			updateProvider(SocialProvider2.TUMBLR, attrs);
		} else {
			disconnectProvider(SocialProvider2.TUMBLR);
		}

		attrs = new HashMap<String, Object>();
		s = kikEdit.getText().toString().trim();
		if (s != null && s.length() > 0) {
			attrs.put("name", s);
			updateProvider(SocialProvider2.KIK, attrs);
		} else {
			disconnectProvider(SocialProvider2.KIK);
		}

		User u = MeRequest.getCurrentUser();
		s = websiteEdit.getText().toString().trim();
		if (u == null || !s.equals(u.getWebsiteUrl())) {
			updateWebsite(s);
		}
	}

	/** Loads user account information via network. */
	private void loadAccountInfo() {
		MeRequest r;
		SettingsLoadCallback oc;

		r = new MeRequest();
		oc = new SettingsLoadCallback(this);
		// The loaded profile is handed to SettingsLoadCallback with this activity.
		r.loadMe(getApplicationContext(), oc);
	}

	/** Creates new Accounts service */
	private Accounts createService() {
		// Builds a fresh Accounts from, in order: the loaded service, the cached user's social
		// service, then the id stored under social_service_id in sylalix_pref. Returns null when
		// none is present, and callers then send nothing.
		Accounts s = null;

		if (service != null) {
			s = new Accounts(service);
		} else if (MeRequest.getCurrentUser() != null && MeRequest.getCurrentUser().getAccounts() != null) {
			s = new Accounts(MeRequest.getCurrentUser().getAccounts());
		} else {
			SharedPreferences p = getSharedPreferences("sylalix_pref", MODE_PRIVATE);
			String id = p.getString("social_service_id", null);
			if (id != null) {
				s = new Accounts(id);
			}
		}

		return s;
	}

	/** Connects with the server-side services using opened Facebook session. */
	private void startFacebookLogin() {
		FacebookAuth auth;

		// A new FacebookAuth bound to this activity is linked, rather than sessionManager. No
		// request is made when createService returns null.
		auth = new FacebookAuth(this);
		Accounts s = createService();
		if (s != null) {
			s.linkAccount(getApplicationContext(), auth, serviceCallback);
		}
	}

	/** Checks connection and performs login */
	private void checkConnectionAndLogin() {
		AppLog.flush();
		// The offline toast does not stop the flow; login is attempted anyway, and a false return
		// shows the same message.
		if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			ToastUtils.showToast(this, R.string.sharer_error_noconnection, Toast.LENGTH_SHORT);
		}
		if (!sessionManager.login(PermissionRequest.READ_AND_PUBLISH_REQUEST, true)) {
			ToastUtils.showToast(this, R.string.sharer_error_noconnection, Toast.LENGTH_SHORT);
		}
	}

	/** Check for Twitter session */
	final void checkTwitterSession() {
		// Outcomes are posted through handler so that the toasts are shown on the main thread when
		// this runs on a worker thread.
		try {
			if (!twitterSession.authorize()) {
				handler.post(new NoConnectionToast2(this));
			}
		} catch (TwitterException e) {
			handler.post(new TwitterAuthFailedToast(this));
		}
	}

	/** Connects the logged in Twitter account to the user's social services. */
	final void loadTwitterProfile() {
		// When logged in, the Twitter session is linked to the user's accounts through
		// AuthCallback; otherwise the spinner shown by onNewIntent is hidden.
		if (twitterSession.isLoggedIn()) {
			AuthCallback authCallback = new AuthCallback(this);
			service.linkAccount(getApplicationContext(), twitterSession, authCallback);
		} else {
			loadingView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSessionStateChanged(FacebookSessionState state) {
		AppLog.logDebug("facebook status " + state);
		// Only an opened session starts linking; every other state is just logged.
		switch (state) {
		case SESSION_OPENED:
			startFacebookLogin();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// super is called first; the matching result is then passed to sessionManager so the
		// Facebook session can complete, and any non-OK result shows the auth-failed toast.
		switch (requestCode) {
		case 64206:
			sessionManager.onActivityResult(requestCode, resultCode, data);
			if (resultCode != RESULT_OK) {
				ToastUtils.showToast(getApplicationContext(), R.string.sharer_error_facebook_auth_failed, Toast.LENGTH_SHORT);
			}
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		HashMap<String, Object> attrs = new HashMap<String, Object>(1);
		switch (buttonView.getId()) {
		case R.id.social_services_settings_facebook_togglebutton:
			attrs.put("is_public", facebookToggle.isChecked());
			updateProvider(SocialProvider2.FACEBOOK, attrs);
			break;
		case R.id.social_services_settings_twitter_togglebutton:
			attrs.put("is_public", twitterToggle.isChecked());
			updateProvider(SocialProvider2.TWITTER, attrs);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_back_block:
			// saveAll runs before finish, so text that never lost focus is still sent.
			saveOnExit = false;
			saveAll();
			finish();
			break;
		case R.id.social_services_settings_facebook_connect_block:
			// An already logged-in session does nothing here; otherwise login starts, and
			// onSessionStateChanged links the account once the session opens.
			if (sessionManager != null && sessionManager.isLoggedIn()) {
			} else {
				checkConnectionAndLogin();
			}
			break;
		case R.id.social_services_settings_twitter_connect_block:
			// The Twitter connect step runs on a new thread, off the UI thread, and only when
			// there is no Twitter login.
			if (!twitterSession.isLoggedIn()) {
				Runnable r = new DelayedActionTask(this);
				new Thread(r).start();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard closed on entry so no text field opens it by itself.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.social_services_settings);
		sessionManager = new FacebookAuth(this);
		sessionManager.setStateListener(this);
		// Restores any Facebook session saved by onSaveInstanceState.
		sessionManager.restoreSession(savedInstanceState, false);
		twitterSession = new TwitterAuth(this);
		// The "fxcameratw" scheme here is the one onNewIntent checks, so the callback redirect is
		// delivered back to this activity.
		twitterSession.setCallbackUrl("fxcameratw://callback-servicessettings");
		initViews();
		// Runs after initViews so the views exist when the loaded data is shown.
		loadAccountInfo();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Leaving one field for another saves the field that lost focus.
		if (hasFocus) {
			scrollToField(v.getId());
		} else {
			saveEditorValue(v.getId());
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean b = false;

		// Only the key-down of Enter is consumed; its key-up and all other keys return false and
		// keep their default handling. A later focus loss saves the field again, but unchanged
		// provider names are filtered by hasChanges.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_ENTER:
				hideKeyboard(v.getWindowToken());
				saveEditorValue(v.getId());
				b = true;
				break;
			}
		}

		return b;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			String scheme = intent.getScheme();

			// The spinner is shown before the callback intent is handled on a new thread by
			// IntentHandlerTask.
			if ("fxcameratw".equals(scheme)) {
				loadingView.setVisibility(View.VISIBLE);
				IntentHandlerTask t = new IntentHandlerTask(this, intent);
				new Thread(t).start();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that onCreate's restoreSession can recover the Facebook session after the
		// activity is recreated.
		sessionManager.saveSession(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered while the activity is started and paired with the removal in onStop.
		sessionManager.addStatusCallback();
	}

	@Override
	protected void onStop() {
		// Remove the status callback.
		sessionManager.removeStatusCallback();
		super.onStop();
	}

}
