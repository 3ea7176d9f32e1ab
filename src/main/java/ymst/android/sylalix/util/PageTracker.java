/*
 * Records analytics page views and keeps the current and previous page's info in shared static
 * maps. trackPage pushes the activity's hash code and stores its class name, section, object id
 * and campaign under that hash. It then trims the stack to the newest two entries and rewrites the
 * analytics parameters for the current page and the one before it. forgetActivity drops stored
 * info only for activities that are no longer on that stack.
 */
package ymst.android.sylalix.util;

import android.app.Activity;

import java.util.Iterator;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;

public class PageTracker {
    /**
     * Activities are keyed by hashCode, so two objects with the same hash share one entry.
     */
    private static Stack<Integer> activityStack = new Stack<Integer>();
    private static Map<Integer, String[]> pageInfoByActivity = new ConcurrentHashMap<Integer, String[]>();
    private static Map<String, String> analyticsParams = new ConcurrentHashMap<String, String>();

    public static Map<String, String> getAnalyticsParams() {
        return analyticsParams;
    }

    public static void forgetActivity(final Activity activity) {
        final int activityId = activity.hashCode();
        for (final Integer id : activityStack) {
            // Info for an activity still on the two-entry stack is kept because it may still serve
            // as the reference page.
            if (id == activityId)
                return;
        }
        pageInfoByActivity.remove(activityId);
    }

    public static void trackPage(final Activity activity,
            final String section, final String objectId, final ActivityTracerUtils.API_TRACKING_PARAM_CAMPAIGN campaignSource) {
        final String[] pageInfo = new String[] { activity.getLocalClassName(), section, objectId, campaignSource == null ? null : campaignSource.toString() };
        final int activityId = activity.hashCode();
        activityStack.push(activityId);
        pageInfoByActivity.put(activityId, pageInfo);

        // keep only the current page and its reference page
        while (activityStack.size() > 2) {
            // The stack iterator starts at the bottom, so the oldest id is removed first. Example:
            // after pushing A, B and C, A is dropped and B becomes the reference page.
            final Iterator<Integer> it = activityStack.iterator();
            if (it.hasNext()) {
                it.next();
                it.remove();
            }
        }

        String pageName = pageInfo[0];
        // A null section is written as "default", giving a value like "<local class
        // name>:default".
        pageName = pageInfo[1] == null ? pageName.concat(":default") : pageName.concat(":" + pageInfo[1]);
        analyticsParams.put("page_name", pageName);
        if (pageInfo[2] != null) {
            analyticsParams.put("page_object_id", pageInfo[2]);
        }
        else {
            analyticsParams.remove("page_object_id");
        }

        if (pageInfo[3] != null) {
            analyticsParams.put("campaign", pageInfo[3]);
        }
        else {
            analyticsParams.remove("campaign");
        }        

        String[] referencePageInfo = getReferencePageInfo();
        // With no previous page, the reference keys keep whatever an earlier call left in them.
        if (referencePageInfo != null) {
            String referencePageName = referencePageInfo[0];
            referencePageName = referencePageInfo[1] == null ? referencePageName.concat(":default") : referencePageName.concat(":" + referencePageInfo[1]);
            analyticsParams.put("reference_page_name", referencePageName);
            if (referencePageInfo[2] != null) {
                analyticsParams.put("reference_page_object_id", referencePageInfo[2]);
            }
            else {
                analyticsParams.remove("reference_page_object_id");
            }
        }
    }

    protected static String[] getReferencePageInfo() {
        String[] pageInfo = null;
        if (activityStack.size() >= 2) {
            // Second from the top is the previous push; if the same activity was tracked twice in
            // a row, it is its own reference.
            final int referencePageId = activityStack.elementAt(activityStack.size() - 2);
            pageInfo = pageInfoByActivity.get(referencePageId);
        }
        return pageInfo;
    }
}
