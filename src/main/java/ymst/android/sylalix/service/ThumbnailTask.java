/*
 * Keeps the base task's listener reporting but swaps the background work to cropAndResizeAspect,
 * so success still triggers onLoaded.
 */
package ymst.android.sylalix.service;

class ThumbnailTask extends ThumbnailBaseTask {

    ThumbnailTask(final ThumbnailManagerService service) {
        super(service);
        this.service = service;
    }

    final ThumbnailManagerService service;

    @Override
    protected Boolean runInBackground(final Void... params) {
        return service.cropAndResizeAspect();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return runInBackground(params);
    }
}
