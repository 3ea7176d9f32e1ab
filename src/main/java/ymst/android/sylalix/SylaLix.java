/*
 * Application subclass that does one-time and per-process setup when the app process starts. It
 * opens the "sylalix_pref" preferences, sends two one-time install notifications, and copies
 * bundled asset resources to external storage. It also registers for push messages and loads four
 * font faces from assets. The two notification methods share the preferences field: each checks
 * network availability and a boolean flag, then sets the flag right after sending so later
 * launches skip it. The fonts are exposed through the four getters.
 */
package ymst.android.sylalix;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Environment;

import com.facebook.Settings;
import com.sylalix.darkroom.DarkroomHelper;
import com.sylalix.social.api.request.Cache;

import java.io.File;
import java.io.IOException;

import jp.adlantis.android.AdManager;
import ymst.android.sylalix.util.AppConstants;
import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.NetworkUtils;
import ymst.android.sylalix.util.PushNotifier;

/**
 * FxCameraアプリケーションクラス。
 */
public class SylaLix extends Application {
    /**
     * Opened as "sylalix_pref". SylaLixTopActivity reads the same file for the refresh token.
     */
    private SharedPreferences preferences;

    /**
     * 書体「通常」Typeface。
     */
    private Typeface regularTypeface;

    /**
     * 書体「太字」Typeface。
     * 
     * @see #regularTypeface
     */
    private Typeface boldTypeface;

    /**
     * 書体「セミボールド」Typeface。
     * 
     * @see #regularTypeface
     */
    private Typeface semiboldTypeface;

    /**
     * 書体「軽い」Typeface。
     * 
     * @see #regularTypeface
     */
    private Typeface lightTypeface;

    /**
     * アセット内に含まれるリソースの配置。
     */
    private void extractAssetResources() {
        // Stays null if listing the assets throws, and the check below then skips extraction.
        String[] resourceFiles = null;
        try {
            // Lists the entry names directly under the "resource" asset folder.
            resourceFiles = this.getResources().getAssets().list("resource");
        } catch (IOException e) {
            AppLog.logError(e);
        }
        // リソースをローカルに保存
        if (resourceFiles != null && resourceFiles.length != 0) {
            // Files go to ".SylaLixTmp" on external storage. Cache is initialised only when there
            // were resources to extract.
            File targetDirectory = new File(Environment.getExternalStorageDirectory(), ".SylaLixTmp");
            DarkroomHelper.extractResources(this.getApplicationContext(), resourceFiles, targetDirectory);
            Cache.init(getApplicationContext());
        }
    }

    /**
     * Adlantisバックに送信。
     */
    private void sendAdlantisConversion() {
        // ネットワーク状態をチェック
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            // 既に送っているか否か
            if (!preferences.getBoolean("adlantis_sent", false)) {
                AdManager adManager = AdManager.getInstance();
                // Sent through the AdManager singleton with the application context.
                adManager.sendConversionTag(getApplicationContext(), "NjY4%0A");
                // 送信済みであることを記録
                preferences.edit().putBoolean("adlantis_sent", true).commit();
            }
        }
    }

    /**
     * Facebookのアプリケーションインストールのイベントを送信する。
     */
    private void publishFacebookInstall() {
        // ネットワーク状態をチェック
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            // 既に送っているか否か
            if (!preferences.getBoolean("facebook_conversion_sent", false)) {
                // Sent with the Facebook SDK's asynchronous install call using AppConstants.appId.
                // The flag below is stored right after the call returns.
                Settings.publishInstallAsync(getApplicationContext(), AppConstants.appId);
                // 送信済みであることを記録
                preferences.edit().putBoolean("facebook_conversion_sent", true).commit();
            }
        }
    }

    /**
     * 書体「通常」を取得します。
     * 
     * @return 書体「通常」Typeface
     */
    public Typeface getRegularTypeface() {
        return regularTypeface;
    }

    /**
     * 書体「太字」を取得します。
     * 
     * @return 書体「太字」Typeface
     */
    public Typeface getBoldTypeface() {
        return boldTypeface;
    }

    /**
     * 書体「セミボールド」を取得します。
     * 
     * @return 書体「セミボールド」Typeface
     */
    public Typeface getSemiboldTypeface() {
        return semiboldTypeface;
    }

    /**
     * 書体「軽い」を取得します。
     * 
     * @return 書体「軽い」Typeface
     */
    public Typeface getLightTypeface() {
        return lightTypeface;
    }

    @Override
    public void onCreate() {
        // Must run first: both send methods read and write this preferences object and would throw
        // on a null field if called earlier.
        preferences = getApplicationContext().getSharedPreferences("sylalix_pref", Context.MODE_PRIVATE);
        // Adlantisバックに送信
        sendAdlantisConversion();
        // Facebookのアプリケーションインストールのイベントを送信。
        publishFacebookInstall();
        // リソースの再配置
        extractAssetResources();
        // Push registration starts on every process start, after the resources are extracted.
        PushNotifier.registerForGcm(getApplicationContext(), false);
        // 書体
        regularTypeface = Typeface.createFromAsset(getAssets(), "font/SourceSansScaled-Regular.ttf");
        boldTypeface = Typeface.createFromAsset(getAssets(), "font/SourceSansScaled-Bold.ttf");
        semiboldTypeface = Typeface.createFromAsset(getAssets(), "font/SourceSansScaled-Semibold.ttf");
        lightTypeface = Typeface.createFromAsset(getAssets(), "font/SourceSansScaled-Light.ttf");
    }
}
