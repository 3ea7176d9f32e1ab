package com.sylalix.social.api.request;

import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

import com.sylalix.social.error.ApiException;

/**
 * Describes one API call for ApiRequest: how to build it, judge its status, parse the reply and
 * cache it.
 */
public interface Request2<T> {

   String getUrl();

   String getPath();

   HttpMethod2 getMethod();

   Map<String, String> getQueryParams();

   JSONObject getJsonBody() throws JSONException;

   Map<String, String> getHeaders();

   boolean requiresAuth();

   HttpEntity getEntity();

   boolean isSuccessStatus(int errorCode);

   String getCacheKey();

   String getLabel();

   String getErrorMessage();

   int getErrorCode();

   /**
    * When true, ApiRequest appends ".json" to getPath().
    */
   boolean isJsonEndpoint();

   T parseResponse(HttpResponse response);

   T parseJson(int statusCode, JSONObject json);

   T processResult(T result);

   ApiException transformError(ApiException error);

   /**
    * Returning false stops the call before any network use.
    */
   boolean prepare() throws ApiException;

   void onStatusReceived(int statusCode);

   String getUserAgent();
}
