/*
 * Registers the device for GCM push when needed, and posts, replaces and clears status-bar
 * notifications keyed by activity log type. Each public show method funnels into showNotification,
 * which may tag the intent with a campaign extra, wraps it in a PendingIntent and builds the
 * notification through buildNotification. The type's priority is used as both the PendingIntent
 * request code and the notification id, so each type has one notification slot. The clear and
 * cancel methods cancel by those same ids and reset push counters stored in the "sylalix_pref"
 * preferences, which registerForGcm also reads.
 */
package ymst.android.sylalix.util;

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
import ymst.android.sylalix.util.ActivityTracerUtils.API_TRACKING_PARAM_CAMPAIGN;

public class PushNotifier {

	/**
	 * Does nothing below Froyo; otherwise registration is attempted only when forced, when the app
	 * version differs from the stored pushed version, or when GCM holds no registration id.
	 */
	public static void registerForGcm(Context context, boolean forceRegister) {

		// GCM Push Register Code
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			SharedPreferences pref = context.getSharedPreferences("sylalix_pref", Context.MODE_PRIVATE);
			String version = DeviceInfo.getAppVersion(context);
			// An empty "pushed_version" falls back to the value under "dialog", so an empty result
			// from both keys counts as never pushed.
			String pushedVersion = pref.getString("pushed_version", "");
			// check shared preference for the version that was already
			// pushed
			if ("".equals(pushedVersion)) {
				// fall back to the older "dialog" preference
				pushedVersion = pref.getString("dialog", "");
				if ("".equals(pushedVersion)) {
					pushedVersion = "";
				}
			}
			// For example, app version "2.1" against a stored "2.0" triggers registration even if
			// a registration id already exists.
			if (forceRegister || !version.equals(pushedVersion) || GCMRegistrar.getRegistrationId(context).equals("")) {
				boolean result = false;
				AppLog.logInfo("try tro register for GCM");
				// Any exception from the device or manifest check leaves result false, so
				// registration is skipped and only a log line records it.
				try {
					GCMRegistrar.checkDevice(context);
					GCMRegistrar.checkManifest(context);
					result = true;
				} catch (Exception e) {
					AppLog.logInfo("Check Device Failed");
				}
				if (result) {
					String regId = GCMRegistrar.getRegistrationId(context);
					// Registration is requested only when no id is stored; an existing id is kept
					// as is.
					if (regId.equals("")) {
						GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");
					} else {
						AppLog.logInfo("Already registered");
					}
				}
			} else {
				AppLog.logInfo("GCM Registration is alread completed");
			}
		}
	}

	/**
	 * A null intent, ticker, title or text leaves that field unset on the builder; the small icon
	 * and timestamp are always set.
	 */
	private static Notification buildNotification(Context context, PendingIntent intent, String tickerText,
			String contentTitle, String contentText, Bitmap largeIcon, boolean isAutoCanel) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		if (intent != null) {
			builder.setContentIntent(intent);
		}
		if (tickerText != null) {
			builder.setTicker(tickerText);
		}
		if (contentText != null) {
			builder.setContentText(contentText);
		}
		if (contentTitle != null) {
			builder.setContentTitle(contentTitle);
		}
		builder.setSmallIcon(R.drawable.notification_application_icon);
		builder.setWhen(System.currentTimeMillis());
		builder.setAutoCancel(isAutoCanel);

		// set large icon
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && largeIcon != null) {
			builder.setLargeIcon(largeIcon);
		}
		return builder.getNotification();
	}

	/**
	 * Cancels the notification id of every log type, then resets all five push counters to zero.
	 */
	public static void clearAllNotifications(Context context) {
		NotificationManager n = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		ActivityLogType[] allLogTypes = ActivityLogType.values();

		// Types that share a priority share a notification id, so one cancel covers all of them.
		for (ActivityLogType activityLogType : allLogTypes) {
			n.cancel(activityLogType.getPriority());
		}

		SharedPreferences preferences = context.getSharedPreferences("sylalix_pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = preferences.edit();
		prefEditor.putInt("push_notificaiton_number_of_follows", 0);
		prefEditor.putInt("push_notification_number_of_comments", 0);
		prefEditor.putInt("push_notification_number_of_likes", 0);
		prefEditor.putInt("push_notification_number_of_replies", 0);
		prefEditor.putInt("push_notification_number_of_reposts", 0);
		// commit writes synchronously, so the zeroed counters are stored before this method
		// returns.
		prefEditor.commit();

	}

	/**
	 * Wraps the uri in an ACTION_VIEW intent so the notification opens it when tapped.
	 */
	public static void showNotificationWithUri(Context context, String campaignSource, ActivityLogType activityLogType,
			String tickerText, String contentTitle, String contentText, Uri uri) {
		showNotificationWithIntent(context, campaignSource, activityLogType, tickerText, contentTitle, contentText,
				new Intent(Intent.ACTION_VIEW, uri));
	}

	public static void showNotificationWithIntent(Context context, String campaignSource,
			ActivityLogType activityLogType, String tickerText, String contentTitle, String contentText, Intent intent) {
		showNotification(context, intent, campaignSource, activityLogType, tickerText, contentTitle, contentText, null);
	}

	public static void showNotificationWithIntentAndIcon(Context context, String campaignSource,
			ActivityLogType activityLogType, String tickerText, String contentTitle, String contentText, Intent intent,
			Bitmap largeIcon) {
		showNotification(context, intent, campaignSource, activityLogType, tickerText, contentTitle, contentText,
				largeIcon);
	}

	private static void showNotification(Context context, Intent intent, String campaignSource,
			ActivityLogType activityLogType, String tickerText, String contentTitle, String contentText, Bitmap largeIcon) {
		NotificationManager n = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Only the listed types get the GCM_PUSH campaign extra; any other type's intent is passed
		// on unchanged.
		if (intent != null && activityLogType != null) {
			switch (activityLogType) {
			case CONNECTED_USER_START_USING_SYLALIX:
			case FOLLOWINGS_COMMENTS_PHOTO:
			case FOLLOWINGS_FAVORITES_PHOTO:
			case FOLLOWINGS_FOLLOWS:
			case FOLLOWINGS_PHOTO_BECOME_POPULAR:
			case FOLLOWINGS_POSTS_PHOTO:
			case FOLLOWINGS_REPOST:
			case SYLALIX_INFORMATION:
			case MYSELF_FOLLOWED:
			case MYSELF_PHOTO_BECOME_POPULAR:
			case MYSELF_REPLYIED:
			case MYSELF_REPOSTED:
			case MY_PHOTO_COMMENTED:
			case MY_PHOTO_FAVORITED:
				// add campaign tag into intent
				intent.putExtra(API_TRACKING_PARAM_CAMPAIGN.getParamKey(), API_TRACKING_PARAM_CAMPAIGN.GCM_PUSH.toString());
				break;
			}
		}
		// activityLogType must not be null because it is dereferenced here. Using the priority as
		// request code gives each type its own PendingIntent, which replaces the previous one.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, activityLogType.getPriority(), intent,
				PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// Auto-cancel is set, so tapping the notification dismisses it.
		Notification notification = PushNotifier.buildNotification(context, pendingIntent, tickerText, contentTitle,
				contentText, largeIcon, true);
		// drop the ticker when there is no ticker text
		if (tickerText == null || tickerText.length() < 1) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				notification.tickerView = null;
			}
			notification.tickerText = null;
		}
		// Posting under the type's priority replaces any earlier notification of the same type.
		n.notify(activityLogType.getPriority(), notification);
	}

	/**
	 * Opens SocialNotificationActivity with the parcel under "push_dialog". pushContetParcel must
	 * not be null, because its issue label is read.
	 */
	public static void showPushNotification(Context context, ActivityLogType activityLogType, String tickerText,
			String contentTitle, String contentText, PushContentParcel pushContetParcel) {

		Intent intent = new Intent(context, SocialNotificationActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		intent.putExtra("push_dialog", pushContetParcel);

		showNotification(context, intent, pushContetParcel.getIssueLabel(), activityLogType, tickerText,
				contentTitle, contentText, null);
	}

	/**
	 * Cancels only those types whose category equals the given one, yet still resets all five
	 * counters whatever the category.
	 */
	public static void cancelNotificationsOfCategory(Context context, ActivityLogCategory activityLogCategory) {
		NotificationManager n = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		ActivityLogType[] allLogTypes = ActivityLogType.values();

		for (ActivityLogType activityLogType : allLogTypes) {
			if (activityLogType.getCategory().equals(activityLogCategory)) {
				n.cancel(activityLogType.getPriority());
			}
		}

		SharedPreferences preferences = context.getSharedPreferences("sylalix_pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = preferences.edit();
		prefEditor.putInt("push_notificaiton_number_of_follows", 0);
		prefEditor.putInt("push_notification_number_of_comments", 0);
		prefEditor.putInt("push_notification_number_of_likes", 0);
		prefEditor.putInt("push_notification_number_of_replies", 0);
		prefEditor.putInt("push_notification_number_of_reposts", 0);
		prefEditor.commit();
	}

}
