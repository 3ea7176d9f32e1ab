/*
 * Receives the image file picked during account creation in
 * SocialCreateAccountWithTwitterActivity, with imageType deciding where it goes. The waitingDialog
 * is shown on prepare and dismissed on every outcome. A successful file is turned into a file URI
 * and set as either the cover picture or the profile icon. A null file is logged as a warning and
 * changes nothing. A failure only closes the dialog and shows no message.
 */
package ymst.android.sylalix;

import android.net.Uri;

import com.sylalix.social.api.UploadFileType;
import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ResponseCallback;
import java.io.File;
import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.DialogUtils;

class ImagePickCallback extends ResponseCallback
{
    final SocialCreateAccountWithTwitterActivity activity;
    final UploadFileType imageType;
    
    ImagePickCallback(final SocialCreateAccountWithTwitterActivity activity, final UploadFileType imageType)
    {
        this.activity = activity;
        this.imageType = imageType;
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
        onImageFile((File) result);
    }

    public void onImageFile(File input)
    {
        DialogUtils.dismissDialogSafely(this.activity.waitingDialog);

        if(input == null)
        {
            AppLog.logWarning("result null");
            return;
        }

        // 画像表示
        switch(imageType)
        {
        case SYLALIX_COVER_PICTURE:
            this.activity.setCoverPicture(Uri.fromFile(input));
            break;
        case SYLALIX_PROFILE_ICON:
            this.activity.setProfileIcon(Uri.fromFile(input));
            break;
        default:
            break;
        }
    }
    
    @Override
    public void onFailure(ApiException error)
    {
        DialogUtils.dismissDialogSafely(this.activity.waitingDialog);
    }
}
