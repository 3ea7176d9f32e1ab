/*
 * Base for this app's AQuery callbacks: the constructor stores the context, sets the request URL
 * and then adds the User-Agent header built from that context. The header is fixed at
 * construction, so a later setContext changes what getContext returns but not the header already
 * added.
 */
package ymst.android.sylalix.api.callback.ajax;

import android.content.Context;

import com.androidquery.callback.AjaxCallback;

import ymst.android.sylalix.api.util.UserAgent;

public abstract class BaseAjaxCallback<T> extends AjaxCallback<T> {

    private Context mContext;

    public BaseAjaxCallback(Context context, String url) {
        mContext = context;
        url(url);
        // init must run after mContext is assigned, because the header value reads the app version
        // through this context.
        init();
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    // Every request carries the app's User-Agent header.
    private void init() {
        header(UserAgent.getKey(), UserAgent.getValue(mContext));
    }
}
