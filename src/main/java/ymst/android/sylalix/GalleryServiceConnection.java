/*
 * Receives the thumbnail service binding for GalleryPickerActivity and stores the service on the
 * activity. If a picker result arrived before the connection was made, it is replayed.
 */
package ymst.android.sylalix;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import ymst.android.sylalix.service.ThumbnailBinder;

class GalleryServiceConnection implements ServiceConnection {

    final GalleryPickerActivity activity;

    GalleryServiceConnection(GalleryPickerActivity activity) {
        this.activity = activity;
    }

    public void onServiceConnected(ComponentName className, IBinder service) {
        ThumbnailBinder binder = (ThumbnailBinder) service;
        this.activity.thumbnailService = binder.getService();
        // A non-null returnIntent means a result is waiting. Now that thumbnailService is set, it
        // is passed to onActivityResult with request code 0 and RESULT_OK.
        if (this.activity.returnIntent != null) {
            this.activity.onActivityResult(0, Activity.RESULT_OK, this.activity.returnIntent);
        }
    }

    public void onServiceDisconnected(ComponentName arg0) {
    }

}
