/*
 * Wraps a ThumbnailManagerService so that clients bound to it can reach the service instance
 * through getService.
 */
package ymst.android.sylalix.service;

import android.os.Binder;

public class ThumbnailBinder extends Binder {

    public ThumbnailBinder(ThumbnailManagerService service) {
        this.service = service;
    }

    final ThumbnailManagerService service;

    public ThumbnailManagerService getService() {
        return service;
    }
}
