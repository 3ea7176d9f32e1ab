/*
 * Joins two asynchronous steps on the activity's handler: message 100 marks the upload done and
 * 101 marks the file key ready, and whichever arrives second calls submitShare. If 100 comes first
 * it calls startUpload instead, and 102 reports a file-key failure.
 */
package ymst.android.sylalix;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.DialogUtils;
import ymst.android.sylalix.util.ToastUtils;

/**
 * Waits for both the upload and the file key before sending the share request.
 */
class ShareMessageHandler extends Handler {

    final MultipleSharerActivity activity;

    ShareMessageHandler(MultipleSharerActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * submitShare does not reset these flags; only message 102 clears them, so another 100 or 101
     * after both are set submits again.
     */
    private boolean keyReady;
    private boolean uploadReady;

    @Override
    public void handleMessage(Message msg) {

        if (msg == null) {
            AppLog.logWarning("msg null");
            return;
        }

        switch (msg.what) {
            case 100: // upload done
                uploadReady = true;
                if (keyReady) { // ファイルキーが準備されてるなら最終のリクエスト送る
                    activity.submitShare();
                } else { // ファイルキーをゲットしに行く
                    activity.startUpload();
                }
                break;
            case 101: // IMAGE_UPLOAD_FILE_KEY sucess
                keyReady = true;
                if (uploadReady) {
                    activity.submitShare();
                }
                break;
            case 102: // IMAGE_UPLOAD_FILE_KEY failed
                keyReady = false;
                // Only when the upload had already finished is the posting dialog dismissed and
                // the stored shareError shown as a toast; otherwise the failure only clears the
                // flags.
                if (uploadReady) {
                    DialogUtils.dismissDialogSafely(activity.postingDialog);
                    if (activity.shareError != null) {
                        ToastUtils.showToast(activity.getApplicationContext(),
                                activity.shareError.getLocalizedMessage(), Toast.LENGTH_LONG);
                    }
                    else {
                        AppLog.logWarning("file key creation failed due to unknown reason");
                    }
                }
                uploadReady = false;
                break;
            default:
                AppLog.logInfo("unknown msg what " + msg.what);
        }
        return;
    }
}
