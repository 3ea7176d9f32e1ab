/*
 * Records the server key for an uploaded account image. On prepare the activity's waitingDialog is
 * shown. On success the UploadBatch gives the register key for imageFile, which is stored as
 * coverPictureKey or profileIconKey according to imageType, and the local file is then deleted.
 * Cancel and failure close the dialog, and failure also shows the error message as a long toast.
 */
package ymst.android.sylalix;

import android.widget.Toast;

import com.sylalix.social.api.UploadBatch;
import com.sylalix.social.api.UploadFileType;
import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ResponseCallback;
import java.io.File;
import ymst.android.sylalix.util.DialogUtils;
import ymst.android.sylalix.util.ToastUtils;

class ImageUploadCallback2 extends ResponseCallback
{
    final SocialCreateAccountWithTwitterActivity activity;
    final UploadFileType imageType;
    final File imageFile;
    
    ImageUploadCallback2(final SocialCreateAccountWithTwitterActivity activity, final UploadFileType imageType, final File imageFile)
    {
        this.activity = activity;
        this.imageType = imageType;
        this.imageFile = imageFile;
    }

    @Override
    public void onPrepare()
    {
        DialogUtils.showDialogSafely(this.activity.waitingDialog);
    }
    @Override
    public void onCancelled()
    {
        DialogUtils.dismissDialogSafely(this.activity.waitingDialog);
    }
    
    @Override
    public void onSuccess(Object result)
    {
        onImageUploaded((UploadBatch) result);
    }

    // アップロード終了
    public void onImageUploaded(UploadBatch batch)
    {
        // A null batch stores no key and keeps the local file; only the dialog is closed.
        if(batch != null)
        {
            switch(this.imageType)
            {
            case SYLALIX_COVER_PICTURE:
                this.activity.coverPictureKey = batch.getRegisterKey(this.imageFile);
                break;
            case SYLALIX_PROFILE_ICON:
                this.activity.profileIconKey = batch.getRegisterKey(this.imageFile);
                break;
            default:
                break;
            }

            // The file is deleted only after its key has been read; for an imageType outside the
            // two cases it is deleted with no key stored.
            imageFile.delete();
        }
        
        DialogUtils.dismissDialogSafely(this.activity.waitingDialog);
    }
    
    @Override
    public void onFailure(ApiException error)
    {
        DialogUtils.dismissDialogSafely(this.activity.waitingDialog);
        ToastUtils.showToast(this.activity.getApplicationContext(), error.getLocalizedMessage(), Toast.LENGTH_LONG);
    }
}
