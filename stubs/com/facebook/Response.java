// Stand-in for the Facebook Android SDK 3.x's Response, which no registry serves here: the answer
// of a Request, a graph object or an error.
package com.facebook;

import com.facebook.model.GraphObject;

import org.json.JSONObject;

public class Response {
    private final GraphObject graphObject;
    /**
     * The error is kept only as text for toString, unlike the SDK, whose Response hands out a
     * FacebookRequestError through getError.
     */
    private final String error;

    Response(final JSONObject json, String error) {
        this.error = error;
        if (json == null) {
            graphObject = null;
        } else {
            graphObject = new GraphObject() {
                @Override
                public JSONObject getInnerJSONObject() {
                    return json;
                }

                @Override
                public Object getProperty(String propertyName) {
                    return json.isNull(propertyName) ? null : json.opt(propertyName);
                }

                @Override
                public String toString() {
                    return json.toString();
                }
            };
        }
    }

    public final GraphObject getGraphObject() {
        return graphObject;
    }

    @Override
    public String toString() {
        return "{Response: graphObject: " + graphObject + ", error: " + error + "}";
    }
}
