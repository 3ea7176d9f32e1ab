package ymst.android.sylalix;

import android.content.DialogInterface;

/**
 * Button of the low SD card space warning: it only dismisses the dialog.
 */
class LowInternalMemoryListener implements DialogInterface.OnClickListener {
    LowInternalMemoryListener(BaseActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
