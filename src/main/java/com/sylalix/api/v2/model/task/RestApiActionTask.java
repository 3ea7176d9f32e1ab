/*
 * Runs one or more REST API actions in order on an AsyncTask background thread and reports a
 * single outcome to an event handler. onPreExecute checks connectivity and either calls onPrepare
 * or records a NoConnectionException. doInBackground then either serves a cached GET body or, for
 * each action, builds and executes an HTTP request through doSingleAction, retrying once after
 * refreshing the OAuth access token on a 401. The fields mException and mResultObject are shared
 * across these steps and across actions, and onPostExecute reads them to choose onCancelled,
 * onFailure or onSuccess. A static LRU cache of successful GET bodies is consulted only when the
 * network is unavailable.
 */
package com.sylalix.api.v2.model.task;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;

import com.sylalix.api.v2.model.OAuth;
import com.sylalix.api.v2.model.exception.AbortConnectionException;
import com.sylalix.api.v2.model.exception.NoConnectionException;
import com.sylalix.api.v2.model.exception.RestApiException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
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
import ymst.android.sylalix.util.Log;

public class RestApiActionTask<T> extends
		AsyncTask<RestApiActionInterface<T>, Integer, HttpResponse[]> {

	public static final String API_SERVER_URI = "https://api.photo-service.example";
	public static final String IMAGE_PROXY_DELIVERY_SERVER_URI = "http://images.photo-service.example";
	public static final String IMAGE_PROXY_UPLOAD_SERVER_URI = "https://files.photo-service.example";
	public static final String LATEST_APP_VERSION_SERVER_URI = "https://cdn.photo-service.example";
	/**
	 * Number of attempts per action in doInBackground; with 2, a 401 response gets exactly one
	 * retry after a token refresh.
	 */
	protected static final int TRY_COUNT = 2;
	protected static final String JSON = ".json";
	protected static final String CHARSET_ENCODING_UTF8 = "UTF-8";

	/**
	 * Static, so shared by every task instance; it holds at most 10 entries, because LruCache
	 * counts each entry as size 1 unless sizeOf is overridden.
	 */
	protected static final LruCache<String, String> mResponseCache = new LruCache<String, String>(
			10);

	/**
	 * Used for connectivity checks, OAuth token lookup, exception messages and starting the
	 * timeline activity.
	 */
	private Context mContext;
	/**
	 * Responses of actions that succeeded, in execution order; doInBackground returns them as an
	 * array.
	 */
	private ArrayList<HttpResponse> mResponses;
	/**
	 * Request currently built or executed, kept in a field so cancel() can abort it from another
	 * thread; each doSingleAction call overwrites it, including the token refresh call.
	 */
	private HttpUriRequest mMethod;
	/**
	 * Default handler only logs, so every callback path has a non-null target when no handler is
	 * supplied.
	 */
	private RestApiEventHandler<T> mEventHandler = new RestApiEventHandler<T>() {
		@Override
		public void onSuccess(T result) {
			Log.d("Default RestApiEventHandler implementation " + result);
		}

		@Override
		public void onCancelled() {
			Log.d("Default RestApiEventHandler implementation");
		}

		@Override
		public void onFailure(RestApiException e) {
			Log.d("Default RestApiEventHandler implementation " + e);
		}

		@Override
		public void onPrepare() {
			Log.d("Default RestApiEventHandler implementation");
		}
	};
	/**
	 * Single error slot: set by onPreExecute or doSingleAction, cleared only for a 401 retry, and
	 * read by onPostExecute to pick the callback.
	 */
	private RestApiException mException;
	/**
	 * Parsed result of the most recent handled response; a token refresh through doSingleAction
	 * also overwrites it before the retried action sets it again.
	 */
	private T mResultObject;

	public RestApiActionTask(Context context) {
		mContext = context;
		mResponses = new ArrayList<HttpResponse>();
	}

	/**
	 * A null handler keeps the logging default instead of replacing it.
	 */
	public RestApiActionTask(Context context, RestApiEventHandler<T> handler) {
		mContext = context;
		mResponses = new ArrayList<HttpResponse>();
		if (handler != null) {
			mEventHandler = handler;
		}
	}

	/**
	 * Ignores null for the same reason as the constructor.
	 */
	public void setHandler(RestApiEventHandler<T> handler) {
		if (handler != null) {
			mEventHandler = handler;
		}
	}

	@Override
	protected void onPreExecute() {
		Log.trace();
		// Runs on the UI thread before doInBackground; when offline, onPrepare is skipped and the
		// recorded NoConnectionException steers doInBackground into its cache path.
		if (isAvailable(mContext)) {

			// notify progress to event handler
			mEventHandler.onPrepare();
		} else {
			Log.e("Internet is not available");
			mException = new NoConnectionException(mContext);
		}
	}

	/**
	 * Returns true only for an active network that is connected and not roaming; a connected
	 * roaming network yields false.
	 */
	private boolean isAvailable(Context context) {
		Log.trace();
		boolean isAvailable = false;
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo info = manager.getActiveNetworkInfo();
		if ((info != null) && (info.isConnected() == true)) {
			if (info.isRoaming()) {
				// roaming is treated as not available
				Log.d("Roaming.");
			} else {
				Log.d("Internet is available (" + info.getTypeName()
						+ ", value=" + info.getType() + ")");
				isAvailable = true;
			}
		} else {
			Log.d("Internet is not available.");
		}

		return isAvailable;
	}

	@Override
	protected void onPostExecute(HttpResponse[] result) {
		Log.trace();

		// An AbortConnectionException, produced when the request was aborted mid-flight, is
		// reported as a cancellation rather than a failure.
		if (mException != null) {
			if (mException instanceof AbortConnectionException) {
				mEventHandler.onCancelled();
			} else {
				mEventHandler.onFailure(mException);
			}
		} else {
			mEventHandler.onSuccess(mResultObject);
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		Log.trace();
		mEventHandler.onCancelled();
	}

	/**
	 * burn refresh token to get an access token and verify the access token is
	 * valid.
	 */
	boolean refreshAccessToken() {
		// Runs the OAuth refresh action synchronously through doSingleAction on the calling thread
		// and returns true only when its status code counts as success; a failed refresh leaves
		// its error in mException. The unchecked cast lets the Void-typed action pass through the
		// T-typed method.
		boolean verified = false;
		String refreshToken = OAuth.getRefreshToken(mContext);
		if (refreshToken != null) {
			RestApiActionInterface<Void> refreshAccessTokenApi = OAuth
					.getActionToRefreshAccessToken(mContext, refreshToken);
			// retry OAuth
			doSingleAction((RestApiActionInterface<T>) refreshAccessTokenApi);
			if (refreshAccessTokenApi
					.isSuccessStatusCode(refreshAccessTokenApi
							.getResponseStatusCode())) {
				verified = true;
			}
		} else {
			Log.e("Cannot do authorization because refresh token is null");
		}
		return verified;
	}

	@Override
	protected HttpResponse[] doInBackground(RestApiActionInterface<T>... actions) {
		Log.trace();
		// The label lets the inner retry loop stop processing all remaining actions at once.
		resLoop: for (RestApiActionInterface<T> action : actions) {
			// Offline case: only the first action is examined, since this branch always returns.
			if (mException instanceof NoConnectionException) {
				if (mEventHandler != null
						&& mEventHandler
								.needToReturnHttpResponseCachedOnConnectionError()) {
					// if throwable is caused due to network error and cached
					// http response for a given api is valid, return its
					// content as result
					if (action.getActionType() == RestApiActionInterface.ActionType.GET) {
						// A cached body is parsed as if a fresh 200 response arrived; the result
						// is attached to the exception through setPrevResult, so onFailure still
						// fires while carrying the cached result.
						String jsonString = null;
						String key = action.getHttpResponseCacheKey();
						if (key != null) {
							jsonString = mResponseCache.get(key);
						}
						if (jsonString != null) {
							Log.e("cached " + jsonString);
							try {
								mResultObject = action.handleResponse(200,
										new JSONObject(jsonString));
							} catch (JSONException e) {
								Log.e(e);
							} catch (RestApiException e) {
								Log.e(e);
							}
							mException.setPrevResult(mResultObject);
						}
					}
				}
				Log.e("exception " + mException);
				// Returns null rather than an empty array; onPostExecute then reports the
				// NoConnectionException through onFailure.
				return null;

			} else {
				// execute API after access token is set
				for (int count = 0; count < TRY_COUNT; count++) {
					// Only the 401 branch lets the loop continue; success and every other status
					// break out.
					if (action.needAuthorization()
							&& OAuth.getAuthorizationHeaderValue() == null) {
						Log.e("Need to get valid access token before action");
						refreshAccessToken();
					}

					// tmp keeps this attempt's error so it can be restored when no retry remains
					// or the refresh fails.
					RestApiException tmp = null;

					HttpResponse res = doSingleAction(action);
					tmp = mException;
					if (action.isSuccessStatusCode(action
							.getResponseStatusCode())) {
						// success

						// keep response
						mResponses.add(res);
						action.setResult(mResultObject);
						break;
					} else if (action.getResponseStatusCode() == 401) {
						// if exception of token error and there is retry count,
						// discard the exception and retry to continue loop
						Log.e("\n"
								+ action.getTag()
								+ " failed due to 401 error. Try again after authorization");

						if (refreshAccessToken()) {
							// reset exception due to access token error if
							// verification is completed and a retry remains
							mException = (count + 1 < TRY_COUNT) ? null : tmp;
						} else {
							// if refreshing the token failed, sign out and
							// return to timeline.
							if (mContext != null) {
								// A failed refresh signs the user out: account info is cleared and
								// the timeline opens with the "is_signed_out" action;
								// FLAG_ACTIVITY_NEW_TASK is required when starting an activity
								// from a non-activity context.
								Intent social_timeline_intent = new Intent(
										mContext, SocialTimelineActivity.class);
								social_timeline_intent
										.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								social_timeline_intent
										.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								social_timeline_intent.setAction("is_signed_out");
								OAuth.clearAccountInfo(mContext);
								mContext.startActivity(social_timeline_intent);
							}
							mException = tmp;
							break;
						}
					} else {
						// return in all other error cases (ex. 404)
						// even if need to try more
						break;
					}
				}
				// Any remaining error passes through the action's handleException and stops all
				// later actions; responses collected from earlier actions are still returned.
				if (mException != null) {
					// handle exception
					mException = action.handleException(mException);
					// error. so return
					break resLoop;
				}
			}
		}

		// since success not guaranteed, convert to HttpResponse[]
		return mResponses.toArray(new HttpResponse[mResponses.size()]);
	}

	/**
	 * Do a single action.
	 * 
	 * @param action
	 * @return HttpResponse
	 */
	protected HttpResponse doSingleAction(RestApiActionInterface<T> action) {
		// Errors are stored in mException and the method returns null instead of throwing, so
		// callers judge the outcome by the action's status code and mException, not the return
		// value. A cancelled task skips all work and returns null.
		Log.trace();
		HttpResponse res = null;
		if (!isCancelled()) {
			// do prepare for action
			try {
				// Preparation returning false or throwing ends the attempt before any request is
				// built.
				if (!action.prepare()) {
					mException = action
							.handleException(new RestApiException(
									"Preparation failed!"));
					return res;
				}
			} catch (Exception e) {
				Log.e(e);
				if (e instanceof RestApiException) {
					mException = (RestApiException) e;
				} else {
					mException = new RestApiException(e);
				}
				action.handleException(mException);
				return res;
			}

			// Cancellation is checked again after prepare, so a cancel issued during prepare stops
			// before the request is built.
			if (!isCancelled()) {

				// construct request parameters
				Uri uri0 = Uri.parse(action.getServerUri());
				Uri.Builder uriBuilder = new Uri.Builder();
				uriBuilder.scheme(uri0.getScheme()).authority(
						uri0.getAuthority());
				if (action.appendJsonPostFixToApiPath()) {
					uriBuilder.path(action.getApi() + JSON);
				} else {
					uriBuilder.path(action.getApi());
				}

				// Parameter values must be Strings, since each is cast before being appended as a
				// query parameter.
				if (action.getApiParameter() != null) {
					Set<String> pset = action.getApiParameter().keySet();
					for (String key : pset) {
						uriBuilder.appendQueryParameter(key,
								(String) action.getApiParameter().get(key));
					}
				}
				
				// Converts the android Uri into the java.net.URI that the Apache request classes
				// take.
				URI uri = URI.create(uriBuilder.build().toString());

				Log.d("\n#\n#\n#\n" + action.getTag() + " "
						+ action.getActionType().toString() + "\nuri: "
						+ uri.toString() + "\n#\n#\n#\n");

				// add parameters to either header or body, and create HTTP
				// method in
				// accordance with its usage
				switch (action.getActionType()) {
				// GET and DELETE carry headers only; POST and PUT also get a body.
				case GET:
					mMethod = setRequest(new HttpGet(uri),
							action.getCompleteRequestHeaders());
					break;
				case POST: {
					// Body construction can fail on encoding or JSON errors; either ends the
					// attempt with an error from the action's handleException.
					try {
						JSONObject rawJsonRequest = action.getRequestJson();
						mMethod = setRequest(new HttpPost(uri),
								action.getCompleteRequestHeaders(),
								rawJsonRequest, action.getRequestEntity());
					} catch (UnsupportedEncodingException e) {
						Log.e(e);
						mException = action.handleException(new RestApiException(e));
						return res;
					} catch (JSONException e) {
						Log.e(e);
						mException = action.handleException(new RestApiException(e));
						return res;
					}
					break;
				}
				case PUT: {
					try {
						JSONObject rawJsonRequest = action.getRequestJson();
						mMethod = setRequest(new HttpPut(uri),
								action.getCompleteRequestHeaders(),
								rawJsonRequest, action.getRequestEntity());
					} catch (UnsupportedEncodingException e) {
						Log.e(e);
						mException = action.handleException(new RestApiException(e));
						return res;
					} catch (JSONException e) {
						Log.e(e);
						mException = action.handleException(new RestApiException(e));
						return res;
					}
					break;
				}

				case DELETE:
					mMethod = setRequest(new HttpDelete(uri),
							action.getCompleteRequestHeaders());
					break;
				// Reached only for an action type outside the four handled ones.
				default:
					// fatal error on client side
					mException = action.handleException(new RestApiException(
							"unknown action type " + action.getActionType()));
					return res;
				}

				// execute request
				HttpClient httpClient = null;
				// The outer finally shuts the client down however execution ends, including after
				// any catch below.
				try {
					try {
						httpClient = createHttpClient();

						// The user agent is overridden only when the action supplies one.
						String uaString = action.getUserAgentString();
						if (uaString != null && httpClient.getParams() != null) {
							HttpProtocolParams.setUserAgent(
									httpClient.getParams(), uaString);
						}

						res = httpClient.execute(mMethod);

						if (res == null) {
							throw new RestApiException("response is null");
						}

						// The status is stored on the action before parsing, so handleResponse and
						// the 401 check in doInBackground can read it.
						action.setResponseStatusCode(res.getStatusLine()
								.getStatusCode());

						// calls response parser
						mResultObject = action.handleResponse(res);

						// A non-success status becomes an exception from createException, caught
						// below into mException; the status code stays on the action for the retry
						// logic.
						if (!action
								.isSuccessStatusCode(action
										.getResponseStatusCode())) {
							// will be catched later
							throw RestApiBaseAction.createException(
									action.getResponseStatusCode(),
									action.getResponseBody());
						} else {
							// store post-process completed response string to
							// static object
							String responseBody = action.getResponseBody();
							String key = action.getHttpResponseCacheKey();
							if (action.getActionType() == RestApiActionInterface.ActionType.GET
									&& key != null) {
								// Caches the body as getResponseBody returns it after
								// handleResponse ran, keyed by the action's cache key, for GET
								// only.
								mResponseCache.put(key, responseBody);
							}
						}
					} catch (ClientProtocolException e) {
						// Each catch checks whether cancel() aborted mMethod; if so the error
						// becomes an AbortConnectionException, which onPostExecute reports as
						// cancelled.
						if (mMethod.isAborted()) {
							mException = new AbortConnectionException(e);
						} else {
							mException = new RestApiException(e);
						}

					} catch (IOException e) {
						mException = new RestApiException(e);
						if (mMethod.isAborted()) {
							mException = new AbortConnectionException(e);
						} else {
							mException = new RestApiException(e);
						}

					} catch (IllegalStateException e) {
						mException = new RestApiException(e);
						if (mMethod.isAborted()) {
							mException = new AbortConnectionException(e);
						} else {
							mException = new RestApiException(e);
						}

					} catch (IllegalArgumentException e) {
						mException = new RestApiException(e);
						if (mMethod.isAborted()) {
							mException = new AbortConnectionException(e);
						} else {
							mException = new RestApiException(e);
						}
					} catch (JSONException e) {
						// invalid response return from server
						if (mMethod.isAborted()) {
							// A JSONException means the server body could not be parsed, so the
							// error carries the invalid-response message resource.
							mException = new AbortConnectionException(mContext,
									R.string.social_api_common_error_invalid_response, e);
						} else {
							mException = new RestApiException(mContext,
									R.string.social_api_common_error_invalid_response, e);
						}
					} catch (Exception e) {
						if (mMethod.isAborted()) {
							mException = new AbortConnectionException(e);
						} else {
							// RestApiExceptions raised inside the try, such as the null-response
							// one or the createException result, keep their own type.
							if (e instanceof RestApiException) {
								mException = (RestApiException) e;
							} else {
								mException = new RestApiException(e);
							}
						}
					}
				} finally {
					destroyHttpClient(httpClient);
				}
			}
		}

		return res;
	}

	/**
	 * Headers are set first, then the body; when both a JSON object and an entity are given, the
	 * entity replaces the UTF-8 JSON body because setEntity is called last.
	 */
	private HttpPost setRequest(HttpPost httpPost,
			Map<String, String> pkeyValues, JSONObject params, HttpEntity entity)
			throws UnsupportedEncodingException, JSONException {
		if (pkeyValues != null && pkeyValues.keySet() != null) {
			// headers
			for (Object pkey : pkeyValues.keySet().toArray()) {
				httpPost.setHeader((String) pkey, (String) pkeyValues.get(pkey));
			}
		}

		if (params != null) {
			// body
			httpPost.setEntity(new StringEntity(params.toString(),
					CHARSET_ENCODING_UTF8));
			// toString(2) indents the JSON by two spaces for the log only; the sent body uses the
			// compact form.
			Log.d(httpPost.getURI().toString() + "\n" + params.toString(2));
		}
		if (entity != null) {
			httpPost.setEntity(entity);
		}
		return httpPost;
	}

	/**
	 * Same header and body rules as the POST variant, applied to a PUT.
	 */
	private HttpPut setRequest(HttpPut httpPut,
			Map<String, String> pkeyValues, JSONObject params, HttpEntity entity)
			throws UnsupportedEncodingException, JSONException {
		if (pkeyValues != null && pkeyValues.keySet() != null) {

			// headers
			for (Object pkey : pkeyValues.keySet().toArray()) {
				httpPut.setHeader((String) pkey, (String) pkeyValues.get(pkey));
			}
		}

		if (params != null) {
			// body
			httpPut.setEntity(new StringEntity(params.toString(),
					CHARSET_ENCODING_UTF8));
			
			Log.d(httpPut.getURI().toString() + "\n" + params.toString(2));
		}
		if (entity != null) {
			httpPut.setEntity(entity);
		}
		return httpPut;
	}

	/**
	 * The abort runs on a new thread instead of the caller's; cancel(true) then interrupts the
	 * background thread and its result is returned.
	 */
	public boolean cancel() {
		if (mMethod != null && !mMethod.isAborted()) {
			Log.d("abort http request");
			new Thread(new Runnable() {
				@Override
				public void run() {
					mMethod.abort();
				}
			}).start();
		}
		return cancel(true);
	}

	/**
	 * Header-only variant used for GET and DELETE requests.
	 */
	private HttpRequestBase setRequest(HttpRequestBase httpMethod,
			Map<String, String> pkeyValues) {
		if (pkeyValues != null) {
			for (Object pkey : pkeyValues.keySet().toArray()) {
				httpMethod.setHeader((String) pkey, (String) pkeyValues
						.get(pkey));
			}
		}
		return httpMethod;
	}

	/**
	 * A new client is built for each request, with a 4096-byte socket buffer and 20000 ms connect
	 * and read timeouts.
	 */
	protected HttpClient createHttpClient() {
		// Create connection-specific settings such a socket buffer size, etc
		HttpParams httpConnectionParams = new BasicHttpParams();

		HttpConnectionParams.setSocketBufferSize(httpConnectionParams, 4096);
		HttpConnectionParams.setConnectionTimeout(httpConnectionParams, 20000);
		HttpConnectionParams.setSoTimeout(httpConnectionParams, 20000);

		// pass the parameters to the constructor
		return new DefaultHttpClient(httpConnectionParams);
	}

	/**
	 * Shutting down the connection manager releases the client's connections; a null client, left
	 * when creation threw, is ignored.
	 */
	protected void destroyHttpClient(HttpClient httpClient) {
		if (httpClient != null) {
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * True once the task finished normally or was cancelled, even while a cancelled doInBackground
	 * is still unwinding.
	 */
	public boolean isFinished() {
		return (getStatus() == AsyncTask.Status.FINISHED) || isCancelled();
	}
}
