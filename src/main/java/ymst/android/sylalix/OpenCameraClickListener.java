/*
 * Click handler on the discover screen that starts TakePictureMain with a plain intent. The
 * discover activity is not finished, so it stays beneath the camera screen.
 */
package ymst.android.sylalix;

import android.content.Intent;
import android.view.View;

class OpenCameraClickListener implements View.OnClickListener
{
    final SocialDiscoverActivity activity;
    
    OpenCameraClickListener(final SocialDiscoverActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View view)
    {
        final Intent nextIntent = new Intent(activity, TakePictureMain.class);
        this.activity.startActivity(nextIntent);
    }
}
