/*
 * Response callback for a request from the Config screen that closes the screen once the server
 * accepts it. onPrepare shows the shared loading view, and every later outcome hides it again.
 * Only success sets RESULT_OK and calls saveAndFinish.
 */
package ymst.android.sylalix;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ResponseCallback;
import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.ToastUtils;

class ConfigCloseCallback extends ResponseCallback {
    final Config config;

    ConfigCloseCallback(Config config) {
        this.config = config;
    }

    @Override
    public void onCancelled() {
        config.loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onPrepare() {
        // Pending log output is flushed before the request starts.
        AppLog.flush();
        config.loadingView.setVisibility(View.VISIBLE);
    }

    public void handleSuccess(Void result) {
        config.setResult(Activity.RESULT_OK);
        config.loadingView.setVisibility(View.GONE);
        config.saveAndFinish();
    }

    @Override
    public void onSuccess(Object o) {
        // The cast to Void only passes a null result, so success carries no data here.
        handleSuccess((Void) o);
    }

    @Override
    public void onFailure(ApiException e) {
        // On failure the screen stays open and the server's localized message is shown as a long
        // toast.
        ToastUtils.showToast(config.getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG);
        config.loadingView.setVisibility(View.GONE);
    }

}
