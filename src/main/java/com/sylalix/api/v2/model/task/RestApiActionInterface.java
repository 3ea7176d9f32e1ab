/*
 * Describes one REST call as ParallelTask drives it: where to send it (server URI, API path, query
 * parameters, headers, body), how to prepare it, and how to turn the response into a result of
 * type T or an exception.
 */
package com.sylalix.api.v2.model.task;

import com.sylalix.api.v2.model.exception.RestApiException;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public interface RestApiActionInterface<T> {
    public enum ActionType {
        GET, POST, DELETE, PUT
    }

    // helper method
    boolean isSuccessStatusCode(int statusCode);

    String getTag();

    /**
     * Called on the worker thread before the request is built; false or an exception ends the run
     * with onFailure.
     */
    boolean prepare() throws RestApiException;

    boolean needAuthorization();

    T setResult(T result);

    T getResult();

    /**
     * ParallelTask passes failures through here and, where it stores the return value, reports
     * that value to onFailure.
     */
    RestApiException handleException(RestApiException ex);

    T handleResponse(int status, JSONObject json) throws JSONException, RestApiException;

    T handleResponse(HttpResponse response)
            throws JSONException, IllegalStateException, IOException, RestApiException;

    // server
    String getResponseBody();

    int getResponseStatusCode();

    void setResponseBody(String response);

    void setResponseStatusCode(int mHttpStatusCode);

    /**
     * When true, ParallelTask appends .json to the API path.
     */
    boolean appendJsonPostFixToApiPath();

    String getServerUri();

    String getApi();

    ActionType getActionType();

    Map<String, String> getApiParameter();

    /**
     * These are the headers ParallelTask puts on the request.
     */
    Map<String, String> getCompleteRequestHeaders();

    JSONObject getRequestJson() throws JSONException;

    /**
     * For POST and PUT, a non-null entity replaces the JSON body.
     */
    HttpEntity getRequestEntity();

    Map<String, String> getRequestHeaders();

    String getHttpResponseCacheKey();

    /**
     * A null value keeps the HttpClient's default user agent.
     */
    String getUserAgentString();

}
