/*
 * Tracks whether an app promoted by an ad gets installed after a click. editLastClickParameter
 * stores the click's link id, page and package name in the "sylalix_pref" preferences together
 * with a pending-click flag. checkAppInstalledAfterClick later looks the package up through
 * isAppInstalled, reports an INSTALL event and clears the flag. Later checks then report nothing
 * until a new click is stored. isJapan tells whether the device locale is Japanese.
 */
package ymst.android.sylalix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import com.sylalix.social.api.AdEventType;
import com.sylalix.social.api.AdPageName;
import com.sylalix.social.api.AdReporter;

import java.util.Locale;

public class AdUtils {

    private AdUtils() {
    }

    /**
     * Check the application that specified package name is installed.
     *
     * @param context
     * @param packageName Android package name
     * @return <code>true</code> if the application is installed, otherwise <code>false</code>.
     */
    public static boolean isAppInstalled(final Context context, final String packageName) {
        // A null package name yields false without querying the PackageManager.
        boolean result = false;
        if (packageName != null) {
            final PackageManager packageManager = context.getPackageManager();
            try {
                // getApplicationInfo throws NameNotFoundException for a package that is not
                // installed; the returned info itself is not used.
                packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                result = true;
            } catch (PackageManager.NameNotFoundException e) {
                Log.d(packageName + " is not found.");
                result = false;
            }
        }

        return result;
    }

    /**
     * Check the application that specified package name is installed by Ads.
     *
     * @param context
     */
    public static void checkAppInstalledAfterClick(final Context context) {
        final SharedPreferences sp = context.getSharedPreferences(
                "sylalix_pref", Context.MODE_PRIVATE);
        final boolean isAdClick = sp.getBoolean("ad_campaigns_click", false);
        // Nothing happens unless a click is pending; the flag stays true until an install is
        // reported, so every call checks the package again.
        if (isAdClick) {
            final String packageName = sp.getString("ad_campaigns_clicked_last_packagename", null);
            if (isAppInstalled(context, packageName)) {
                final String id = sp.getString("ad_campaigns_clicked_last_link", null);
                // The page was saved with toString in editLastClickParameter and is read back with
                // valueOf, so the stored text must match an enum constant name.
                final AdPageName page = AdPageName.valueOf(sp.getString(
                        "ad_campaigns_clicked_last_page", null));
                if (id != null && page != null) {
                    AdReporter.report(context, id, AdEventType.INSTALL, page);
                    // The flag is cleared only after the report is made, which keeps one click
                    // from being reported twice.
                    sp.edit().putBoolean("ad_campaigns_click", false).commit();
                }
            }
        }
    }

    /**
     * Edit the sharedPreferences keys are "ad_campaigns_click","ad_campaigns_clicked_last_link"
     * ,"ad_campaigns_clicked_last_page" and "ad_campaigns_clicked_last_packagename".
     *
     * @param context
     * @param id
     * @param page
     * @param appPackageName
     */
    public static void editLastClickParameter(final Context context, final String id,
            final AdPageName page, final String appPackageName) {
        final SharedPreferences sp = context.getSharedPreferences(
                "sylalix_pref", Context.MODE_PRIVATE);
        // commit writes synchronously, so the click parameters are stored before this method
        // returns.
        sp.edit()
                .putBoolean("ad_campaigns_click", true)
                .putString("ad_campaigns_clicked_last_link", id)
                .putString("ad_campaigns_clicked_last_page", page.toString())
                .putString("ad_campaigns_clicked_last_packagename", appPackageName).commit();
    }

    public static boolean isJapan(final Context context) {
        final Configuration configuration = context.getResources().getConfiguration();
        final Locale locale = configuration.locale; // language code + country code(possibly empty)
        // Matches only "ja_JP" and a bare "ja"; Japanese with another country, such as "ja_US",
        // returns false.
        return locale.equals(Locale.JAPAN) || locale.equals(Locale.JAPANESE);
    }

}
