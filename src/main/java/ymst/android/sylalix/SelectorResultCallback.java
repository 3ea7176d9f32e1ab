/*
 * Handles the profile board response for the photo selector: success sets RESULT_OK and finishes.
 * A failure always shows a toast. When it is an HTTP error response named
 * RESOURCE_ALREADY_REGISTERED or RESOURCE_COUNT_LIMIT_EXCEEDED, the selector also finishes with
 * RESULT_OK.
 */
package ymst.android.sylalix;

import android.app.Activity;
import android.widget.Toast;

import com.sylalix.social.api.ProfileBoard;
import com.sylalix.social.api.ProfileBoardError;
import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ResponseCallback;

import ymst.android.sylalix.util.ToastUtils;

class SelectorResultCallback extends ResponseCallback {
    
    final SocialProfileBoardPhotoSelectorActivity activity;

    SelectorResultCallback ( SocialProfileBoardPhotoSelectorActivity activity ) {
        this.activity = activity;
    }

    public void onResultReceived ( final ProfileBoard response ){
        activity.setResult( Activity.RESULT_OK, null );
        activity.finish();
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onFailure( ApiException e ) {
        ToastUtils.showToast( activity.getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG );
        switch ( e.getErrorType() ){
        case HTTP_ERROR_RESPONSE:
            // A null from fromName skips the inner switch and leaves the selector open.
            ProfileBoardError err = ProfileBoardError.fromName( e.getErrorName() );
            if ( err != null ){
                switch ( err ){
                case RESOURCE_ALREADY_REGISTERED:
                // Both named errors share one body, and falling into default afterwards has no
                // further effect.
                case RESOURCE_COUNT_LIMIT_EXCEEDED:
                    activity.setResult( Activity.RESULT_OK, null );
                    activity.finish();
                default:
                    break;
                }
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void onSuccess( Object response ) {
        onResultReceived( (ProfileBoard) response );
    }
}
