package ymst.android.sylalix;

import android.content.DialogInterface;

/**
 * Button of the low internal memory warning: it only dismisses the dialog.
 */
class LowMemoryListener implements DialogInterface.OnClickListener {
    LowMemoryListener(BaseActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
