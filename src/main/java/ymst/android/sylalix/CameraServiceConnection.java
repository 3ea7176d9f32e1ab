/*
 * Links TakePictureMain to the thumbnail service. On connection the binder is cast to
 * ThumbnailBinder, and the service it returns is stored in main.thumbnailService. Disconnection
 * leaves that field as it is.
 */
package ymst.android.sylalix;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import ymst.android.sylalix.service.ThumbnailBinder;

class CameraServiceConnection implements ServiceConnection {
    TakePictureMain main;

    CameraServiceConnection(TakePictureMain main) {
        this.main = main;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder binder) {
        this.main.thumbnailService = ((ThumbnailBinder)binder).getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
