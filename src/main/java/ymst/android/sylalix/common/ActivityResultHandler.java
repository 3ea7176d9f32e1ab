/*
 * Keeps the activity only to put its class name in front of the debug line that handleResult
 * writes.
 */
package ymst.android.sylalix.common;

import android.app.Activity;
import android.content.Intent;

import ymst.android.sylalix.util.AppLog;

/**
 * Takes the result of a screen that an activity's web pages had it start for a result. What the
 * pages do with a result is on their side, which isn't in this tree: the result is logged and
 * dropped, so nothing waits for the activity to resume.
 */
public class ActivityResultHandler {
    private final Activity activity;

    public ActivityResultHandler(Activity activity) {
        this.activity = activity;
    }

    public void handleResult(int requestCode, int resultCode, Intent data) {
        // Only the two codes are logged and the data intent is never read; e.g. request 3 coming
        // back with RESULT_OK logs "result of 3: -1".
        AppLog.logDebug(activity.getClass().getSimpleName() + " result of " + requestCode + ": " + resultCode);
    }

    public void onResume() {
    }
}
