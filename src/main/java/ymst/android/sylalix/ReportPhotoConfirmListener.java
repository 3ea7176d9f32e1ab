/*
 * Positive-button listener of the report dialog. It sends the report for the activity's userId and
 * photoId through a new MeRequest, and ReportPhotoCallback handles the response.
 */
package ymst.android.sylalix;

import android.content.DialogInterface;
import com.sylalix.social.api.MeRequest;

class ReportPhotoConfirmListener implements DialogInterface.OnClickListener {
	
	final ReportPhotoClickListener owner;
	
	ReportPhotoConfirmListener(ReportPhotoClickListener owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		final MeRequest meRequest = new MeRequest();
		meRequest.reportPhoto(owner.activity.getApplicationContext(), owner.activity.userId,
				owner.activity.photoId, new ReportPhotoCallback(this));
	}
	
}
