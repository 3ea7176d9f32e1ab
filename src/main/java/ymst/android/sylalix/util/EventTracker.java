/*
 * Everything goes through AnalyticsUtils or AppLog and nothing is stored here; each
 * onActivityStart should be matched by an onActivityStop, since they open and close the same
 * analytics session.
 */
package ymst.android.sylalix.util;

import android.app.Activity;
import android.content.Context;

/**
 * Analytics for the BaseActivity screens: the Flurry session runs from onStart to onStop, each
 * created screen counts as a page view, and the other lifecycle steps are logged.
 */
public final class EventTracker {

    private EventTracker() {
    }

    /**
     * Same as AnalyticsUtils.trackEvent with no event name.
     */
    public static void trackEvent(final Context context, final String sessionName, final String eventCategory,
            final String actionName, final int eventValue) {
        // eventName goes through as null.
        AnalyticsUtils.trackEvent(context, sessionName, eventCategory, actionName, null, eventValue);
    }

    public static void onActivityCreate(final Activity activity) {
        // getLocalClassName gives the name relative to the app's package, shorter than the full
        // class name.
        AppLog.logDebug(activity.getLocalClassName() + " created");
    }

    public static void afterActivityCreate(final Activity activity) {
        // The page view has no source screen and is named by the simple class name, e.g.
        // "PhotoEditorActivity".
        AnalyticsUtils.trackPageView(null, activity.getClass().getSimpleName());
    }

    public static void onActivityStart(final Activity activity) {
        AnalyticsUtils.flurryStartTracking(activity);
    }

    public static void afterActivityStart(final Activity activity) {
        AppLog.logDebug(activity.getLocalClassName() + " started");
    }

    public static void onActivityStop(final Activity activity) {
        AnalyticsUtils.flurryStopTracking(activity);
    }

    public static void onActivityDestroy(final Activity activity) {
        AppLog.logDebug(activity.getLocalClassName() + " destroyed");
    }
}
