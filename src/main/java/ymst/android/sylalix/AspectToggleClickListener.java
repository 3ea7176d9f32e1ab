/*
 * Switches the camera screen between square and non-square aspect on each click, applies the new
 * mode, then saves it under the same preference key it was read from.
 */
package ymst.android.sylalix;

import android.view.View;

import ymst.android.sylalix.util.FlurryUtils;

class AspectToggleClickListener implements View.OnClickListener {
	AspectToggleClickListener(TakePictureMain main) {
		this.main = main;
	}

	final TakePictureMain main;

    @Override
    public void onClick(View v) {
        FlurryUtils.logDeprecatedEvent(main, "Clicks", "Button", "main-toggleaspect", null, 0);
        // The default is false, so the first click with no saved value switches to square.
        boolean squareMode = main.prefs.getBoolean("is_square_aspect", false);
        main.setAspectSquare(!squareMode);
        main.prefs.edit().putBoolean("is_square_aspect", !squareMode).commit();
    }
}
