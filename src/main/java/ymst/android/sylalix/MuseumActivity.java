/*
 * Shows the museum screen: a WebView page chosen from a spinner of museums, plus a camera button
 * that opens TakePictureMain with the matching frame effect. onCreate creates the adapter, wires
 * the views and web clients, then selects the museum named by the "effect" extra. The spinner
 * listener turns each selection into a URL through buildUrl and loads it. selectedIndex is shared
 * by the listener and the camera button and decides which museum the camera opens.
 * setProgressVisible ties the progress view to the camera button, so the button is hidden while a
 * page loads.
 */
package ymst.android.sylalix;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.Locale;

import com.actionbarsherlock.internal.widget.IcsAdapterView;
import com.actionbarsherlock.internal.widget.IcsAdapterView.OnItemSelectedListener;
import com.actionbarsherlock.internal.widget.IcsSpinner;

import ymst.android.sylalix.common.ActivityResultHandler;
import ymst.android.sylalix.model.AdditionalEffect;
import ymst.android.sylalix.util.AnalyticsUtils;
import ymst.android.sylalix.util.Logger;
import ymst.android.sylalix.util.ServerConfig;

/**
 *ミュージアムメイン画面のアクティビティ
 *
 */
public class MuseumActivity extends BaseActivity {
    // param
    private static final boolean debug = false;
    /**
     * buildUrl joins these as base URL, then path, then "/" and the museum id.
     */
    private static final String baseUrl;
    private static final String museumPath;
    static {
        if (debug) {
            baseUrl = ServerConfig.BASE_URL;
            museumPath = "/museum";
        } else {
            baseUrl = ServerConfig.BASE_URL;
            museumPath = "/museum";
        }
    }

    // fields
    WebView webView;
    ActivityResultHandler resultHandler;
    MuseumAdapter adapter;
    /**
     * Spinner position of the current museum. selectIndex and the spinner listener write it, and
     * the camera button reads it to choose the id to launch.
     */
    int selectedIndex;
    Handler handler = new Handler();

    String host;
    private ImageButton cameraButton;
    private IcsSpinner spinner;
    private View progressView;

    /**
     * スピナーで現在のミュージアムを選択
     */
    private void selectIndex(int pos) {
        // selectedIndex is also updated by the spinner's selection listener, so the camera button
        // launches the museum currently picked in the spinner.
        this.selectedIndex = pos;
        spinner.setSelection(pos);
    }

    /**
     * カメラを起動
     */
    private void launchCamera(String id) {
        Logger.debug("SylaLix", "MuseumActivity launch camera : " + id);
        AnalyticsUtils.trackEvent(
                MuseumActivity.this,
                "Clicks", "Button", "museum-launchcamera", id, 0);
        Intent intent = new Intent(MuseumActivity.this, TakePictureMain.class);
        // Upper-casing with Locale.ENGLISH keeps the result the same whatever the device language,
        // so "instant" becomes "INSTANT". An id with no matching AdditionalEffect.Frame constant
        // makes valueOf throw IllegalArgumentException. The "effect_mode" extra carries the
        // constant's ordinal, not its name.
        final int effectIndex = AdditionalEffect.Frame.valueOf(id.toUpperCase(Locale.ENGLISH)).ordinal();
        intent.putExtra("effect_mode", effectIndex);
        startActivity(intent);
        // The museum screen closes after starting the camera, so pressing back from the camera
        // does not return here.
        this.finish();
    }

    /**
     * 指定のUIDのミュージアムを読み込む
     */
    final void loadMuseum(MuseumType type, String uid) {
        final String url = this.buildUrl(type, uid);
        webView.loadUrl(url);
    }

    /**
     * プログレスの表示・非表示切替
     */
    final void setProgressVisible(boolean v) {
        if (v) {
            progressView.setVisibility(View.VISIBLE);
        } else {
            progressView.setVisibility(View.GONE);
        }
        // Runs on every progress change so the camera button stays hidden and disabled while the
        // progress view is visible.
        updateCameraButton();
    }
    
    /**
     * 読み込むURLの生成
     */
    private String buildUrl(MuseumType type, String uid) {
        String museumId = "";
        // TYPE_MY_PHOTOS maps to "myphoto" and a single museum maps to its lower-cased uid. Any
        // other type leaves museumId empty, and the URL then ends in a slash. Example: uid
        // "INSTANT" gives BASE_URL + "/museum/instant".
        switch (type) {
        case TYPE_MY_PHOTOS:
            museumId = "myphoto";
            break;
        case TYPE_SINGLE_MUSEUM:
            museumId = uid.toLowerCase(Locale.ENGLISH);
            break;
        }
        final String format = "%s%s/%s";
        final String url = String.format(format, baseUrl, museumPath, museumId);
        Logger.debug("SylaLix", "MuseumActivity loadUrl:["+url+"]");
        return url;
    }

    /**
     * 単一のミュージアムが選択されているかを返す
     */
    private boolean isSingleMuseumSelected() {
        // Reads the spinner's own position rather than selectedIndex, and expects the adapter item
        // there to be a MuseumItem.
        final int selectedItemPosition = spinner.getSelectedItemPosition();
        final MuseumItem selectedItem = (MuseumItem) adapter.getItem(selectedItemPosition);
        return selectedItem.getType() == MuseumType.TYPE_SINGLE_MUSEUM;
    }

    /**
     * カメラボタン類の表示・非表示更新
     */
    final void updateCameraButton() {
        // Progress takes priority: while loading, the button is hidden and disabled whatever is
        // selected. When nothing is loading and the selection is not a single museum, neither
        // branch runs and the button keeps its previous state.
        if (progressView.getVisibility() == View.VISIBLE) {
            cameraButton.setVisibility(View.GONE);
            cameraButton.setEnabled(false);
        } else if (isSingleMuseumSelected()) {
            cameraButton.setVisibility(View.VISIBLE);
            cameraButton.setEnabled(true);
        }
    }

    /**
     * View要素の初期化
     */
    private void initViews() {
        progressView = findViewById(R.id.museum_progress);

        cameraButton = (ImageButton) findViewById(R.id.museum_camera);
        cameraButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                AnalyticsUtils.trackEvent(
                        MuseumActivity.this,
                        "Clicks", "Button", "museum-camera", null, 0);
                // Uses selectedIndex, which the spinner listener below keeps in step with the
                // spinner.
                final String id = adapter.getId(selectedIndex);
                launchCamera(id);
            }
        });
        final LinearLayout backButton = (LinearLayout) findViewById(R.id.museum_backbutton);
        backButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                AnalyticsUtils.trackEvent(
                        MuseumActivity.this,
                        "Clicks", "Button", "museum-back", null, 0);
                finish();
            }
        });
        spinner = (IcsSpinner) findViewById(R.id.museum_spinner);
        // The adapter must already exist here, which is why onCreate creates it before calling
        // initViews.
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(IcsAdapterView<?> parent,
                    View view, int position, long id) {
                Logger.debug("SylaLix", "onitemselected : " + position);
                selectedIndex = position;
                MuseumAdapter adapter = (MuseumAdapter) parent.getAdapter();

                // A null item loads nothing, but the camera button is still re-evaluated.
                final MuseumItem selectedItem = (MuseumItem) adapter.getItem(position);
                if (selectedItem != null) {
                    loadMuseum(selectedItem.getType(), selectedItem.getId());
                }

                updateCameraButton();
            }
            @Override
            public void onNothingSelected(IcsAdapterView<?> parent) {
            }
        });
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 goes to the result handler, and every code still reaches super.
        if (requestCode == 1) {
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
        this.setContentView(R.layout.museum);

        final Intent intent = getIntent();
        // A missing or empty "effect" extra falls back to "INSTANT". That value is both the museum
        // id in the URL and the key looked up in the adapter at the end of onCreate.
        String uid = intent.getStringExtra("effect");
        if ((uid == null) || (uid.length() == 0)) {
            uid = "INSTANT";
        }
        resultHandler = new ActivityResultHandler(this);
        adapter = new MuseumAdapter(this);
        initViews();

        // webview setting
        webView = (WebView) findViewById(R.id.museum_webview);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);

        // パースするURL
        final String mainUrl = buildUrl(MuseumType.TYPE_SINGLE_MUSEUM, uid);
        final Uri uri = Uri.parse(mainUrl);
        // Only the host of the single-museum URL is kept. The page itself is not loaded here; it
        // loads when the spinner reports the selection made at the end of onCreate, after the
        // clients and bridge below are installed.
        host = uri.getHost();

        // WebViewクライアントの設定
        webView.setWebViewClient(new MuseumWebViewClient(this));
        webView.setWebChromeClient(new MuseumWebChromeClient(this,this));

        // javascript bridge
        final MuseumJavascriptBridge bridge = new MuseumJavascriptBridge(this, this);
        // Page scripts reach the bridge through a global object named "Android".
        webView.addJavascriptInterface(bridge, "Android");

        // clear cache
        webView.clearCache(true);

        // scrollbar
        webView.setVerticalScrollbarOverlay(true);

        // 現在のミュージアムを選択する
        selectIndex(adapter.indexOf(uid));
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onKeyUp(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Only records the event; super.onKeyUp still handles the back key as usual.
            AnalyticsUtils.trackEvent(MuseumActivity.this,
                    "Clicks", "Button", "museum-back-hard", null, 0);
        }
        return super.onKeyUp(keyCode, event);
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
