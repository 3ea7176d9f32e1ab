/*
 * Handles three broadcast actions to show engagement notifications and to keep a weekly repeating
 * alarm in place. The one-shot action, honoured until a preference flag records it, notifies
 * unlinked users, or linked users who have not launched the app today. It then schedules the
 * periodic alarm for linked users, set for next week at 18:00. The periodic action rebuilds the
 * payload from the label name carried in its extra and notifies only users inactive for a week. A
 * power-disconnect broadcast restores that alarm for linked users when none is pending.
 */
package ymst.android.sylalix.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.Date;

import com.sylalix.social.api.ActivityLogType;

import ymst.android.sylalix.model.PushMessage;
import ymst.android.sylalix.util.Logger;
import ymst.android.sylalix.util.PushNotifier;

public class AlarmReceiver extends BroadcastReceiver {

	public AlarmReceiver() {

	}

	/**
	 * Loaded lazily in onReceive; the helper methods that read it would throw a
	 * NullPointerException if called before that.
	 */
	private SharedPreferences preferences;

	/**
	 * Request code 0 and the fixed action make every label's intent differ only in its extra,
	 * which Intent.filterEquals ignores, so all labels share one PendingIntent slot.
	 * FLAG_UPDATE_CURRENT replaces the stored extra, while FLAG_NO_CREATE only looks the slot up.
	 */
	private PendingIntent createAlarmPendingIntent(Context context, IssueLabel label, int flag) {
		Intent i = new Intent(context, AlarmReceiver.class);
		i.setAction("ymst.android.sylalix.action.PERIODIC_ALARM_NOTI");
		i.putExtra("issue_label", label.name());
		return PendingIntent.getBroadcast(context.getApplicationContext(), 0,
				i, flag);
	}

	private Intent buildNotificationIntent(Context context, String actionUrl, String label, int title, int ticker, int body) {
		final Intent i = new Intent();
		// Shapes a local intent like a push payload with protocol version 2 so it can be wrapped
		// in a PushMessage; the three resource ids are resolved to strings here.
		i.putExtra("action_type", String.valueOf(2));
		i.putExtra("protocol_version", "2");
		i.putExtra("action_url", actionUrl);
		i.putExtra("issue_label", label);
		i.putExtra("notification_title", context.getString(title));
		i.putExtra("notification_ticker", context.getString(ticker));
		i.putExtra("notification_body", context.getString(body));
		return i;
	}

	private void scheduleWeeklyAlarm (Context context, long triggerAtTime, IssueLabel label) {
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The interval is 604,800,000 ms, which is seven days; the int product stays below the int
		// limit of about 2.1 billion. Setting again with an equal PendingIntent replaces the
		// earlier alarm.
		manager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtTime,
				(long) (1000 * 60 * 60 * 24 * 7),
				createAlarmPendingIntent(context, label, PendingIntent.FLAG_UPDATE_CURRENT));
	}

	private void sendNotification(Context context, PushMessage payload) {
		// Only version 2 is displayed; any other version is logged and dropped.
		switch (payload.getProtocolVersion()) {
			case 2:
				PushNotifier.showNotificationWithUri(context, payload.getIssueLabel(),
						ActivityLogType.SYLALIX_INFORMATION, payload.getNotificationTicker(),
						payload.getNotificationTitle(), payload.getNotificationBody(), payload.getActionUri());
				break;
			default:
				Logger.error("Not send notification");
				break;
		}
	}

	private boolean wasActiveInLastWeek() {
		// A missing timestamp defaults to 0, the epoch, so the user counts as inactive.
		final long lastDateActivityLaunched = preferences.getLong("the_last_date_activity_launched", 0L);
		final Date lastActiveDate = new Date(lastDateActivityLaunched);
		final long currentTimeMillis = System.currentTimeMillis();

		final Calendar lastWeek = Calendar.getInstance();
		lastWeek.setTimeInMillis(currentTimeMillis);
		lastWeek.add(Calendar.WEEK_OF_YEAR, -1);
		// Inactive only when the last launch is strictly before this moment seven days ago; a
		// launch 8 days ago logs 8 and returns false.
		if (lastActiveDate.before(lastWeek.getTime())) {
			final long diffInMillis = currentTimeMillis - lastActiveDate.getTime();
			// Integer division truncates, so 7.9 days logs as 7.
			final int diffInDays = (int) (diffInMillis / (1000 * 60 * 60 * 24));
			Logger.debug("User was active " + diffInDays + " days ago " + lastActiveDate + " " + "but is not active during the last week.");
			return false;
		} else {
			return true;
		}
	}

	private boolean hasPendingAlarm(Context context, IssueLabel label) {
		return (createAlarmPendingIntent(context, label, PendingIntent.FLAG_NO_CREATE) != null);
	}

	private PushMessage createNotificationPayload(Context context, IssueLabel label) {
		if (context == null || label == null) {
			//should not happen
			return null;
		}

		final Intent i = buildNotificationIntent(context,
				label.getActionUrl(), label.getLabel(),
				label.getTitleResId(), label.getTickerResId(), label.getBodyResId());
		return new PushMessage(i);
	}

	private boolean wasActiveToday() {
		final long lastDateActivityLaunched = preferences.getLong("the_last_date_activity_launched", 0L);
		final Date lastActiveDate = new Date(lastDateActivityLaunched);
		final Date todayTime = new Date(System.currentTimeMillis());

		// Compares day of month, month and year in the default time zone through the deprecated
		// Date getters, so a launch at 23:59 yesterday does not count as today.
		if (lastActiveDate.getDate() == todayTime.getDate()
				&& lastActiveDate.getMonth() == todayTime.getMonth()
				&& lastActiveDate.getYear() == todayTime.getYear()) {
			return true;
		} else {
			Logger.debug("User was active on " + lastActiveDate + " but is not active today " + todayTime);
			return false;
		}
	}

	private boolean isSocialServiceLinked() {
		// Only the presence of an id matters; its value is never read.
		final String serviceId = preferences.getString("social_service_id", null);
		return (serviceId != null);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (context == null || intent == null) {
			Logger.error("context or intent is null");
			return;
		}

		// This must run before any helper method, since they all read this field.
		if (preferences == null) {
			preferences = context.getSharedPreferences("sylalix_pref", Context.MODE_PRIVATE);
		}

		// Next week at 18:00
		Calendar cal18 = Calendar.getInstance();
		cal18.setTimeInMillis(System.currentTimeMillis());
		// Adds one week, then sets 18:00:00 on that day and keeps the current milliseconds; run on
		// a Tuesday at 09:30, this gives next Tuesday at 18:00.
		cal18.add(Calendar.WEEK_OF_YEAR, 1);
		cal18.set(Calendar.HOUR_OF_DAY, 18);
		cal18.set(Calendar.MINUTE, 0);
		cal18.set(Calendar.SECOND, 0);

		String action = intent.getAction();
		Logger.debug(action);

		final boolean socialLinked = isSocialServiceLinked();
		final boolean oneShotAlarmDone = preferences.getBoolean("oneshot_alarm_push_done", false);

		// Matched case-insensitively. Once the flag is set, later one-shot broadcasts match no
		// branch and do nothing.
		if ("ymst.android.sylalix.action.ONESHOT_ALARM_NOTI".equalsIgnoreCase(action) && !oneShotAlarmDone) {
			PushMessage np = null;
			if (socialLinked) {
				if (!wasActiveToday()) {
					np = createNotificationPayload(context, IssueLabel.ISSUE_LABEL_GIVE_IT_A_TRY);
				}
			} else {
				np = createNotificationPayload(context, IssueLabel.ISSUE_LABEL_EXPLORE_SYLALIX);
			}
			if (np != null) {
				sendNotification(context, np);
			}
			// Scheduled whether or not a notification was sent above.
			if (socialLinked) {//for social linker
				scheduleWeeklyAlarm(context, cal18.getTimeInMillis(), IssueLabel.ISSUE_LABEL_WAITING_FOR_YOU);
			}
			preferences.edit().putBoolean("oneshot_alarm_push_done", true).commit();//just to make sure that this action is done just once.

		} else if ("ymst.android.sylalix.action.PERIODIC_ALARM_NOTI".equalsIgnoreCase(action)) {
			// valueOf throws on a missing or unknown name; intents built by
			// createAlarmPendingIntent always carry label.name().
			final PushMessage np = createNotificationPayload(context, IssueLabel.valueOf(intent.getStringExtra("issue_label")));
			if (np != null) {
				if (!wasActiveInLastWeek()) {
					sendNotification(context, np);
				}
			}
		} else if (Intent.ACTION_POWER_DISCONNECTED.equalsIgnoreCase(action)) {
			// Checking first keeps an existing alarm from being pushed a week later on every
			// unplug.
			if (!hasPendingAlarm(context, IssueLabel.ISSUE_LABEL_WAITING_FOR_YOU)) {
				if (socialLinked) {
					scheduleWeeklyAlarm(context, cal18.getTimeInMillis(), IssueLabel.ISSUE_LABEL_WAITING_FOR_YOU);
				}
			}
		}
	}
}
