package ymst.android.sylalix.common;

import android.app.Activity;
import android.content.Intent;

import ymst.android.sylalix.util.Logger;

/**
 * Takes the result of a screen that an activity's web pages had it start for a result. What the
 * pages do with a result is on their side, which isn't in this tree: the result is kept until the
 * activity resumes, logged there and dropped.
 */
public class ActivityResultHandler {
    private final Activity activity;
    private int requestCode;
    private int resultCode;
    private boolean pending;

    public ActivityResultHandler(Activity activity) {
        this.activity = activity;
    }

    public void handleResult(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.pending = true;
    }

    public void onResume() {
        if (pending) {
            Logger.debug(activity.getClass().getSimpleName() + " result of " + requestCode + ": " + resultCode);
            pending = false;
        }
    }
}
