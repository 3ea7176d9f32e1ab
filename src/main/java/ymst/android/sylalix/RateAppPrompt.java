/*
 * Decides whether to show the rate-app prompt from the private sylalix_pref preferences and the
 * activity's current user: it needs a remaining count above zero, at least 10 photos, 30
 * followers, and 15 days since the stored last-shown time. Each true result stores the current
 * time as the new last-shown time.
 */
package ymst.android.sylalix;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

class RateAppPrompt extends PromptCondition {

    final MultipleSharerActivity activity;
    
    public RateAppPrompt(MultipleSharerActivity activity, Context context) {
        super(context, 2);
        this.activity = activity;
    }

    @Override
    public boolean shouldShow() {
        SharedPreferences pref = getContext().getSharedPreferences(
                "sylalix_pref", Context.MODE_PRIVATE);
        // Defaults to 5 when unset; a stored value below 1 disables the prompt.
        int remain = pref.getInt("show_rate_app_remain", 5);
        if (remain < 1)
            return false;

        // check photo and follower counts on the social api
        if (activity.me == null)
            return false;
        if (activity.me.getPhotosCount() < 10) {
            return false;
        }

        if (activity.me.getFollowersCount() < 30) {
            return false;
        }

        // for some time spent from the last dialog
        long time = pref.getLong("last_rate_app_time", 0);
        Calendar calendar = Calendar.getInstance();
        // With no stored time the check passes at once; otherwise now must be after the stored
        // time plus 15 days, so a prompt on day 1 allows the next only after day 16.
        if (time == 0) {
            pref.edit().putLong("last_rate_app_time", calendar.getTimeInMillis())
                    .commit();
            return true;
        }
        else {
            calendar.setTimeInMillis(time);
            calendar.add(Calendar.DATE, 15);

            Calendar now = Calendar.getInstance();
            if (!now.after(calendar))
                return false;

            pref.edit().putLong("last_rate_app_time", now.getTimeInMillis()).commit();
        }

        return true;
    }

}
