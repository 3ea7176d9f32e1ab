/*
 * Shows the museum settings page in a WebView. onCreate wires the back button, enables JavaScript,
 * installs the settings web clients and a bridge that page scripts see as "Android", clears the
 * cache and loads BASE_URL + "/settings" at once. setProgressVisible switches the progress bar on
 * or off, and activity results with request code 10 go to resultHandler.
 */
package ymst.android.sylalix;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import ymst.android.sylalix.common.ActivityResultHandler;
import ymst.android.sylalix.util.AnalyticsUtils;
import ymst.android.sylalix.util.Logger;
import ymst.android.sylalix.util.ServerConfig;

/**
 *ミュージアム設定画面のアクティビティ
 *
 */
public class MuseumConfig extends BaseActivity {
    // param
    private static final String baseUrl = ServerConfig.BASE_URL;
    private static final String settingsPath = "/settings";

    // fields
    WebView webView;
    ActivityResultHandler resultHandler;
    Handler handler = new Handler();

    String host;

    /**
     * プログレスの表示・非表示切替
     */
    final void setProgressVisible(boolean v) {
        // The bar is looked up on every call rather than kept in a field. GONE, unlike INVISIBLE,
        // also frees its space in the layout.
        final ProgressBar bar = (ProgressBar) findViewById(R.id.museum_config_progress);
        if (v) {
            bar.setVisibility(View.VISIBLE);
        } else {
            bar.setVisibility(View.GONE);
        }
    }

    /**
     * View要素の初期化
     */
    private void initViews() {
        // onCreate uses webView straight after initViews, so this assignment must come before any
        // WebView setting.
        this.webView = (WebView) findViewById(R.id.museum_config_webview);

        final LinearLayout backButton = (LinearLayout) findViewById(R.id.museum_config_backbutton);
        backButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                AnalyticsUtils.trackEvent(MuseumConfig.this, "Clicks", "Button",
                        "museumconfig-back", null, 0);
                finish();
            }
        });
    }

    /**
     * 他の画面からの返答
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 10 goes to the handler, and every result still reaches super.
        if (requestCode == 10) {
            // 結果の処理をハンドラに任せる
            resultHandler.handleResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.museum_config);

        resultHandler = new ActivityResultHandler(this);
        initViews();

        // webview setting
        webView.getSettings().setJavaScriptEnabled(true);

        // パースするURL
        final String mainUrl = baseUrl + settingsPath;
        final Uri uri = Uri.parse(mainUrl);
        // Only the host of the settings URL is kept. The full URL is loaded at the end of
        // onCreate.
        host = uri.getHost();

        // WebViewクライアントの設定
        webView.setWebViewClient(new MuseumConfigWebViewClient(this));
        webView.setWebChromeClient(new MuseumConfigWebChromeClient(this));

        // javascript bridge
        final MuseumConfigJavascriptBridge bridge = new MuseumConfigJavascriptBridge(this, this);
        webView.addJavascriptInterface(bridge, "Android");

        // clear cache
        webView.clearCache(true);

        Logger.debug("SylaLix", "MuseumConfig loadUrl : " + mainUrl);
        webView.loadUrl(mainUrl);
    }
    /* (非 Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        resultHandler.onResume();
        super.onResume();
    }

}
