/*
 * Routes each link the museum web view follows by comparing its host with the screen's host. A
 * match loads in place, and anything else goes out as a view intent to whichever app takes it.
 */
package ymst.android.sylalix;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ymst.android.sylalix.util.AppLog;

/**
 * Keeps the museum site's pages in the web view and opens links to any other host in the app
 * that handles them.
 */
class MuseumWebViewClient extends WebViewClient {
    final Activity activity;
    final String host;

    /**
     * Takes the host from the museum screen, so links are judged against the host that screen
     * holds when this client is built.
     */
    MuseumWebViewClient(MuseumActivity activity) {
        this(activity, activity.host);
    }

    MuseumWebViewClient(Activity activity, String host) {
        this.activity = activity;
        this.host = host;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        final Uri uri = Uri.parse(url);
        // A null host matches nothing, so every link then leaves the web view; the match is an
        // exact String comparison.
        if (host != null && host.equals(uri.getHost())) {
            // Returning false lets the web view load the URL itself.
            return false;
        }
        // When no app takes the intent, the exception is only logged, and the link still counts as
        // handled, so the web view stays on its page.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            AppLog.logError(e);
        }
        return true;
    }
}
