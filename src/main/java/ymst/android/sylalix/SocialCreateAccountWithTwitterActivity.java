/*
 * Lets a user who is already signed in with Twitter finish creating an account. onCreate checks
 * the stored Twitter session, shows a waiting dialog and starts a TwitterProfileFetcher on a
 * background thread; profile data is handed back to the UI thread through updateTwitterProfile,
 * and remote Twitter images are uploaded through uploadTwitterAsset. An avatar picked from the
 * gallery goes from onActivityResult to showPickedAvatar, which previews it and uploads it. The
 * sign-up button sends the form fields, whichever image register keys are set at that moment and
 * the Twitter token pair. Back, by key or action bar, returns to the top screen and logs out of
 * Twitter.
 */
package ymst.android.sylalix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.sylalix.social.api.MeRequest;
import com.sylalix.api.v2.model.Files.MimeType;
import com.sylalix.social.api.SocialAccountManager;
import com.sylalix.social.api.SocialAccountsBuilder;
import com.sylalix.social.api.UploadBatch;
import com.sylalix.social.api.UploadFileType;
import com.loopj.android.image.SmartImageView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import ymst.android.sylalix.facebook.TwitterAuth;
import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.BitmapUtils;
import ymst.android.sylalix.util.AnalyticsUtils;
import ymst.android.sylalix.util.DialogUtils;
import ymst.android.sylalix.util.ImageFileUtils;
import ymst.android.sylalix.util.StringUtils;
import ymst.android.sylalix.util.ToastUtils;

public class SocialCreateAccountWithTwitterActivity extends FxBaseActivity implements
		View.OnClickListener {

	private LinearLayout backBlock;
	private TextView actionBarTitle;
	private FrameLayout avatarLayout;
	SmartImageView avatarImage;
	EditText usernameEdit;
	EditText nameEdit;
	private EditText emailEdit;
	private EditText phoneEdit;
	private ToggleButton addressSearchToggle;
	private TextView signUpButton;
	private TextView termsText;
	/**
	 * Register keys for uploaded images, package-visible so other classes here can set them;
	 * submitAccount sends each only when non-null, so submitting before an upload finishes leaves
	 * that image out.
	 */
	String profileIconKey;
	String coverPictureKey;
	/**
	 * Built in bindViews and shown by onCreate during the profile fetch; it is cancelable, so the
	 * user can dismiss it early.
	 */
	Dialog waitingDialog;
	/**
	 * Created first in onCreate; submitAccount reads its token pair and exitToTop logs it out.
	 */
	TwitterAuth twitterAuth;

	void setProfileIcon(Uri uri) {
		uploadImage(UploadFileType.SYLALIX_PROFILE_ICON, uri);
	}

	/**
	 * The content Uri must resolve to a local file, or a toast is shown and nothing is uploaded.
	 * The image format is detected from the file's path string, and the callback gets the upload
	 * type and file so it can tell which upload finished.
	 */
	private void uploadImage(UploadFileType uploadType, Uri uri) {
		File file = ImageFileUtils.resolveFile(getApplicationContext(), uri);
		if (file == null) {
			ToastUtils.showToast(getApplicationContext(),
					R.string.dialog_imgpick_unsupported_format, Toast.LENGTH_LONG);
		} else {
			UploadBatch batch = new UploadBatch(file,
					uploadType,
					ImageFileUtils.detectImageFormat(file.toString()));
			ImageUploadCallback2 callback = new ImageUploadCallback2(this, uploadType, file);
			batch.send(getApplicationContext(), callback);
		}
	}

	/**
	 * Uploads by remote URL instead of a local file, tagged "twitterAsset"; a null URL is ignored.
	 */
	void uploadTwitterAsset(UploadFileType uploadType,  String url) {
		if (url != null) {
			AppLog.logInfo(url);
			if (url != null) {
				ImagePickCallback callback = new ImagePickCallback(this, uploadType);
				new UploadBatch()
					.upload(this, url, null, "twitterAsset", callback);
			}
		}
	}

	/**
	 * runOnUiThread lets the background fetch thread hand over the profile. The updater takes name
	 * before screenName, the reverse of this method's parameter order.
	 */
	final void updateTwitterProfile(String screenName, String name, String description,
			String url) {
		TwitterProfileUpdater updater = new TwitterProfileUpdater(this, name, screenName,
				description, url);
		runOnUiThread(updater);
	}

	// Accessor used by the callback classes
	static void access$4800(SocialCreateAccountWithTwitterActivity activity,
			UploadFileType uploadType, String url) {
		activity.uploadTwitterAsset(uploadType, url);
	}

	final void setCoverPicture(Uri uri) {
		uploadImage(UploadFileType.SYLALIX_COVER_PICTURE, uri);
	}

	// Accessor used by the callback classes
	static void access$5300(SocialCreateAccountWithTwitterActivity activity, Uri uri) {
		activity.setProfileIcon(uri);
	}

	/**
	 * Runs two checks before anything is shown: the Uri must resolve to a file and
	 * UploadBatch.isValidImage must accept it, and either failure gives the same toast. On success
	 * the thumbnail comes from the original Uri, while the upload gets a file Uri, which
	 * uploadImage resolves again.
	 */
	private void showPickedAvatar(Uri uri) {
		File file = ImageFileUtils.resolveFile(getApplicationContext(), uri);
		if (file == null) {
			ToastUtils.showToast(getApplicationContext(),
					R.string.dialog_imgpick_unsupported_format, Toast.LENGTH_LONG);
		} else {
			AppLog.logInfo("target file to upload : " + file);
			if (!UploadBatch.isValidImage(file)) {
				ToastUtils.showToast(getApplicationContext(),
						R.string.dialog_imgpick_unsupported_format, Toast.LENGTH_LONG);
			} else {
				Bitmap bitmap = ImageFileUtils.loadThumbnail(getApplicationContext(), uri);
				avatarImage.setImageBitmap(bitmap);
				uploadImage(UploadFileType.SYLALIX_PROFILE_ICON, Uri.fromFile(file));
			}
		}
	}

	/**
	 * The TwitterLoadCallback receives the login result for this token pair.
	 */
	final void completeTwitterLogin(String token, String tokenSecret) {
		TwitterLoadCallback callback = new TwitterLoadCallback(this);
		SocialAccountManager.loginWithTwitter(getApplicationContext(), token, tokenSecret, callback);
	}

	/**
	 * Must run after setContentView. The back block is made visible here and this activity handles
	 * its clicks. setMovementMethod comes before the Spannable cast because setting a movement
	 * method makes TextView keep its text as a Spannable.
	 */
	private void bindViews() {
		LinearLayout actionBar = (LinearLayout) findViewById(R.id.social_create_account_action_bar);
		backBlock = (LinearLayout) actionBar.findViewById(R.id.action_bar_back_block);
		backBlock.setVisibility(View.VISIBLE);
		backBlock.setOnClickListener(this);
		actionBarTitle = (TextView) actionBar.findViewById(R.id.action_bar_text);
		avatarLayout = (FrameLayout) findViewById(R.id.social_create_account_avatar_layout);
		avatarLayout.setOnClickListener(this);
		avatarImage = (SmartImageView) findViewById(R.id.social_create_account_avatar_image);
		Bitmap bitmap = BitmapUtils.loadDefaultAvatar(getApplicationContext());
		avatarImage.setImageBitmap(bitmap);
		usernameEdit = (EditText) findViewById(R.id.social_create_account_username_form);
		nameEdit = (EditText) findViewById(R.id.social_create_account_name_edittext);
		emailEdit = (EditText) findViewById(R.id.social_create_account_form);
		if (emailEdit != null) {
			emailEdit.requestFocus();
		}
		phoneEdit = (EditText) findViewById(R.id.social_create_account_phone_edittext);
		addressSearchToggle = (ToggleButton) findViewById(R.id.social_create_acount_address_search_toggle_button);
		signUpButton = (TextView) findViewById(R.id.social_create_account_sign_up);
		signUpButton.setOnClickListener(this);
		termsText = (TextView) findViewById(R.id.social_create_account_terms_and_policy);
		termsText.setMovementMethod(LinkMovementMethod.getInstance());
		StringUtils.stripUnderlineFromLinks((Spannable) termsText.getText(), true);
		waitingDialog = DialogUtils.createWaitingDialog(this);
		waitingDialog.setCancelable(true);
		actionBarTitle.setText(getString(R.string.social_create_account_action_bar_title_email));
	}

	/**
	 * CLEAR_TOP with NEW_TASK returns to the top activity and removes the screens above it. The
	 * Twitter session is logged out after finishing, so leaving this screen also drops the Twitter
	 * login.
	 */
	private void exitToTop() {
		Intent intent = new Intent(this, SylaLixTopActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
		if (twitterAuth != null && twitterAuth.isLoggedIn()) {
			twitterAuth.logout();
		}
	}

	/**
	 * Optional fields go in only when present: the display name only if non-empty, and the phone
	 * only if non-blank after trimming. The address-book flag is always sent. Email and username
	 * are passed as typed, even if empty, and the password argument is null because the account is
	 * linked through the Twitter token pair.
	 */
	private void submitAccount() {
		Map<String, Object> requestUserData = new HashMap<String, Object>();
		String email = emailEdit.getText().toString();
		String username = usernameEdit.getText().toString();
		String name = nameEdit.getText().toString();
		if (name != null && name.length() > 0) {
			requestUserData.put("display_name", name);
		}

		if (profileIconKey != null) {
			requestUserData.put("profile_icon_register_key", profileIconKey);
		}
		if (coverPictureKey != null) {
			requestUserData.put("cover_picture_register_key", coverPictureKey);
		}
		String phone = phoneEdit.getText().toString().trim();
		if (phone.length() > 0) {
			requestUserData.put("telephone_number", phone);
		}
		requestUserData.put("address_book_search_enabled", addressSearchToggle.isChecked());
		SocialAccountsBuilder accountsBuilder = null;
		// On a JSONException the error is only logged and the request still goes out, with
		// accountsBuilder null if its constructor threw.
		try {
			MeRequest meRequest = new MeRequest();
			accountsBuilder = new SocialAccountsBuilder(meRequest);
			accountsBuilder.putTwitter(twitterAuth.getAccessToken(), twitterAuth.getTokenSecret());
		} catch (JSONException e) {
			AppLog.logError(e);
		}
		CreateAccountCallback callback = new CreateAccountCallback(this);
		MeRequest.createAccount(getApplicationContext(), email, null, username, accountsBuilder,
				requestUserData, callback);
	}

	final void loadCurrentUser() {
		MeRequest mr = new MeRequest();
		// ConfigureAccountCallback receives the loaded profile of the signed-in user.
		mr.loadMe(getApplicationContext(), new ConfigureAccountCallback(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is the image picker started in onClick. Other codes, non-OK results and a
		// null Intent are ignored.
		switch (requestCode) {
		case 0:
			switch (resultCode) {
			case Activity.RESULT_OK:
				if (data != null) {
					AppLog.logDebug(data.toString());
					Uri targetUri = data.getData();
					showPickedAvatar(targetUri);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View view) {
		if (view == null) {
			AppLog.logWarning("view is null");
			return;
		}
		switch (view.getId()) {
		case R.id.action_bar_back_block:
			exitToTop();
			break;
		case R.id.social_create_account_sign_up:
			logEvent("Button-CreateAccountWithTwitter");
			submitAccount();
			break;
		case R.id.social_create_account_avatar_layout:
			logEventWithAction(AnalyticsUtils.Category.BUTTON_CLICK, "select avatar");
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType(MimeType.IMAGE_ANY.toString());
			// Request code 0 must match the case handled in onActivityResult.
			startActivityForResult(intent, 0);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		twitterAuth = new TwitterAuth(this);
		// The keyboard is kept hidden when the screen opens, even though bindViews requests focus
		// on the email field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.social_create_account_twitter);
		bindViews();
		// Without a Twitter session there is nothing to prefill, so the activity finishes at once.
		if (twitterAuth != null && twitterAuth.isLoggedIn()) {
			DialogUtils.showDialogSafely(waitingDialog);
			// The profile is fetched off the UI thread; the waiting dialog is shown first so it
			// covers the wait.
			new Thread(new TwitterProfileFetcher(this)).start();
		} else {
			AppLog.logWarning("No twitter token");
			finish();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key is consumed (true) and handled like the action-bar back block; every other
		// key gets the default handling.
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			exitToTop();
			break;
		default:
			result = super.onKeyUp(keyCode, event);
			break;
		}
		return result;
	}

}
