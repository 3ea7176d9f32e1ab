/*
 * Crops the service image to its rectangle, then applies a filter to the thumbnail file on a
 * background thread. The outcome goes to the service's listeners: onRefreshed on success, onFailed
 * otherwise. The filter id comes from the first execute argument. forceRefresh is false unless the
 * two-argument constructor sets it, and is passed straight to applyFilter.
 */
package ymst.android.sylalix.service;

import android.os.AsyncTask;

class ThumbnailLoadTask extends AsyncTask<Integer, Void, Boolean> {
    private boolean forceRefresh;
    
    public ThumbnailLoadTask(final ThumbnailManagerService service) {
        this.service = service;
    }

    public ThumbnailLoadTask(final ThumbnailManagerService service, boolean forceRefresh) {
        this.service = service;
        this.forceRefresh = forceRefresh;
    }

    final ThumbnailManagerService service;
    
    protected Boolean loadInBackground(final Integer... params) {
        // With no arguments there is no filter id, so the task returns false before touching the
        // service.
        if (params == null || params.length == 0)
            return Boolean.valueOf(false);
        
        final int filterId = params[0];

        boolean result = service.cropToRect();

        // Checked between the two steps so that a task cancelled during the crop skips the filter
        // step.
        if (isCancelled())
            return Boolean.valueOf(false);

        if (result)
            result = service.applyFilter(service.settings.getThumbFile(), filterId, forceRefresh);

        return Boolean.valueOf(result); 
    }

    protected void dispatchResult(final Boolean result /*AsyncTask result*/) {
        for (ThumbnailListener listener : service.listeners) {
            if (listener != null) {
                if (result) {
                    listener.onRefreshed();
                }
                else {
                    listener.onFailed();
                }
            }
        }
    }
    
    public boolean isRunning() {
        return getStatus() != AsyncTask.Status.FINISHED && !isCancelled();
    }
    
    @Override
    protected Boolean doInBackground(Integer... params) {
        return loadInBackground(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        dispatchResult(result);
    }
}
