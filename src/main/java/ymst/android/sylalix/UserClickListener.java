/*
 * Opens SocialProfileActivity for the user whose id CommentAdapter stored in the clicked view's
 * tag, hiding the keyboard first.
 */
package ymst.android.sylalix;

import android.content.Intent;
import android.view.View;

public class UserClickListener implements View.OnClickListener{
	final CommentAdapter adapter;

	public UserClickListener(CommentAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		String userId = (String)v.getTag();

		// show user profile
		adapter.activity.hideKeyboard();
		Intent profileIntent = new Intent(adapter.activity, SocialProfileActivity.class);
		profileIntent.putExtra("user_id", userId);
		// is_me is added only when the id equals the activity's socialServiceId; otherwise the
		// extra is absent.
		if (adapter.activity.socialServiceId.equals(userId)) {
			profileIntent.putExtra("is_me", true);
		}
		adapter.activity.startActivity(profileIntent);
	}
}
