/*
 * Ajax callback that asks AQuery to deliver the response body as a String, and inherits the
 * User-Agent header from its base.
 */
package ymst.android.sylalix.api.callback.ajax;

import android.content.Context;

public class StringAjaxCallback extends BaseAjaxCallback<String> {

    public StringAjaxCallback(Context context, String url) {
        super(context, url);
        type(String.class);
    }
}
