/*
 * Response callback that decodes a downloaded image file and shows it in an ImageView. The view is
 * held through a weak reference, so a view that has been garbage collected is skipped rather than
 * kept alive. A successful response is cast to File and passed to showImage, and failures show a
 * long toast through the adapter's activity context.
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

class ImageViewLoader extends ResponseCallback {
    
    final WeakReference viewRef;
    final FindPeopleListingAdapter owner;

    ImageViewLoader ( final FindPeopleListingAdapter adapter, final WeakReference ref ) {
        owner = adapter;
        viewRef = ref;
    }

    public void showImage( final File imageFile ){
        // A null or absent file is ignored, and the view keeps whatever it already shows.
        if ( imageFile == null || ! imageFile.exists() ){
            return;
        }
        final ImageView view = ( ImageView ) viewRef.get();
        if ( view == null ) return;
        final Bitmap bitmap = BitmapUtils.decodeFile( imageFile );
        view.setImageBitmap( bitmap );
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onFailure( ApiException e ) {
        ToastUtils.showToast( owner.activity.getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG );
        
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void onSuccess( Object response ) {
        showImage( (File) response );
    }
    
}
