/*
 * Every method passes its arguments straight to one AnalyticsUtils method with no checks of its
 * own, so changing what is tracked means changing AnalyticsUtils.
 */
package ymst.android.sylalix.util;

import android.content.Context;

/**
 * AnalyticsUtils under the names the live screens call it by.
 */
public final class FlurryUtils {

    private FlurryUtils() {
    }

    public static void startAnalyticsSession(final Context context) {
        // Start and end must come in pairs for a context, as EventTracker's start and stop do.
        AnalyticsUtils.flurryStartTracking(context);
    }

    public static void endAnalyticsSession(final Context context) {
        AnalyticsUtils.flurryStopTracking(context);
    }

    public static void logPageView(final String from, final String activityName) {
        // EventTracker passes null for from here, for a page view with no source screen.
        AnalyticsUtils.trackPageView(from, activityName);
    }

    public static void logEventWithParam(final String actionName, final String eventName, final String params) {
        // Goes to trackActivityEvent, which takes no context.
        AnalyticsUtils.trackActivityEvent(actionName, eventName, params);
    }

    public static void logEventWithCategory(final String activityName, final String actionName,
            final String eventName, final String params) {
        // Goes to trackSignificantEvent with the activity name first.
        AnalyticsUtils.trackSignificantEvent(activityName, actionName, eventName, params);
    }

    public static void logEvent(final Context context, final String sessionName, final String eventCategory,
            final String actionName, final String eventName, final int eventValue) {
        AnalyticsUtils.trackEvent(context, sessionName, eventCategory, actionName, eventName, eventValue);
    }

    public static void logDeprecatedEvent(final Context context, final String sessionName,
            final String eventCategory, final String actionName, final String eventName, final int eventValue) {
        // Identical to logEvent; both end in the same trackEvent call.
        AnalyticsUtils.trackEvent(context, sessionName, eventCategory, actionName, eventName, eventValue);
    }
}
