/*
 * Binds the photo viewer to the thumbnail service: on connection the binder is cast to
 * ThumbnailBinder and its service is stored in the screen's thumbnailService.
 */
package ymst.android.sylalix;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import ymst.android.sylalix.service.ThumbnailBinder;

class PhotoServiceConnection implements ServiceConnection {
    final PhotoViewerActivity activity;

    PhotoServiceConnection(PhotoViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder binder) {
        // Until this runs, thumbnailService keeps whatever it held before; a disconnect leaves the
        // reference as it is.
        this.activity.thumbnailService = ((ThumbnailBinder) binder).getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
