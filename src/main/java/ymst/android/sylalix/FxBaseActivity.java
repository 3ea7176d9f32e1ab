/*
 * Base FragmentActivity for the app's social screens that ties analytics, page tracking and shared
 * preferences to the activity lifecycle. onCreate opens the sylalix_pref preferences used by later
 * methods and works out the launch source from the intent. onResume reports the page with the
 * stored label, value and source, and sends a screen log when signed in. onStop cancels this
 * activity's request tasks, and onDestroy ends the analytics session. Subclasses use the helpers
 * to log events, remember and reopen the last root screen, and check storage.
 */
package ymst.android.sylalix;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.sylalix.social.api.RequestManager;
import com.sylalix.social.api.ScreenLogSender;
import com.sylalix.social.api.VersionFetcher;

import java.util.Locale;

import ymst.android.sylalix.util.ActivityTracerUtils.API_TRACKING_PARAM_CAMPAIGN;
import ymst.android.sylalix.util.AnalyticsUtils;
import ymst.android.sylalix.util.DeviceInfo;
import ymst.android.sylalix.util.DialogUtils;
import ymst.android.sylalix.util.FlurryUtils;
import ymst.android.sylalix.util.NetworkUtils;
import ymst.android.sylalix.util.PageTracker;

/**
 * ソーシャルアクティビティで使用する共通アクティビティです。
 * FragmentActivityを継承しています。
 * onResumeのタイミングでページのトラッキングとソーシャルセッションのリフレッシュを行います。
 */
public abstract class FxBaseActivity extends FragmentActivity {
    /**
     * Assigned in onCreate; onResume, onWindowFocusChanged and openLastSelectedRoot read it, so
     * they depend on onCreate having run.
     */
    SharedPreferences preferences;
    private String trackingLabel;
    private String trackingValue;
    /**
     * Campaign that launched this activity: taken from the intent extra, or set to URL for
     * external sylalix links; stays null when neither applies.
     */
    private API_TRACKING_PARAM_CAMPAIGN launchSource;

    private boolean isGaEnabled(Context context) {
        // Tracking is on by default; only an explicit false stored under ga_enable turns it off.
        return context.getSharedPreferences("sylalix_pref", Context.MODE_PRIVATE).getBoolean("ga_enable", true);
    }

    private void logGaEvent(String category, String label) {
        if(isGaEnabled(getApplicationContext())) {
            FlurryUtils.logPageView(category, label);
        }
    }

    private void sendScreenLogIfSignedIn() {
        // The screen log is sent only when the network is available and a non-empty refresh token
        // is stored; otherwise nothing happens.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            final String refreshToken =
                    preferences.getString("social_service_refresh_token", null);
            // ログインしていない場合は何もしない
            if(refreshToken == null || refreshToken.length() <= 0) {
                return;
            }
            // Uses the concrete subclass name, so a Config screen logs Config.
            final String cName = getClass().getSimpleName();
            ScreenLogSender.sendScreenLog(getApplicationContext(), cName);
        }
    }

    @Override
    public void finish() {
        // Once finishing is under way, repeated calls, such as the one after startActivity in
        // openLastSelectedRoot, do not reach super again.
        if(!isFinishing()) {
            super.finish();
        }
    }

    public void clearTracking() {
        // The next onResume passes null label and value to PageTracker.
        trackingLabel = null;
        trackingValue = null;
        PageTracker.forgetActivity(this);
    }


    protected void saveLastSelectedRoot(SharedPreferences preferences, int lastRootActivity) {
        SharedPreferences.Editor st = preferences.edit();
        st.putInt("last_selected_root_activity", lastRootActivity);
        // commit writes synchronously, so openLastSelectedRoot sees the value at once.
        st.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before any code that reads preferences, including sendScreenLogIfSignedIn,
        // which onResume calls.
        preferences = getApplicationContext().getSharedPreferences("sylalix_pref", MODE_PRIVATE);
        FlurryUtils.startAnalyticsSession(this);

        final Intent intent = getIntent();
        if(intent != null) {
            // The extra must name a campaign constant, in any case. Locale.US keeps the
            // upper-casing independent of the device language.
            final String sourceString = intent.getStringExtra(API_TRACKING_PARAM_CAMPAIGN.getParamKey());
            if(sourceString != null) {
                launchSource = API_TRACKING_PARAM_CAMPAIGN.valueOf(sourceString.toUpperCase(Locale.US));
            }
            // Checked after the extra, so an external sylalix URI overrides the campaign. One
            // carrying internal=true keeps the extra's value, and one without that parameter
            // reports URL.
            final Uri url = intent.getData();
            if(url != null) {
                final String internal = url.getQueryParameter("internal");
                // 外部から sylalix スキームで起動された場合は URL 経由として扱う
                if("sylalix".equals(url.getScheme()) && !"true".equalsIgnoreCase(internal)) {
                    launchSource = API_TRACKING_PARAM_CAMPAIGN.URL;
                }
            }
        }
    }

    public void logEvent(final String label) {
        logScreenEvent(label, null, null);
    }

    public void setTrackingInfo(final String trackingLabel, final String trackingValue) {
        // Only stores the values, which reach PageTracker on the next onResume; updateTracking
        // reports them at once.
        this.trackingLabel = trackingLabel;
        this.trackingValue = trackingValue;
    }

    public void updateTracking(final String label, final String value) {
        setTrackingInfo(label, value);
        PageTracker.trackPage(this, trackingLabel, trackingValue, launchSource);
    }

    public void logScreenEvent(final String label, final String category, final String action) {
        if(isGaEnabled(getApplicationContext())) {
            FlurryUtils.logEventWithCategory(getClass().getSimpleName(), label, category, action);
        }
    }

    protected void logEventWithAction(AnalyticsUtils.Category click, final String actionName) {
        if(isGaEnabled(getApplicationContext())) {
            FlurryUtils.logEventWithParam(getClass().getSimpleName(), click.toString(), actionName);
        }
    }

    protected void openLastSelectedRoot() {
        // A missing key gives 0, the timeline. Values outside 0 to 5 leave intent null, so nothing
        // starts and this activity stays open.
        final int last = preferences.getInt("last_selected_root_activity", 0);
        Intent intent = null;
        switch(last) {
            case 0:
                intent = new Intent(this, SocialTimelineActivity.class);
                break;
            case 1:
                intent = new Intent(this, SocialAccountActivity.class);
                break;
            case 2:
                intent = new Intent(this, SocialDiscoverActivity.class);
                break;
            case 3:
                intent = new Intent(this, SocialNotificationActivity.class);
                break;
            case 4:
                intent = new Intent(this, Config.class);
                break;
            case 5:
                intent = new Intent(this, SocialActivityActivity.class);
                break;
            default:
                break;
        }
        if(intent != null) {
            // SINGLE_TOP with CLEAR_TOP reuses an existing instance of the root and removes
            // activities above it; this one then finishes.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FlurryUtils.endAnalyticsSession(this);
        PageTracker.forgetActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from another screen reports the page again.
        PageTracker.trackPage(this, trackingLabel, trackingValue, launchSource);
        sendScreenLogIfSignedIn();
    }

    @Override
    protected void onStop() {
        super.onStop();
        RequestManager.cancelTasks(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus) {
            // Each time the window gains focus, the current epoch milliseconds are stored
            // synchronously; losing focus writes nothing.
            preferences.edit().putLong("the_last_date_activity_launched",
                    System.currentTimeMillis()).commit();
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // The target is started first. Only activities in this app's package are then logged, with
        // dots removed from the short class name, so .Config becomes Config.
        final ComponentName name = intent.resolveActivity(getPackageManager());
        if (name.getPackageName().equals("ymst.android.sylalix")) {
            final String extra = name.getShortClassName().replace(".", "");
            logGaEvent(this.getClass().getSimpleName(), extra);
        }
    }

    protected String getCallingShortClassName() {
        final ComponentName activity = getCallingActivity();
        // Null when this activity was not started with startActivityForResult.
        final String calledFrom = activity != null ? activity.getShortClassName() : null;
        return calledFrom;
    }

    protected void loadSocialAccountIcon() {
        // The version request is sent only when DeviceInfo reports the daily check as due;
        // VersionCheckCallback handles the reply.
        if (DeviceInfo.isDailyConfirmationDue(getApplicationContext())) {
            VersionFetcher.fetchVersion(getApplicationContext(),
                    new VersionCheckCallback(this));
        }
    }

    protected boolean checkSdCard() {
        boolean hasCard = false;
        if (DeviceInfo.isSdCardMounted()) {
            hasCard = true;
        } else {
            // With no card mounted, this returns false and shows a dialog that cannot be
            // cancelled; its button uses FinishOnClickListener.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.dialog_no_sccard_title);
            builder.setMessage(R.string.dialog_no_sccard_message);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.dialog_no_sccard_ok, new FinishOnClickListener(this));
            DialogUtils.showDialogSafely(builder.create());
        }
        return hasCard;
    }

    protected boolean checkMemory() {
        boolean enoughSpace = false;
        if (DeviceInfo.isSdCardMounted()) {
            // Thresholds are in kilobytes: 4 * 1024 = 4096 KB for the SD card and 2 * 1024 = 2048
            // KB for internal storage.
            final long sdcardThreshold = 4 * 1024;
            long sdCardAvailableKb = DeviceInfo.getSdCardAvailableKb();
            // A negative reading skips the warning. With 3000 KB free, the SD dialog appears and
            // false is returned without checking internal storage; with 5000 KB free, the internal
            // check runs.
            if (0 <= sdCardAvailableKb && sdCardAvailableKb < sdcardThreshold) {
                FlurryUtils.logDeprecatedEvent(this, "Dialog", "Show", "lowmem-ext", null, 0);
                DialogUtils.showDialogSafely(new AlertDialog.Builder(this)
                        .setTitle(R.string.dialog_memory_warning_title)
                        .setMessage(R.string.dialog_memory_warning_message_sd).setCancelable(false)
                        .setPositiveButton(R.string.dialog_memory_warning_ok,
                                new DialogClickListener(this)).create());
                return enoughSpace;
            }
        }

        final long internalThreshold = 2 * 1024;
        long internalAvailableKb = DeviceInfo.getInternalAvailableKb();
        // With 1500 KB free internally, the warning appears and false is returned; 2048 KB or
        // more, or a negative reading, returns true.
        if (0 <= internalAvailableKb && internalAvailableKb < internalThreshold) {
            FlurryUtils.logDeprecatedEvent(this, "Dialog", "Show", "lowmem-int", null, 0);
            DialogUtils.showDialogSafely(new AlertDialog.Builder(this)
                    .setTitle(R.string.dialog_memory_warning_title)
                    .setMessage(R.string.dialog_memory_warning_message_internal)
                    .setCancelable(false)
                    .setPositiveButton(R.string.dialog_memory_warning_ok, new DialogClickListener(this))
                    .create());
        } else {
            enoughSpace = true;
        }
        return enoughSpace;
    }
}
