/*
 * Builds the header name and value that BaseAjaxCallback attaches to every request. getValue fills
 * a Phrase template with the fixed app name, the version code from DeviceInfo, the fixed OS name
 * and the device's Android release string. The private constructor keeps this class static-only.
 */
package ymst.android.sylalix.api.util;

import android.content.Context;
import android.os.Build;

import com.squareup.phrase.Phrase;

import ymst.android.sylalix.util.DeviceInfo;

public class UserAgent {

    private UserAgent() {}

    private static final String APPLICATION_NAME = "SylaLix";
    private static final String OS = "Android";
    private static final String KEY = "User-Agent";

    public static String getValue(Context context) {
        // For example, version code 42 on release 4.4.2 gives "SylaLix/42 (Android; 4.4.2)".
        String userAgent = "{app_name}/{version} ({os}; {os_version})";

        // Phrase rejects template keys that are left unfilled and put keys the template lacks, so
        // these four keys must match the template exactly.
        return Phrase.from(userAgent)
                .put("app_name", APPLICATION_NAME)
                .put("version", DeviceInfo.getVersionCodeString(context))
                .put("os", OS)
                .put("os_version", Build.VERSION.RELEASE)
                .format()
                .toString();
    }

    public static String getKey() {
        return KEY;
    }
}
