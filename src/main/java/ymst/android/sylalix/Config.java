/*
 * Runs the settings screen. It edits the signed-in user's profile text, avatar and cover, links
 * and unlinks Facebook and Twitter, shows mail and push notification choices, keeps device-only
 * switches in shared preferences, and opens web pages, sign-out and unregistration. onCreate
 * builds the server-side objects only when a service id is stored, then finds views, wires
 * listeners and starts the settings fetch and the profile load. Results come back through
 * ResponseCallback objects and runnables posted to the UI handler. The flags socialLoadStarted and
 * awaitingFacebookAuth, and the services map keyed "facebook" and "twitter", are shared across
 * those paths.
 */
package ymst.android.sylalix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import twitter4j.TwitterException;

import com.sylalix.social.api.Accounts;
import com.sylalix.social.api.InputRule;
import com.sylalix.social.api.MailNotificationEvents;
import com.sylalix.social.api.MeRequest;
import com.sylalix.api.v2.model.Files.MimeType;
import com.sylalix.social.api.PushNotificationEvents;
import com.sylalix.social.api.SocialAccount;
import com.sylalix.social.api.SocialProvider2;
import com.sylalix.social.api.UploadBatch;
import com.sylalix.social.api.UserPreferences;
import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ResponseCallback;
import ymst.android.sylalix.facebook.FacebookAuth;
import ymst.android.sylalix.facebook.FacebookSessionState;
import ymst.android.sylalix.facebook.SessionStateListener;
import ymst.android.sylalix.facebook.TwitterAuth;
import ymst.android.sylalix.util.AppConstants;
import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.BitmapUtils;
import ymst.android.sylalix.util.DeviceInfo;
import ymst.android.sylalix.util.DialogUtils;
import ymst.android.sylalix.util.FlurryUtils;
import ymst.android.sylalix.util.ImageFileUtils;
import ymst.android.sylalix.util.NetworkUtils;
import ymst.android.sylalix.util.ToastUtils;

public class Config extends FxBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		SessionStateListener {
	/**
	 * Filled by findViews(); every method that touches these views assumes onCreate has already
	 * run it.
	 */
	LinearLayout nameBlock;
	LinearLayout locationBlock;
	LinearLayout bioBlock;
	LinearLayout emailBlock;
	LinearLayout phoneBlock;
	LinearLayout connectionBlock;
	LinearLayout userInfoBlock;

	/**
	 * Created in onCreate only when a social service id is stored. While it is null,
	 * disconnectTwitter(), disconnectFacebook(), onSessionStateChanged() and
	 * linkTwitterAndRefresh() each take their local-only branch.
	 */
	Accounts serviceManager;

	/**
	 * The settings object that is exchanged with the server. loadSocialSettings() fetches into it,
	 * refreshSocialSettings() sends it as an update, and the Open Graph switch writes into it. It
	 * is null when no service id is stored.
	 */
	UserPreferences socialSession;

	/**
	 * A copy of socialSession taken in onCreate and then filled from shared preferences by
	 * loadStoredNotificationSettings(), so the checkboxes show the stored choices before the
	 * server answers.
	 */
	UserPreferences socialSettings;

	/**
	 * Guards the server settings round trip so only one fetch or update is in flight at a time.
	 * It is set before the request goes out and cleared by its callback, and
	 * refreshSocialSettings() reads it to choose between copying local values and pushing an
	 * update.
	 */
	boolean socialLoadStarted = false;

	LinearLayout optionsLayout;

	EditText nameEdit;
	EditText locationEdit;
	EditText bioEdit;
	EditText emailEdit;
	EditText phoneEdit;

	ImageView coverPhotoImage;
	ImageView avatarImage;

	/**
	 * Loaded profile values that the getChanged methods compare against. While one of them is
	 * null, any text in its field counts as a change; for the display name, any non-empty text
	 * does.
	 */
	String originalDisplayName;
	String originalBiography;
	String originalLocation;
	String originalEmail;
	String originalPhone;

	private LinearLayout privacyPolicyLayout;
	private LinearLayout termsLayout;
	private LinearLayout websiteLayout;
	private LinearLayout licenseLayout;

	private ToggleButton analyticsToggle;
	private ToggleButton cameraButtonToggle;
	private Button facebookLoginButton;
	private Button facebookLogoutButton;
	private RelativeLayout facebookLogoutView;
	private TextView facebookUserName;
	private ImageView facebookLoadingSpinner;

	private Button twitterLoginButton;
	private Button twitterLogoutButton;
	private RelativeLayout twitterLogoutView;
	private TextView twitterUserName;
	private ImageView twitterLoadingSpinner;

	ToggleButton addressBookToggle;

	private ToggleButton facebookOpenGraphToggle;

	private LinearLayout facebookBlock;
	private LinearLayout twitterBlock;

	private TextView facebookText;
	private TextView twitterText;

	private CheckBox followMailCheck;
	private CheckBox followAppCheck;
	private CheckBox likeMailCheck;
	private CheckBox likeAppCheck;
	private CheckBox commentMailCheck;
	private CheckBox commentAppCheck;
	private CheckBox snsFriendMailCheck;
	private CheckBox snsFriendAppCheck;
	private CheckBox followingPostMailCheck;
	private CheckBox followingPostAppCheck;
	private CheckBox myPhotoPopularMailCheck;
	private CheckBox myPhotoPopularAppCheck;
	private CheckBox informationMailCheck;
	private CheckBox informationAppCheck;
	private CheckBox repostMyPhotoMailCheck;
	private CheckBox repostMyPhotoAppCheck;

	private ImageView avatarFrame;
	private Button coverPhotoChangeButton;
	private TextView versionText;
	private LinearLayout changePasswordLayout;
	private LinearLayout signoutLayout;
	private LinearLayout unregistrationLayout;
	TextView usernameText;

	private ScrollView scrollView;
	/**
	 * Twitter sign-in helper. Its callback URL uses the fxcameratw scheme that onNewIntent()
	 * checks for.
	 */
	TwitterAuth twitterHelper;

	/**
	 * Set when a result for the Facebook login request code reaches onActivityResult().
	 * onSessionStateChanged() links the account only while it is set and clears it on every path,
	 * so one login links at most once.
	 */
	private boolean awaitingFacebookAuth = false;
	/**
	 * Sign-in rows keyed "facebook" and "twitter". The refresh, link and click paths call get() on
	 * these keys and use the result without a null check.
	 */
	private HashMap<String, SignInStatusView> services = new HashMap<String, SignInStatusView>();
	/**
	 * One binder per notification setting, in the order setListeners() adds them.
	 * applySocialSession() pushes a settings object into each of them.
	 */
	private ArrayList<SettingToggleBinder> notificationToggles = new ArrayList<SettingToggleBinder>();

	/**
	 * Facebook login helper. Its session is restored in onCreate and saved in
	 * onSaveInstanceState(), and its status callback is attached only between onStart() and
	 * onStop().
	 */
	FacebookAuth sharer;

	/**
	 * Created while the activity is constructed on the UI thread, so runnables posted to it run
	 * there, whichever thread posts them.
	 */
	Handler handler = new Handler();

	/**
	 * Passed only to the combined profile update in saveChangedProfile().
	 */
	private ResponseCallback<Void> signoutListener = new ConfigCloseCallback(this);

	private String socialServiceId;

	private LinearLayout addServiceLayout;

	ResponseCallback<Bitmap> coverListener = new ImageLoadCallback(this);
	ResponseCallback<Bitmap> avatarListener = new ScaledImageLoadCallback(this);

	/**
	 * Receives both the fetch started by loadSocialSettings() and the update sent by
	 * refreshSocialSettings().
	 */
	private ResponseCallback<UserPreferences> socialListener = new AccountSettingsCallback(this);

	/**
	 * Receives the loadMe() result started by loadProfile().
	 */
	private ResponseCallback<MeRequest> profileListener = new ProfileLoadCallback(this);

	/**
	 * Shared by the single-field saves, the avatar and cover uploads, and the address book switch.
	 */
	private ResponseCallback<Void> updateListener = new ConfigSaveCallback(this);

	private TextView doneText;
	private TextView modalText;

	/**
	 * Shown by onNewIntent() while a Twitter callback is handled on a worker thread. It is hidden
	 * by the local branch of linkTwitterAndRefresh() and in onDestroy().
	 */
	ProgressBar loadingView;
	/**
	 * Kept in a field so that logoutFacebookSdk() dismisses the same dialog it showed.
	 */
	private Dialog progressDialog;

	/**
	 * The "sylalix_pref" store opened in onCreate. It holds the service id, the device-only
	 * switches and the stored notification choices.
	 */
	SharedPreferences preferences;

	/**
	 * Logs the click, then opens the policy URL from resources in whatever app handles
	 * ACTION_VIEW. launchWebsite() and launchTerms() follow the same steps with their own URLs.
	 */
	private void launchPrivacyPolicy() {
		FlurryUtils.logDeprecatedEvent(this, "Clicks", "Button", "config-launchPrivacyPolicy", null, 0);
		Uri uriUrl = Uri.parse(getString(R.string.privacy_policy_url));
		Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
		startActivity(launchBrowser);
	}

	/**
	 * Writes back the tab that TabBarActivity reports as last selected, replacing the value
	 * onCreate stored, and then closes. The Back key ends here, and so does Done when nothing has
	 * changed.
	 */
	final void saveAndFinish() {
		saveLastSelectedRoot(this.preferences, TabBarActivity.getLastSelectedTab(this.preferences));
		finish();
	}

	/**
	 * Reads the Facebook row's state and hands the redraw to a runnable. Signed in with a known
	 * name, or signed out, posts that runnable to the UI handler. Signed in without a name runs it
	 * under the row's spinner instead.
	 */
	final void refreshFacebookState() {
		SignInStatusView sis = this.services.get("facebook");
		switch (sis.getState()) {
		case SIGNEDIN_WITH_USER_NAME:
			handler.post(new ConfigLoadRunnable(this, sis));
			break;
		case SIGNEDIN_WITHOUT_USER_NAME:
			sis.runWithSpinner(new ConfigLoadPostRunnable(this, sis));
			break;
		case SIGNEDOUT:
			handler.post(new ConfigHideRunnable(this, sis));
			break;
		}
	}

	/**
	 * Same three-way dispatch as refreshFacebookState(), applied to the Twitter row with its own
	 * runnable for each state.
	 */
	final void refreshTwitterState() {
		SignInStatusView sis = this.services.get("twitter");
		switch (sis.getState()) {
		case SIGNEDIN_WITH_USER_NAME:
			handler.post(new ConfigUserRunnable(this, sis));
			break;
		case SIGNEDIN_WITHOUT_USER_NAME:
			sis.runWithSpinner(new ConfigRefreshRunnable2(this, sis));
			break;
		case SIGNEDOUT:
			handler.post(new ConfigCallbackRunnable(this, sis));
			break;
		}
	}

	/**
	 * A false result from authorize() posts a connection error to the UI handler, and a
	 * TwitterException posts an auth error instead. Success posts nothing from here.
	 */
	final void checkTwitterSession() {
		boolean request;
		try {
			request = this.twitterHelper.authorize();
			if (!request)
				handler.post(new ConnectionErrorRunnable(this));
		} catch (TwitterException e) {
			handler.post(new TwitterAuthErrorRunnable(this));
		}
	}

	/**
	 * With a server account manager, the unlink happens on the server: a cached Twitter account is
	 * deleted by its id, and an uncached one triggers a cache clear and a fresh fetch. Without a
	 * manager, the helper logs out locally and the row is redrawn at once.
	 */
	private void disconnectTwitter() {
		if (this.serviceManager != null) {
			TwitterUnlinkCallback unlinkCallback = new TwitterUnlinkCallback(this);
			SocialAccount account = this.serviceManager.getAccount(SocialProvider2.TWITTER);
			if (account == null) {
				TwitterAccountFetchCallback fcb = new TwitterAccountFetchCallback(this, unlinkCallback);
				// clear() empties the cached accounts before the refetch.
				// TwitterAccountFetchCallback holds unlinkCallback for the step that follows the
				// fetch.
				this.serviceManager.clear();
				this.serviceManager.fetchAccounts(getApplicationContext(), fcb);
			} else {
				this.serviceManager.deleteAccount(getApplicationContext(), account.getId(), unlinkCallback);
			}
		} else {
			this.twitterHelper.logout();
			refreshTwitterState();
		}
	}

	/**
	 * onClick has already started the spinner, so every failure path here calls
	 * refreshFacebookState() to reset the row. On success, the result comes back through
	 * onActivityResult and onSessionStateChanged.
	 */
	private void connectFacebook() {
		if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			ToastUtils.showToast(this, R.string.sharer_error_noconnection, Toast.LENGTH_SHORT);
			refreshFacebookState();
		} else {
			// A false return gets the same toast and row reset as having no network.
			boolean request = this.sharer.loginWithDefault();
			if (!request) {
				ToastUtils.showToast(this, R.string.sharer_error_noconnection, Toast.LENGTH_SHORT);
				refreshFacebookState();
			}
		}
	}

	/**
	 * When offline, only a toast is shown and nothing changes. Without a service account, the
	 * logout is local through logoutFacebookSdk().
	 */
	private void disconnectFacebook() {
		if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			ToastUtils.showToast(this, R.string.sharer_error_noconnection, Toast.LENGTH_SHORT);
		} else if (this.serviceManager != null) {
			FacebookLogoutCallback logoutCallback = new FacebookLogoutCallback(this);
			SocialAccount account = this.serviceManager.getAccount(SocialProvider2.FACEBOOK);
			if (account != null) {
				this.serviceManager.deleteAccount(getApplicationContext(), account.getId(), logoutCallback);
			} else {
				FacebookAccountFetchCallback fbCallback = new FacebookAccountFetchCallback(this, logoutCallback);
				// No cached Facebook account exists, so the account list is fetched first and the
				// fetch callback is given the logout callback. Unlike disconnectTwitter(),
				// serviceManager.clear() is not called before this fetch.
				this.serviceManager.fetchAccounts(getApplicationContext(), fbCallback);
			}
		} else {
			logoutFacebookSdk();
		}
	}

	/**
	 * The waiting dialog brackets a logout that returns immediately, then refreshFacebookState()
	 * redraws the row.
	 */
	final void logoutFacebookSdk() {
		this.progressDialog = DialogUtils.createWaitingDialog(this);
		// Cancelable, so a back press can dismiss the dialog.
		this.progressDialog.setCancelable(true);
		DialogUtils.showDialogSafely(this.progressDialog);
		this.sharer.logout();
		DialogUtils.dismissDialogSafely(this.progressDialog);
		refreshFacebookState();
	}

	/**
	 * Must run before the bindViews calls in setListeners(). refreshFacebookState(),
	 * refreshTwitterState(), linkTwitterAndRefresh() and onClick all look up these two keys and
	 * expect them present.
	 */
	private void createServiceStates() {
		this.services.put("facebook", new FacebookSignedInState(this));
		this.services.put("twitter", new TwitterSignedInState(this));
	}

	/**
	 * Collects only the changed profile fields into one update. With nothing changed the screen
	 * closes at once through saveAndFinish(). Otherwise the close happens in the update's
	 * callback. Email and phone are not part of this map; saveEmail() and savePhone() send them on
	 * their own.
	 */
	private void saveChangedProfile() {
		// The keys are the server field names, the same ones that saveDisplayName(), saveBio() and
		// saveLocation() send one at a time.
		Map<String, Object> map = new HashMap<String, Object>();
		String displayName = getChangedDisplayName();
		if (displayName != null) {
			map.put("display_name", displayName);
		}
		String biography = getChangedBiography();
		if (biography != null) {
			map.put("biography", biography);
		}
		String location = getChangedLocation();
		if (location != null) {
			map.put("location", location);
		}
		// Example: only the bio changed from "a" to "b", so the map has one entry and the update
		// is sent. If only the name was cleared, getChangedDisplayName() returns null, the map
		// stays empty and the screen closes at once.
		if (map.size() < 1) {
			saveAndFinish();
		} else {
			MeRequest.update(getApplicationContext(), map, this.signoutListener);
		}
	}

	/**
	 * Starts the timeline with the "is_signed_out" action. NEW_TASK and CLEAR_TOP make an existing
	 * timeline instance come to the top with the activities above it removed. This screen then
	 * closes.
	 */
	final void navigateToTimelineSignedOut() {
		Intent intent = new Intent(this, SocialTimelineActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setAction("is_signed_out");
		startActivity(intent);
		finish();
	}

	/**
	 * Scrolls vertically only; x always stays 0.
	 */
	final void scrollToPosition(int paramInt) {
		this.scrollView.scrollTo(0, paramInt);
	}

	/**
	 * Hides the soft keyboard for the window that owns the given token, passing no flags.
	 */
	final void hideKeyboard(IBinder paramIBinder) {
		((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(paramIBinder, 0);
	}

	/**
	 * Copies a settings object into the notification checkboxes and the Open Graph switch; a null
	 * argument leaves the views untouched. Each binder sets both its mail box and its push box
	 * from the same object.
	 */
	final void applySocialSession(UserPreferences settings) {
		if (settings != null) {
			for (SettingToggleBinder settingBinder : this.notificationToggles) {
				settingBinder.setMailChecked(settings);
				settingBinder.setPushChecked(settings);
			}
			this.facebookOpenGraphToggle.setChecked(settings.isFacebookPublishActions());
		}
	}

	/**
	 * When Twitter is signed in and a server account manager exists, the token is linked on the
	 * server, and SignInCallback receives the row and the refresh runnable. Otherwise the loading
	 * view shown by onNewIntent() is hidden and the same runnable runs under the Twitter row's
	 * spinner.
	 */
	final void linkTwitterAndRefresh() {
		SignInStatusView sis = this.services.get("twitter");
		ConfigPostRunnable callback = new ConfigPostRunnable(this);
		if (this.twitterHelper.isLoggedIn() && this.serviceManager != null) {
			SignInCallback tokenCallback = new SignInCallback(this, sis, callback);
			this.serviceManager.linkAccount(getApplicationContext(), this.twitterHelper, tokenCallback);
		} else {
			loadingView.setVisibility(View.GONE);
			sis.runWithSpinner(callback);
		}
	}

	private void findViews() {
		// Switches the action bar to its modal form: the modal text block and the settings icon
		// are shown, and the plain text block is hidden.
		LinearLayout actionBarLayout = (LinearLayout) findViewById(R.id.setting_action_bar);
		LinearLayout modalBarLayout = (LinearLayout) actionBarLayout.findViewById(R.id.action_bar_modal_text_block);
		modalBarLayout.setVisibility(View.VISIBLE);
		LinearLayout actionBarTextBlock = (LinearLayout) actionBarLayout.findViewById(R.id.action_bar_text_block);
		actionBarTextBlock.setVisibility(View.GONE);
		ImageButton settingLeftIcon = (ImageButton) actionBarLayout
				.findViewById(R.id.action_bar_modal_left_setting_icon);
		settingLeftIcon.setVisibility(View.VISIBLE);
		this.doneText = ((TextView) actionBarLayout.findViewById(R.id.action_bar_done));
		this.doneText.setVisibility(View.VISIBLE);
		this.modalText = ((TextView) actionBarLayout.findViewById(R.id.action_bar_modal_text));
		this.modalText.setVisibility(View.VISIBLE);
		this.modalText.setText(R.string.config_title);

		this.scrollView = ((ScrollView) findViewById(R.id.config_scroll_view));

		this.nameBlock = ((LinearLayout) findViewById(R.id.social_profile_edit_name_block));
		this.nameEdit = ((EditText) findViewById(R.id.social_profile_edit_name_edittext));

		this.locationBlock = ((LinearLayout) findViewById(R.id.social_profile_edit_location_block));
		this.locationEdit = ((EditText) findViewById(R.id.social_profile_edit_location_edittext));

		this.bioBlock = ((LinearLayout) findViewById(R.id.social_profile_edit_bio_block));
		this.bioEdit = ((EditText) findViewById(R.id.social_profile_edit_bio_edittext));
		this.addServiceLayout = ((LinearLayout) findViewById(R.id.social_profile_edit_add_service));

		this.optionsLayout = ((LinearLayout) findViewById(R.id.config_facebook_opengraph_setting_layout));

		this.facebookOpenGraphToggle = ((ToggleButton) findViewById(R.id.config_facebook_opengraph_setting_toggle_button));

		this.facebookBlock = ((LinearLayout) findViewById(R.id.config_facebook_block));
		this.facebookText = ((TextView) findViewById(R.id.config_fb_text));
		this.facebookLoginButton = ((Button) findViewById(R.id.button_fb_login));
		this.facebookLogoutButton = ((Button) findViewById(R.id.button_fb_logout));
		this.facebookLogoutView = ((RelativeLayout) findViewById(R.id.button_fb_logout_view));
		this.facebookUserName = ((TextView) findViewById(R.id.fb_user_name));
		this.facebookLoadingSpinner = ((ImageView) findViewById(R.id.fb_user_name_loading_spinner));

		this.twitterBlock = ((LinearLayout) findViewById(R.id.config_twitter_block));
		this.twitterText = ((TextView) findViewById(R.id.config_tw_text));
		this.twitterLoginButton = ((Button) findViewById(R.id.button_tw_login));
		this.twitterLogoutButton = ((Button) findViewById(R.id.button_tw_logout));
		this.twitterLogoutView = ((RelativeLayout) findViewById(R.id.button_tw_logout_view));
		this.twitterUserName = ((TextView) findViewById(R.id.tw_user_name));
		this.twitterLoadingSpinner = ((ImageView) findViewById(R.id.tw_user_name_loading_spinner));

		this.connectionBlock = ((LinearLayout) findViewById(R.id.config_connection_block));

		this.emailBlock = ((LinearLayout) findViewById(R.id.social_profile_edit_email_block));
		this.emailEdit = ((EditText) findViewById(R.id.social_profile_edit_email_edittext));

		this.phoneBlock = ((LinearLayout) findViewById(R.id.social_profile_edit_phone_number_block));
		this.phoneEdit = ((EditText) findViewById(R.id.social_profile_edit_phone_number_edittext));

		this.addressBookToggle = ((ToggleButton) findViewById(R.id.config_searched_by_address_book_toggle));

		this.followMailCheck = ((CheckBox) findViewById(R.id.config_notification_follow_mail));
		this.followAppCheck = ((CheckBox) findViewById(R.id.config_notification_follow_app));

		this.likeMailCheck = ((CheckBox) findViewById(R.id.config_notification_like_mail));
		this.likeAppCheck = ((CheckBox) findViewById(R.id.config_notification_like_app));

		this.commentMailCheck = ((CheckBox) findViewById(R.id.config_notification_comment_mail));
		this.commentAppCheck = ((CheckBox) findViewById(R.id.config_notification_comment_app));

		this.snsFriendMailCheck = ((CheckBox) findViewById(R.id.config_notification_sns_friend_mail));
		this.snsFriendAppCheck = ((CheckBox) findViewById(R.id.config_notification_sns_friend_app));

		this.followingPostMailCheck = ((CheckBox) findViewById(R.id.config_notification_following_post_mail));
		this.followingPostAppCheck = ((CheckBox) findViewById(R.id.config_notification_following_post_app));

		this.myPhotoPopularMailCheck = ((CheckBox) findViewById(R.id.config_notification_myphoto_popular_mail));
		this.myPhotoPopularAppCheck = ((CheckBox) findViewById(R.id.config_notification_myphoto_popular_app));

		this.informationMailCheck = ((CheckBox) findViewById(R.id.config_notification_information_mail));
		this.informationAppCheck = ((CheckBox) findViewById(R.id.config_notification_information_app));

		this.repostMyPhotoMailCheck = ((CheckBox) findViewById(R.id.config_notification_repost_myphoto_mail));
		this.repostMyPhotoAppCheck = ((CheckBox) findViewById(R.id.config_notification_repost_myphoto_app));

		this.analyticsToggle = ((ToggleButton) findViewById(R.id.config_analytics_toggle));
		this.cameraButtonToggle = ((ToggleButton) findViewById(R.id.config_camera_button_toggle));

		this.privacyPolicyLayout = ((LinearLayout) findViewById(R.id.config_privacypolicy));
		this.termsLayout = ((LinearLayout) findViewById(R.id.config_terms));
		this.websiteLayout = ((LinearLayout) findViewById(R.id.config_website));
		this.licenseLayout = ((LinearLayout) findViewById(R.id.config_license));
		this.versionText = ((TextView) findViewById(R.id.config_version));

		this.userInfoBlock = ((LinearLayout) findViewById(R.id.config_userinfo_block));
		this.usernameText = ((TextView) findViewById(R.id.social_profile_edit_username));
		this.avatarImage = ((ImageView) findViewById(R.id.social_profile_edit_avatar_image));
		// Shows the default avatar, cropped to a circle, until a loaded or picked image replaces
		// it.
		Bitmap tempBitmap = BitmapUtils.loadDefaultAvatar(getApplicationContext());
		this.avatarImage.setImageBitmap(BitmapUtils.cropToCircle(tempBitmap, 200));
		this.avatarFrame = ((ImageView) findViewById(R.id.social_profile_edit_avatar_image_frame));
		this.coverPhotoChangeButton = ((Button) findViewById(R.id.social_profile_edit_cover_photo_change));
		this.coverPhotoImage = ((ImageView) findViewById(R.id.social_profile_edit_cover_photo_image));
		this.changePasswordLayout = ((LinearLayout) findViewById(R.id.social_profile_edit_change_password));
		this.signoutLayout = ((LinearLayout) findViewById(R.id.social_profile_edit_signout));
		this.unregistrationLayout = ((LinearLayout) findViewById(R.id.config_unregstration_block));

		this.loadingView = (ProgressBar) findViewById(R.id.config_loading_view);
	}

	private void setListeners() {
		this.doneText.setOnClickListener(this);
		this.modalText.setOnClickListener(this);
		this.avatarFrame.setOnClickListener(this);
		this.coverPhotoChangeButton.setOnClickListener(this);
		this.signoutLayout.setOnClickListener(this);
		this.changePasswordLayout.setOnClickListener(this);
		this.nameEdit.setOnFocusChangeListener(new FirstFieldFocusListener(this));
		this.nameEdit.setOnKeyListener(new FirstFieldEnterKeyListener(this));
		this.locationEdit.setOnFocusChangeListener(new SecondFieldFocusListener(this));
		this.locationEdit.setOnKeyListener(new SecondFieldEnterKeyListener(this));
		this.bioEdit.setOnFocusChangeListener(new ThirdFieldFocusListener(this));
		this.emailEdit.setOnFocusChangeListener(new ConfigFocusChangeListener(this));
		this.emailEdit.setOnKeyListener(new ConfigFirstKeyListener(this));
		this.phoneEdit.setOnFocusChangeListener(new ConfigFocusChangeListener2(this));
		this.phoneEdit.setOnKeyListener(new ConfigSecondKeyListener(this));
		this.addServiceLayout.setOnClickListener(this);

		createServiceStates();
		this.facebookBlock.setOnClickListener(this);
		this.facebookLoginButton.setOnClickListener(this);
		this.facebookLogoutButton.setOnClickListener(this);
		this.services.get("facebook").bindViews(this.facebookBlock, this.facebookText, this.facebookLoginButton,
				this.facebookLogoutButton, this.facebookLogoutView, this.facebookLoadingSpinner,
				this.facebookUserName, getString(R.string.config_commonsettings_share_fb),
				getString(R.string.config_commonsettings_share_fb_connect));
		this.twitterBlock.setOnClickListener(this);
		this.twitterLoginButton.setOnClickListener(this);
		this.twitterLogoutButton.setOnClickListener(this);
		this.services.get("twitter").bindViews(this.twitterBlock, this.twitterText, this.twitterLoginButton,
				this.twitterLogoutButton, this.twitterLogoutView, this.twitterLoadingSpinner, this.twitterUserName,
				getString(R.string.config_commonsettings_share_tw),
				getString(R.string.config_commonsettings_share_tw_connect));

		// Each binder pairs one setting with its mail and push checkboxes. START_USING_SYLALIX is
		// paired with the SNS friend checkboxes.
		this.notificationToggles.add(new SettingToggleBinder(this, NotificationSetting.MYSELF_FOLLOWED,
				this.followMailCheck, this.followAppCheck));
		this.notificationToggles.add(new SettingToggleBinder(this, NotificationSetting.MYSELF_REPOSTED,
				this.repostMyPhotoMailCheck, this.repostMyPhotoAppCheck));
		this.notificationToggles.add(new SettingToggleBinder(this, NotificationSetting.MYPHOTO_FAVORITED,
				this.likeMailCheck, this.likeAppCheck));
		this.notificationToggles.add(new SettingToggleBinder(this, NotificationSetting.MYPHOTO_COMMENTED,
				this.commentMailCheck, this.commentAppCheck));
		this.notificationToggles.add(new SettingToggleBinder(this, NotificationSetting.START_USING_SYLALIX,
				this.snsFriendMailCheck, this.snsFriendAppCheck));
		this.notificationToggles.add(new SettingToggleBinder(this, NotificationSetting.MYPHOTO_POPULAR,
				this.myPhotoPopularMailCheck, this.myPhotoPopularAppCheck));
		this.notificationToggles.add(new SettingToggleBinder(this, NotificationSetting.FOLLOWING_POST_PHOTO,
				this.followingPostMailCheck, this.followingPostAppCheck));
		this.notificationToggles.add(new SettingToggleBinder(this, NotificationSetting.SYLALIX_INFORMATION,
				this.informationMailCheck, this.informationAppCheck));

		// The checkboxes get their states from socialSettings before bindListeners() runs, so this
		// first fill happens while no listener is attached.
		applySocialSession(this.socialSettings);
		for (SettingToggleBinder settingBinder : this.notificationToggles) {
			settingBinder.bindListeners();
		}
		// The Open Graph listener is also attached after applySocialSession(), so the switch's
		// first setChecked does not reach onCheckedChanged().
		this.facebookOpenGraphToggle.setOnCheckedChangeListener(this);

		this.addressBookToggle.setOnCheckedChangeListener(this);
		// Both device-only switches are set from preferences before their listeners are attached.
		// When no value is stored, analytics defaults to on and the camera button to off.
		boolean enabled = this.preferences.getBoolean("ga_enable", true);
		this.analyticsToggle.setChecked(enabled);
		this.analyticsToggle.setOnCheckedChangeListener(this);
		boolean configBtnEnabled = this.preferences.getBoolean("launch_sylalix_using_camera_button", false);
		this.cameraButtonToggle.setChecked(configBtnEnabled);
		this.cameraButtonToggle.setOnCheckedChangeListener(this);

		this.facebookLoginButton.setOnClickListener(this);
		this.facebookLogoutButton.setOnClickListener(this);
		this.twitterLoginButton.setOnClickListener(this);
		this.twitterLogoutButton.setOnClickListener(this);
		this.privacyPolicyLayout.setOnClickListener(this);
		this.termsLayout.setOnClickListener(this);
		this.websiteLayout.setOnClickListener(this);
		this.licenseLayout.setOnClickListener(this);
		this.unregistrationLayout.setOnClickListener(this);
		this.versionText.setText("SylaLix Version " + DeviceInfo.getAppVersion(this));
		this.versionText.setOnClickListener(this);
	}

	/**
	 * Returns the field text only when it is non-empty and differs from originalDisplayName;
	 * otherwise it returns null, so an emptied name is never sent. Example: with original "Ann", a
	 * field of "" gives null and "Bo" gives "Bo"; with original null, "Ann" gives "Ann".
	 */
	private String getChangedDisplayName() {
		String s = this.nameEdit.getText().toString();
		if ((s.length() >= 1) && ((this.originalDisplayName == null) || (!this.originalDisplayName.equals(s)))) {
			return s;
		}
		return null;
	}

	/**
	 * Sends only the display name, and only when getChangedDisplayName() reports a change.
	 */
	final void saveDisplayName() {
		String s = getChangedDisplayName();
		if (s != null) {
			Map<String, Object> localHashMap = new HashMap<String, Object>();
			localHashMap.put("display_name", s);
			MeRequest.update(getApplicationContext(), localHashMap, this.updateListener);
		}
	}

	/**
	 * Unlike getChangedDisplayName(), an emptied field is returned as "" and gets sent. The result
	 * is null only when the text equals the loaded biography, and any text, even "", is returned
	 * while originalBiography is null.
	 */
	private String getChangedBiography() {
		String s = this.bioEdit.getText().toString();
		if ((this.originalBiography != null) && (this.originalBiography.equals(s))) {
			s = null;
		}
		return s;
	}

	/**
	 * Sends only the biography through updateListener, and sends nothing when
	 * getChangedBiography() returns null.
	 */
	final void saveBio() {
		String s = getChangedBiography();
		if (s != null) {
			Map<String, Object> localHashMap = new HashMap<String, Object>();
			localHashMap.put("biography", s);
			MeRequest.update(getApplicationContext(), localHashMap, this.updateListener);
		}
	}

	/**
	 * Same rule as getChangedBiography(): "" is a real change, and null only means unchanged from
	 * originalLocation.
	 */
	private String getChangedLocation() {
		String s = this.locationEdit.getText().toString();
		if ((this.originalLocation != null) && (this.originalLocation.equals(s))) {
			s = null;
		}
		return s;
	}

	/**
	 * Same pattern as saveBio(), applied to the location field.
	 */
	final void saveLocation() {
		String s = getChangedLocation();
		if (s != null) {
			Map<String, Object> localHashMap = new HashMap<String, Object>();
			localHashMap.put("location", s);
			MeRequest.update(getApplicationContext(), localHashMap, this.updateListener);
		}
	}

	/**
	 * Same rule as getChangedBiography(), applied to the email field.
	 */
	private String getChangedEmail() {
		String s = this.emailEdit.getText().toString();
		if ((this.originalEmail != null) && (this.originalEmail.equals(s))) {
			s = null;
		}
		return s;
	}

	/**
	 * Checks a changed address with MeRequest.validate() before sending it. If an ApiException is
	 * thrown, its message appears in a long toast and the field is reset to originalEmail instead
	 * of being sent. The boolean result is true on every path.
	 */
	final boolean saveEmail() {
		String s = getChangedEmail();
		if (s != null) {
			boolean valid = false;
			try {
				MeRequest.validate(getApplicationContext(), InputRule.EMAIL_ADDRESS, s);
				valid = true;
			} catch (ApiException e) {
				ToastUtils.showToast(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG);
			}
			if (!valid) {
				this.emailEdit.setText(this.originalEmail);
			} else {
				Map<String, Object> localHashMap = new HashMap<String, Object>();
				localHashMap.put("email", s);
				MeRequest.update(getApplicationContext(), localHashMap, this.updateListener);
			}
		}
		return true;
	}

	/**
	 * Same rule as getChangedBiography(), applied to the phone field.
	 */
	private String getChangedPhone() {
		String s = this.phoneEdit.getText().toString();
		if ((this.originalPhone != null) && (this.originalPhone.equals(s))) {
			s = null;
		}
		return s;
	}

	/**
	 * Same flow as saveEmail() for the phone number, sent under "telephone_number".
	 */
	final boolean savePhone() {
		String s = getChangedPhone();
		if (s != null) {
			boolean valid = false;
			try {
				MeRequest.validate(getApplicationContext(), InputRule.PHONE_NUMBER, s);
				valid = true;
			} catch (ApiException e) {
				ToastUtils.showToast(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG);
			}
			if (!valid) {
				this.phoneEdit.setText(this.originalPhone);
			} else {
				Map<String, Object> localHashMap = new HashMap<String, Object>();
				localHashMap.put("telephone_number", s);
				MeRequest.update(getApplicationContext(), localHashMap, this.updateListener);
			}
		}
		return true;
	}

	/**
	 * Fills socialSettings from shared preferences, using one key per notification kind for mail
	 * and one for push, plus the Facebook timeline flag, each defaulting to true. It dereferences
	 * socialSettings, so it can only run after onCreate has made that copy.
	 */
	private void loadStoredNotificationSettings() {

		MailNotificationEvents mailNotificationEvents = this.socialSettings.getMailNotificationEvents();
		mailNotificationEvents.setMyselfFollowed(preferences.getBoolean("mail_notification_followed_enable", true));
		mailNotificationEvents.setMyselfReposted(preferences.getBoolean("mail_notification_myself_reposted_enable", true));
		mailNotificationEvents.setStartUsingSylalix(preferences.getBoolean("mail_notification_using_app_enable", true)); // SNSフレンド登録の通知
		mailNotificationEvents.setMyPhotoFavorited(preferences.getBoolean("mail_notification_liked_enable", true));
		mailNotificationEvents.setMyPhotoCommented(preferences.getBoolean("mail_notification_commented_enable", true));
		mailNotificationEvents.setMyselfBecomePopular(preferences.getBoolean("mail_notification_myphoto_popular", true));
		mailNotificationEvents.setFollowingPost(preferences.getBoolean("mail_notification_following_posts_photo", true));
		mailNotificationEvents.setSylalixInformation(preferences.getBoolean("mail_notification_information_enable", true));

		PushNotificationEvents pushNotificationEvents = this.socialSettings.getPushNotificationEvents();
		pushNotificationEvents.setMyselfFollowed(preferences.getBoolean("push_notification_followed_enable", true));
		pushNotificationEvents.setMyselfReposted(preferences.getBoolean("push_notification_myself_reposted_enable", true));
		pushNotificationEvents.setStartUsingSylalix(preferences.getBoolean("push_notification_using_app_enable", true)); // SNSフレンド登録の通知
		pushNotificationEvents.setMyPhotoFavorited(preferences.getBoolean("push_notification_liked_enable", true));
		pushNotificationEvents.setMyPhotoCommented(preferences.getBoolean("push_notification_commented_enable", true));
		pushNotificationEvents.setMyselfBecomePopular(preferences.getBoolean("push_notification_myphoto_popular", true));
		pushNotificationEvents.setFollowingPost(preferences.getBoolean("push_notification_following_posts_photo", true));
		pushNotificationEvents.setSylalixInformation(preferences.getBoolean("push_notification_information_enable", true));

		this.socialSettings.setFacebookPublishActions(preferences.getBoolean("publish_facebook_timeline_enable", true));
	}

	/**
	 * Asks the server for the current user, and the answer goes to profileListener. onCreate calls
	 * this only when a server account manager exists, and onActivityResult() calls it again after
	 * a RESULT_OK for request code 3.
	 */
	private void loadProfile() {
		new MeRequest().loadMe(this.getApplicationContext(), this.profileListener);
	}

	/**
	 * Starts a fetch only when a server session exists and no request is in flight. The flag is
	 * set before the call, so a second call made in the meantime does nothing.
	 */
	private void loadSocialSettings() {
		if ((this.socialSession != null) && (!this.socialLoadStarted)) {
			this.socialLoadStarted = true;
			this.socialSession.fetch(this.getApplicationContext(), this.socialListener);
		}
	}

	/**
	 * Handles three cases. With no server session, the views are redrawn from the local
	 * socialSettings. While a request is in flight, socialSession is replaced by a fresh copy of
	 * socialSettings and the views are redrawn from that copy. Otherwise the flag is set and
	 * socialSession is sent as an update; for example, turning Open Graph on when idle sends
	 * publish actions as true.
	 */
	final void refreshSocialSettings() {
		if (this.socialSession == null) {
			applySocialSession(this.socialSettings);
		} else if (this.socialLoadStarted) {
			this.socialSession = this.socialSettings.copy();
			applySocialSession(this.socialSession);
		} else {
			this.socialLoadStarted = true;
			this.socialSession.update(this.getApplicationContext(), this.socialListener);
		}
	}

	/**
	 * Logs the click, then opens the in-app License screen.
	 */
	private void launchLicense() {
		FlurryUtils.logDeprecatedEvent(this, "Clicks", "Button", "config-launchLicense", null, 0);
		Intent intent = new Intent(this, License.class);
		startActivity(intent);
	}

	private void launchWebsite() {
		FlurryUtils.logDeprecatedEvent(this, "Clicks", "Button", "config-launchWebsite", null, 0);
		Uri uriUrl = Uri.parse(getString(R.string.official_website_url));
		Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
		startActivity(launchBrowser);
	}

	private void launchTerms() {
		FlurryUtils.logDeprecatedEvent(this, "Clicks", "Button", "config-launchTerms", null, 0);
		Uri uriUrl = Uri.parse(getString(R.string.terms_of_use_url));
		Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
		startActivity(launchBrowser);
	}

	@Override
	public void onSessionStateChanged(FacebookSessionState state) {
		// Without a server account manager, every state change only clears the flag and redraws
		// the row.
		if (this.serviceManager == null) {
			this.awaitingFacebookAuth = false;
			refreshFacebookState();
		} else {
			SocialAccount account = this.serviceManager.getAccount(SocialProvider2.FACEBOOK);
			// Links only a session that opened after a login result, and only while no Facebook
			// account is linked yet. An already linked account, or any state other than
			// SESSION_OPENED, falls through to the redraw below.
			if (this.awaitingFacebookAuth && (state == FacebookSessionState.SESSION_OPENED) && (account == null)) {
				this.awaitingFacebookAuth = false;
				FacebookLinkCallback tokenCallback = new FacebookLinkCallback(this);
				this.serviceManager.linkAccount(getApplicationContext(), this.sharer, tokenCallback);
			} else {
				this.awaitingFacebookAuth = false;
				refreshFacebookState();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A picker that returns no data gives a null uri, which skips the file work in both image
		// branches.
		Uri uri = data != null ? data.getData() : null;
		File localFile;
		MimeType type;
		Bitmap localBitmap = null;
		switch (requestCode) {
		default:
			return;
		// Avatar pick: the file is resolved from the uri and checked with isValidImage(), and the
		// bad-format toast appears before resultCode is checked. The upload runs only for
		// RESULT_OK with both a file and a thumbnail, and the circle crop is shown right away.
		case 0:
			localFile = null;
			if (uri != null) {
				Context localContext = getApplicationContext();
				localFile = ImageFileUtils.resolveFile(localContext, uri);
				if (!UploadBatch.isValidImage(localFile)) {
					ToastUtils.showToast(getApplicationContext(), R.string.dialog_imgpick_unsupported_format,
							Toast.LENGTH_LONG);
				} else {
					localBitmap = ImageFileUtils.loadThumbnail(this.getApplicationContext(), uri);
				}
			}
			if ((resultCode == RESULT_OK) && (localFile != null) && !(localBitmap == null)) {
				this.avatarImage.setImageBitmap(BitmapUtils.cropToCircle(localBitmap, 200));
				MeRequest.uploadAvatar(this.getApplicationContext(), localFile, this.updateListener);
			}
			break;
		// Cover pick: the format is read from the file path, and only JPEG or PNG moves on. A file
		// that does not resolve leaves type null, which is logged as "null". The thumbnail is
		// shown uncropped before the upload starts.
		case 1:
			localFile = null;
			type = null;
			localBitmap = null;
			if (uri != null) {
				Context localContext = getApplicationContext();
				localFile = ImageFileUtils.resolveFile(localContext, uri);
				if (localFile != null) {
					type = ImageFileUtils.detectImageFormat(localFile.getAbsolutePath());
				}
				if (!UploadBatch.isJpegOrPng(type)) {
					AppLog.logWarning("unsupported mime type "
							+ (type != null ? type.toString() : "null"));
					ToastUtils.showToast(getApplicationContext(), R.string.dialog_imgpick_unsupported_format,
							Toast.LENGTH_LONG);
				} else {
					localBitmap = ImageFileUtils.loadThumbnail(this.getApplicationContext(), uri);
				}
			}
			if ((resultCode == RESULT_OK) && (localFile != null) && !(localBitmap == null)) {
				this.coverPhotoImage.setImageBitmap(localBitmap);
				MeRequest.uploadCover(this.getApplicationContext(), localFile, this.updateListener);
			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				navigateToTimelineSignedOut();
			}
			break;
		case 3:
			if (resultCode == RESULT_OK) {
				loadProfile();
			}
			break;
		// Facebook login result: the flag is set before the result is handed to sharer, so a
		// session change reported from this point on can be linked by onSessionStateChanged(). A
		// result other than OK also shows an auth-failed toast.
		case 64206:
			this.awaitingFacebookAuth = true;
			this.sharer.onActivityResult(requestCode, resultCode, data);
			if (resultCode != RESULT_OK) {
				ToastUtils.showToast(getApplicationContext(), R.string.sharer_error_facebook_auth_failed,
						Toast.LENGTH_SHORT);
			}
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		switch (button.getId()) {
		default:
			return;
		case R.id.config_searched_by_address_book_toggle:
			// The address book switch sends an update only when there is no cached user or the
			// cached value differs from the switch, so a switch that matches the server sends
			// nothing. Example: a server value of false with the switch turned on sends
			// address_book_search_enabled as true.
			if ((MeRequest.getCurrentUser() == null)
					|| (MeRequest.getCurrentUser().isAddressBookSearchEnabled() != this.addressBookToggle.isChecked())) {
				Map<String, Object> localHashMap = new HashMap<String, Object>();
				localHashMap.put("address_book_search_enabled", this.addressBookToggle.isChecked());
				MeRequest.update(this.getApplicationContext(), localHashMap, this.updateListener);
				return;
			}
			break;
		// Device-only switch: the choice is logged and written at once with commit(), and nothing
		// is sent to the server.
		case R.id.config_analytics_toggle: {
			FlurryUtils.logDeprecatedEvent(getApplicationContext(), "Clicks", "Button", "config-analyticsoptout",
					checked ? "On" : "Off", 0);
			this.preferences.edit()
					.putBoolean("ga_enable", checked)
					.commit();
			break;
		}
		case R.id.config_camera_button_toggle: {
			FlurryUtils.logDeprecatedEvent(getApplicationContext(), "Clicks", "Button", "config-camerabutton",
					checked ? "On" : "Off", 0);
			this.preferences.edit()
					.putBoolean("launch_sylalix_using_camera_button", checked)
					.commit();
			break;
		}
		// The Open Graph choice lives in socialSession, so without a server session the change is
		// ignored here.
		case R.id.config_facebook_opengraph_setting_toggle_button:
			if (this.socialSession != null) {
				this.socialSession.setFacebookPublishActions(checked);
				refreshSocialSettings();
			}
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		default:
			break;
		// Tapping the title scrolls back to the top.
		case R.id.action_bar_modal_text:
			this.scrollView.scrollTo(0, 0);
			break;
		// Logs the click, then hands off to saveChangedProfile(), which decides whether the screen
		// closes now or after the server answers.
		case R.id.action_bar_done:
			FlurryUtils.logDeprecatedEvent(getApplicationContext(), "Clicks", "Button", "config-backtohome", null, 0);
			saveChangedProfile();
			break;
		// Avatar and cover picks use request codes 0 and 1, which onActivityResult() routes to its
		// avatar and cover branches.
		case R.id.social_profile_edit_avatar_image_frame: {
			Intent intent = new Intent("android.intent.action.GET_CONTENT");
			intent.setType(MimeType.IMAGE_ANY.toString());
			startActivityForResult(intent, 0);
			break;
		}
		case R.id.social_profile_edit_cover_photo_change: {
			Intent intent = new Intent("android.intent.action.GET_CONTENT");
			intent.setType(MimeType.IMAGE_ANY.toString());
			startActivityForResult(intent, 1);
			break;
		}
		case R.id.social_profile_edit_add_service: {
			Intent intent = new Intent(this, SocialServicesSettingsActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.config_facebook_block:
		case R.id.button_fb_login: {
			this.services.get("facebook").startSpinner();
			FlurryUtils.logDeprecatedEvent(getApplicationContext(), "Clicks", "Button", "config-login", "fb", 0);
			connectFacebook();
			break;
		}
		case R.id.button_fb_logout: {
			FlurryUtils.logDeprecatedEvent(getApplicationContext(), "Clicks", "Button", "config-logout", "fb", 0);
			disconnectFacebook();
			break;
		}
		// After the row's spinner starts, Twitter login runs ConfigReloadRunnable on a new thread
		// instead of the UI thread.
		case R.id.config_twitter_block:
		case R.id.button_tw_login: {
			this.services.get("twitter").startSpinner();
			FlurryUtils.logDeprecatedEvent(getApplicationContext(), "Clicks", "Button", "config-login", "tw", 0);
			Thread localThread2 = new Thread(new ConfigReloadRunnable(this));
			localThread2.start();
			break;
		}
		case R.id.button_tw_logout: {
			FlurryUtils.logDeprecatedEvent(getApplicationContext(), "Clicks", "Button", "config-logout", "tw", 0);
			disconnectTwitter();
			break;
		}
		case R.id.config_website:
			launchWebsite();
			break;
		case R.id.config_terms:
			launchTerms();
			break;
		case R.id.config_privacypolicy:
			launchPrivacyPolicy();
			break;
		case R.id.config_license:
			launchLicense();
			break;
		case R.id.social_profile_edit_change_password: {
			Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(AppConstants.passwordResetUrl));
			startActivity(intent);
			break;
		}
		// Sign-out asks for confirmation first. Only the positive button's LogoutClickListener
		// acts, and the dialog can be cancelled.
		case R.id.social_profile_edit_signout: {
			AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);
			localBuilder.setTitle(R.string.social_profile_edit_signout_dialog_title);
			localBuilder.setMessage(R.string.social_profile_edit_signout_dialog_message);
			localBuilder.setCancelable(true);
			localBuilder.setNegativeButton(R.string.social_profile_edit_signout_dialog_cancel,
					new NoopClickListener(this));
			localBuilder.setPositiveButton(R.string.social_profile_edit_signout_dialog_ok, new LogoutClickListener(
					this));
			localBuilder.create().show();
			break;
		}
		case R.id.config_unregstration_block:
			Intent intent1 = new Intent(this, SocialUnregistrationDialogActivity.class);
			// Request code 2: a RESULT_OK answer signs out through navigateToTimelineSignedOut().
			startActivityForResult(intent1, 2);
			break;
		case R.id.config_version:
			Intent intent2 = new Intent(this, OneTimeDialogActivity.class);
			startActivity(intent2);
			break;
		}
	}

	/**
	 * Order matters here. preferences must exist before anything reads it. sharer restores its
	 * session before any state callback. findViews() must find the views before setListeners()
	 * wires them. The server loads loadSocialSettings() and loadProfile() run last, after the
	 * toggles exist. The server objects are created only when "social_service_id" is non-empty;
	 * otherwise serviceManager and socialSession stay null, and many branches rely on that.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(3);
		setContentView(R.layout.config);
		this.preferences = getSharedPreferences("sylalix_pref", 0);

		// Stores 4 as the last selected root. saveAndFinish() later writes back the tab it reads
		// from TabBarActivity.
		saveLastSelectedRoot(this.preferences, 4);

		this.sharer = new FacebookAuth(this);
		this.sharer.setStateListener(this);
		this.sharer.restoreSession(savedInstanceState);

		this.twitterHelper = new TwitterAuth(this);
		// The scheme of this callback URL is the one onNewIntent() checks for.
		this.twitterHelper.setCallbackUrl("fxcameratw://callback-config");
		this.socialServiceId = this.preferences.getString("social_service_id", null);
		// An empty stored id is treated the same as a missing one.
		if ((this.socialServiceId != null) && (this.socialServiceId.length() > 0)) {
			this.socialSession = new UserPreferences(this.socialServiceId);
			this.socialSettings = this.socialSession.copy();
			this.loadStoredNotificationSettings();
			this.serviceManager = new Accounts(this.socialServiceId);
		}
		findViews();
		setListeners();
		loadSocialSettings();
		if (this.serviceManager != null) {
			loadProfile();
		}

		Intent localIntent = getIntent();
		// Only the value 1 of "request_focus_in" does anything: a runnable is posted to the scroll
		// view and runs after onCreate returns. Any other value, or a missing extra, does nothing.
		if ((localIntent != null) && (localIntent.hasExtra("request_focus_in"))) {
			switch (localIntent.getIntExtra("request_focus_in", -1)) {
			default:
				return;
			case 1:
				scrollView.post(new ConfigTopRunnable(this));
				return;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppLog.flush();
		loadingView.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		AppLog.logInfo("onKeyUp: keyCode = " + keyCode);
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			FlurryUtils.logDeprecatedEvent(getApplicationContext(), "Clicks", "Button", "config-back-hard", null, 0);
			// Back goes through saveAndFinish(), so the stored root is corrected before finishing,
			// and returning true consumes the key.
			saveAndFinish();
			return true;
		}
		}
		// Every key other than Back keeps the default handling.
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Only intents with the fxcameratw scheme, the one set in onCreate as the Twitter
		// callback, are handled. The loading view is shown before the worker thread takes the
		// intent.
		if ((intent != null) && ("fxcameratw".equals(intent.getScheme()))) {
			loadingView.setVisibility(View.VISIBLE);
			Thread thread = new Thread(new IntentHandlerRunnable(this, intent));
			thread.start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both rows are redrawn each time the screen comes back to the front, for example after
		// returning from SocialServicesSettingsActivity.
		refreshFacebookState();
		refreshTwitterState();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with restoreSession() in onCreate.
		this.sharer.saveSession(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The callback is attached after super.onStart() and removed before super.onStop(), so
		// state callbacks reach this activity only while it is started.
		this.sharer.addStatusCallback();
	}

	@Override
	protected void onStop() {
		this.sharer.removeStatusCallback();
		super.onStop();
	}
}
