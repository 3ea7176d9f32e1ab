package ymst.android.sylalix;

import com.sylalix.social.api.UploadBatch;
import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ResponseCallback;

import ymst.android.sylalix.util.AppLog;

/**
 * Callback on success/failure of requesting file ID. On failure, the posting to SNS will fail.  
 */
class FileKeyCallback extends ResponseCallback {

    final MultipleSharerActivity activity;

    FileKeyCallback(MultipleSharerActivity activity) {
        super();
        this.activity = activity;
    }

    public void handleFileKey(UploadBatch savedValue) {
        AppLog.flush();
        // uploadRequest is set and fetchUserInfo runs before 101 is posted, so the handler always
        // sees the batch.
        activity.uploadRequest = savedValue;
        activity.fetchUserInfo();
        activity.handler.sendEmptyMessage(101);
    }

    @Override
    public void onCancelled() {
        AppLog.flush();
    }

    @Override
    public void onFailure(ApiException e) {
        AppLog.flush();
        // The exception is stored before 102 is posted so the handler can toast its message.
        activity.shareError = e;
        activity.handler.sendEmptyMessage(102);
    }

    @Override
    public void onPrepare() {
        AppLog.flush();
    }

    @Override
    public void onSuccess(Object t) {
        handleFileKey((UploadBatch) t);
    }
}
