/*
 * Click handler that creates a profile board for the activity's photoId through a new
 * ProfileBoardManager, with ShareCallback2 handling the response. It does not hide the menu
 * itself.
 */
package ymst.android.sylalix;

import android.view.View;
import com.sylalix.social.api.ProfileBoardManager;

class ShareClickListener implements View.OnClickListener {
	
	final OverflowMenuActivity activity;
	
	ShareClickListener(OverflowMenuActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		final ProfileBoardManager profileBoardManager = new ProfileBoardManager();
		profileBoardManager.createBoard(activity.getApplicationContext(), activity.photoId, new ShareCallback2(this));
	}
}
