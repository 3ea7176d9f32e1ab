/*
 * Offers sign-in and sign-up choices: Facebook, Twitter, email sign-up, and an existing-account
 * sign-in dialog. The Facebook path logs in through sessionManager; once the session opens,
 * loginFacebook sends its access token to SocialAccountManager. The Twitter path sends the token
 * and secret when a Twitter session is already logged in. Otherwise it shows the waiting dialog
 * and starts TwitterConnectRunnable on a thread, and the "fxcameratw" callback intent returns
 * through onNewIntent to SignInCompleteRunnable. An OK result from the sign-in dialog opens the
 * timeline, while the sign-up paths open SocialCreateAccountActivity with a "type" extra of 0 or
 * 1.
 */
package ymst.android.sylalix;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

import com.sylalix.social.api.MeRequest;
import com.sylalix.social.api.SocialAccountManager;

import ymst.android.sylalix.facebook.FacebookAuth;
import ymst.android.sylalix.facebook.FacebookSessionState;
import ymst.android.sylalix.facebook.PermissionRequest;
import ymst.android.sylalix.facebook.SessionStateListener;
import ymst.android.sylalix.facebook.TwitterAuth;
import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.DialogUtils;
import ymst.android.sylalix.util.NetworkUtils;
import ymst.android.sylalix.util.ToastUtils;

/**
 * An activity to handle sign up with Twitter and Facebook.
 */
public class SocialSignInActivity extends FxBaseActivity implements
		View.OnClickListener, SessionStateListener {

	private TextView facebookSignInButton;
	private TextView twitterSignInButton;
	private LinearLayout signInBlock;
	private LinearLayout emailSignUpBlock;

	/**
	 * Cancelable waiting dialog, shown before each background sign-in step and dismissed in
	 * onDestroy.
	 */
	Dialog progressDialog;
	FacebookAuth sessionManager;
	TwitterAuth twitterSession;
	Handler handler = new Handler();

	void handleIntentLogin(Intent intent) {
		MeRequest me = new MeRequest();
		// The profile load is handed a callback that carries the intent that triggered it.
		me.loadMe(getApplicationContext(), new IntentLaunchCallback(this, intent));
	}

	/**
	 * Starts account creation with type 1, the account JSON as a string and the Facebook token,
	 * then finishes so this screen leaves the back stack.
	 */
	void openCreateAccount(JSONObject accountInfo, String accessToken) {
		Intent intent = new Intent(this, SocialCreateAccountActivity.class);
		intent.putExtra("type", 1);
		intent.putExtra("data", accountInfo.toString());
		intent.putExtra("facebook_access_token", accessToken);
		startActivity(intent);
		finish();
	}

	private void initViews() {
		facebookSignInButton = (TextView) findViewById(R.id.social_signin_signin_with_facebook);
		twitterSignInButton = (TextView) findViewById(R.id.social_signin_signin_with_twitter);
		facebookSignInButton.setOnClickListener(this);
		twitterSignInButton.setOnClickListener(this);

		emailSignUpBlock = (LinearLayout) findViewById(R.id.social_signin_signup_with_email);
		emailSignUpBlock.setOnClickListener(this);

		signInBlock = (LinearLayout) findViewById(R.id.social_signin_signin_block);
		signInBlock.setOnClickListener(this);

		progressDialog = DialogUtils.createWaitingDialog(this);
		progressDialog.setCancelable(true);
	}

	/** Checks connection and performs login */
	private void checkFacebookPermissions() {
		AppLog.flush();
		// The offline toast does not stop the flow; login is attempted anyway, and a false return
		// shows the same message.
		if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			ToastUtils.showToast(this, R.string.sharer_error_noconnection,
					Toast.LENGTH_SHORT);
		}
		if (!sessionManager.login(
				PermissionRequest.READ_AND_PUBLISH_REQUEST, true)) {
			ToastUtils.showToast(this, R.string.sharer_error_noconnection,
					Toast.LENGTH_SHORT);
		}
	}

	private void startTwitterSignIn() {
		AppLog.flush();
		DialogUtils.showDialogSafely(progressDialog);
		// The dialog is shown first, then the Twitter connect work runs on a new thread.
		new Thread(new TwitterConnectRunnable(this)).start();
	}

	final void openTwitterCreateAccount() {
		AppLog.flush();
		Intent intent = new Intent(this,
				SocialCreateAccountWithTwitterActivity.class);
		startActivity(intent);
		finish();
	}

	private void loginFacebook() {
		TimelineSignInCallback handler = new TimelineSignInCallback(this);
		SocialAccountManager.loginWithFacebook(getApplicationContext(),
				sessionManager.getAccessToken(), handler);
	}

	/**
	 * Does nothing unless a Twitter session is logged in; the token and secret are passed as a
	 * pair.
	 */
	final void loginTwitter() {
		if (twitterSession != null && twitterSession.isLoggedIn()) {
			FallbackSignInCallback handler = new FallbackSignInCallback(this);
			SocialAccountManager.loginWithTwitter(getApplicationContext(),
					twitterSession.getAccessToken(),
					twitterSession.getTokenSecret(), handler);
		}
	}

	@Override
	public void onSessionStateChanged(FacebookSessionState state) {
		AppLog.logDebug("facebook status " + state);
		switch (state) {
		// Only an opened session starts the server login; every other state is just logged.
		case SESSION_OPENED:
			loginFacebook();
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the waiting dialog, then runs FacebookAuthRunnable on a new thread.
	 */
	public void startFacebookAuth() {
		DialogUtils.showDialogSafely(progressDialog);
		FacebookAuthRunnable fbRunnable = new FacebookAuthRunnable(this);
		new Thread(fbRunnable).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request 1 is the sign-in dialog started from onClick. On success, NEW_TASK with
		// CLEAR_TOP opens the timeline as the top screen, and this activity finishes.
		case 1:
			if (resultCode == RESULT_OK) {
				Intent t = new Intent(this, SocialTimelineActivity.class);
				t.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				t.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(t);
				finish();
			}
			break;
		// The matching result is passed to sessionManager so the Facebook session can complete;
		// any non-OK result shows the auth-failed toast.
		case 64206:
			sessionManager.onActivityResult(requestCode, resultCode, data);
			if (resultCode != RESULT_OK) {
				Toast.makeText(getApplicationContext(),
						R.string.sharer_error_facebook_auth_failed,
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.social_signin_signin_with_facebook:
			logEvent("Button-SignInOrSignUpWithFacebook");
			// An existing session skips the permission step and logs in straight away.
			if (sessionManager != null && sessionManager.isLoggedIn()) {
				loginFacebook();
			} else {
				checkFacebookPermissions();
			}
			break;
		case R.id.social_signin_signin_with_twitter:
			logEvent("Button-SignInOrSignUpWithTwitter");
			if (twitterSession != null && twitterSession.isLoggedIn()) {
				loginTwitter();
			} else {
				startTwitterSignIn();
			}
			break;
		// The braces scope this intent so the sign-in case can declare its own. Type 0 selects
		// email sign-up.
		case R.id.social_signin_signup_with_email: {
			logEvent("Button-SignUpWithEmail");
			Intent intent = new Intent(this, SocialCreateAccountActivity.class);
			intent.putExtra("type", 0);
			startActivity(intent);
			finish();
		}
			break;
		case R.id.social_signin_signin_block:
			logEvent("Button-SignIn");
			Intent intent = new Intent(this, SocialSignInDialogActivity.class);
			startActivityForResult(intent, 1);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The auth helpers are built before the layout, so the session is restored before any
		// click can reach them.
		sessionManager = new FacebookAuth(this);
		sessionManager.setStateListener(this);
		sessionManager.restoreSession(savedInstanceState, false);
		twitterSession = new TwitterAuth(this);
		twitterSession
				.setCallbackUrl("fxcameratw://callback-signin");
		setContentView(R.layout.social_signin_root);
		initViews();
	}

	@Override
	protected void onDestroy() {
		DialogUtils.dismissDialogSafely(progressDialog);
		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		AppLog.logInfo("onKeyUp: keyCode = " + keyCode);
		boolean b = false;
		switch (keyCode) {
		// Back finishes this screen and is consumed; other keys keep their default handling.
		case KeyEvent.KEYCODE_BACK:
			finish();
			b = true;
			break;
		default:
			b = super.onKeyUp(keyCode, event);
		}
		return b;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			String scheme = intent.getScheme();
			// Only callbacks with the scheme set in onCreate are handled, on a new thread through
			// SignInCompleteRunnable.
			if ("fxcameratw".equals(scheme)) {
				Runnable r = new SignInCompleteRunnable(this, intent);
				new Thread(r).start();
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
		// Registered while the activity is started and removed again in onStop.
		sessionManager.addStatusCallback();
	}

	@Override
	protected void onStop() {
		sessionManager.removeStatusCallback();
		super.onStop();
	}

}
