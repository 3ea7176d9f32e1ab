// Stand-in for the Facebook Android SDK 3.x, which no registry serves here: the JSON object that a
// Request answers with.
package com.facebook.model;

import org.json.JSONObject;

/**
 * The SDK's interface also has setProperty, removeProperty, cast and asMap.
 */
public interface GraphObject {

    JSONObject getInnerJSONObject();

    Object getProperty(String propertyName);
}
