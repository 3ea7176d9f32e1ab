package ymst.android.sylalix.util;

import android.content.Context;

/**
 * AnalyticsUtils.trackEvent under the name the BaseActivity screens call it by.
 */
public final class Analytics {

    private Analytics() {
    }

    public static void trackEvent(final Context context, final String sessionName, final String eventCategory,
            final String actionName, final String eventName, final int eventValue) {
        AnalyticsUtils.trackEvent(context, sessionName, eventCategory, actionName, eventName, eventValue);
    }
}
