/*
 * Ties the web view's load progress to the museum screen, so each progress report shows or hides
 * the screen's progress view.
 */
package ymst.android.sylalix;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the museum screen's progress view while a page loads.
 */
class MuseumWebChromeClient extends WebChromeClient {
    final MuseumActivity activity;

    MuseumWebChromeClient(Context context, MuseumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Progress runs from 0 to 100, so the view shows at e.g. 40 and hides once a load reports
        // 100.
        activity.setProgressVisible(newProgress < 100);
    }
}
