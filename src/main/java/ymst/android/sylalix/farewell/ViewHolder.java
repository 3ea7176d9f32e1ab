/*
 * Contract for objects that own an inflated view and expose it through getView.
 */
package ymst.android.sylalix.farewell;

import android.view.View;

public interface ViewHolder {
    View getView();
}
