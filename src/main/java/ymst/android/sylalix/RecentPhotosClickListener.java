/*
 * Logs the click and opens the import screen for recent photos from the camera screen.
 */
package ymst.android.sylalix;

import android.view.View;

import ymst.android.sylalix.util.FlurryUtils;

class RecentPhotosClickListener implements View.OnClickListener {
	RecentPhotosClickListener(TakePictureMain main) {
		this.main = main;
	}

	final TakePictureMain main;

    @Override
    public void onClick(View v) {
        FlurryUtils.logDeprecatedEvent(main, "Clicks", "Button", "main-launchRecentPhotos", null, 0);
        main.launchImportActivity();
    }
}
