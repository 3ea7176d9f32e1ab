/*
 * Wraps Flurry session and event logging, gated by a "ga_enable" preference, and groups small HTTP
 * helpers. flurryStartTracking and flurryStopTracking open and close a session only when that
 * preference allows it. The track methods build event names such as "PageView-<activity>" and log
 * them through trackActivityEvent, which attaches at most one parameter. isGASite recognises
 * Google Analytics hosts. createHttpClient, getResponseBody and destroyHttpClient cover an HTTP
 * request from setup to shutdown.
 */
package ymst.android.sylalix.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.flurry.android.FlurryAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class AnalyticsUtils {

    private static final String FLURRY_KEY = "YOUR_FLURRY_API_KEY";
    private static final String GA_DOMAIN = ".google-analytics.com";

    private AnalyticsUtils() {
        // Throwing here keeps the class from being instantiated even through reflection.
        throw new RuntimeException();
    }

    public static void flurryStartTracking(final Context context) {
        if (isAnalyticsEnabled(context)) {
            try {
                // Flurry's own logging is switched off before the session starts.
                FlurryAgent.setLogEnabled(false);
                FlurryAgent.setLogEvents(false);
                FlurryAgent.onStartSession(context, FLURRY_KEY);
            } catch (final Exception e) {
                Log.e(e);
            }
        }
    }

    public static void flurryStopTracking(final Context context) {
        if (isAnalyticsEnabled(context)) {
            try {
                FlurryAgent.onEndSession(context);
            } catch (final Exception e) {
                Log.e(e);
            }
        }
    }

    public static void trackActivityEvent(final String actionName, final String eventName,
            final String params) {
        // A parameter is attached only when both its name and value are non-empty;
        // trackPageView(null, "Top") logs "PageView-Top" with no parameters.
        if (eventName != null && eventName.length() > 0 && params != null && params.length() > 0) {
            final Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put(eventName, params);
            FlurryAgent.logEvent(actionName, articleParams);
        } else {
            FlurryAgent.logEvent(actionName);
        }
    }

    public static void trackSignificantEvent(final String activityName, final String actionName,
            final String eventName, final String params) {
        // For activity "Main" and action "Share" the event is named "Main-Share".
        trackActivityEvent(activityName + "-" + actionName, eventName, params);
    }

    public static void trackPageView(final String from, final String activityName) {
        // The origin screen is sent under the parameter key "from".
        trackActivityEvent("PageView-" + activityName, "from", from);
    }

    @Deprecated
    public static void trackEvent(final Context context, final String sessionName,
            final String eventCategory,
            final String actionName, final String eventName, final int eventValue) {

        final boolean analyticsEnabled = isAnalyticsEnabled(context);

        if (analyticsEnabled) {
            try {
                // Session "S", category "C" and action "A" give the event "S_C_A", with eventName
                // under "SubParam" when present; eventValue is not sent.
                if (eventName != null && eventName.length() > 0) {
                    final Map<String, String> articleParams = new HashMap<String, String>();
                    articleParams.put("SubParam", eventName);
                    FlurryAgent.logEvent(sessionName + "_" + eventCategory + "_" + actionName,
                            articleParams);
                } else {
                    FlurryAgent.logEvent(sessionName + "_" + eventCategory + "_" + actionName);
                }
            } catch (final Exception e) {
                Log.e(e);
            }
        }
    }

    /**
     * Defaults to true, so analytics stays on until the preference is set to false.
     */
    private static boolean isAnalyticsEnabled(final Context context) {
        return context.getSharedPreferences("sylalix_pref", Context.MODE_PRIVATE)
                .getBoolean("ga_enable", true);
    }

    public static boolean isGASite(final Uri url) {
        boolean result = false;
        if (url != null) {
            String domain = null;
            if ("http".equals(url.getScheme())) {
                domain = "www.google-analytics.com";
            } else if ("https".equals(url.getScheme())) {
                domain = "ssl.google-analytics.com";
            }

            if (domain != null && domain.equals(url.getHost())) {
                result = true;
            }
        }

        return result;
    }

    public static enum Category {
        BUTTON_CLICK, DIALOG_BUTTON_CLICK;
    }

    public static boolean isInstalledApplication(Context context, String pkg) {
        // Starts as true and becomes false only when the lookup throws NameNotFoundException;
        // flags of 0 are enough because only existence matters.
        boolean isInstalled = true;
        try {
            context.getPackageManager().getApplicationInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }
        return isInstalled;
    }

    protected static HttpClient createHttpClient() {
        final HttpParams params = new BasicHttpParams();
        // Socket buffer of 4096 bytes.
        HttpConnectionParams.setSocketBufferSize(params, 4096);

        // Set the timeout in milliseconds until a connection is established.
        // The default value is zero, that means the timeout is not used.
        final int timeoutConnection = 20 * 1000;
        HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        final int timeoutSocket = 20 * 1000;
        HttpConnectionParams.setSoTimeout(params, timeoutSocket);

        // Both the connect and read timeouts are 20 seconds; release the client with
        // destroyHttpClient when done.
        return new DefaultHttpClient(params);
    }

    protected static void destroyHttpClient(final HttpClient httpClient) {
        if (httpClient != null) {
            // Shutting down the connection manager closes its connections; a null client is
            // ignored.
            httpClient.getConnectionManager().shutdown();
        }
    }

    protected static String getResponseBody(final HttpResponse response) throws IOException {
        Log.trace();

        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        // The entity must be non-null; the body is decoded as UTF-8 whatever charset the response
        // declares.
        try {
            is = response.getEntity().getContent();
            isr = new InputStreamReader(is, "UTF-8");
            br = new BufferedReader(isr);
            final StringBuilder sb = new StringBuilder();
            String line;
            // readLine strips line terminators, so a body "a\nb" is returned as "ab".
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            final String responseBody = sb.toString();
            if (responseBody != null) {
                Log.d("responseBody: " + responseBody);
            }

            return responseBody;
        } finally {
            // Readers are closed from the outermost inward, each through StreamUtils.autoClose.
            StreamUtils.autoClose(br);
            StreamUtils.autoClose(isr);
            StreamUtils.autoClose(is);
        }
    }

}
