/*
 * Handles one avatar download started by FindPeopleAdapter.loadAvatar. On success the response is
 * cast to a File, decoded, and set on the row's ImageView if that view is still reachable. On
 * failure the exception's localized message is shown as a long toast. Prepare and cancel do
 * nothing.
 */
package ymst.android.sylalix;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.Toast;

import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ResponseCallback;

import java.io.File;
import java.lang.ref.WeakReference;

import ymst.android.sylalix.util.BitmapUtils;
import ymst.android.sylalix.util.ToastUtils;

class AvatarLoadCallback3 extends ResponseCallback{
    final FindPeopleAdapter adapter;
    /**
     * Weak, so a pending download does not keep the row's ImageView reachable; get() returns null
     * once it is collected, and showAvatar then skips the update.
     */
    final WeakReference avatarRef;
    AvatarLoadCallback3(
            FindPeopleAdapter adapter,
            WeakReference avatarRef){
        this.adapter = adapter;
        this.avatarRef = avatarRef;
    }
    @Override
    public void onPrepare(){

    }

    public void showAvatar(File file){
        if (file != null && file.exists()) {
            ImageView img = (ImageView)avatarRef.get();
            if (img != null) {
                Bitmap bmp = BitmapUtils.decodeFile(file);
                img.setImageBitmap(bmp);
            }
        }
    }

    @Override
    public void onSuccess(Object response){
        showAvatar((File)response);
    }

    @Override
    public void onFailure(ApiException e){
        ToastUtils.showToast(
                adapter.activity.getApplicationContext(),
                e.getLocalizedMessage(),
                Toast.LENGTH_LONG);
    }

    @Override
    public void onCancelled(){

    }
}
