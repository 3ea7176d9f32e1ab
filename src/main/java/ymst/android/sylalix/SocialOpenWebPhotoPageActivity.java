/*
 * Opens a photo from a link: onCreate takes the photo id from the launching URI and passes it to
 * PhotoCollection.fetchDetails with an OpenPhotoCallback. When no usable id is found, it shows a
 * loading-error toast and closes at once.
 */
package ymst.android.sylalix;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.sylalix.social.api.PhotoCollection;

import ymst.android.sylalix.util.ToastUtils;

public class SocialOpenWebPhotoPageActivity extends FxBaseActivity {
	private String photoId;

	final void finishWithLoadingError() {
		ToastUtils.showToast(this, R.string.social_api_common_error_loading_failure, Toast.LENGTH_SHORT);
		finish();
	}

	private void loadPhotoPage() {
		OpenPhotoCallback onComplete = new OpenPhotoCallback(this);
		PhotoCollection.fetchDetails(getApplicationContext(), photoId, onComplete);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.social_open_web_photo_page);
		// Assume failure until a non-empty id has been found.
		boolean forceFinish = true;
		Intent intent = getIntent();
		if (intent != null) {
			Uri data = intent.getData();
			// The photo id is the second path segment
			if (data != null && data.getPathSegments().size() > 1) {
				// For example, a path of photo/abc gives the segments photo and abc, so the id is
				// abc; a path with only one segment fails.
				photoId = data.getPathSegments().get(1);
				if (photoId != null && photoId.length() > 0) {
					forceFinish = false;
				}
			}
		}
		if (forceFinish) {
			finishWithLoadingError();
			// return keeps loadPhotoPage from running after finish.
			return;
		}
		loadPhotoPage();
	}
}
