package ymst.android.sylalix;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the settings screen's progress bar while a page loads.
 */
class MuseumConfigWebChromeClient extends WebChromeClient {
    final MuseumConfig activity;

    MuseumConfigWebChromeClient(MuseumConfig activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        activity.setProgressVisible(newProgress < 100);
    }
}
