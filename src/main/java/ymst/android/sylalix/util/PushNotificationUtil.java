/*
 * Registers the device for GCM push and posts and cancels the app's status-bar notifications. Each
 * public posting helper funnels into postNotify. It tags tracked activity types with a campaign
 * extra, wraps the intent in a PendingIntent and builds the notification. Each ActivityLogType's
 * priority serves as both the PendingIntent request code and the notification id, so a new
 * notification of a type replaces the shown one, and cancelling by priority removes it. The stored
 * pushed version and the notification counters live in the private "sylalix_pref" preferences
 * file.
 */
package ymst.android.sylalix.util;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.sylalix.social.api.ActivityLogCategory;
import com.sylalix.social.api.ActivityLogType;
import com.google.android.gcm.GCMRegistrar;

import ymst.android.sylalix.R;
import ymst.android.sylalix.SocialNotificationActivity;

public class PushNotificationUtil {

    // GCM sender ID
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    public static final String ACTIVITY_EXTRA_PENDING_INTENT_TYPE = "pending_intent_type";

    private static final int SMALL_ICON = R.drawable.notification_application_icon;

    private PushNotificationUtil() { }

    /**
     * Registers with GCM only on API 8 and later. It tries when forced, when the stored pushed
     * version differs from the running app version, or when no registration id exists; for
     * example, app version "25" with stored "24" enters the check. Even then register is called
     * only if the id is still empty, so a forced call on a registered device just logs the
     * existing id. This method reads "pushed_version" but never writes it.
     */
    public static void startPushNotification(Context context, boolean isForceRegist) {
        if (Build.VERSION.SDK_INT >= 8) {
            final SharedPreferences sp = context.getSharedPreferences("sylalix_pref", Context.MODE_PRIVATE);

            String versionCode = DeviceInfo.getAppVersion(context);
            String pushedVersionCode = sp.getString("pushed_version", "");

            // Older installs kept the version under "dialog"; that value is used as the pushed
            // version when the newer key is missing.
            if ("".equals(pushedVersionCode)) { 				//pushedVersionを持っていない人は
                String oldCode = sp.getString("dialog", "");	//旧バージョンを確認し、存在すれば置き換える。
                if (!"".equals(oldCode)){
                    pushedVersionCode = oldCode;
                }
            }

            if (isForceRegist || !versionCode.equals(pushedVersionCode) || GCMRegistrar.getRegistrationId(context).equals("")) {

                Log.d("try tro register for GCM");
                boolean canCheckDevice = true;
                // checkDevice / checkManifest が例外を投げた場合は登録しない
                try {
                    GCMRegistrar.checkDevice(context);
                    GCMRegistrar.checkManifest(context);
                } catch (Exception e) {
                    Log.d("Check Device Failed");
                    canCheckDevice = false;
                }

                if (canCheckDevice) {
                    String registrationId = GCMRegistrar.getRegistrationId(context);
                    if (registrationId.equals("")) {
                        GCMRegistrar.register(context, SENDER_ID);
                    } else {
                        Log.d("Already registered : registration Id " + registrationId);
                    }
                }
            } else {
                Log.d("GCM Registration is alread completed");
            }
        }
    }

    /**
     * UUIDを端末IDの最後の１文字を16進数に直して４で割った数が何になるかを返す
     * @param context
     * @return (0-9,A-F)%4の整数値を返す。
     */
    public static int modUUID(Context context) {
        String uuid = DeviceInfo.getOrCreateUuid(context);
        char lastChar = uuid.charAt(uuid.length()-1);
        // The last character is parsed as a single hex digit, so 'b' gives 11 % 4 = 3; a character
        // that is not a hex digit throws NumberFormatException.
        int value = (Integer.parseInt(String.valueOf(lastChar), 16)) % 4;
        Log.i("mod value : " + value);
        return value;
    }

    /**
     * Dialogを表示する通知を出す
     * @param c
     * @param type
     * @param ticker
     * @param title
     * @param content
     * @param push
     */
    public static void dialogNotification(Context c, ActivityLogType type, String ticker, String title, String content, PushContentParcel push) {
        // The push payload travels as the "push_dialog" extra to SocialNotificationActivity; no
        // large icon is passed.
        final Intent mPushIntent = new Intent(c, SocialNotificationActivity.class);
        mPushIntent.setAction(Intent.ACTION_VIEW);
        mPushIntent.putExtra("push_dialog", push);

        String issuleLabel = push.getIssueLabel();

        postNotify(c, mPushIntent, issuleLabel, type, ticker, title, content, null);
    }



    public static void openUrlNotification(Context c, String issuleLabel, ActivityLogType type, String ticker, String title, String content, Uri data) {
        // Wraps the URI in an ACTION_VIEW intent, so the system picks the handler when the
        // notification is tapped.
        final Intent mPushIntent = new Intent(Intent.ACTION_VIEW, data);

        openUrlNotification(c, issuleLabel, type, ticker, title, content, mPushIntent);
    }

    /**
     * 指定したIntentを起動する通知を表示する
     * @param c
     * @param issuleLabel
     * @param type
     * @param ticker
     * @param title
     * @param content
     * @param mPushIntent
     */
    public static void openUrlNotification(Context c, String issuleLabel, ActivityLogType type, String ticker, String title, String content, Intent mPushIntent) {
        postNotify(c, mPushIntent, issuleLabel, type, ticker, title, content, null);
    }

    /**
     * 指定したIntentを起動する通知をLargeIcon付きで表示する
     * @param c
     * @param issuleLabel
     * @param type
     * @param ticker
     * @param title
     * @param content
     * @param mPushIntent
     * @param bitmap
     */
    public static void openUrlNotification(Context c, String issuleLabel, ActivityLogType type, String ticker, String title, String content, Intent mPushIntent, Bitmap bitmap) {
        postNotify(c, mPushIntent, issuleLabel, type, ticker, title, content, bitmap);
    }

    /**
     * Shared by all posting helpers. Campaign tagging runs before the PendingIntent is created, so
     * the extra is part of the intent that gets launched.
     */
    @SuppressLint("NewApi")
    private static void postNotify(Context c, Intent mPushIntent, String issuleLabel, ActivityLogType type, String ticker, String title, String content,
            Bitmap bitmap) {

        final NotificationManager notificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);

        if (null != mPushIntent && null != type) {
            // tracking campaign parameter
            logContext(mPushIntent, type);
        }

        // FLAG_CANCEL_CURRENT discards any earlier PendingIntent with the same request code, so an
        // older notification of this type cannot launch stale extras; the request code is the
        // type's priority.
        final PendingIntent pendingIntent = PendingIntent.getActivity(c, type.getPriority(), mPushIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        final Notification notify = createNotification(c, pendingIntent, ticker, title, content, bitmap, true);

        // createNotification sets any non-null ticker, even an empty one, so a missing or empty
        // ticker is cleared here to post without ticker text; tickerView exists only from API 11.
        if (null == ticker || ticker.length() < 1) {
            if (Build.VERSION.SDK_INT >= 11)                        // HONEYCOMB
                notify.tickerView = null;
            notify.tickerText = null;
        }

        // Using the priority as id replaces a shown notification of the same type instead of
        // stacking a second one.
        notificationManager.notify(type.getPriority(), notify);
    }

    /**
     * Adds the GCM_PUSH campaign value under the tracking key for the listed activity types; any
     * other type leaves the intent unchanged.
     */
    private static void logContext(Intent i, ActivityLogType t) {
        switch (t) {
        case MYSELF_REPLYIED:
        case MYSELF_REPOSTED:
        case MYSELF_FOLLOWED:
        case CONNECTED_USER_START_USING_SYLALIX:
        case MY_PHOTO_COMMENTED:
        case MY_PHOTO_FAVORITED:
        case FOLLOWINGS_PHOTO_BECOME_POPULAR:
        case MYSELF_PHOTO_BECOME_POPULAR:
        case FOLLOWINGS_POSTS_PHOTO:
        case FOLLOWINGS_FAVORITES_PHOTO:
        case FOLLOWINGS_COMMENTS_PHOTO:
        case FOLLOWINGS_FOLLOWS:
        case FOLLOWINGS_REPOST:
        case SYLALIX_INFORMATION:
            i.putExtra(ActivityTracerUtils.API_TRACKING_PARAM_CAMPAIGN.getParamKey(), ActivityTracerUtils.API_TRACKING_PARAM_CAMPAIGN.GCM_PUSH.toString());
            break;
        default:
            break;
        }
    }

    /**
     * Uses the support-library builder; autoCancel true, as postNotify passes, dismisses the
     * notification when tapped. A null ticker, text or title is simply not set.
     */
    private static Notification createNotification(Context context, PendingIntent pendingIntent, String ticker,
            String title, String text, Bitmap largeIcon, boolean autoCancel) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        if (null != pendingIntent)
            builder.setContentIntent(pendingIntent);
        if (null != ticker)
            builder.setTicker(ticker);
        if (null != text)
            builder.setContentText(text);
        if (null != title)
            builder.setContentTitle(title);
        builder.setSmallIcon(SMALL_ICON);
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(autoCancel);

        // A large icon is set only from API 11 and only when a bitmap is given.
        if (Build.VERSION.SDK_INT >= 11 && null != largeIcon) {                       // HONEYCOMB
            builder.setLargeIcon(largeIcon);
        }

        return builder.getNotification();
    }

    /**
     * Cancels the notification of each activity type whose category equals the given one, by its
     * priority id, then resets all five counters to zero regardless of category; commit writes
     * synchronously.
     */
    public static void cancelSimilarNotifications(Context context, ActivityLogCategory type) {
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (ActivityLogType actType : ActivityLogType.values()) {
            if (actType.getCategory().equals(type)) {
                notificationManager.cancel(actType.getPriority());
            }
        }

        final SharedPreferences sp = context.getSharedPreferences("sylalix_pref", Context.MODE_PRIVATE);
        sp.edit()
            .putInt("push_notificaiton_number_of_follows", 0)
            .putInt("push_notification_number_of_comments", 0)
            .putInt("push_notification_number_of_likes", 0)
            .putInt("push_notification_number_of_replies", 0)
            .putInt("push_notification_number_of_reposts", 0)
            .commit();
    }

    /**
     * Same as cancelSimilarNotifications, but for every activity type.
     */
    public static void cancelAllNotifications(Context context) {
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (ActivityLogType type : ActivityLogType.values()) {
            notificationManager.cancel(type.getPriority());
        }

        final SharedPreferences sp = context.getSharedPreferences("sylalix_pref", Context.MODE_PRIVATE);
        sp.edit()
            .putInt("push_notificaiton_number_of_follows", 0)
            .putInt("push_notification_number_of_comments", 0)
            .putInt("push_notification_number_of_likes", 0)
            .putInt("push_notification_number_of_replies", 0)
            .putInt("push_notification_number_of_reposts", 0)
            .commit();
    }



}
