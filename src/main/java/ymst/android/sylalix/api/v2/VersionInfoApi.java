/*
 * Checks for the newest app version by sending a GET for a fixed JSON file that lies outside the
 * API base URL. check builds an anonymous StringAjaxCallback whose callback sends HTTP OK bodies
 * to onReceive, parsed through VersionInfo.fromJson. Any other status goes to onError with the raw
 * body. The AQuery instance supplies the context for the User-Agent header and runs the request.
 */
package ymst.android.sylalix.api.v2;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;

import ymst.android.sylalix.api.callback.ajax.StringAjaxCallback;
import ymst.android.sylalix.api.callback.api.ApiCallback;
import ymst.android.sylalix.api.util.ResponseCode;
import ymst.android.sylalix.api.v2.model.versioninfo.VersionInfo;

public class VersionInfoApi {

    private AQuery mAQuery;

    public VersionInfoApi(AQuery aq) {
        mAQuery = aq;
    }

    private static final String GET_NEW_VERSION_URL = "https://cdn.app.example/app_versions/latest.json";

    public void check(final ApiCallback<VersionInfo> callback) {
        StringAjaxCallback cb = new StringAjaxCallback(mAQuery.getContext(), GET_NEW_VERSION_URL) {

            @Override
            public void callback(String url, String object, AjaxStatus status) {
                super.callback(url, object, status);
                // Only an exact match with the OK status counts as success; any other code reaches
                // onError, and the body passed there may be null.
                if (status.getCode() == ResponseCode.OK.getStatusCode()) {
                    // The parse is not guarded, so malformed JSON throws a Gson exception inside
                    // this callback instead of reaching onError.
                    final VersionInfo vi = VersionInfo.fromJson(object);
                    callback.onReceive(vi);
                } else {
                    callback.onError(status, object);
                }
            }
        };
        cb.method(AQuery.METHOD_GET);
        mAQuery.ajax(cb);
    }
}
