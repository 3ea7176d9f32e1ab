/*
 * Turns each GCM push message into one activity log and, depending on its type and the user's
 * settings, posts a system notification. onMessage parses the intent extras, requests the unread
 * count, then hands the log to dispatchActivity, which filters by app version and routes social,
 * popular-photo and information logs to their own builders. Each builder first passes
 * isNotificationEnabled, which reads the "sylalix_pref" preferences; the social builder also keeps
 * per-type counters there to phrase grouped notifications. Profile thumbnails come from a local
 * cache, or are downloaded first, with the notification posted from a callback, when the cache
 * misses.
 */
package ymst.android.sylalix.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import com.sylalix.social.api.ActionType;
import com.sylalix.social.api.ActivityLog;
import com.sylalix.social.api.ActivityLogList;
import com.sylalix.social.api.ActivityLogType;
import com.sylalix.social.api.InformationActivityLog;
import com.sylalix.social.api.LastSeenType;
import com.sylalix.social.api.PhotoSize;
import com.sylalix.social.api.PopularPhotoActivityLog;
import com.sylalix.social.api.SubjectUsersObject;
import com.sylalix.social.api.User;
import com.google.android.gcm.GCMBaseIntentService;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ymst.android.sylalix.R;
import ymst.android.sylalix.SocialNotificationActivity;
import ymst.android.sylalix.SocialProfileActivity;
import ymst.android.sylalix.SocialTimelineActivity;
import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.BitmapUtils;
import ymst.android.sylalix.util.DeviceInfo;
import ymst.android.sylalix.util.PushContentParcel;
import ymst.android.sylalix.util.PushNotifier;

public class GCMIntentService extends GCMBaseIntentService {

    /**
     * One size is used for the cache lookup, the cache clear and the download, so all three refer
     * to the same picture variant.
     */
    private static final PhotoSize thumbnailSize = PhotoSize.SQUARE240;

    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }

    /**
     * Returns null when the file is null or does not exist; otherwise returns whatever
     * BitmapUtils.decodeFile yields.
     */
    Bitmap loadBitmap(File file) {
        Bitmap bitmap = null;
        if (file != null && file.exists()) {
            bitmap = BitmapUtils.decodeFile(file);
        }
        return bitmap;
    }

    /**
     * Accepts either one object under "activity_log" or an array under "activity_logs", and wraps
     * it in a new JSON object under the same key so ActivityLogList can read it like a server
     * response. Returns null for a null intent, a message with neither extra, malformed JSON or an
     * empty list.
     */
    private ActivityLog parseActivityLog(Intent intent) {
        ActivityLog log = null;
        if (intent == null) {
            AppLog.logInfo("GCM intent is null");
        } else {
            ActivityLogList list = null;
            String json = null;
            if (intent.hasExtra("activity_log")) {
                // Malformed JSON throws here; the catch only logs, so list stays null and the
                // method returns null.
                try {
                    json = intent.getStringExtra("activity_log");
                    JSONObject activity_log = new JSONObject(json);
                    JSONObject response = new JSONObject();
                    response.put("activity_log", activity_log);
                    list = new ActivityLogList(response);
                } catch (JSONException e) {
                    AppLog.logError(e);
                }
            } else if (intent.hasExtra("activity_logs")) {
                try {
                    json = intent.getStringExtra("activity_logs");
                    JSONArray activity_logs = new JSONArray(json);
                    JSONObject response = new JSONObject();
                    response.put("activity_logs", activity_logs);
                    list = new ActivityLogList(response);
                } catch (JSONException e) {
                    AppLog.logError(e);
                }
            } else {
                AppLog.logInfo("Received old version message");
                // A message carrying neither extra returns here before any parsing.
                return null;
            }

            if (list != null && list.getTotalCount() > 0) {
                // Only the first log is used, even when the array carries several.
                log = list.getLogs().get(0);
            }
        }
        return log;
    }

    /*
     * 新着件数を取得する
     */
    private void fetchActivityLog() {
        // Nothing is returned and the loaded count is not read in this class; the list exists only
        // to call loadUnreadCount for the current user.
        ActivityLogList list = new ActivityLogList();
        list.loadUnreadCount(getApplicationContext(), LastSeenType.ME, null);
    }

    /**
     * Builds the title, text and target Intent for the eight social log types and then posts them.
     * Counted types keep a running total in preferences, so repeated events read as one name plus
     * N others. Returns without notifying when the subject user or screen name is missing, the
     * type is disabled, the type is not handled, or a start-using event has no user id.
     */
    private void showSocialNotification(Context context, SubjectUsersObject object) {
        User user = object.getSubjectUser();
        if (user == null || user.getScreenName() == null) {
            return;
        }

        if (!isNotificationEnabled(context, object)) {
            return;
        }

        ActivityLogType type = object.getType();
        SharedPreferences pref = context.getSharedPreferences(
                "sylalix_pref", 0);
        Intent i = null;
        String title = null;
        String text = null;
        // The switch needs a non-null type: a null enum would throw NullPointerException here.
        switch (type) {
            case MY_PHOTO_FAVORITED:
                // The counter is read, incremented and saved before display, so the first like
                // shows 1. Example: stored 2 gives likes 3; the title uses the plural form for 3
                // and others is formatted with 2.
                int likes = pref.getInt("push_notification_number_of_likes", 0);
                likes++;
                title = context
                        .getString(
                                R.string.social_push_notification_like_your_photo_title_number_display,
                                getResources().getQuantityString(
                                        R.plurals.social_push_notification_plural_s, likes));
                String others = "";
                // With a single like, others stays empty and the message shows the screen name
                // alone.
                if (likes > 1) {
                    others = context.getString(
                            R.string.social_push_notification_number_display_other_string,
                            getResources().getQuantityString(
                                    R.plurals.social_push_notification_plural_other, likes - 1,
                                    likes - 1));
                }
                text = context.getString(
                        R.string.social_push_notification_like_your_photo_message_number_display,
                        user.getScreenName(), others);
                pref.edit().putInt("push_notification_number_of_likes", likes).commit();

                // All counted types open SocialNotificationActivity with NEW_TASK, needed because
                // a service starts it, and CLEAR_TOP, which drops activities above an existing
                // instance.
                i = new Intent(context, SocialNotificationActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;
            case MYSELF_FOLLOWED:
                // This key must match the one written below; reading another string would restart
                // the follow count at 1 on every push.
                int follows = pref.getInt("push_notificaiton_number_of_follows", 0);
                follows++;
                title = context
                        .getString(
                                R.string.social_push_notification_follow_you_title_number_display,
                                getResources().getQuantityString(
                                        R.plurals.social_push_notification_plural_s, follows));
                // others is the variable declared in the favorited case; switch cases share one
                // scope, so it is reset here rather than declared again.
                others = "";
                if (follows > 1) {
                    others = context.getString(
                            R.string.social_push_notification_number_display_other_string,
                            getResources().getQuantityString(
                                    R.plurals.social_push_notification_plural_other, follows - 1,
                                    follows - 1));
                }
                text = context.getString(
                        R.string.social_push_notification_follow_you_message_number_display,
                        user.getScreenName(), others);
                pref.edit().putInt("push_notificaiton_number_of_follows", follows)
                        .commit();

                i = new Intent(context, SocialNotificationActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;
            case MY_PHOTO_COMMENTED:
                int comments = pref.getInt("push_notification_number_of_comments", 0);
                // Same scheme as likes: stored 4 becomes 5, and others is formatted with 4.
                comments++;
                title = context.getString(
                        R.string.social_push_notification_comment_your_photo_title_number_display,
                        getResources().getQuantityString(
                                R.plurals.social_push_notification_plural_s, comments));
                others = "";
                if (comments > 1) {
                    others = context.getString(
                            R.string.social_push_notification_number_display_other_string,
                            getResources().getQuantityString(
                                    R.plurals.social_push_notification_plural_other, comments - 1,
                                    comments - 1));
                }
                text = context
                        .getString(
                                R.string.social_push_notification_comment_your_photo_message_number_display,
                                user.getScreenName(), others);
                // Saved only after the strings are built, so the stored value always equals the
                // number shown.
                pref.edit().putInt("push_notification_number_of_comments", comments)
                        .commit();

                // Show SocialNotificationActivity
                i = new Intent(context, SocialNotificationActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;
            // Replies keep their own counter, separate from comments, although both share one
            // enable setting in isNotificationEnabled.
            case MYSELF_REPLYIED:
                int replies = pref.getInt("push_notification_number_of_replies", 0);
                replies++;
                title = context
                        .getString(
                                R.string.social_push_notification_reply_comment_title_number_display,
                                getResources().getQuantityString(
                                        R.plurals.social_push_notification_plural_s, replies));
                others = "";
                if (replies > 1) {
                    others = context.getString(
                            R.string.social_push_notification_number_display_other_string,
                            getResources().getQuantityString(
                                    R.plurals.social_push_notification_plural_other, replies - 1,
                                    replies - 1));
                }
                text = context.getString(
                        R.string.social_push_notification_reply_comment_message_number_display,
                        user.getScreenName(), others);
                pref.edit().putInt("push_notification_number_of_replies", replies)
                        .commit();

                i = new Intent(context, SocialNotificationActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;
            // Posts by followed users keep no counter: each notification names only the latest
            // poster.
            case FOLLOWINGS_POSTS_PHOTO:
                title = context.getString(R.string.social_push_notification_following_posts_photo_title);
                text = context.getString(
                        R.string.social_push_notification_following_posts_photo_message,
                        user.getScreenName());
                // Show SocialTimelineActivity
                i = new Intent(context, SocialTimelineActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;
            case CONNECTED_USER_START_USING_SYLALIX:
                title = context.getString(R.string.social_push_notification_start_sylalix_title);
                text = context.getString(
                        R.string.social_push_notification_start_sylalix_message,
                        user.getScreenName());

                // Checked after the strings are built but before anything is saved, so a missing
                // or empty id stores nothing and shows nothing.
                if (user.getUserId() == null || user.getUserId().length() < 1) {
                    return;
                }

                // Keeps the id of the latest connected user reported as starting to use the app.
                pref.edit()
                        .putString(
                                "push_notification_connect_user_name_start_using_sylalix",
                                user.getUserId())
                        .commit();

                // Show SocialProfileActivity
                i = new Intent(context, SocialProfileActivity.class);
                // The profile screen receives the user id as the "user_id" extra.
                i.putExtra("user_id", user.getUserId());
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;
            // Reposts by followed users take the same path as their posts: no counter, and the
            // timeline opens.
            case FOLLOWINGS_REPOST:
                title = context.getString(R.string.social_push_notification_following_reposts_photo_title);
                text = context.getString(
                        R.string.social_push_notification_following_reposts_photo_message,
                        user.getScreenName());
                // Show SocialTimelineActivity
                i = new Intent(context, SocialTimelineActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                
                break;
            // Same counting scheme as likes, under its own preference key.
            case MYSELF_REPOSTED:
                int reposts = pref.getInt("push_notification_number_of_reposts", 0);
                reposts++;
                title = context
                        .getString(
                                R.string.social_push_notification_reposted_your_photo_title_number_display,
                                getResources().getQuantityString(
                                        R.plurals.social_push_notification_plural_s, reposts));
                others = "";
                if (reposts > 1) {
                    others = context.getString(
                            R.string.social_push_notification_number_display_other_string,
                            getResources().getQuantityString(
                                    R.plurals.social_push_notification_plural_other, reposts - 1,
                                    reposts - 1));
                }
                text = context
                        .getString(
                                R.string.social_push_notification_reposted_your_photo_message_number_display,
                                user.getScreenName(), others);
                pref.edit().putInt("push_notification_number_of_reposts", reposts)
                        .commit();

                // Show SocialNotificationActivity
                i = new Intent(context, SocialNotificationActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;
            // Any other type returns here, so i is non-null once the switch ends.
            default:
                return;
        }

        i.setAction(Intent.ACTION_VIEW);
        if (type != null) {
            i.putExtra("pending_intent_type", type.toString());
        }

        // Large-icon notifications are tried only on API 11 and later and only when the user has a
        // profile icon timestamp; otherwise a plain notification is posted. On a cache miss the
        // cached entry is cleared and downloaded, and posting moves to the callback.
        if (Build.VERSION.SDK_INT >= 11 && user.hasProfileIconUpdatedAt()) {
            // A missing file or a failed decode both give null and send the flow to the download
            // branch.
            Bitmap thumbnail = loadBitmap(user.getPictureFile(thumbnailSize));
            if (thumbnail != null) {
                PushNotifier.showNotificationWithIntentAndIcon(context, null,
                        object.getType(), text, title, text, i, thumbnail);
            } else {
                // Download thumbnail from Internet
                user.clearPictureCache(thumbnailSize);
                // Arguments go in the same order as the call above: text, title, text.
                // PhotoNotificationCallback receives them in the parameter order of notifyWithImage.
                notifyWithImage(context, user, object.getType(), text, title, text, i);
            }
        } else {
            // Same text, title, text order as the icon branch; it is just posted without a
            // picture.
            PushNotifier.showNotificationWithIntent(context, null, object.getType(), text, title,
                    text, i);
        }
    }

    /**
     * The download runs through user.downloadProfileIcon, and PhotoNotificationCallback posts the notification
     * once the picture arrives.
     */
    private void notifyWithImage(Context context, User user, ActivityLogType type, String title,
            String tickerText, String contentText, Intent i) {
        // The log is flushed before the asynchronous download, because posting now continues
        // outside this method.
        AppLog.flush();
        // The callback gets this service and the context along with the prepared strings and
        // Intent, so it has everything needed to post after the download ends.
        PhotoNotificationCallback callback = new PhotoNotificationCallback(this, context, type, title, tickerText,
                contentText, i);
        user.downloadProfileIcon(context, thumbnailSize, callback);
    }

    /**
     * Drops null logs and logs not visible for this app version, then routes by type.
     */
    private void dispatchActivity(Context context, ActivityLog log) {
        if (log == null) {
            return;
        }

        // Version codes of 10000 or more lose 10000 before the visibility check. Example: code
        // 10123 is checked as 123, and 123 stays 123.
        Integer appVersion = Integer.valueOf(DeviceInfo.getVersionCode(getApplicationContext()));
        if (appVersion >= 10000) {
            appVersion -= 10000;
        }

        if (!log.isVisibleForVersion(appVersion)) {
            AppLog.logInfo("Not available on this version " + appVersion);
            return;
        }

        // Each cast expects the parsed log's class to match its type; all eight social types are
        // read as SubjectUsersObject, and a mismatch would throw ClassCastException.
        switch (log.getType()) {
            case CONNECTED_USER_START_USING_SYLALIX:
            case FOLLOWINGS_POSTS_PHOTO:
            case FOLLOWINGS_REPOST:
            case MY_PHOTO_COMMENTED:
            case MY_PHOTO_FAVORITED:
            case MYSELF_FOLLOWED:
            case MYSELF_REPLYIED:
            case MYSELF_REPOSTED:
                showSocialNotification(context, (SubjectUsersObject) log);
                break;
            case MYSELF_PHOTO_BECOME_POPULAR:
                // for popular photo container
                showPopularNotification(context, (PopularPhotoActivityLog) log);
                break;
            case SYLALIX_INFORMATION:
                handleInformation(context, (InformationActivityLog) log);
                break;
            default:
                // Unknown types are logged and shown to no one.
                AppLog.logWarning("unknown type " + log.getType().toString());
                break;
        }
    }

    /**
     * Posts a fixed-text notification for a photo that became popular; unlike the social path it
     * has no subject user, counter or thumbnail.
     */
    private void showPopularNotification(Context context, PopularPhotoActivityLog log) {
        if (log == null) {
            return;
        }

        if (!isNotificationEnabled(context, log)) {
            return;
        }

        Intent i = new Intent(context, SocialNotificationActivity.class);
        String text = context.getString(R.string.social_push_notification_your_photo_on_popular_message);
        String title = context.getString(R.string.social_push_notification_your_photo_on_popular_title);

        i.setAction(Intent.ACTION_VIEW);
        // Uses the same extra key as the social notifications, so the activity that opens sees the
        // type the same way.
        i.putExtra("pending_intent_type", ActivityLogType.MYSELF_PHOTO_BECOME_POPULAR.toString());
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The null second argument matches the social path; only information feeds pass an issue
        // label here.
        PushNotifier.showNotificationWithIntent(context, null, log.getType(), text, title, text, i);
    }

    /**
     * Information messages either become a dialog push or a notification that opens a Uri, chosen
     * by display type; other display types do nothing.
     */
    private void handleInformation(Context context, InformationActivityLog log) {
        if (!isNotificationEnabled(context, log)) {
            return;
        }

        switch (log.getDisplayType()) {
            case DIALOG:
                showDialogPush(context, log);
                break;
            case FEED:
                openFeedLink(context, log);
                break;
            default:
                break;
        }
    }

    private void openFeedLink(Context context, InformationActivityLog log) {
        ActionType deeplinkType = log.getActionType();
        // OPEN_INTERNAL_ACTIVITY and OPEN_EXTERNAL_APPLICATION both post a notification whose
        // target is the location parsed as a Uri; NOOP and any other action post nothing.
        switch (deeplinkType) {
            case NOOP: // go nowhere
                break;
            case OPEN_INTERNAL_ACTIVITY: // fall through
            case OPEN_EXTERNAL_APPLICATION:
                PushNotifier.showNotificationWithUri(context, log.getIssueLabel(), log.getType(),
                        log.getNotificationTicker(), log.getNotificationTitle(),
                        log.getNotificationBody(), Uri.parse(log.getLocation()));
                break;
            default:
                break;
        }
    }

    /**
     * Needs a non-empty stored refresh token first; without one every type is disabled. Then it
     * reads the per-type switch, where a missing setting counts as enabled.
     */
    private boolean isNotificationEnabled(Context context, ActivityLog log) {
        SharedPreferences pref = context.getSharedPreferences(
                "sylalix_pref", 0);
        String refreshToken = pref.getString("social_service_refresh_token", null);
        if (refreshToken == null || refreshToken.length() < 1) {
            return false;
        }

        ActivityLogType type = log.getType();
        String key = null;
        // enabled_default never changes, so every listed type is on until the user stores false.
        boolean enabled_default = true;
        // Some types share one switch: posts and reposts by followed users share one key, and
        // comments and replies share another.
        switch (type) {
            case CONNECTED_USER_START_USING_SYLALIX:
                key = "push_notification_using_app_enable";
                break;
            case FOLLOWINGS_POSTS_PHOTO:
            case FOLLOWINGS_REPOST:
                key = "push_notification_following_posts_photo";
                break;
            case MY_PHOTO_COMMENTED:
            case MYSELF_REPLYIED:
                key = "push_notification_commented_enable";
                break;
            case MY_PHOTO_FAVORITED:
                key = "push_notification_liked_enable";
                break;
            case MYSELF_FOLLOWED:
                key = "push_notification_followed_enable";
                break;
            case MYSELF_REPOSTED:
                key = "push_notification_myself_reposted_enable";
                break;
            case SYLALIX_INFORMATION:
                key = "push_notification_information_enable";
                break;
            case MYSELF_PHOTO_BECOME_POPULAR:
                key = "push_notification_myphoto_popular";
                break;
            // Types without a key are always disabled.
            default:
                return false;
        }

        return pref.getBoolean(key, enabled_default);
    }

    /**
     * NOOP actions never show a dialog. ONLY_CLOSE_BUTTON builds a parcel whose first argument is
     * 1 with no link; ACTION_BUTTON builds one whose first argument is 2 and adds the location and
     * button label. Other dialog types leave content null and return.
     */
    private void showDialogPush(Context context, InformationActivityLog log) {
        ActionType type = log.getActionType();
        if (type == ActionType.NOOP) {
            return;
        }

        PushContentParcel content = null;
        switch (log.getDialogType()) {
            case ONLY_CLOSE_BUTTON:
                content = new PushContentParcel(
                        1, log.getIssueLabel(),
                        log.getDialogTitle(), // title
                        log.getDialogBody(), // message
                        log.getDialogImageUrl() // target
                );
                break;
            case ACTION_BUTTON:
                content = new PushContentParcel(
                        2, log.getIssueLabel(),
                        log.getDialogTitle(), // title
                        log.getDialogBody(), // message
                        log.getDialogImageUrl(), // target
                        log.getLocation(), // deeplink
                        log.getDialogActionButtonLabel() // action label
                );
                break;
            default:
                break;
        }

        if (content == null) {
            return;
        }

        // Uses the application context, while the other notification paths pass the context given
        // to onMessage.
        PushNotifier.showPushNotification(
                getApplicationContext(),
                log.getType(),
                log.getNotificationTicker(), // text
                log.getNotificationTitle(), // title
                log.getNotificationBody(), // description
                content);
    }

    @Override
    public void onError(Context context, String errorId) {
        // Only logged; nothing here retries registration.
        AppLog.logInfo("GCM Registration Error:  " + errorId);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        // The order is parse, request the unread count, then dispatch. The count is requested even
        // when parsing gives null, and dispatchActivity then returns without notifying.
        ActivityLog log;
        AppLog.logInfo("Received message");
        log = parseActivityLog(intent);
        fetchActivityLog();
        dispatchActivity(context, log);
    }

    @Override
    public void onRegistered(Context context, String registrationId) {
        // The registration id is only logged; this class neither stores nor sends it.
        AppLog.logInfo("GCM registration id: " + registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        // Only logged; no stored state is cleared here.
        AppLog.logInfo("GCM Unregistered:  " + registrationId);
    }
}
