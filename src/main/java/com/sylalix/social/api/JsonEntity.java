package com.sylalix.social.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for all API-related classes which can be updated or created via API call.
 */
public abstract class JsonEntity extends RequestManager implements Cloneable {
    /**
     * Generates JSON object for this entity.
     * @return
     */
    protected abstract JSONObject toJson() throws JSONException;

    /**
     * Returns JSON key of the entity (used when sending it to the API).
     * @return
     */
    protected abstract String getJsonKey();

    @Override
    public String toString() {
        // Example: "mail_notification_events: {...}". If toJson() fails, only the key is returned.
        String result;
        try {
            result = this.getJsonKey() + ": " + this.toJson().toString();
        } catch (JSONException e) {
            result = this.getJsonKey();
        }
        return result;
    }

    /**
     * Field-by-field copy, so objects referenced by fields are shared between the original and the
     * copy. Boolean flags are copied as values.
     */
    public JsonEntity copyShallow() {
        try {
            return (JsonEntity) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException("clone() not supported");
        }
    }

    @Override
    public Object clone() {
        return this.copyShallow();
    }
}
