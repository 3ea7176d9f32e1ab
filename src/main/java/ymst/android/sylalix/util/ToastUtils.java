/*
 * Shows toasts so that at most one of them is visible at a time. The previous toast is kept in a
 * static field and cancelled before each new one is shown.
 */
package ymst.android.sylalix.util;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtils {
    private static Toast currentToast;
    
    public static void showToast(final Context context, final int id, int duration) {
        if (currentToast != null)
            currentToast.cancel();
        currentToast = Toast.makeText(context, id, duration);
        currentToast.show();
    }
    
    public static void showToast(final Context context, final String text, int duration) {
        if (currentToast != null)
            currentToast.cancel();
        currentToast = Toast.makeText(context, text, duration);
        currentToast.show();
    }
}
