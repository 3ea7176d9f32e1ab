/*
 * Callbacks run on the UI thread, before the query and then with its possibly null result.
 */
package ymst.android.sylalix.task;

import android.content.pm.ResolveInfo;

import java.util.List;

public interface LoadIntentAppsTaskListener {
    void onPreExecute();

    void onComplete(List<ResolveInfo> result);
}
