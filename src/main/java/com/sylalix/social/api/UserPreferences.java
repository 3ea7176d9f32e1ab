package com.sylalix.social.api;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import com.sylalix.social.api.request.ApiRequest;
import com.sylalix.social.api.request.ResponseCallback;

import ymst.android.sylalix.util.AppLog;

/**
 * Represents sylalix user's settings for push notifications, e-mail newsletters and other.
 */
public class UserPreferences extends RequestManager implements Cloneable {
    public String getUserId() {
        return userId;
    }
    private String userId;

    /**
     * Initializes preferences object and points out the owner user.
     * @param userId User identifier
     */
    public UserPreferences(final String userId) {
        this.userId = userId;
    }

    /**
     * Loads the preferences from the API asynchronously.
     * @param context Application context
     * @param responseCallback Asynchronous operation callback
     * @return Executed request object
     */
    public ApiRequest<UserPreferences> fetch(final Context context, final ResponseCallback<UserPreferences> responseCallback) {
        // The request is given this instance, so a successful response is parsed into this object,
        // and the same object is passed to the callback.
        GetPreferencesRequest request = new GetPreferencesRequest(context, this, getUserId());
        ApiRequest<UserPreferences> apiRequest = this.newRequest(context, responseCallback);
        apiRequest.execute(request);
        return apiRequest;
    }

    /**
     * Uploads preferences via API asynchronously.
     * @param context Application context
     * @param responseCallback Asynchronous operation callback
     * @return Executed request object
     */
    public ApiRequest<UserPreferences> update(final Context context, final ResponseCallback<UserPreferences> responseCallback) {
        // The request body is built from this object's current state when the request runs. The
        // response is then parsed back into this object.
        UpdatePreferencesRequest request = new UpdatePreferencesRequest(context, this, getUserId());
        ApiRequest<UserPreferences> apiRequest = this.newRequest(context, responseCallback);
        apiRequest.execute(request);
        return apiRequest;
    }

    private PushNotificationEvents pushNotificationEvents = new PushNotificationEvents();
    private MailNotificationEvents mailNotificationEvents = new MailNotificationEvents();
    /**
     * Both Facebook flags default to true. They keep their current value when the response carries
     * the key with a null value.
     */
    private boolean facebookPublishActions = true;
    private boolean visibleToFacebookFriends = true;

    /**
     * Indicates whether singular device has to publish posted photos to associated (configured in app) Facebook account.
     */
    public boolean isFacebookPublishActions() {
        return facebookPublishActions;
    }

    /**
     * Indicates whether singular device has to publish posted photos to associated (configured in app) Facebook account.
     */
    public void setFacebookPublishActions(final boolean value) {
        this.facebookPublishActions = value;
    }

    @Override
    public Object clone() {
        return this.copy();
    }

    /**
     * super.clone() copies fields as they are, so the event objects are replaced with their own
     * copies. Changing a flag on the copy then leaves this object unchanged.
     */
    public UserPreferences copy() {
        UserPreferences clone;
        try {
            clone = (UserPreferences) super.clone();
        } catch (CloneNotSupportedException e) {
            // Wraps the checked exception so that copy() and clone() need no throws clause.
            throw new RuntimeException("clone() not supported");
        }
        clone.setMailNotificationEvents((MailNotificationEvents) this.mailNotificationEvents.copyShallow());
        clone.setPushNotificationEvents((PushNotificationEvents) this.pushNotificationEvents.copyShallow());
        return clone;
    }

    /**
     * Rejects null because toString() and copy() dereference the event objects without checking.
     */
    private void setMailNotificationEvents(final MailNotificationEvents value) {
        if (value == null) {
            throw new NullPointerException("MailNotificationEvents is null");
        }
        this.mailNotificationEvents = value;
    }

    private void setPushNotificationEvents(final PushNotificationEvents value) {
        if (value == null) {
            throw new NullPointerException("PushNotificationEvents is null");
        }
        this.pushNotificationEvents = value;
    }

    /**
     * @return Enable/disable state of the push notifications.
     */
    public PushNotificationEvents getPushNotificationEvents() {
        return pushNotificationEvents;
    }

    /**
     * @return Enable/disable state of the mail newsletter.
     */
    public MailNotificationEvents getMailNotificationEvents() {
        return mailNotificationEvents;
    }

    /**
     * Parses properties from received JSON message.
     * @param obj Data object received from the API
     * @exception JSONException
     */
    protected void parseJson(final JSONObject obj) {
        // A null argument is an error here, while ProfileBoardManager.parseJson returns quietly on
        // null.
        if (obj == null) {
            throw new NullPointerException("Json is null");
        }
        // Missing keys are collected rather than thrown at once, so every missing key is logged
        // before one exception is raised. Fields read before the exception keep their new values
        // and are not rolled back.
        boolean invalid = false;

        try {
            
            if (obj.has("preferences")) {
                JSONObject preferences = obj.getJSONObject("preferences");

                if (preferences.has("push_notification_events")) {
                    // NotificationEvents also accepts the inner object alone, so the already
                    // unwrapped value works here.
                    this.pushNotificationEvents = new PushNotificationEvents(preferences.getJSONObject("push_notification_events"));
                } else {
                    AppLog.logWarning("key push_notification_events not found");
                    invalid = true;
                }

                if (preferences.has("mail_notification_events")) {
                    this.mailNotificationEvents = new MailNotificationEvents(preferences.getJSONObject("mail_notification_events"));
                } else {
                    AppLog.logWarning("key mail_notification_events not found");
                    invalid = true;
                }

                if (preferences.has("facebook_publish_actions")) {
                    // A key that is present with a null value leaves the current flag as it is.
                    // Only a key that is absent counts as invalid.
                    if (!preferences.isNull("facebook_publish_actions")) {
                        this.facebookPublishActions = preferences.getBoolean("facebook_publish_actions");
                    }
                } else {
                    AppLog.logWarning("key facebook_publish_actions not found");
                    invalid = true;
                }
                if (preferences.has("visible_to_facebook_friends")) {
                    if (!preferences.isNull("visible_to_facebook_friends")) {
                        this.visibleToFacebookFriends = preferences.getBoolean("visible_to_facebook_friends");
                    }
                } else {
                    AppLog.logWarning("key visible_to_facebook_friends not found");
                    invalid = true;
                }
            } else {
                AppLog.logWarning("key preferences not found");
                invalid = true;
            }

            // Thrown inside the try, so it leaves through the catch below as an undeclared
            // JSONException.
            if (invalid) {
                throw new JSONException("Invalid json data.");
            }
            
        } catch (JSONException e) {
            // Propagates the parse error to the caller without declaring it.
            throw UserPreferences.<RuntimeException>rethrowUnchecked(e);
        }
    }

    /**
     * Generates JSON object based on entity properties.
     * @return JSON object which can be used with the API request
     */
    protected JSONObject toJson() throws JSONException {
        // Example output:
        // {"push_notification_events":{...},"mail_notification_events":{...},"facebook_publish_actions":true,"visible_to_facebook_friends":true}.
        JSONObject output = new JSONObject();
        if (this.pushNotificationEvents != null) {
            output.put("push_notification_events", this.pushNotificationEvents.toJson());
        }
        if (this.mailNotificationEvents != null) {
            output.put("mail_notification_events", this.mailNotificationEvents.toJson());
        }
        output.put("facebook_publish_actions", this.facebookPublishActions);
        output.put("visible_to_facebook_friends", this.visibleToFacebookFriends);
        return output;
    }

    @Override
    public String toString() {
        // Relies on both event objects being non-null, which the field initializers and setters
        // maintain.
        return "Preferences: " + "\n" +
            "PushNotificationEvents: " + pushNotificationEvents.toString()  + "\n" +
            "MailNotificationEvents: " + mailNotificationEvents.toString() + "\n" +
            "FacebookPublishActions: " + Boolean.toString(this.facebookPublishActions) + "\n" +
            "VisibleToFacebookFriends: " + Boolean.toString(this.visibleToFacebookFriends);
    }

    /**
     * Builds relative API path consisting of the user identifier.
     * @param userId
     * @return Relative path
     */
    static String buildPreferencesPath(final String userId) {
        // The userId is inserted without encoding. For example, "42" gives
        // "/v2/users/42/preferences".
        return "/v2/users/" + userId + "/preferences";
    }

    /**
     * The cast to T is erased at runtime, so a checked exception is thrown without being declared.
     * The return type lets callers write "throw", but the method never returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(final Throwable throwable) throws T {
        throw (T) throwable;
    }
}
