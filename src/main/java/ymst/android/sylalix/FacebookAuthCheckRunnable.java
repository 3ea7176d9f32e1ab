/*
 * Checks the Facebook session for SocialFindPeopleActivity by requesting the user profile fields
 * listed below. A null profile counts as a failed check, and the error toast is posted to the
 * activity's handler. Any other profile moves on to loadTwitterFriends. A JSONException is only
 * logged.
 */
package ymst.android.sylalix;

import org.json.JSONException;

import ymst.android.sylalix.util.AppLog;

class FacebookAuthCheckRunnable implements Runnable
{
    final SocialFindPeopleActivity activity;
    FacebookAuthCheckRunnable(final SocialFindPeopleActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void run()
    {
        try
        {
            AppLog.flush();
            if( this.activity.facebookHelper.fetchUserProfile("id", "name", "username", "picture", "friends", "email") == null )
            {
                this.activity.handler.post(new FacebookAuthErrorRunnable(this));
            }
            else
            {
                this.activity.loadTwitterFriends();
            }
            
        }
        catch (JSONException e)
        {
            AppLog.logError(e);
        }
    }
}
