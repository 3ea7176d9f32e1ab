/*
 * Click handler for the retry control of GalleryPickerErrorDialogActivity; a click sends the user
 * back to the camera through returnToCamera.
 */
package ymst.android.sylalix;

import android.view.View;

class RetryClickListener implements View.OnClickListener {
    final GalleryPickerErrorDialogActivity activity;

    RetryClickListener(GalleryPickerErrorDialogActivity activity) {
        this.activity = activity;
    }

    public void onClick(View arg0) {
        activity.returnToCamera();
    }
}
