/*
 * Dialog click listener tied to an FxBaseActivity owner; onClick ignores the dialog and the button
 * and does nothing.
 */
package ymst.android.sylalix;

import android.content.DialogInterface;

class DialogClickListener implements DialogInterface.OnClickListener {
    final FxBaseActivity owner;

    DialogClickListener(final FxBaseActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int resultButton) {
    }

}
