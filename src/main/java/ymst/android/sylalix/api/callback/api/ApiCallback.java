/*
 * Result listener for API calls: onReceive gets the parsed result, and onError gets the AQuery
 * status with the raw response body.
 */
package ymst.android.sylalix.api.callback.api;

import com.androidquery.callback.AjaxStatus;

public interface ApiCallback<T> {

    public void onReceive(T result);

    public void onError(AjaxStatus status, String data);
}
