/*
 * Runs the service's cropAndResizeFixed on a background thread and reports the Boolean outcome to
 * each non-null listener in the service's listener list. Listeners get onLoaded on success and
 * onFailed otherwise.
 */
package ymst.android.sylalix.service;

import android.os.AsyncTask;

class ThumbnailBaseTask extends AsyncTask<Void, Void, Boolean> {

    ThumbnailBaseTask(final ThumbnailManagerService service) {
        this.service = service;
    }

    final ThumbnailManagerService service;

    /**
     * Subclasses override this hook to change the background work while keeping the listener
     * reporting.
     */
    protected Boolean runInBackground(final Void... params) {
        return service.cropAndResizeFixed();
    }

    protected void dispatchResult(final Boolean result /* AsyncTask result */) {
        for (ThumbnailListener l : service.listeners) {
            if (l != null) {
                if (result) // TODO check null
                    l.onLoaded();
                else
                    l.onFailed();
            }
        }
    }

    /**
     * True while the task is pending or running and has not been cancelled.
     */
    public boolean isRunning() {
        return getStatus() != AsyncTask.Status.FINISHED && !isCancelled();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return runInBackground(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        dispatchResult(result);
    }
}
