/*
 * Shows the progressDialog of the activity behind a FindPeopleCallback; that callback posts this
 * runnable to the activity's handler from onPrepare.
 */
package ymst.android.sylalix;

import ymst.android.sylalix.util.DialogUtils;

class ShowProgressRunnable implements Runnable
{
    final FindPeopleCallback callback;
    
    ShowProgressRunnable(final FindPeopleCallback callback)
    {
        this.callback = callback;
    }
    
    @Override
    public void run()
    {
        DialogUtils.showDialogSafely(this.callback.activity.progressDialog);
    }
}
