/*
 * Handles the response to a shared photo ID request. A non-empty ID opens
 * SocialSharedPhotoActivity with it as the "photo_id" extra. A null or empty ID, or a failure,
 * ends with a loading error, and a cancellation simply finishes.
 */
package ymst.android.sylalix;

import android.content.Intent;

import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ResponseCallback;

class OpenPhotoCallback extends ResponseCallback {

    final SocialOpenWebPhotoPageActivity activity;

    OpenPhotoCallback ( final SocialOpenWebPhotoPageActivity a ) {
        activity = a;
    }

    public void openSharedPhoto ( final String photoId ){
        if ( photoId == null || photoId.length() <= 0 ){
            activity.finishWithLoadingError();
            return;
        }
        Intent in = new Intent( activity, SocialSharedPhotoActivity.class );
        in.putExtra( "photo_id", photoId );
        activity.startActivity( in );
        // Finishing after starting the next screen takes this activity off the back stack.
        activity.finish();
    }
    
    @Override
    public void onCancelled() {
        activity.finish();
    }

    @Override
    public void onFailure( ApiException e ) {
        activity.finishWithLoadingError();
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void onSuccess( Object response ) {
        openSharedPhoto( (String) response );
    }
}
