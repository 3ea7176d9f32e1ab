// Stand-in for the Facebook Android SDK 3.x's Request, which no registry serves here. No Facebook
// server is rebuilt: a request on an open session answers with the graph object that a test gave for
// its path with setGraphObject (only the "fields" that the request names, when it names some); any
// other request answers with an error and no graph object.
package com.facebook;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Request {
    private static final Map<String, JSONObject> graphObjects =
            Collections.synchronizedMap(new HashMap<String, JSONObject>());

    private final Session session;
    private final String graphPath;
    private final Bundle parameters;

    /**
     * httpMethod is ignored in this stub, unlike the SDK, which sends the request with it.
     */
    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters;
    }

    /**
     * The object that requests for graphPath answer with from now on; null takes it away. For tests.
     */
    public static void setGraphObject(String graphPath, JSONObject graphObject) {
        if (graphObject == null) {
            graphObjects.remove(graphPath);
        } else {
            graphObjects.put(graphPath, graphObject);
        }
    }

    public static Response executeAndWait(Request request) {
        if (request.session == null || !request.session.isOpened()) {
            return new Response(null, "the session is not open");
        }
        JSONObject graphObject = graphObjects.get(request.graphPath);
        if (graphObject == null) {
            return new Response(null, "no graph object for " + request.graphPath);
        }
        String fields = request.parameters == null ? null : request.parameters.getString("fields");
        if (fields != null) {
            try {
                graphObject = new JSONObject(graphObject, fields.split(","));
            } catch (JSONException e) {
                return new Response(null, e.toString());
            }
        }
        return new Response(graphObject, null);
    }
}
