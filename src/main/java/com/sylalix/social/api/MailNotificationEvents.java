package com.sylalix.social.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents configuration of e-mail newsletters associated with the user.
 */
public class MailNotificationEvents extends NotificationEvents {
    public MailNotificationEvents() {}

    public MailNotificationEvents(final JSONObject json) throws JSONException {
        super(json);
    }

    @Override
    protected String getJsonKey() {
        // parseJson unwraps this key when the input nests the flags under it.
        return "mail_notification_events";
    }
}
