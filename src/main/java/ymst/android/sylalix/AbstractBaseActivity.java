/*
 * Base class for this app's screens. It ties each screen's lifecycle to analytics and the activity
 * tracer, and adds shared helpers for navigation, analytics events, storage checks and status
 * dialogs. onCreate opens the "sylalix_pref" preferences and picks a tracking campaign from the
 * launch intent. onResume pushes the view mode, object id and campaign to ActivityTracerUtils and
 * sends a screen log. onStop cancels model tasks, and onDestroy stops analytics and removes the
 * tracer entry. Preference-based methods such as onWindowFocusChanged, sendScreenLog and
 * backToRootActivity rely on onCreate having set the preferences field first.
 */
package ymst.android.sylalix;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;

import com.sylalix.api.v2.model.BaseModel;
import com.sylalix.api.v2.model.ScreenLogs;

import java.io.File;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ymst.android.sylalix.farewell.Farewell;
import ymst.android.sylalix.farewell.FarewellClient;
import ymst.android.sylalix.farewell.FarewellClientBuilder;
import ymst.android.sylalix.util.ActivityTracerUtils;
import ymst.android.sylalix.util.AnalyticsUtils;
import ymst.android.sylalix.util.ConnectivityUtils;
import ymst.android.sylalix.util.DialogUtils;
import ymst.android.sylalix.util.Log;
import ymst.android.sylalix.util.StringUtils;
import ymst.android.sylalix.util.DeviceInfo;

/**
 * 各アクティビティ上位クラス。
 */
public abstract class AbstractBaseActivity extends FragmentActivity {

    /**
     * Root screen codes stored under KEY_LAST_SELECTED_ROOT_ACTIVITY; backToRootActivity maps each
     * value from 0 to 5 to its screen class.
     */
    public static final int ROOT_ACTIVITY_TIMELINE = 0;
    public static final int ROOT_ACTIVITY_ACCOUNT = 1;
    public static final int ROOT_ACTIVITY_DISCOVER = 2;
    public static final int ROOT_ACTIVITY_NOTIFICATION = 3;
    public static final int ROOT_ACTIVITY_CONFIG = 4;
    public static final int ROOT_ACTIVITY_ACTIVITY = 5;

    /**
     * Same value as ROOT_ACTIVITY_TIMELINE, so an unset preference leads back to the timeline.
     */
    public static final int ROOT_ACTIVITY_DEFAULT = 0;

    public static final String KEY_LAST_SELECTED_ROOT_ACTIVITY = "last_selected_root_activity";

    public static final String IS_FROM_OTHERAPPS = "is_from_otherapps";
    public static final String URI_FROM_OTHERAPPS_ACTION_SEND = "uri_from_otherapps";

    /**
     * Null unless onCreate found a known campaign extra or a custom-scheme launch; passed
     * unchanged to every ActivityTracerUtils.push call.
     */
    private ActivityTracerUtils.API_TRACKING_PARAM_CAMPAIGN mApiTrackingParamCampaign;

    /**
     * Assigned in onCreate and read later by focus, screen-log and root-navigation code.
     */
    private SharedPreferences mSharedPreferences;

    /**
     * Null until setAcitivityInfoParam or updateAcitivityInfoParam runs, and cleared again by
     * removeActivityInfoParam; pushed to the tracer on each onResume.
     */
    private String mActivityViewMode;

    private String mActivityObjectId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mode 0 is Context.MODE_PRIVATE, so this is the same file that isAnalyticsEnabled opens.
        mSharedPreferences = getApplicationContext().getSharedPreferences("sylalix_pref", 0);

        AnalyticsUtils.flurryStartTracking(this);

        Intent intent = getIntent();
        if (intent != null) {
            // キャンペーン情報取得
            String campaign = intent.getStringExtra(ActivityTracerUtils.API_TRACKING_PARAM_CAMPAIGN.getParamKey());
            // A missing extra leaves the campaign null, and the URI check below may still set it.
            if (campaign != null) {
                try {
                    // The value is upper-cased with Locale.US so that it matches enum constant
                    // names whatever the device locale; for example "url" becomes "URL". An
                    // unknown name makes valueOf throw IllegalArgumentException, and the catch
                    // leaves the field as it was.
                    ActivityTracerUtils.API_TRACKING_PARAM_CAMPAIGN pcc = ActivityTracerUtils.API_TRACKING_PARAM_CAMPAIGN
                            .valueOf(campaign.toUpperCase(Locale.US));
                    mApiTrackingParamCampaign = pcc;
                } catch (IllegalArgumentException e) {
                    // 不明なキャンペーン値は無視する
                }
            }

            // カスタムスキームからの起動も、キャンペーン「外部URL起動」として計測。
            Uri uri = intent.getData();
            if (uri != null) {
                // A URI without an internal parameter yields null here, and
                // "true".equalsIgnoreCase(null) is false, so such a link still counts as URL.
                String internal = uri.getQueryParameter("internal");
                String scheme = uri.getScheme();
                // This runs after the campaign extra is read, so a launch through the custom
                // "sylalix" scheme replaces any campaign from the extra with URL. A link that
                // carries internal=true (compared case-insensitively) keeps the earlier value.
                if ("sylalix".equals(scheme) && !"true".equalsIgnoreCase(internal)) {
                    mApiTrackingParamCampaign = ActivityTracerUtils.API_TRACKING_PARAM_CAMPAIGN.URL;
                }
            }
        }

    }

    /**
     * アプリ内遷移の場合はページビューを計測する
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // The launch happens first; page-view tracking follows only for targets that resolve
        // inside this app's package.
        super.startActivityForResult(intent, requestCode);

        ComponentName componentName = intent.resolveActivity(this.getPackageManager());

        if (componentName.getPackageName().equals("ymst.android.sylalix")) {
            // The short class name loses its dots to form the page name, so ".Config" becomes
            // "Config" and ".sub.Foo" becomes "subFoo".
            String to = componentName.getShortClassName().replace(".", "");
            String from = this.getClass().getSimpleName();
            flurryTrackPageView(from, to);
        }

    }

    /**
     * Only stores the values; they reach the tracer at the next onResume, unless
     * updateAcitivityInfoParam is used to push them at once.
     */
    public void setAcitivityInfoParam(String viewMode, String objectId) {
        mActivityViewMode = viewMode;
        mActivityObjectId = objectId;
    }

    public void updateAcitivityInfoParam(String viewMode, String objectId) {
        setAcitivityInfoParam(viewMode, objectId);

        ActivityTracerUtils.push(this, mActivityViewMode, mActivityObjectId, mApiTrackingParamCampaign);
    }

    /**
     * ActivityInfoの削除
     */
    public void removeActivityInfoParam() {
        // Clearing the fields makes the next onResume push null view mode and object id for this
        // activity.
        mActivityViewMode = null;
        mActivityObjectId = null;

        ActivityTracerUtils.removeActivityInfo(this);
    }

    /**
     * Activity開始時の処理。
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Pushed on every resume, so the tracer's entry reflects the values current when this
        // screen returns to the foreground.
        ActivityTracerUtils.push(this, mActivityViewMode, mActivityObjectId, mApiTrackingParamCampaign);

        sendScreenLog();
    }

    /**
     * Activityの停止時の処理。
     */
    @Override
    protected void onStop() {
        super.onStop();

        // Each time the activity stops, BaseModel cancels the tasks registered under this
        // activity.
        BaseModel.cancelTasksIn(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with flurryStartTracking in onCreate.
        AnalyticsUtils.flurryStopTracking(this);

        ActivityTracerUtils.removeActivityInfo(this);
    }

    @Override
    public void finish() {
        // A second call after finishing has started returns early, so one finish can follow
        // another, as in backToRootActivity followed by a dialog button.
        if (isFinishing()) {
            return;
        }
        super.finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // フォーカス取得時の時刻を最終起動時刻として記録
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            // Stored as epoch milliseconds; every focus gain overwrites the value, and commit
            // writes it synchronously.
            editor.putLong("the_last_date_activity_launched", System.currentTimeMillis()).commit();
        }
    }

    /**
     * create screen log.
     */
    private void sendScreenLog() {
        // A screen log is sent only when a connection is available and a refresh token is stored.
        if (ConnectivityUtils.isAvailable(getApplicationContext())) { // コネクションの確認
            // リフレッシュトークン取得
            String token = mSharedPreferences.getString("social_service_refresh_token", null);
            // An empty token is treated the same as a missing one, meaning the user is not logged
            // in.
            if (token != null && token.length() > 0) { // リフレッシュトークンが未設定の場合未ログイン状態と判別
                String activityName = getClass().getSimpleName();
                ScreenLogs.create(getApplicationContext(), activityName); // スクリーンログを送信
            }
        }
    }

    /**
     * ルートアクティビティの値セット
     */
    protected void setLastSelectedRootActivity(SharedPreferences sp, int rootActivity) {
        // The caller chooses which preferences file receives the value; commit writes
        // synchronously.
        sp.edit().putInt(KEY_LAST_SELECTED_ROOT_ACTIVITY, rootActivity).commit();
    }

    /**
     * ルートアクティビティの値取得
     */
    protected int getLastSelectedRootActivity(SharedPreferences sp) {
        // Returns 0 (timeline) when the key has never been written to the given preferences.
        return sp.getInt(KEY_LAST_SELECTED_ROOT_ACTIVITY, ROOT_ACTIVITY_DEFAULT);
    }

    /**
     * ルートアクティビティに遷移する
     */
    protected void backToRootActivity() {
        Intent intent = null;

        // This reads the app-wide "sylalix_pref" file, but setLastSelectedRootActivity writes to
        // whatever preferences the caller passes in. The two agree only when callers pass that
        // same file. An unset key falls back to the timeline (0).
        int rootActivity = mSharedPreferences.getInt(KEY_LAST_SELECTED_ROOT_ACTIVITY, ROOT_ACTIVITY_DEFAULT);

        // Any stored value outside 0 to 5 hits the default branch, leaves intent null, and the
        // method does nothing, so this screen stays open.
        switch (rootActivity) {
            case ROOT_ACTIVITY_TIMELINE:
                intent = new Intent(AbstractBaseActivity.this, SocialTimelineActivity.class);
                break;
            case ROOT_ACTIVITY_ACCOUNT:
                intent = new Intent(AbstractBaseActivity.this, SocialAccountActivity.class);
                break;
            case ROOT_ACTIVITY_DISCOVER:
                intent = new Intent(AbstractBaseActivity.this, SocialDiscoverActivity.class);
                break;
            case ROOT_ACTIVITY_NOTIFICATION:
                intent = new Intent(AbstractBaseActivity.this, SocialNotificationActivity.class);
                break;
            case ROOT_ACTIVITY_CONFIG:
                intent = new Intent(AbstractBaseActivity.this, Config.class);
                break;
            case ROOT_ACTIVITY_ACTIVITY:
                intent = new Intent(AbstractBaseActivity.this, SocialActivityActivity.class);
                break;
            default:
                break;
        }

        if (intent != null) {
            // With SINGLE_TOP plus CLEAR_TOP, an existing instance of the root screen in the task
            // is brought forward with the activities above it removed, and it is reused rather
            // than recreated; this activity then finishes itself.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 渡し元のアクティビティの取得
     */
    protected String getCallingActivityName() {
        String shortClassName = null;
        // getCallingActivity is non-null only when this activity was started for a result, so
        // other launches return null.
        ComponentName componentName = getCallingActivity();

        if (componentName != null) {
            shortClassName = componentName.getShortClassName();
        }
        return shortClassName;
    }

    /**
     * Track an Activity event.
     * 
     * @param category
     * @param action
     */
    protected void flurryTrackEvent(AnalyticsUtils.Category category, String action) {
        // Every tracking helper checks the ga_enable preference first; events are dropped when it
        // is false.
        if (isAnalyticsEnabled(getApplicationContext())) {
            AnalyticsUtils.trackActivityEvent(getClass().getSimpleName(), category.toString(), action);
        }
    }

    /**
     * Track a significant event.
     * 
     * @param action
     */
    public void flurryTrackSignificantEvent(String action) {
        // Delegates with a null label and value.
        flurryTrackSignificantEvent(action, null, null);
    }

    public void flurryTrackSignificantEvent(String action, String label, String value) {
        if (isAnalyticsEnabled(getApplicationContext())) {
            AnalyticsUtils.trackSignificantEvent(getClass().getSimpleName(), action, label, value);
        }
    }

    /**
     * Track a Activity PageView.
     * 
     * @param from
     * @param to
     */
    private void flurryTrackPageView(String from, String to) {
        if (isAnalyticsEnabled(getApplicationContext())) {
            AnalyticsUtils.trackPageView(from, to);
        }
    }

    private boolean isAnalyticsEnabled(Context context) {
        // Reads the preference at each call, so a changed setting applies to the next event, and
        // an unset key counts as enabled.
        SharedPreferences sp = context.getSharedPreferences("sylalix_pref",
                Context.MODE_PRIVATE);
        return sp.getBoolean("ga_enable", true);
    }

    /**
     * お別れキャンペーンの告知ダイアログを表示する(必要な場合)
     */
    protected void showFarewellDialogIfNecessary() {
        // A new client is built on each call, and the status is fetched asynchronously.
        final FarewellClient farewellClient = new FarewellClientBuilder().build();
        farewellClient.getStatusAsync(new Callback<Farewell>() {

            @Override
            public void success(Farewell farewell, Response response) {
                Log.d("FAREWELL: getV2Api() = " + farewell.getV2Api() + ", getTakeout() = " + farewell.getTakeout()
                        + ", getShutdownDate() = " + StringUtils.nullToEmpty(farewell.getShutdownDate()));

                // V2 APIが利用できない場合
                if (farewell.getV2Api() == 0 && !AbstractBaseActivity.this.isFinishing()) {
                    // Built only when the status reports a V2 API value of 0 and the activity is
                    // not finishing; the callback arrives after the request completes, by which
                    // time the activity may be closing. The Dismiss button only closes the dialog.
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(AbstractBaseActivity.this)
                            .setCancelable(true).setTitle(R.string.farewell_api_unavailable_title)
                            .setMessage(R.string.farewell_api_unavailable_message)
                            .setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // do nothing.
                                }
                            });
                    dialogBuilder.show();
                }
            }

            // Request failures are ignored, so no dialog appears.
            @Override
            public void failure(RetrofitError error) {
                // do nothing.
            }
        });
    }

    /**
     * 最新バージョンチェック
     */
    protected void checkLatestVersion() {
    }

    /**
     * SDカードの有効性をチェックする
     * 
     * @return true: valid / false: invalid
     */
    protected boolean checkSDCardAvailability() {
        // Returns true at once when a card is mounted. Otherwise it shows a non-cancelable dialog
        // whose only button finishes the activity, and returns false before the user responds.
        boolean ret = false;
        if (DeviceInfo.isSdCardMounted()) {
            ret = true;
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(R.string.dialog_no_sccard_title);
            alertDialogBuilder.setMessage(R.string.dialog_no_sccard_message);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton(R.string.dialog_no_sccard_ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AbstractBaseActivity.this.finish();
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            DialogUtils.showDialogSafely(alertDialog);
        }
        return ret;
    }

    /**
     * 使用可能な空きメモリを確認する
     * 
     * @return true: available / false: unavailable
     */
    protected boolean checkMemoryFreeSpace() {
        // Thresholds are in KB: external free space under 4096 shows a warning and returns false
        // without checking internal storage; otherwise internal space under 2048 warns and returns
        // false. For example, external 10000 with internal 1500 warns about internal storage, and
        // internal 5000 returns true. Negative readings never trigger a warning.
        boolean ret = false;
        // check external storage
        if (DeviceInfo.isSdCardMounted()) {
            long freeSpaceOfExternal = DeviceInfo.getSdCardAvailableKb();
            if (freeSpaceOfExternal >= 0 && freeSpaceOfExternal < 4096L) {
                // GA
                AnalyticsUtils.trackEvent(this, "Dialog", "Show", "lowmem-ext", null, 0);

                AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.dialog_memory_warning_title)
                        .setMessage(R.string.dialog_memory_warning_message_sd)
                        .setCancelable(false)
                        .setPositiveButton(R.string.dialog_memory_warning_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                return;
                            }
                        }).create();
                DialogUtils.showDialogSafely(alertDialog);
                // Low external space stops the method here, so at most one warning dialog is shown
                // per call.
                return ret;
            }
        }

        // check internal storage
        long freeSpaceOfInternal = DeviceInfo.getInternalAvailableKb();
        if (freeSpaceOfInternal >= 0 && freeSpaceOfInternal < 2048L) {
            // GA
            AnalyticsUtils.trackEvent(this, "Dialog", "Show", "lowmem-int", null, 0);

            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.dialog_memory_warning_title)
                    .setMessage(R.string.dialog_memory_warning_message_internal)
                    .setCancelable(false)
                    .setPositiveButton(R.string.dialog_memory_warning_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            return;
                        }
                    }).create();
            DialogUtils.showDialogSafely(alertDialog);
        } else {
            // Reached when internal space is at least 2048 KB or the reading is negative.
            ret = true;
        }

        return ret;
    }

    /**
     * Looks for two libraries in the app's fixed lib directory and returns true only when
     * libfxcam.so exists and libnative_filters.so does not. Every other combination reports an
     * error event and returns false: both present gives "exists_both_libs", only the filters
     * library gives "exists_libnative_filters", and neither gives "not_exists_libfxcam".
     */
    protected boolean checkNativeLibraryAvailability() {
        File libDir = new File("/data/data/ymst.android.sylalix/lib/");
        File libfxcam = new File(libDir, "libfxcam.so");
        File libnative_filters = new File(libDir, "libnative_filters.so");
        String message = null;

        if (libnative_filters.exists()) {
            if (libfxcam.exists()) {
                message = "exists_both_libs";
            } else {
                message = "exists_libnative_filters";
            }
        } else if (libfxcam.exists()) {
            return true;
        } else {
            message = "not_exists_libfxcam";
        }
        // GA
        AnalyticsUtils.trackEvent(this, "Error", "NativeLib", message, null, 0);

        return false;
    }

    /**
     * 保存ディレクトリに.nomediaファイルが存在するかどうかチェックする
     */
    protected void checkNoMediaFileInStoreDir() {
        // 保存用のディレクトリ.
        File mStorageDir = new File(Environment.getExternalStorageDirectory(), "SylaLix");
        // Only reports a .nomedia file it finds, by logging it and sending an analytics event; the
        // file is left in place, and nothing happens if the directory is missing.
        if (mStorageDir.exists()) {

            File noMediaFile = new File(mStorageDir, ".nomedia");
            if (noMediaFile.exists()) {
                Log.e("exist .nomedia file");

                // GA
                AnalyticsUtils.trackEvent(this, "Error", "SavePhoto", "existNoMediaFile", null, 0);
            }
        }
    }

}
