package ymst.android.sylalix;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ymst.android.sylalix.util.Logger;

/**
 * Keeps the settings site's pages in the web view and opens links to any other host in the app
 * that handles them.
 */
class MuseumConfigWebViewClient extends WebViewClient {
    final MuseumConfig activity;

    MuseumConfigWebViewClient(MuseumConfig activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        final Uri uri = Uri.parse(url);
        if (activity.host != null && activity.host.equals(uri.getHost())) {
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            Logger.error(e);
        }
        return true;
    }
}
