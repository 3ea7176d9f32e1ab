/*
 * A sign-in screen shown as a dialog set to 90% of the screen width, with an email or username
 * field, a password field and OK, cancel and forgot-password buttons. onCreate builds the views
 * and attaches listeners that each receive this activity. Those listeners, and the callback passed
 * by signIn, reach back into the fields and the progress dialog, which is why those members are
 * package-private. The waiting dialog is created in onCreate and dismissed in onDestroy.
 */
package ymst.android.sylalix;

import android.app.Dialog;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.sylalix.social.api.MeRequest;

import ymst.android.sylalix.util.DialogUtils;

public class SocialSignInDialogActivity
	extends FxBaseActivity
{
	EditText emailField;
	EditText passwordField;

	Dialog progressDialog;

	private TextView cancelButton;
	private TextView okButton;
    private TextView forgetPasswordButton;


	/**
	 * Enables OK only when both fields hold at least one character: email "a" with an empty
	 * password stays disabled. Whitespace counts as a character here.
	 */
	final void updateOkButton(){
		int emailLength = this.emailField.getText().length();
		int passwordLength = this.passwordField.getText().length();

		if (emailLength > 0 && passwordLength > 0){
			this.okButton.setEnabled(true);
		}else{
			this.okButton.setEnabled(false);
		}
	}

	/**
	 * The request runs against the application context, while the callback holds this activity so
	 * the result can act on the dialog.
	 */
	final void signIn() {
		MeRequest request = new MeRequest();
		request.loadMe(getApplicationContext(), new CloseOnSuccessCallback(this));
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.social_signin_dialog);

		cancelButton = (TextView) findViewById(R.id.social_signin_dialog_cancel);
		cancelButton.setOnClickListener(new CloseDialogListener(this));
		progressDialog = DialogUtils.createWaitingDialog(this);
		progressDialog.setCancelable(true);

		okButton = (TextView)findViewById(R.id.social_signin_dialog_ok);
		okButton.setOnClickListener(new SignInButtonListener(this));
		// Starts disabled because both fields start empty, matching the rule in
		// updateOkButton.
		okButton.setEnabled(false);

		forgetPasswordButton = (TextView) findViewById(R.id.social_signin_dialog_forget_password);
		forgetPasswordButton.setOnClickListener(new ForgetPasswordClickListener(this));

		emailField = (EditText) findViewById(R.id.social_signin_dialog_email_username_form);
		emailField.addTextChangedListener(new DialogTextWatcher(this));

		passwordField = (EditText) findViewById(R.id.social_signin_dialog_password_form);
		passwordField.addTextChangedListener(new DialogInputWatcher(this));

		// The cast truncates, so a 1080 px wide display gives 972 px.
		int dialogWidth = (int)(getWindowManager().getDefaultDisplay().getWidth() * 0.9);

		WindowManager.LayoutParams lp = getWindow().getAttributes();

		lp.width = dialogWidth;
		getWindow().setAttributes(lp);
	}


	@Override
	protected void onDestroy(){
		// The waiting dialog belongs to this activity's window, so it is dismissed before the
		// activity is torn down.
		DialogUtils.dismissDialogSafely(progressDialog);
		super.onDestroy();
	}
}
