package com.sylalix.social.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents configuration of push notifications associated with the user.
 */
public class PushNotificationEvents extends NotificationEvents {
    public PushNotificationEvents(final JSONObject json) throws JSONException {
        super(json);
    }

    public PushNotificationEvents() {}

    @Override
    protected String getJsonKey() {
        // parseJson unwraps this key when the input nests the flags under it.
        return "push_notification_events";
    }
}
