/*
 * Settings screen where the user connects Facebook and Twitter to the social service account and
 * chooses whether to publish activity and follow friends from each. onCreate reads the social
 * service id from shared preferences and builds the account and preference clients only when that
 * id is non-empty, then creates the two auth helpers before initViews, which calls
 * refreshConnectionViews to show a connect row or a settings block for each service. Network-bound
 * work runs on new Threads with Runnable classes that are given this activity. The back key is
 * swallowed, so the screen is left through the Skip dialog or the Done button, which applies the
 * chosen options and opens the timeline.
 */
package ymst.android.sylalix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.sylalix.social.api.Accounts;
import com.sylalix.social.api.MeRequest;
import com.sylalix.social.api.SocialProvider2;
import com.sylalix.social.api.UserPreferences;
import com.sylalix.social.api.request.ResponseCallback;
import com.loopj.android.image.SmartImageView;

import ymst.android.sylalix.facebook.AuthProvider;
import ymst.android.sylalix.facebook.FacebookAuth;
import ymst.android.sylalix.facebook.FacebookSessionState;
import ymst.android.sylalix.facebook.PermissionRequest;
import ymst.android.sylalix.facebook.SessionStateListener;
import ymst.android.sylalix.facebook.TwitterAuth;
import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.DialogUtils;
import ymst.android.sylalix.util.NetworkUtils;
import ymst.android.sylalix.util.ToastUtils;

public class SocialConfigureActivity extends FxBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SessionStateListener {
	
	
	private TextView actionBarTitle, skipButton, doneButton;
	private LinearLayout connectFacebookView, connectTwitterView;
	
	private LinearLayout facebookSettingRoot;
	TextView facebookName;
	ToggleButton publishActivityToggle;
	private ToggleButton followFacebookToggle;
	SmartImageView facebookIcon;
	private LinearLayout twitterSettingRoot;
	private TextView twitterName;
	private ToggleButton followTwitterToggle;
	SmartImageView twitterIcon;
	
	SharedPreferences prefs;
	/**
	 * Null when no social service id is stored; every use checks for null first.
	 */
	private UserPreferences facebookSettings;
	
	String socialServiceId;
	
	FacebookAuth facebookAuth;
	TwitterAuth twitterAuth;
	
	Dialog loadingDialog;
	
	/**
	 * Null under the same condition as facebookSettings; the Done branch and loadFacebookProfile
	 * skip account calls when it is null.
	 */
	Accounts accounts;
	/**
	 * Built when the activity is constructed, so it is tied to the main thread's looper.
	 */
	Handler handler = new Handler();
	
	private ResponseCallback<UserPreferences> facebookSettingsCallback = new TimelineToggleCallback(this); 
	
	/*******************************************************
	 * 			  Activity Utility Methods
	 *******************************************************/
	private void linkSocialService(SocialProvider2 provider, AuthProvider auth) {
		// Each call starts its own thread with a fresh MeRequest; pressing Done with both follow
		// toggles on starts two threads.
		MeRequest params = new MeRequest();
		new Thread(new FollowUsersRunnable(this, provider, params, auth)).start();
	}
	
	/**
	 * ActionBarおよび、コンフィグめニューを表示、イベントリスナを指定
	 */
	private void initViews() {
		LinearLayout actionbarRoot = (LinearLayout) findViewById(R.id.social_configure_action_bar);
			LinearLayout actionBarModalText = (LinearLayout) actionbarRoot.findViewById(R.id.action_bar_modal_text_block);
			actionBarModalText.setVisibility(View.VISIBLE);
			LinearLayout actionBarNormalText = (LinearLayout) actionbarRoot.findViewById(R.id.action_bar_text_block);
			actionBarNormalText.setVisibility(View.GONE);
			ImageButton actionBarModalSettingBtn = (ImageButton) actionbarRoot.findViewById(R.id.action_bar_modal_left_setting_icon);
			actionBarModalSettingBtn.setVisibility(View.VISIBLE);
			
			actionBarTitle = (TextView) actionbarRoot.findViewById(R.id.action_bar_modal_text);
			actionBarTitle.setText(R.string.config_title);
			
			skipButton = (TextView) actionbarRoot.findViewById(R.id.action_bar_skip);
			skipButton.setOnClickListener(this);
			doneButton = (TextView) actionbarRoot.findViewById(R.id.action_bar_done);
			doneButton.setOnClickListener(this);
			
		connectFacebookView = (LinearLayout) findViewById(R.id.social_configure_connect_facebook);
		connectFacebookView.setOnClickListener(this);
		facebookName = (TextView) findViewById(R.id.social_configure_facebook_name);
		
		facebookSettingRoot = (LinearLayout) findViewById(R.id.social_configure_facebook_setting_root);
		publishActivityToggle = (ToggleButton) findViewById(R.id.social_configure_facebook_toggle_button_publish_activity);
		// The saved publish setting is applied only when preferences exist; otherwise the toggle
		// keeps its layout default.
		if (facebookSettings != null) {
			publishActivityToggle.setChecked(facebookSettings.isFacebookPublishActions());
		}
		// The listener is attached after setChecked, so loading the saved state does not send an
		// update back to the server.
		publishActivityToggle.setOnCheckedChangeListener(this);
		
		followFacebookToggle = (ToggleButton) findViewById(R.id.social_configure_facebook_toggle_button_follow_friends);
		// Both follow toggles default to on when nothing is stored, and they are also set before
		// their listeners are attached.
		followFacebookToggle.setChecked(prefs.getBoolean("fb_follow_friends", true));
		followFacebookToggle.setOnCheckedChangeListener(this);
		facebookIcon = (SmartImageView) findViewById(R.id.social_configure_facebook_icon);
		
		connectTwitterView = (LinearLayout) findViewById(R.id.social_configure_connect_twitter);
		connectTwitterView.setOnClickListener(this);
		twitterName = (TextView) findViewById(R.id.social_configure_twitter_name);
		twitterSettingRoot = (LinearLayout) findViewById(R.id.social_configure_twitter_setting_root);
		followTwitterToggle = (ToggleButton) findViewById(R.id.social_configure_twitter_toggle_button_follow_friends);
		followTwitterToggle.setChecked(prefs.getBoolean("tw_follow_friends", true));
		followTwitterToggle.setOnCheckedChangeListener(this);
		twitterIcon = (SmartImageView) findViewById(R.id.social_configure_twitter_icon);
		
		loadingDialog = DialogUtils.createWaitingDialog(this);
		// The waiting dialog can be cancelled with the back key, because Dialog gets key events
		// separately from this activity's onKeyUp.
		loadingDialog.setCancelable(true);
		
		refreshConnectionViews();
	}
	
	
	final void refreshConnectionViews() {
		// Both helpers must already exist, so this runs only after onCreate has built facebookAuth
		// and twitterAuth.
		boolean hasFacebook = facebookAuth.isLoggedIn();
		boolean hasTwitter = twitterAuth.isLoggedIn();
		
		// Done replaces Skip as soon as at least one service is connected.
		if (hasFacebook || hasTwitter) {
			
			doneButton.setVisibility(View.VISIBLE);
			skipButton.setVisibility(View.GONE);
			
			if (hasFacebook) {
				connectFacebookView.setVisibility(View.GONE);
				facebookSettingRoot.setVisibility(View.VISIBLE);
			} else {
				connectFacebookView.setVisibility(View.VISIBLE);
				facebookSettingRoot.setVisibility(View.GONE);
			}

			if (hasTwitter) {
				connectTwitterView.setVisibility(View.GONE);
				twitterSettingRoot.setVisibility(View.VISIBLE);
			} else {
				connectTwitterView.setVisibility(View.VISIBLE);
				twitterSettingRoot.setVisibility(View.GONE);
			}
			
			if (hasFacebook) {
				// A new profile fetch thread starts on every call while Facebook is logged in.
				new Thread(new ProfileFetchRunnable(this)).start();
			}
			if (hasTwitter) {
				// The Twitter name is set at once from the auth helper; only the profile image is
				// fetched in the background.
				twitterName.setText(twitterAuth.getUserName());
				new Thread(new ProfileImageFetchRunnable(this)).start();
			}
		
		} else {
			
			doneButton.setVisibility(View.GONE);
			skipButton.setVisibility(View.VISIBLE);
			connectFacebookView.setVisibility(View.VISIBLE);
			facebookSettingRoot.setVisibility(View.GONE);
			connectTwitterView.setVisibility(View.VISIBLE);
			twitterSettingRoot.setVisibility(View.GONE);
		}
	}
	
	
	/*******************************************************
	 * 				   Util Methods
	 *******************************************************/
	final void openTimeline() {
		
		Intent intent = new Intent(this, SocialTimelineActivity.class);
		// CLEAR_TOP removes any activities above an existing timeline instance, and finish removes
		// this screen so Back cannot return to it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
		
	}

	private void showSkipDialog() {
		
		// モーダルダイアログ
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		// レイアウトの設定
		builder.setMessage(R.string.social_configure_confirmation_dialog_message);
		
		// ボタンの設定
		builder.setPositiveButton(R.string.social_configure_confirmation_dialog_button_skip, new SkipDialogClickListener(this));
		builder.setNegativeButton(R.string.social_configure_confirmation_dialog_button_back, new ReturnDialogClickListener(this));
		
		// The dialog cannot be dismissed outside its buttons: the user must either skip or go
		// back.
		builder.setCancelable(false);
		
		// ダイアログを表示
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/*******************************************************
	 * 			 Facebook Connection Methods
	 *******************************************************/
	private void connectFacebook() {
		AppLog.flush();
		// Login is attempted only when a network is available. The no-connection toast appears
		// when the network check fails or when login returns false.
		if (!(NetworkUtils.isNetworkAvailable(getApplicationContext()) && facebookAuth.login(PermissionRequest.READ_AND_PUBLISH_REQUEST, true))) {
			ToastUtils.showToast(getApplicationContext(), R.string.sharer_error_noconnection, Toast.LENGTH_SHORT);
		}
	}
	
	
	/*******************************************************
	 * 			  Twitter Connection Methods
	 *******************************************************/
	private void connectTwitter() {
		AppLog.flush();
		new Thread(new ConnectionCheckRunnable(this)).start();
	}
	
	
	/*******************************************************
	 * 			  Connect to Social Service Methods
	 *******************************************************/
	private void loadFacebookProfile() {
		// Without accounts there is no service account to link the Facebook session to.
		if (accounts == null) {
			return;
		}
		ConnectCallback callback = new ConnectCallback(this);
		accounts.linkAccount(getApplicationContext(), facebookAuth, callback);
	}
	
	
	final void loadTwitterProfile() {
		if (twitterAuth != null && twitterAuth.isLoggedIn()) {
			TwitterConnectCallback callback = new TwitterConnectCallback(this);
			accounts.linkAccount(getApplicationContext(), twitterAuth, callback);
		}
	}

	/*******************************************************
	 * 					Event Methods
	 *******************************************************/
	
	
	@Override
	public void onSessionStateChanged(FacebookSessionState state) {
		AppLog.logInfo("status " + state);
		// Only SESSION_OPENED triggers linking; all other states are only logged.
		switch (state) {
			case SESSION_OPENED:
				loadFacebookProfile();
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Results with request code 64206 are forwarded to facebookAuth; any result that is not
		// RESULT_OK also shows the auth-failed toast.
		case 64206:
			facebookAuth.onActivityResult(requestCode, resultCode, data);
			if (resultCode != RESULT_OK) {
				ToastUtils.showToast(getApplicationContext(), R.string.sharer_error_facebook_auth_failed, Toast.LENGTH_SHORT);
			}
			break;
		}
	}
	

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		switch (buttonView.getId()) {
		
			case R.id.social_configure_facebook_toggle_button_publish_activity:
				// The publish choice is sent to the server through facebookSettingsCallback, but
				// only when a service id exists.
				if (facebookSettings != null) {
					facebookSettings.setFacebookPublishActions(isChecked);
					facebookSettings.update(getApplicationContext(), facebookSettingsCallback);
				}
				break;
				
			case R.id.social_configure_facebook_toggle_button_follow_friends:
				// The follow choices are stored only locally and read again in initViews; commit
				// writes them synchronously.
				prefs.edit().putBoolean("fb_follow_friends", isChecked).commit();
				break;
				
			case R.id.social_configure_twitter_toggle_button_follow_friends:
				prefs.edit().putBoolean("tw_follow_friends", isChecked).commit();
				break;
		}
	}
	
	
	/*******************************************************
	 * 					Event Methods
	 *******************************************************/

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
			case R.id.social_configure_connect_facebook:
				logEvent("Button-ConnectToFacebook");
				connectFacebook();
				break;
				
			case R.id.social_configure_connect_twitter:
				logEvent("Button-ConnectToTwitter");
				connectTwitter();
				break;
				
			case R.id.action_bar_skip:
				logEvent("Button-Skip");
				showSkipDialog();
				break;
				
			case R.id.action_bar_done:
				
				logEvent("Button-Done");
				
				// Settings block visibility comes from the last refreshConnectionViews call, so
				// only services shown as connected are acted on.
				if (facebookSettingRoot.getVisibility() == View.VISIBLE) {
					
					if (publishActivityToggle.isChecked()) {
						AppLog.logInfo("publish facebook activity ON");
						if (accounts != null) {
							// No callback is passed, so the result of the publish request is not
							// handled here.
							accounts.publishToFacebook(this, facebookAuth.getAccessToken(), null);
						}
					}
					
					if (followFacebookToggle.isChecked()) {
						AppLog.logInfo("follow facebook friends ON");
						if (accounts != null) {
							linkSocialService(SocialProvider2.FACEBOOK, facebookAuth);
						}
					}
				}
				
				if (twitterSettingRoot.getVisibility() == View.VISIBLE) {
					if (followTwitterToggle.isChecked()) {
						AppLog.logInfo("follow twitter friends ON");
						if (accounts != null) {
							linkSocialService(SocialProvider2.TWITTER, twitterAuth);
						}
					}
				}
				// The timeline opens whatever the toggles are; the follow threads started above
				// keep running after this screen finishes.
				openTimeline();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.social_configure);
		
		prefs = getSharedPreferences("sylalix_pref", Context.MODE_PRIVATE);
		
		// Retrieve auth for Facebook
		facebookAuth = new FacebookAuth(this);
		facebookAuth.setStateListener(this);
		// The session is restored before isLoggedIn is checked further down, so a saved session
		// counts as logged in.
		facebookAuth.restoreSession(savedInstanceState, false);
		
		// Retrieve auth for Twitter
		twitterAuth = new TwitterAuth(this);
		// The callback URL scheme matches the "fxcameratw" check in onNewIntent, which is how the
		// Twitter login returns here.
		twitterAuth.setCallbackUrl("fxcameratw://callback-configure");
		
		socialServiceId = prefs.getString("social_service_id", null);
		// An empty or missing id leaves accounts and facebookSettings null.
		if (socialServiceId != null && socialServiceId.length() > 0) {
			accounts = new Accounts(socialServiceId);
			facebookSettings = new UserPreferences(socialServiceId);
		}
		
		// Must run after both auth helpers are created, because refreshConnectionViews reads their
		// login state.
		initViews();
		
		if (facebookAuth.isLoggedIn()) {
			loadFacebookProfile();
		}
		
		if (twitterAuth.isLoggedIn()) {
			new Thread(new ClearSessionRunnable(this)).start();
		}
	}

	@Override
	protected void onDestroy() {
		// The waiting dialog is dismissed before the window is torn down.
		DialogUtils.dismissDialogSafely(loadingDialog);
		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// Returning true consumes Back, so the user cannot leave without choosing Skip or
			// Done.
			case KeyEvent.KEYCODE_BACK:
				// 戻るキーは消費して何もしない
				return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only intents that use the Twitter callback scheme are handled, on a background thread.
		if (intent != null && "fxcameratw".equals(intent.getScheme())) {
			new Thread(new IntentHandleRunnable(this, intent)).start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The Facebook session is saved so that restoreSession in onCreate can bring it back after
		// the activity is recreated.
		facebookAuth.saveSession(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The status callback is added in onStart and removed in onStop, so session changes reach
		// this screen only while it is started.
		facebookAuth.addStatusCallback();
	}

	@Override
	protected void onStop() {
		facebookAuth.removeStatusCallback();
		super.onStop();
	}
	
}
