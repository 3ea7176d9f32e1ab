/*
 * Positive-button listener of the delete dialog. It requests info for the activity's photoId
 * through a new PhotoCollection, and DeletePhotoCallback handles the response.
 */
package ymst.android.sylalix;

import android.content.DialogInterface;
import com.sylalix.social.api.PhotoCollection;

class DeletePhotoConfirmListener implements DialogInterface.OnClickListener {

	final DeletePhotoClickListener owner;

	DeletePhotoConfirmListener(DeletePhotoClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		final PhotoCollection photoCollection = new PhotoCollection();
		photoCollection.fetchPhotoInfo(owner.activity.getApplicationContext(), owner.activity.photoId,
				new DeletePhotoCallback(this));
	}

}
