/*
 * Thumbnail listener that makes the cropper decode its image on every outcome. Loaded, refreshed
 * and failed all lead to the same decodeImage call.
 */
package ymst.android.sylalix;

import ymst.android.sylalix.service.ThumbnailListener;

class CropperCallbackAdapter implements ThumbnailListener {

	final PhotoCropperActivity activity;
	
	CropperCallbackAdapter(PhotoCropperActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onLoaded() {
		activity.decodeImage();
	}
	
	@Override
	public void onRefreshed() {
		activity.decodeImage();
	}
	
	@Override
	public void onFailed() {
		activity.decodeImage();
	}
}
