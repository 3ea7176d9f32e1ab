/*
 * Keeps page-view tracking data for the two most recently pushed activities. push stores a
 * four-element info array keyed by the activity's hashCode and trims the stack to two entries. It
 * then rewrites the shared tracking map with the current page name, object id and campaign, plus a
 * reference page built from the entry below it. removeActivityInfo drops an activity's info only
 * once its hash has left the stack, so getPreviousTop can still resolve it. All state is static
 * and shared by every caller.
 */
package ymst.android.sylalix.util;

import android.app.Activity;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;

public class ActivityTracerUtils {

    /**
     * Campaign values stored under the "campaign" tracking key; toString gives lower-case names
     * such as "gcm_push".
     */
    public enum API_TRACKING_PARAM_CAMPAIGN {
        URL, GCM_PUSH, TOP_CROUTON, TOP_FOLLOWBACK_CROUTON, NULL;

        public static String getParamKey() {
            return "campaign";
        }

        @Override
        public String toString() {
            return super.toString().toLowerCase(Locale.US);
        }
    }

    /**
     * Activity hashCodes with the newest on top; push keeps at most two.
     */
    private static Stack<Integer> mActivityStack = new Stack<Integer>();
    /**
     * Maps an activity hashCode to {local class name, type, object id, campaign}; entries stay
     * after leaving the stack until removeActivityInfo is called for that activity.
     */
    private static Map<Integer, String[]> mActivityInfo = new ConcurrentHashMap<Integer, String[]>();
    /**
     * Current tracking parameters; getTrackingInfo hands out this same map.
     */
    private static Map<String, String> mTrackingInfo = new ConcurrentHashMap<String, String>();

    private ActivityTracerUtils() {
    };

    /**
     * @param activity
     * @param type null allowed
     * @param paramName URL, GCM_PUSH, TOP_CROUTON, TOP_FOLLOWBACK_CROUTON, NULL, or null
     */
    public static void push(Activity activity, String type, String paramId, API_TRACKING_PARAM_CAMPAIGN paramName) {
        final String[] newArray = new String[4];
        newArray[0] = activity.getLocalClassName();
        newArray[1] = type;
        newArray[2] = paramId;
        newArray[3] = paramName == null ? null : paramName.toString();
        final int hash = activity.hashCode();

        mActivityStack.push(hash);
        mActivityInfo.put(hash, newArray);

        // スタックに積むのはPageViewに必要なふた階層分
        while (mActivityStack.size() > 2) {
            // Removing through the iterator drops the bottom, oldest entry: after pushing A, B and
            // then C the stack holds B, C, and B becomes the reference page.
            final Iterator<Integer> it = mActivityStack.iterator();
            if (it.hasNext()) {
                it.next();
                it.remove();
            }
        }
        String namePrefix = newArray[0];
        if (newArray[1] == null) {
            // A null type gives a page name of the form "<class>:default", so pages without a type
            // still get a distinct suffix.
            namePrefix += ":default";
        } else {
            namePrefix += ":" + newArray[1];
        }
        mTrackingInfo.put("page_name", namePrefix);
        if (newArray[2] != null) {
            mTrackingInfo.put("page_object_id", newArray[2]);
        } else {
            // Keys this page lacks are removed so the previous page's values do not carry over.
            mTrackingInfo.remove("page_object_id");
        }
        if (newArray[3] != null) {
            mTrackingInfo.put("campaign", newArray[3]);
        } else {
            mTrackingInfo.remove("campaign");
        }

        final String[] prevArray = getPreviousTop();

        // With only one entry on the stack, or no info for the entry below, the reference keys are
        // left exactly as they were.
        if (prevArray != null) {
            String referenceName = prevArray[0];
            if (prevArray[1] == null) {
                referenceName += ":default";
            } else {
                referenceName += ":" + prevArray[1];
            }
            mTrackingInfo.put("reference_page_name", referenceName);
            if (prevArray[2] != null) {
                mTrackingInfo.put("reference_page_object_id", prevArray[2]);
            } else {
                mTrackingInfo.remove("reference_page_object_id");
            }
        }
    }

    public static Map<String, String> getTrackingInfo() {
        // This is the live map, not a copy, so later push calls change what a caller holds.
        return mTrackingInfo;
    }

    /**
     * @param activity
     */
    public static void removeActivityInfo(Activity activity) {
        final int hash = activity.hashCode();
        // If the hash is still on the stack its info is kept, because it may still be read as the
        // current or previous top.
        final Iterator<Integer> it = mActivityStack.iterator();

        // 他に同じhashCodeのActivityが積まれていたらitemは削除しない
        while (it.hasNext()) {
            final int itm = it.next();
            if (itm == hash) {
                return;
            }
        }
        // 上記のどのIntegerにも当てはまらなければhashCodeを削除
        mActivityInfo.remove(hash);
    }

    protected static String[] getCurrentTop() {
        // Stack.peek throws EmptyStackException when nothing has been pushed yet.
        return mActivityInfo.get(mActivityStack.peek());
    }

    protected static String[] getPreviousTop() {
        String[] previousTop = null;
        // Stack indexes run from bottom to top, so size - 2 is the entry just below the top.
        if (mActivityStack.size() >= 2) {
            final int secondIndex = mActivityStack.size() - 2;
            previousTop = mActivityInfo.get(mActivityStack.elementAt(secondIndex));
        }
        return previousTop;
    }

    protected static void printActivityTransitionTrace() {
        final String[] currentTop = getCurrentTop();
        Log.e("top " + (currentTop == null ? currentTop : currentTop[0]));
        final String[] previousTop = getPreviousTop();
        Log.d(" second " + (previousTop == null ? previousTop : previousTop[0]));
        for (final Integer activityHash : mActivityStack) {
            final String[] playload = mActivityInfo.get(activityHash);
            if (playload != null) {
                Log.d("  " + playload[0] + ":" + playload[1] + " " + playload[2]);
            }
        }
    }
}
