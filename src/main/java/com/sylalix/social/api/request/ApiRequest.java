/*
 * Runs one or more Request2 calls in order on an AsyncTask background thread and hands the outcome
 * to a ResponseCallback when done. onPreExecute checks connectivity first, and doInBackground
 * passes to doRequests, which calls performRequest for each request to build the URI and Apache
 * HTTP request, execute it and parse the reply, retrying once after a token refresh on a 401. The
 * fields currentRequest, error and result are shared by these steps and read last by
 * deliverResult, which chooses onSuccess, onFailure or onCancelled. Successful GET bodies with a
 * cache key go into a static LRU cache, read back only when there is no connection.
 */
package com.sylalix.social.api.request;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;

import com.sylalix.social.api.SocialAccountManager;
import com.sylalix.social.error.ApiException;
import com.sylalix.social.error.NoConnectionException;
import com.sylalix.social.error.SocialRequestException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

import ymst.android.sylalix.R;
import ymst.android.sylalix.SocialTimelineActivity;
import ymst.android.sylalix.util.AppLog;

public class ApiRequest<T> extends AsyncTask<Request2<T>, Integer, HttpResponse[]> {
    public static final String API_BASE_URL = "https://api.photoapp.example";
    public static final String FILES_BASE_URL = "https://files.photoapp.example";
    public static final String IMAGES_BASE_URL = "http://images.photoapp.example";
    public static final String CDN_BASE_URL = "https://cdn.photoapp.example";

    /**
     * The system property sylalix.server.url (e.g. http://127.0.0.1:8765), when set, stands in for
     * every host above, so one local server answers the API, files, images and CDN calls.
     */
    public static String url(String host) {
        String server = System.getProperty("sylalix.server.url");
        return server != null ? server : host;
    }

    /**
     * Shared by every ApiRequest instance and keyed by getCacheKey(); it holds at most 10 bodies,
     * since LruCache counts each entry as one unless sizeOf is overridden.
     */
    protected static final android.support.v4.util.LruCache<String, String> responseCache = new android.support.v4.util.LruCache<String, String>(10);

    /**
     * The HTTP request in flight; cancelRequest aborts it from another thread, and the catch
     * blocks in performRequest check isAborted() to tell a cancel from a failure.
     */
    HttpUriRequest currentRequest;
    private ArrayList<HttpResponse> responses;
    /**
     * Latest error; deliverResult treats any non-null value as the outcome, so doRequests clears
     * it before a retry.
     */
    private ApiException error;
    /**
     * Parsed value from the latest performRequest, passed to onSuccess by deliverResult.
     */
    private T result;

    private Context context;
    /**
     * Fallback that only logs; it is kept when the constructor receives a null handler.
     */
    private ResponseCallback<T> handler = new DefaultEventHandler(this);

    @SuppressWarnings("unchecked")
    public ApiRequest(Context context, ResponseCallback<T> handler) {
        this.context = context;
        this.responses = new ArrayList<HttpResponse>();
        if (handler != null) {
            this.handler = handler;
        }
    }

    /**
     * Applies headers, then the JSON body as a UTF-8 string entity, then the raw entity; each
     * setEntity replaces the previous one, so a non-null getBody() wins over getRequestBody() when
     * both are given. The JSON is logged indented by two spaces.
     */
    private HttpPost configurePost(HttpPost httpPost, Map<String, String> headers, JSONObject jsonBody, HttpEntity entity)
            throws UnsupportedEncodingException, JSONException {

        if (headers != null && headers.keySet() != null) {
            Set<String> keys = headers.keySet();
            for (String header : keys.toArray(new String[] {})) {
                httpPost.setHeader(header, headers.get(header));
            }
        }

        if (jsonBody != null) {
            httpPost.setEntity(new StringEntity(jsonBody.toString(), "UTF-8"));
            AppLog.logInfo(httpPost.getURI().toString() + "\n" + jsonBody.toString(2));
        }

        if (entity != null) {
            httpPost.setEntity(entity);
        }
        return httpPost;
    }

    /**
     * Same steps as configurePost for PUT: headers, JSON body, then raw entity, with the raw
     * entity taking precedence.
     */
    private HttpPut configurePut(HttpPut httpPut, Map<String, String> headers, JSONObject jsonBody, HttpEntity entity)
            throws UnsupportedEncodingException, JSONException {

        if (headers != null && headers.keySet() != null) {
            Set<String> keys = headers.keySet();
            for (String header : keys.toArray(new String[] {})) {
                httpPut.setHeader(header, headers.get(header));
            }
        }

        if (jsonBody != null) {
            httpPut.setEntity(new StringEntity(jsonBody.toString(), "UTF-8"));
            AppLog.logInfo(httpPut.getURI().toString() + "\n" + jsonBody.toString(2));
        }

        if (entity != null) {
            httpPut.setEntity(entity);
        }
        return httpPut;
    }

    /**
     * Copies each header onto a GET or DELETE request; setHeader replaces any earlier value with
     * the same name.
     */
    private HttpRequestBase applyHeaders(HttpRequestBase request, Map<String, String> headers) {
        if (headers != null) {
            for (String header : headers.keySet().toArray(new String[] {})) {
                request.setHeader(header, headers.get(header));
            }
        }
        return request;
    }

    /**
     * Reports the network as usable only when an active network is connected and not roaming, so a
     * roaming connection leads onPreExecute to record NoConnectionException.
     */
    private boolean isNetworkAvailable(Context context) {
        AppLog.flush();
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo == null || !networkInfo.isConnected()) {
            AppLog.logInfo("Internet is not available.");
            return false;
        } else if (networkInfo.isRoaming()) {
            AppLog.logInfo("Roaming.");
            return false;
        } else {
            AppLog.logInfo("Internet is available (" + networkInfo.getTypeName() + ", value=" + networkInfo.getType() + ")");
            return true;
        }
    }

    /**
     * Runs one request and returns its response, or null when cancelled, when validation fails or
     * when the request cannot be built. Failures are stored in error, not thrown, and the status
     * code is stored on the request before parsing so callers read it through getStatusCode().
     */
    protected HttpResponse performRequest(Request2<T> request) {
        AppLog.flush();
        HttpResponse response = null;

        // Checked before and after shouldValidate(), so a cancel that lands during preparation skips the
        // network.
        if (isCancelled()) {
            return response;
        }

        try {
            if (!request.shouldValidate()) {
                // A false shouldValidate() becomes an error through the request's own handleError,
                // whose return value is what gets stored.
                error = request.handleError(new ApiException("Preparation failed!"));
                return null;
            }
        } catch (Exception e) {
            AppLog.logError(e);
            error = (e instanceof ApiException) ? (ApiException) e : new ApiException(e);
            request.handleError(error);
            return null;
        }

        if (isCancelled()) {
            return response;
        }

        // Only scheme and authority come from the base URL; any path in it is dropped and replaced
        // by getPath().
        Uri uri = Uri.parse(request.getBaseUrl());
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(uri.getScheme()).authority(uri.getAuthority());
        // Signable requests get .json appended, so a path of v1/feed is sent as v1/feed.json.
        if (request.isSignable()) {
            builder.path(request.getPath() + ".json");
        } else {
            builder.path(request.getPath());
        }

        if (request.getExtraParams() != null) {
            Set<String> keys = request.getExtraParams().keySet();
            for (String name : keys) {
                // Uri.Builder encodes each extra parameter as a query parameter.
                builder.appendQueryParameter(name, request.getExtraParams().get(name));
            }
        }
        URI _uri = URI.create(builder.build().toString());

        AppLog.logInfo("\n#\n#\n#\n" + request.getRequestName() + " " + request.getMethod().toString() + "\nuri: " + _uri.toString() + "\n#\n#\n#\n");

        JSONObject jsonBody = null;
        switch (request.getMethod()) {
        case GET:
            currentRequest = applyHeaders(new HttpGet(_uri), request.getHeaders());
            break;
        case POST:
            try {
                Map<String, String> headers = request.getHeaders();
                jsonBody = request.getRequestBody();
                currentRequest = configurePost(new HttpPost(_uri), headers, jsonBody, request.getBody());
            } catch (UnsupportedEncodingException e) {
                AppLog.logError(e);
                error = request.handleError(new ApiException(e));
                return null;
            } catch (JSONException e) {
                AppLog.logError(e);
                error = request.handleError(new ApiException(e));
                return null;
            }
            break;
        case PUT:
            try {
                Map<String, String> headers = request.getHeaders();
                jsonBody = request.getRequestBody();
                currentRequest = configurePut(new HttpPut(_uri), headers, jsonBody, request.getBody());
            } catch (UnsupportedEncodingException e) {
                AppLog.logError(e);
                error = request.handleError(new ApiException(e));
                return null;
            } catch (JSONException e) {
                AppLog.logError(e);
                error = request.handleError(new ApiException(e));
                return null;
            }
            break;
        case DELETE:
            currentRequest = applyHeaders(new HttpDelete(_uri), request.getHeaders());
            break;
        // With all four HttpMethod2 constants handled above, this branch is reached only if the
        // enum gains a constant.
        default:
            error = request.handleError(new ApiException("unknown action type " + request.getMethod()));
            return null;
        }

        HttpClient httpClient = null;
        try {
            // A new client is built for each call and shut down in finally, so no connections are
            // reused between requests.
            httpClient = createHttpClient();
            String userAgent = request.getUserAgent();
            if (userAgent != null && httpClient.getParams() != null) {
                HttpProtocolParams.setUserAgent(httpClient.getParams(), userAgent);
            }
            response = httpClient.execute(currentRequest);

            if (response == null) {
                // Thrown inside the try, so it lands in the last catch, which keeps an
                // ApiException as it is.
                throw new ApiException("response is null");
            }
            // The request sees the status before parsing. Success is then judged on
            // getStatusCode(), not on the HTTP status line directly.
            request.setStatusCode(response.getStatusLine().getStatusCode());
            result = request.parseResponse(response);
            if (request.isExpectedStatus(request.getStatusCode())) {
                String key = request.getCacheKey();
                if (request.getMethod() == HttpMethod2.GET && key != null) {
                    // The string stored here is later fed to new JSONObject in doRequests, so it
                    // must be JSON that parseResponse accepts.
                    responseCache.put(key, request.getResponseBody());
                }
            } else {
                // An unexpected status becomes an error built from the status and the body read
                // during parseResponse, handled by the catch blocks below.
                throw BaseRequest.parseError(request.getStatusCode(), request.getResponseBody());
            }
        } catch (ClientProtocolException e) {
            if (currentRequest.isAborted()) {
                error = new SocialRequestException(e);
            } else {
                error = new ApiException(e);
            }
        } catch (IOException e) {
             // Host is unreachable, Connection refused, etc...
            if (currentRequest.isAborted()) {
                error = new SocialRequestException(e);
            } else {
                error = new ApiException(e);
            }
        } catch (IllegalStateException e) {
            if (currentRequest.isAborted()) {
                error = new SocialRequestException(e);
            } else {
                error = new ApiException(e);
            }
        } catch (IllegalArgumentException e) {
            if (currentRequest.isAborted()) {
                error = new SocialRequestException(e);
            } else {
                error = new ApiException(e);
            }
        } catch (JSONException e) {
            if (currentRequest.isAborted()) {
                error = new SocialRequestException(context, R.string.social_api_common_error_invalid_response, e);
            } else {
                error = new ApiException(context, R.string.social_api_common_error_invalid_response, e);
            }
        } catch (Exception e) {
            if (currentRequest.isAborted()) {
                error = new SocialRequestException(e);
            } else {
                error = (e instanceof ApiException) ? (ApiException) e : new ApiException(e);
            }
        } finally {
            // Runs even when execute throws; httpClient stays null if createHttpClient itself
            // failed, which shutdownClient checks for.
            shutdownClient(httpClient);
        }

        return response;
    }

    protected void shutdownClient(HttpClient client) {
        if (client != null) {
            client.getConnectionManager().shutdown();
        }
    }

    @SuppressWarnings("unchecked")
    protected void deliverResult(HttpResponse[] data) {
        AppLog.flush();
        if (error != null) {
            if (error instanceof SocialRequestException) {
                handler.onCancelled();
            } else {
                handler.onFailure(error);
            }
        } else {
            handler.onSuccess(result);
        }
    }

    @SuppressWarnings("unchecked")
    boolean reauthorize() {
        String t = SocialAccountManager.getRefreshToken(context);
        if (t != null) {
            @SuppressWarnings("rawtypes")
            Request2 request = SocialAccountManager.createRefreshRequest(context, t);
            performRequest(request);
            if (request.isExpectedStatus(request.getStatusCode())) {
                return true;
            }
        } else {
            AppLog.logWarning("Cannot do authorization because refresh token is null");
        }
        return false;
    }

    /**
     * Runs the requests in order and collects the responses whose status was expected. The first
     * request left with an error goes to its handleError, and the method returns the responses
     * gathered so far, skipping the rest.
     */
    protected HttpResponse[] doRequests(Request2<T>... requests) {
        AppLog.flush();
        for (Request2<T> request : requests) {
            // Set by onPreExecute when offline, so no request is sent. For a GET with a cached
            // body, and only when the handler asks for it, the cached JSON is parsed with status
            // 200 and attached to the error as data. Every offline case returns null.
            if (error instanceof NoConnectionException) {
                if (handler != null && handler.needToReturnHttpResponseCachedOnConnectionError()) {
                    if (request.getMethod() == HttpMethod2.GET) {
                        String key = request.getCacheKey();
                        String body = key != null ? responseCache.get(key) : null;
                        if (body != null) {
                            AppLog.logWarning("cached " + body);
                            try {
                                result = request.parseResponse(HttpStatus.SC_OK, new JSONObject(body));
                            } catch (JSONException e) {
                                AppLog.logError(e);
                            } catch (ApiException e) {
                                AppLog.logError(e);
                            }
                            // set as exception data
                            error.setData(result);
                        }
                    }
                }
                AppLog.logWarning("exception " + error);
                return null;
            }

            // try twice: if second try is needed, it means that we need reauthorization
            for (int counter = 0; counter < 2; counter++) {

                // A missing authorization header triggers a refresh before sending; its result is
                // not checked, so the send goes ahead either way.
                if (request.requiresAuth() && SocialAccountManager.getAuthorizationHeader() == null) {
                    AppLog.logWarning("Need to get valid access token before action");
                    reauthorize();
                }

                HttpResponse response = performRequest(request);
                // Saved because reauthorize runs performRequest, which replaces error with the
                // refresh call's outcome.
                ApiException lastError = error;

                if (request.isExpectedStatus(request.getStatusCode())) {
                    responses.add(response);
                    request.setData(result);
                    break;
                } else if (request.getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
                    AppLog.logWarning("\n" + request.getRequestName() + " failed due to 401 error. Try again after authorization");
                    // re-registrate
                    if (reauthorize()) {
                        error = null;
                        continue;
                    }

                    // reauthorization failed, so sign the user out
                    if (context != null) {
                        Intent signoutIntent = new Intent(context, SocialTimelineActivity.class);
                        signoutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        signoutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        signoutIntent.setAction("is_signed_out");
                        SocialAccountManager.logout(context);
                        context.startActivity(signoutIntent);
                    }

                    error = lastError;
                    break;

                } else {
                    break;
                }
            }

            if (error != null) {
                // handleError may replace the error, and its return value is what deliverResult
                // later reports.
                error = request.handleError(error);
                return responses.toArray(new HttpResponse[responses.size()]);
            }
        }
        return responses.toArray(new HttpResponse[responses.size()]);
    }

    /**
     * Aborts the in-flight HTTP request on a new thread and cancels the task with interruption,
     * returning AsyncTask.cancel's result. After the abort, performRequest's catch blocks record
     * SocialRequestException.
     */
    public boolean cancelRequest() {
        if (currentRequest != null && !currentRequest.isAborted()) {
            AppLog.logInfo("abort http request");
            new Thread(new AbortRequestRunnable(this)).start();
        }
        return cancel(true);
    }

    /**
     * 20-second connect and read timeouts and a 4 KB socket buffer; nothing else is configured.
     */
    protected HttpClient createHttpClient() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setSocketBufferSize(params, 4 * 1024);
        HttpConnectionParams.setConnectionTimeout(params, 20 * 1000);
        HttpConnectionParams.setSoTimeout(params, 20 * 1000);

        return new DefaultHttpClient(params);
    }

    /**
     * True as soon as cancel has been called, even while a cancelled doInBackground may still be
     * running.
     */
    public boolean isDone() {
        return getStatus() == Status.FINISHED || isCancelled();
    }

    protected HttpResponse[] doInBackground(Request2<T>... params) {
        return doRequests(params);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        AppLog.flush();
        handler.onCancelled();
    }

    @Override
    protected void onPostExecute(HttpResponse[] result) {
        deliverResult(result);
    }

    @Override
    protected void onPreExecute() {
        AppLog.flush();
        if (!isNetworkAvailable(context)) {
            AppLog.logWarning("Internet is not available");
            error = new NoConnectionException(context);
        } else {
            handler.onPrepare();
        }
    }
}
