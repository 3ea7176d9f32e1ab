/*
 * Callbacks the thumbnail tasks fire from onPostExecute to report a load, a refresh or a failure.
 */
package ymst.android.sylalix.service;

public interface ThumbnailListener {
    public void onLoaded();
    public void onRefreshed();
    public void onFailed();
}
