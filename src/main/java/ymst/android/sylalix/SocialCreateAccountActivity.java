/*
 * Runs the sign-up screen, which creates an account either with email and password (type 0) or
 * with a Facebook token and profile (type 1), as chosen by the "type" intent extra. onCreate opens
 * the preference store and reads the intent, then initViews binds and shows the views for that
 * mode. In Facebook mode the form is then prefilled from the "data" profile JSON, and the profile
 * icon and cover picture are fetched from their URLs and uploaded through UploadBatch. onClick
 * gathers the form fields and any register keys held in profileIconKey and coverPictureKey into a
 * parameter map and calls MeRequest.createAccount. Package-private methods such as followFriends,
 * connectAccount, checkUsername and loadAccountInfo start later network steps, and each reports to
 * its own callback object built with this activity.
 */
package ymst.android.sylalix;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.sylalix.social.api.Accounts;
import com.sylalix.social.api.MeRequest;
import com.sylalix.api.v2.model.Files.MimeType;
import com.sylalix.social.api.RelationshipAction;
import com.sylalix.social.api.Relationships;
import com.sylalix.social.api.SocialAccountManager;
import com.sylalix.social.api.SocialAccountsBuilder;
import com.sylalix.social.api.UploadBatch;
import com.sylalix.social.api.UploadFileType;
import com.sylalix.social.api.User;
import com.sylalix.social.api.UserPreferences;
import com.sylalix.social.api.request.ResponseCallback;
import ymst.android.sylalix.facebook.FacebookAuth;
import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.BitmapUtils;
import ymst.android.sylalix.util.AnalyticsUtils;
import ymst.android.sylalix.util.DialogUtils;
import ymst.android.sylalix.util.ImageFileUtils;
import ymst.android.sylalix.util.StringUtils;
import ymst.android.sylalix.util.ToastUtils;

/**
 * An activity of lifecycle of creating account with Facebook/Email.
 * 
 */
public class SocialCreateAccountActivity extends FxBaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Request code passed to startActivityForResult by the avatar click; onActivityResult acts
	 * only on results carrying this code.
	 */
	private static final int REQUEST_CODE_PICK_PHOTO = 0;

	private TextView titleText;

	/**
	 * Package-private; its checked state mirrors the "fb_follow_friends" preference, which is
	 * restored in initViews and written in onCheckedChanged.
	 */
	ToggleButton followFriendsToggle;

	ToggleButton publishActivityToggle;

	private EditText displayNameEdit;
	
	private EditText phoneEdit;

	private EditText emailEdit;

	private FrameLayout avatarLayout;

	private EditText emailForm;

	private EditText usernameForm;

	private EditText passwordForm;

	private LinearLayout backBlock;

	private LinearLayout facebookSettingRoot;

	/**
	 * 0 selects the email flow and 1 the Facebook flow; it is read from the "type" extra with
	 * default 0, and any other value leaves the layout's own visibilities untouched in initViews.
	 */
	private int accountType;

	private TextView facebookCreateButton;

	private TextView emailSignUpButton;

	private TextView connectedNameText;

	private ImageView avatarImage;

	private TextView termsText;

	private ToggleButton addressSearchToggle;

	/**
	 * Register keys sent with the Facebook sign-up; a null key is left out of the request map
	 * there.
	 */
	String coverPictureKey;

	String profileIconKey;

	private String facebookName;

	String pendingLabel;

	/**
	 * Created once in initViews; upload failures and onDestroy dismiss it through
	 * DialogUtils.dismissDialogSafely.
	 */
	Dialog progressDialog;

	/**
	 * Set only in type 1 from the "facebook_access_token" extra, then handed to
	 * SocialAccountsBuilder.putFacebook when the Facebook create button is clicked.
	 */
	String facebookAccessToken;

	Accounts accounts;

	/**
	 * Private "sylalix_pref" store, assigned in onCreate. It holds "fb_follow_friends", and
	 * followFriends reads "publish_facebook_timeline_enable" from it.
	 */
	SharedPreferences preferences3;

	UserPreferences currentUser;

	void uploadProfileIcon(Uri profileIconUri) {
		this.uploadAsset(UploadFileType.SYLALIX_PROFILE_ICON, profileIconUri);
	}

	/**
	 * Used for gallery picks. It resolves the Uri to a file, rejects it if unresolvable or if
	 * UploadBatch.isValidImage refuses it (dismissing the dialog and showing a long toast), then
	 * shows a thumbnail and uploads as a profile icon. isTemporaryFile is only passed on to
	 * ImageSaveCallback.
	 */
	void uploadImageFile(Uri uri, boolean isTemporaryFile) {
		final File destinationFile = ImageFileUtils.resolveFile(
				this.getApplicationContext(), uri);
		if (destinationFile == null) {
			DialogUtils.dismissDialogSafely(this.progressDialog);
			ToastUtils.showToast(this.getApplicationContext(),
					R.string.dialog_imgpick_unsupported_format,
					Toast.LENGTH_LONG);
			return;
		}
		// The detected type may be null; it is only logged here and given to the batch, because
		// validity is judged on the file itself.
		final MimeType mime = ImageFileUtils
				.detectImageFormat(destinationFile.getAbsolutePath());
		if (!UploadBatch.isValidImage(destinationFile)) {
			// Unsupported file format.
			AppLog.logWarning("unsupported mime type "
					+ (mime != null ? mime.toString() : "null"));
			DialogUtils.dismissDialogSafely(this.progressDialog);
			ToastUtils.showToast(this.getApplicationContext(),
					R.string.dialog_imgpick_unsupported_format,
					Toast.LENGTH_LONG);
			return;
		}
		// Load bitmap.
		final Bitmap thumbnail = ImageFileUtils.loadThumbnail(
				this.getApplicationContext(), uri);
		// The avatar is updated before the upload is sent, so it shows the pick while the request
		// is in flight.
		this.avatarImage.setImageBitmap(thumbnail);

		// Upload the selected image.
		UploadBatch batch = new UploadBatch(destinationFile,
				UploadFileType.SYLALIX_PROFILE_ICON, mime);
		ImageSaveCallback callback = new ImageSaveCallback(this,
				destinationFile, isTemporaryFile);
		batch.send(this.getApplicationContext(), callback);
	}

	/**
	 * A null account only logs a warning; otherwise the publish request goes out with a
	 * PublishConnectCallback bound to this activity.
	 */
	void connectAccount(Accounts account, String usernameText) {
		if (account == null) {
			AppLog.logWarning("Accounts object is null");
		} else {
			PublishConnectCallback callback = new PublishConnectCallback(this);
			account.publishToFacebook(this, usernameText, callback);
		}
	}

	/**
	 * Same resolve-and-upload path as uploadImageFile, but with no validity check or thumbnail, a
	 * MIME type guessed from the file's path string, and an ImageUploadCallback told which asset
	 * type it carries.
	 */
	private void uploadAsset(UploadFileType type, Uri uri) {
		final File destinationFile = ImageFileUtils.resolveFile(
				this.getApplicationContext(), uri);
		if (destinationFile == null) {
			DialogUtils.dismissDialogSafely(this.progressDialog);
			ToastUtils.showToast(this.getApplicationContext(),
					R.string.dialog_imgpick_unsupported_format,
					Toast.LENGTH_LONG);
			return;
		}
		final MimeType mime = ImageFileUtils.detectImageFormat(destinationFile
				.toString());

		// Upload the selected image.
		UploadBatch batch = new UploadBatch(destinationFile, type, mime);
		ImageUploadCallback callback = new ImageUploadCallback(this,
				type, destinationFile);
		batch.send(this.getApplicationContext(), callback);
	}

	private void uploadFacebookAsset(UploadFileType type, String urlString,
			Map<String, String> params, ResponseCallback<File> callback) {
		// A null URL returns quietly, so a missing cover source or picture URL starts no network
		// work.
		if (urlString == null) {
			return;
		}
		AppLog.logInfo(urlString);
		if (urlString == null) {
			return;
		}

		ImageTypeFileCallback facebookImageCallback = new ImageTypeFileCallback(
				this, type);
		// Built without a file because the batch first downloads from the URL with the given query
		// params and then uploads.
		UploadBatch batch = new UploadBatch();

		// Download and upload the facebook asset.
		if (callback == null) {
			batch.upload(this, urlString, params, "facebookAsset",
					facebookImageCallback);
		} else {
			batch.upload(this, urlString, params, "facebookAsset", callback);
		}
	}

	Handler handler = new PublishFlowHandler(this);

	FacebookAuth facebookSession;

	/**
	 * Queues one FOLLOW action per user in the response. With none it skips the network and sends
	 * MESSAGE_GO_TO_NEXT to the handler at once. For example, three users with a logged-in auth
	 * and the timeline preference unset (default true) take the auth-aware loadRelationships call.
	 */
	void followFriends(MeRequest meResponse, FacebookAuth auth) {
		// Check facebook friends.
		final Relationships follow = new Relationships();
		for (User friend : meResponse.getUsers()) {
			follow.putAction(friend.getUserId(), RelationshipAction.FOLLOW);
		}

		final FollowCallback2 followCallback = new FollowCallback2(
				this);

		if (follow.getRelationshipCount() > 0) {
			boolean fbFollowEnabled = this.preferences3.getBoolean(
					"publish_facebook_timeline_enable", true);
			if (auth != null && auth.isLoggedIn() && fbFollowEnabled) {
				follow.loadRelationships(this.getApplicationContext(), auth,
						followCallback);
			} else {
				follow.loadRelationships(this.getApplicationContext(),
						followCallback);
			}

		} else {
			this.handler.sendEmptyMessage(MESSAGE_GO_TO_NEXT);
		}
	}

	private void setFacebookProfile(String facebookId, String name,
			String userName, String email) {
		// Dots become underscores, so "a.b.c" prefills as "a_b_c"; a null user name leaves the
		// username field empty.
		String normalizedUserName = "";
		if (userName != null) {
			// Normalize the given user name.
			normalizedUserName = userName.replace(".", "_");
		}
		// An empty name keeps the layout's connected-as text and display name; email is written
		// even when empty.
		if (name != null && name.length() > 0) {
			connectedNameText.setText(getString(
					R.string.social_create_account_connected_as, name));
			this.displayNameEdit.setText(name);
		}
		this.emailForm.setText(email);
		this.usernameForm.setText(normalizedUserName);

		// Upload the retrieved facebook icon.
		ResponseCallback<File> iconCallback = new ImageFileCallback(this);
		Map<String, String> requestParams = new HashMap<>();
		// Asks the picture endpoint for a 480 by 480 image, sent as query params by
		// uploadFacebookAsset.
		requestParams.put("width", "480");
		requestParams.put("height", "480");

		// Locale.US keeps the formatted URL independent of the device locale.
		String url = String.format(Locale.US,
				"https://graph.facebook.com/%s/picture", facebookId);
		this.uploadFacebookAsset(UploadFileType.SYLALIX_PROFILE_ICON, url,
				requestParams, iconCallback);
	}

	void uploadCoverPicture(Uri resultData) {
		this.uploadAsset(UploadFileType.SYLALIX_COVER_PICTURE, resultData);
	}

	/**
	 * Listener fields are built when the activity is constructed, so each one holds this instance
	 * from the start.
	 */
	ResponseCallback<MeRequest> userListener = new UsersCountCallback(this);

	ResponseCallback<UserPreferences> userPreferencesListener = new TimelineToggleCallback2(this);

	ResponseCallback<Accounts> accountsListener = new FacebookConnectCallback(this);

	/**
	 * Logs in through SocialAccountManager.loginWithFacebook with the given text; the result goes
	 * to a StepCompleteCallback bound to this activity.
	 */
	void checkUsername(String usernameText) {
		StepCompleteCallback callback = new StepCompleteCallback(
				this);
		SocialAccountManager.loginWithFacebook(this.getApplicationContext(),
				usernameText, callback);
	}

	/**
	 * Logs in with username and password through loginWithPassword, reporting to a
	 * ProfileSaveCallback.
	 */
	final void logGaEvent(String usernameText, String credential) {
		ProfileSaveCallback callback = new ProfileSaveCallback(
				this);
		SocialAccountManager.loginWithPassword(this.getApplicationContext(),
				usernameText, credential, callback);
	}

	/**
	 * Setup UI view related fields of this activity.
	 */
	private void initViews() {
		// The back block and title are looked up inside the action bar layout rather than the
		// whole window.
		final LinearLayout boundLayout = (LinearLayout) this
				.findViewById(R.id.social_create_account_action_bar);

		this.backBlock = (LinearLayout) boundLayout
				.findViewById(R.id.action_bar_back_block);
		// Shown and routed to onClick, which logs the click and returns to the top activity.
		this.backBlock.setVisibility(View.VISIBLE);
		this.backBlock.setOnClickListener(this);
		this.titleText = (TextView) boundLayout
				.findViewById(R.id.action_bar_text);

		this.avatarLayout = (FrameLayout) this
				.findViewById(R.id.social_create_account_avatar_layout);
		this.avatarLayout.setOnClickListener(this);

		this.avatarImage = (ImageView) this
				.findViewById(R.id.social_create_account_avatar_image);
		// Placeholder until a gallery pick or the fetched Facebook icon replaces it.
		final Bitmap defaultAvatar = BitmapUtils
				.loadDefaultAvatar(this.getApplicationContext());
		this.avatarImage.setImageBitmap(defaultAvatar);

		this.usernameForm = (EditText) this
				.findViewById(R.id.social_create_account_username_form);
		this.emailForm = (EditText) this
				.findViewById(R.id.social_create_account_email_form);
		final View emailDivider = this
				.findViewById(R.id.social_create_account_email_form_divider);
		this.passwordForm = (EditText) this
				.findViewById(R.id.social_create_account_password_form);
		final View passwordDivider = this
				.findViewById(R.id.social_create_account_password_form_divider);
		
		this.phoneEdit = (EditText) findViewById(R.id.social_create_account_phone_edittext);

		this.addressSearchToggle = (ToggleButton) findViewById(R.id.social_create_acount_address_search_toggle_button);

		this.connectedNameText = (TextView) this
				.findViewById(R.id.social_create_account_connected_as_facebook_name);

		this.facebookSettingRoot = (LinearLayout) this
				.findViewById(R.id.social_create_account_facebook_setting_root);

		this.publishActivityToggle = (ToggleButton) this
				.findViewById(R.id.social_create_account_facebook_toggle_button_publish_activity);
		// Starts on every time; only the follow-friends toggle's changes are stored by
		// onCheckedChanged.
		this.publishActivityToggle.setChecked(true);
		this.publishActivityToggle.setOnCheckedChangeListener(this);

		this.followFriendsToggle = (ToggleButton) this
				.findViewById(R.id.social_create_account_facebook_toggle_button_follow_friends);
		// Restores the stored choice, defaulting to true when the key has never been written.
		this.followFriendsToggle.setChecked(this.preferences3.getBoolean(
				"fb_follow_friends", true));
		this.followFriendsToggle.setOnCheckedChangeListener(this);

		this.displayNameEdit = (EditText) this
				.findViewById(R.id.social_create_account_email_name_edittext);
		final View nameEditDivider = this
				.findViewById(R.id.social_create_account_email_name_edittext_divider);
		this.emailEdit = (EditText) this
				.findViewById(R.id.social_create_account_email_email_edittext);
		final View emailEditDivider = this
				.findViewById(R.id.social_create_account_email_email_edittext_divider);

		this.facebookCreateButton = (TextView) this
				.findViewById(R.id.social_create_account_facebook_create_account);
		this.facebookCreateButton.setOnClickListener(this);

		this.emailSignUpButton = (TextView) this
				.findViewById(R.id.social_create_account_email_sign_up);
		this.emailSignUpButton.setOnClickListener(this);

		this.termsText = (TextView) this
				.findViewById(R.id.social_create_account_terms_and_policy);
		// LinkMovementMethod makes the links in the terms text clickable; the following cast
		// requires the layout to supply Spannable text, or a ClassCastException is thrown here.
		this.termsText.setMovementMethod(LinkMovementMethod.getInstance());
		StringUtils.stripUnderlineFromLinks(
				(Spannable) this.termsText.getText(), true);

		this.progressDialog = DialogUtils.createWaitingDialog(this);
		this.progressDialog.setCancelable(true);

		// Type 0 shows the username, password, display-name and email edit fields plus the email
		// button; type 1 shows the email form and Facebook settings instead, hides the password
		// and email-edit fields and shows the Facebook button.
		switch (this.accountType) {
		case 0:
			this.titleText
					.setText(this
							.getString(R.string.social_create_account_action_bar_title_email));
			this.usernameForm.setVisibility(View.VISIBLE);
			this.emailForm.setVisibility(View.GONE);
			emailDivider.setVisibility(View.GONE);
			this.passwordForm.setVisibility(View.VISIBLE);
			this.facebookSettingRoot.setVisibility(View.GONE);
			this.displayNameEdit.setVisibility(View.VISIBLE);
			this.emailEdit.setVisibility(View.VISIBLE);
			this.facebookCreateButton.setVisibility(View.GONE);
			this.emailSignUpButton.setVisibility(View.VISIBLE);
			break;

		case 1:
			this.titleText
					.setText(this
							.getString(R.string.social_create_account_action_bar_title_facebook));
			this.usernameForm.setVisibility(View.VISIBLE);
			this.emailForm.setVisibility(View.VISIBLE);
			this.passwordForm.setVisibility(View.GONE);
			passwordDivider.setVisibility(View.GONE);
			this.facebookSettingRoot.setVisibility(View.VISIBLE);
			this.displayNameEdit.setVisibility(View.VISIBLE);
			nameEditDivider.setVisibility(View.VISIBLE);
			this.emailEdit.setVisibility(View.GONE);
			emailEditDivider.setVisibility(View.GONE);
			this.facebookCreateButton.setVisibility(View.VISIBLE);
			this.emailSignUpButton.setVisibility(View.GONE);
			break;
		}
	}

	private void goToTopActivity() {
		Intent intent = new Intent(this, SylaLixTopActivity.class);
		// CLEAR_TOP removes activities above an existing top-activity instance, and finish()
		// removes this screen in any case.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(intent);
		this.finish();
	}
	
	/**
	 * Sent to the handler by followFriends when there is nobody to follow.
	 */
	final static int MESSAGE_GO_TO_NEXT = 105;

	/**
	 * Both loaders send the same loadMe request and differ only in the callback that receives the
	 * result.
	 */
	final void loadUserProfile() {
		MeRequest getRequest = new MeRequest();
		getRequest.loadMe(this.getApplicationContext(), new UsersLoadCallback(this));
	}

	final void loadAccountInfo() {
		MeRequest getRequest = new MeRequest();
		getRequest.loadMe(this.getApplicationContext(),
				new ConfigureNavigateCallback(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK pick with non-null data is handled; it is uploaded as a non-temporary
		// file, and cancelled picks are ignored.
		switch (requestCode) {
		default:
			break;

		case REQUEST_CODE_PICK_PHOTO:
			switch (resultCode) {
			default:
				break;

			case RESULT_OK:
				if (data != null) {
					AppLog.logDebug(data.toString());
					uploadImageFile(data.getData(), false);
				}
				break;
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton setting, boolean flag) {
		switch (setting.getId()) {
		case R.id.social_create_account_facebook_toggle_button_follow_friends:
			// commit() writes synchronously, so the value is stored before the next toggle event
			// is handled.
			this.preferences3.edit().putBoolean("fb_follow_friends", flag)
					.commit();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		default:
			break;

		case R.id.action_bar_back_block:
			logEventWithAction(AnalyticsUtils.Category.BUTTON_CLICK, "back");
			this.goToTopActivity();
			break;

		case R.id.social_create_account_avatar_layout:
			logEventWithAction(AnalyticsUtils.Category.BUTTON_CLICK, "select avatar");
			// ACTION_GET_CONTENT with an any-image type lets the user choose from any app that
			// provides images.
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType(MimeType.IMAGE_ANY.toString());
			this.startActivityForResult(intent, REQUEST_CODE_PICK_PHOTO);
			break;

		case R.id.social_create_account_facebook_create_account:
			this.logEvent("Button-CreateAccountWithFacebook");
			final String emailText = this.emailForm.getText().toString();
			final String usernameText = this.usernameForm.getText().toString();
			final Map<String, Object> params1 = new HashMap<>();

			SocialAccountsBuilder accounts = null;
			// If putFacebook throws JSONException, the error is logged and accounts stays null,
			// and that null is what createAccount receives.
			try {
				final MeRequest request = new MeRequest();
				accounts = new SocialAccountsBuilder(request);
				accounts.putFacebook(this.facebookAccessToken);
			} catch (JSONException e) {
				AppLog.logError(e);
			}

			if (this.profileIconKey != null) {
				params1.put("profile_icon_register_key", this.profileIconKey);
			}
			if (this.coverPictureKey != null) {
				params1.put("cover_picture_register_key", this.coverPictureKey);
			}

			final String displayNameText = this.displayNameEdit.getText()
					.toString();
			// The display name goes in only when non-empty, so the server default applies to a
			// blank field.
			if (displayNameText != null && displayNameText.length() > 0) {
				params1.put("display_name", displayNameText);
			}
			// Trimmed first, so input of only spaces is left out of the request.
			final String phoneText = this.phoneEdit.getText().toString().trim();
			if (phoneText.length() > 0) {
				params1.put("telephone_number", phoneText);
			}
			// Always sent as a boolean, so unchecked is sent explicitly as false.
			params1.put("address_book_search_enabled",
					this.addressSearchToggle.isChecked());

			final AccountCreatedCallback facebookSignUpCallback = new AccountCreatedCallback(
					this);
			// The Facebook path passes a null password and identifies the user through the
			// accounts builder.
			MeRequest.createAccount(this.getApplicationContext(), emailText, null,
					usernameText, accounts, params1, facebookSignUpCallback);
			break;

		case R.id.social_create_account_email_sign_up:
			this.logEvent("Button-CreateAccountWithEmail");
			final String emailAddressText = this.emailEdit.getText()
					.toString();
			final String passwordText = this.passwordForm.getText().toString();
			final String usernameFormText = this.usernameForm.getText()
					.toString();

			final Map<String, Object> params2 = new HashMap<>();
			// In this path the profile icon key is put even when it is null, unlike the Facebook
			// path.
			params2.put("profile_icon_register_key", this.profileIconKey);
			final String displayNameText2 = this.displayNameEdit.getText()
					.toString();
			if (displayNameText2 != null && displayNameText2.length() > 0) {
				params2.put("display_name", displayNameText2);
			}

            final String phoneNumber = this.phoneEdit.getText().toString().trim();
            if (phoneNumber.length() > 0) {
                params2.put("telephone_number", phoneNumber);
            }

			params2.put("address_book_search_enabled",
					this.addressSearchToggle.isChecked());
			// The callback keeps the email and password it is given, beyond what createAccount
			// itself receives.
			ProfileUpdateCallback emailSignUpCallback = new ProfileUpdateCallback(
					this, emailAddressText, passwordText);
			// No social accounts builder is sent, so this account is tied only to the email and
			// password.
			MeRequest.createAccount(this.getApplicationContext(), emailAddressText,
					passwordText, usernameFormText, null, params2,
					emailSignUpCallback);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Assigned before initViews and before any follow or toggle handling, all of
		// which read this store.
		this.preferences3 = this.getSharedPreferences("sylalix_pref", Context.MODE_PRIVATE);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		final Intent intent = this.getIntent();
		// finish() does not stop onCreate; the rest still runs, with accountType left at 0.
		if (intent == null) {
			this.finish();
		} else {
			this.accountType = intent.getIntExtra("type", 0);
		}
		// The mode name becomes the tracking label, or null when fromValue finds no mode for the
		// type.
		CreateAccountMode mode = CreateAccountMode.fromValue(this.accountType);

		this.setTrackingInfo(
				(mode != null ? mode.toString() : null), null);

		this.setContentView(R.layout.social_create_account);
		this.initViews();

		// Runs after initViews because setFacebookProfile writes into the name, email
		// and username views bound there. Only type 1 reads the token and the "data" profile JSON.
		switch (this.accountType) {
		case 1:
			this.facebookSession = new FacebookAuth(this);
			this.facebookAccessToken = intent.getStringExtra("facebook_access_token");
			final String facebookProfile = intent.getStringExtra("data");
			JSONObject profileJson = null;
			// A parse failure is logged and leaves profileJson null, which skips both the prefill
			// and the cover upload.
			try {
				profileJson = new JSONObject(facebookProfile);
				AppLog.logDebug(profileJson.toString(2));
			} catch (JSONException e) {
				AppLog.logError(e);
			}
			if (profileJson != null) {
				// optString returns an empty string for a missing key, so the id, username and
				// email passed on are never null.
				this.facebookName = profileJson.optString("name");
				this.setFacebookProfile(profileJson.optString("id"),
						this.facebookName,
						profileJson.optString("username"),
						profileJson.optString("email"));
			}
			JSONObject coverJson = null;
			if (profileJson != null) {
				coverJson = profileJson.optJSONObject("cover");
			}
			// The cover is fetched only when the "cover" object exists and has a "source" entry.
			if (coverJson != null && coverJson.has("source")) {
				this.uploadFacebookAsset(
						UploadFileType.SYLALIX_COVER_PICTURE,
						coverJson.optString("source"), null, null);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissed before super.onDestroy so the dialog's window is not left attached to the
		// destroyed activity.
		DialogUtils.dismissDialogSafely(this.progressDialog);
		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// On release, the back key goes to the top activity and consumes the event; every other
		// key falls through to the default handling.
		switch (keyCode) {
        default:
            return super.onKeyUp(keyCode, event);

        case KeyEvent.KEYCODE_BACK:
            this.goToTopActivity();
            return true;

        }
	}
}
