/*
 * A dialog-styled screen at 90% of the screen width for leaving the service, with a comment field,
 * a password field and cancel and submit buttons. The click listeners receive this activity and
 * can reach the fields, the progress dialog and the two auth objects made at the start of
 * onCreate. The password field is hidden when the saved sign-in provider is Facebook, Twitter or
 * Google. The waiting dialog is created in onCreate and dismissed in onDestroy.
 */
package ymst.android.sylalix;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.sylalix.social.api.SocialAccountManager;

import ymst.android.sylalix.facebook.FacebookAuth;
import ymst.android.sylalix.util.DialogUtils;

public class SocialUnregistrationDialogActivity
	extends FxBaseActivity
{


	FacebookAuth unregistrationApi;
	ymst.android.sylalix.facebook.TwitterAuth accountApi;

	EditText commentField;
	EditText passwordField;

	Dialog progressDialog;

	private TextView cancelButton;
	private TextView okButton;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		unregistrationApi = new FacebookAuth(this);
		accountApi = new ymst.android.sylalix.facebook.TwitterAuth(this);

		setContentView(R.layout.social_unregistration_dialog);

		cancelButton = (TextView) findViewById(R.id.social_unregistration_dialog_cancel);
		cancelButton.setOnClickListener(new CancelClickListener(this));
		progressDialog = DialogUtils.createWaitingDialog(this);
		progressDialog.setCancelable(true);

		okButton = (TextView)findViewById(R.id.social_unregistration_dialog_ok);
		okButton.setOnClickListener(new SubmitClickListener(this));

		commentField = (EditText)findViewById(R.id.social_unregistration_dialog_comment);

		passwordField = (EditText) findViewById(R.id.social_unregistration_dialog_password_form);


		// no password field for accounts signed in through a social provider
		switch (SocialAccountManager.getSavedProvider(getApplicationContext())) {
			case FACEBOOK:
			case TWITTER:
			case GOOGLE:
				passwordField.setVisibility(View.GONE);
				break;

			// Any other saved provider keeps the password field visible.
			default:
				break;
		}

		// The cast truncates, so a 720 px wide display gives 648 px.
		int dialogWidth = (int)(getWindowManager().getDefaultDisplay().getWidth() * 0.9);

		WindowManager.LayoutParams lp = getWindow().getAttributes();

		lp.width = dialogWidth;
		getWindow().setAttributes(lp);
	}


	@Override
	protected void onDestroy(){
		// The waiting dialog is dismissed before super.onDestroy, so it is not left on a finished
		// activity.
		DialogUtils.dismissDialogSafely(progressDialog);
		super.onDestroy();
	}
}
