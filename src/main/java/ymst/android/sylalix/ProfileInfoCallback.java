/*
 * Fills the activity's userProfile from the profile info response: the current user for the user's
 * own profile, otherwise the first user in the response. It then sets userId if it is missing,
 * passes the profile to the board fragment when one exists, and rebinds the profile views. Cached
 * responses are asked for on connection errors, and a failure that carries data replays it through
 * the same path before the toast.
 */
package ymst.android.sylalix;

import android.widget.Toast;

import com.sylalix.social.api.MeRequest;
import com.sylalix.social.api.User;
import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ResponseCallback;

import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.ToastUtils;

class ProfileInfoCallback extends ResponseCallback {

    final SocialProfileActivity activity;

    ProfileInfoCallback ( SocialProfileActivity a ) {
        activity = a;
    }

    public void onProfileInfo ( final MeRequest response ){
        if ( activity.isMe ){
            activity.userProfile = MeRequest.getCurrentUser();
        } else if ( response != null ){
            activity.userProfile = (User) response.getUsers().get( 0 );
        }
        if ( activity.userProfile != null ) {
            if ( activity.userId == null ){
                activity.userId = activity.userProfile.getUserId();
            }
            if ( activity.boardFragment != null ) {
                activity.boardFragment.setUserDataFromActivity( activity.userProfile );
            }
        }
        // bindProfile runs even when no profile was found, for example after a null response for
        // another user.
        activity.bindProfile();
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public boolean needToReturnHttpResponseCachedOnConnectionError(){
        return true;
    }

    @Override
    public void onFailure( ApiException e ) {
        AppLog.logInfo( e.toString() );
        // Fall back to the cached response, if any
        final MeRequest response = (MeRequest) e.getData();
        if ( response != null ){
            onProfileInfo( response );
        }
        ToastUtils.showToast( activity.getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG );
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void onSuccess( Object response ) {
        onProfileInfo( (MeRequest) response );
    }

}
