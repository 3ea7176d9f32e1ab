/*
 * Describes one API call for ApiRequest: where to send it, with which method, query, headers and
 * body, whether it needs an auth token, which statuses count as success, and how to parse, cache
 * and map errors for the reply. ApiRequest calls shouldValidate first, then setStatusCode before
 * parseResponse, and reads getResponseBody afterwards for caching and error building.
 */
package com.sylalix.social.api.request;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

import com.sylalix.social.error.ApiException;

public interface Request2<T> {

   String getBaseUrl();

   String getPath();

   HttpMethod2 getMethod();

   Map<String, String> getExtraParams();

   JSONObject getRequestBody() throws JSONException;

   Map<String, String> getHeaders();

   boolean requiresAuth();

   HttpEntity getBody();

   boolean isExpectedStatus(int statusCode);

   String getCacheKey();

   String getRequestName();

   String getResponseBody();

   int getStatusCode();

   boolean isSignable();

   T parseResponse(HttpResponse response) throws IOException, JSONException, ApiException;

   T parseResponse(int statusCode, JSONObject json) throws JSONException, ApiException;

   T setData(T result);

   ApiException handleError(ApiException error);

   boolean shouldValidate() throws ApiException;

   void setStatusCode(int statusCode);

   String getUserAgent();
}
