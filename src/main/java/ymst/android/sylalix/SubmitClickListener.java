/*
 * Sends the account-removal request on submit and chooses the credential by the saved login
 * provider. The comment text goes as the reason, and ShareCallback3 handles the response.
 */
package ymst.android.sylalix;

import android.view.View;

import com.sylalix.social.api.MeRequest;
import com.sylalix.social.api.SocialAccountManager;
import com.sylalix.social.api.SocialProvider;
import com.sylalix.social.api.request.ResponseCallback;

class SubmitClickListener implements View.OnClickListener {
	SubmitClickListener(SocialUnregistrationDialogActivity activity) {
		this.activity = activity;
	}

	final SocialUnregistrationDialogActivity activity;

	@Override
	public void onClick(View view) {
		// The provider must be non-null, since switching on a null enum throws
		// NullPointerException.
		SocialProvider provider = SocialAccountManager.getSavedProvider(activity.getApplicationContext());

		String reason = activity.commentField.getText().toString();
		String password = activity.passwordField.getText().toString();
		ResponseCallback<Void> requestCallback = new ShareCallback3(this);

		// FACEBOOK sends unregistrationApi, TWITTER sends accountApi, and NONE sends the typed
		// password, which is read for every provider but used only here.
		switch (provider) {
		case FACEBOOK:
			MeRequest.unregister(this.activity.getApplicationContext(),
					this.activity.unregistrationApi,
					reason,
					requestCallback);
			break;
		case TWITTER:
            MeRequest.unregister(this.activity.getApplicationContext(),
            		this.activity.accountApi,
					reason,
					requestCallback);
            break;
		case NONE:
            MeRequest.unregister(this.activity.getApplicationContext(),
            		password,
					reason,
					requestCallback);
            break;
		// Any other provider sends nothing, so no progress dialog appears and the screen stays as
		// it is.
		default: // other social-network logins
			break;
		}
	}
}
