/*
 * Tab click handler. For any mode other than 1 it brings SocialAccountActivity to the front,
 * reusing a running instance if there is one. For mode 1 it asks the tab bar's scrollTopListener,
 * when set, to refresh.
 */
package ymst.android.sylalix;

import android.content.Intent;
import android.view.View;

class SocialTabClickListener implements View.OnClickListener {
    
    final TabBarActivity activity;
    final int mode;

    SocialTabClickListener ( TabBarActivity activity, int mode ) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick( View arg0 ) {
        if ( mode != 1 ){
            Intent in = new Intent( activity, SocialAccountActivity.class );
            in.addFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
            activity.startActivity( in );
        } else {
            if ( activity.scrollTopListener != null ){
                activity.scrollTopListener.refresh();
            }
        }
    }
}
