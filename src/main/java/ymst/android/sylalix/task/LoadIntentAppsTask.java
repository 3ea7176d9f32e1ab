/*
 * Resolves the activities that can handle one Intent off the UI thread and hands the list back to
 * a listener. The caller passes the Intent to execute. onPreExecute notifies the listener on the
 * UI thread before the query starts. doInBackground asks the PackageManager, and onPostExecute
 * passes the result, which may be null, to the listener's onComplete. A null listener is allowed:
 * the query still runs but no one is told the result.
 */
package ymst.android.sylalix.task;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;

import java.util.List;

import ymst.android.sylalix.util.Log;

/**
 * {@link #onPreExecute()} : UI Thread<br>
 * {@link #doInBackground(Intent...)} : Background Thread<br>
 * {@link #onPostExecute(List)} : UI Thread.
 * 
 */
public class LoadIntentAppsTask extends AsyncTask<Intent, Void, List<ResolveInfo>> {
    private Context mContext;
    private LoadIntentAppsTaskListener mListener = null;

    /**
     * Create a new instance
     */
    public LoadIntentAppsTask(Context context, LoadIntentAppsTaskListener listener) {
        mContext = context;
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        Log.trace();

        if (mListener != null) {
            mListener.onPreExecute();
        }
    }

    @Override
    protected List<ResolveInfo> doInBackground(Intent... apps) {
        Log.trace();

        // Only the first Intent is used and any others passed to execute are ignored; a null or
        // empty argument array leads to a null result.
        final Intent intent = (apps != null && apps.length > 0) ? apps[0] : null;
        if (intent != null) {
            final PackageManager pm = mContext.getPackageManager();
            if (pm != null) {
                // loads the list of apps on the background thread instead of the UI thread
                return pm.queryIntentActivities(intent, 0);
            }
        }

        // Reached when no Intent was given or no PackageManager was available, so listeners must
        // handle a null list as well as an empty one.
        return null;
    }

    @Override
    protected void onPostExecute(List<ResolveInfo> result) {
        Log.trace();

        if (mListener != null) {
            mListener.onComplete(result);
        }
    }
}
