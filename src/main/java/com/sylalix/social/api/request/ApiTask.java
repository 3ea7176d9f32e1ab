/*
 * Runs one API request on a worker thread and reports its outcome to a ResponseCallback on the
 * activity's UI thread. run first posts PrepareRunnable and blocks until onPrepare has run. It
 * then validates the request, builds the URI and the HTTP method object from BaseRequest, executes
 * it with a fresh client and parses the response. Outcomes reach the UI as SuccessRunnable,
 * FailureRunnable, CancelRunnable or CancelledRunnable, which read the result, error and listener
 * fields shared with this task. The Future methods delegate to the future passed to setFuture.
 */
package com.sylalix.social.api.request;

import android.app.Activity;
import android.net.Uri;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

import com.sylalix.social.error.ApiException;

import ymst.android.sylalix.R;
import ymst.android.sylalix.util.AppLog;

public class ApiTask<T> implements Runnable, Future<T> {

	protected BaseRequest<T>	apiRequest;
	protected ResponseCallback<T>			listener;
	protected Activity						activity;
	private Future<T>						future;
	/**
	 * Built in run and read by cancel to abort a running request; it is null until the method
	 * switch has run.
	 */
	HttpRequestBase							request;
	/**
	 * result and error are written on the worker thread before the matching runnable is posted to
	 * the UI thread.
	 */
	T										result;
	ApiException							error;

	public ApiTask(final Activity activity, final BaseRequest<T> apiRequest,
			final ResponseCallback<T> listener) {
		this.apiRequest = apiRequest;
		this.activity = activity;
		this.listener = listener;
	}

	/**
	 * Copies the headers, then sets the JSON body as a UTF-8 string and logs it indented; if an
	 * entity is also given it replaces the JSON body, because the last setEntity call wins.
	 */
	private HttpPost attachPostParams(final HttpPost post, final Map<String, String> headers,
			final JSONObject object, final HttpEntity entity) throws UnsupportedEncodingException, JSONException {
		if (headers != null && headers.keySet() != null) {
			for (final Object key : headers.keySet().toArray()) {
				post.setHeader((String) key, headers.get(key));
			}
		}

		if (object != null) {
			final StringEntity se = new StringEntity(object.toString(), "UTF-8");
			post.setEntity(se);
			AppLog.logInfo(post.getURI().toString() + "\n" + object.toString(2));
		}
		if (entity != null) {
			post.setEntity(entity);
		}

		return post;
	}

	private HttpPut attachPutParams(final HttpPut put, final Map<String, String> headers,
			final JSONObject object, final HttpEntity entity) throws UnsupportedEncodingException, JSONException {
		if (headers != null && headers.keySet() != null) {
			for (final Object key : headers.keySet().toArray()) {
				put.setHeader((String) key, headers.get(key));
			}
		}

		if (object != null) {
			final StringEntity se = new StringEntity(object.toString(), "UTF-8");
			put.setEntity(se);
			AppLog.logInfo(put.getURI().toString() + "\n" + object.toString(2));
		}
		if (entity != null) {
			put.setEntity(entity);
		}

		return put;
	}

	/**
	 * Sets each header on the request, replacing any earlier value with the same name; a null map
	 * leaves the request unchanged.
	 */
	private HttpRequestBase applyHeaders(final HttpRequestBase request, final Map<String, String> headers) {
		if (headers != null) {
			for (final Object key : headers.keySet().toArray()) {
				request.setHeader((String) key, headers.get(key));
			}
		}
		return request;
	}

	/**
	 * Each run gets a new client with a 4096-byte socket buffer and 20-second connect and read
	 * timeouts; run shuts it down again in its finally block.
	 */
	protected HttpClient createHttpClient() {
		final HttpParams params = new BasicHttpParams();

		// set params
		HttpConnectionParams.setSocketBufferSize(params, 4096);

		// set timeout(millisecond)
		HttpConnectionParams.setConnectionTimeout(params, 20 * 1000);
		HttpConnectionParams.setSoTimeout(params, 20 * 1000);

		return new DefaultHttpClient(params);
	}

	/**
	 * @param future
	 *            the future to set
	 */
	public void setFuture(final Future<T> future) {
		this.future = future;
	}

	/**
	 * Shutting down the connection manager releases the connections of this one-off client.
	 */
	protected void shutdownClient(final HttpClient client) {
		if (client != null) {
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Aborts the HTTP request on a separate thread only while the future is unfinished, the
	 * request exists and is not yet aborted, and interruption is allowed. It then cancels the
	 * future, returning false once the future is done and true when no future was set.
	 */
	@Override
	public boolean cancel(final boolean mayInterruptIfRunning) {
		if ((future != null && !future.isDone()) && request != null && !request.isAborted() && mayInterruptIfRunning) {
			AppLog.logInfo("abort http request " + this.apiRequest.getMethod() + this.apiRequest.getPath());
			// abort the request on a separate thread
			new Thread(new AbortCallRunnable(this)).start();
		}
		if (this.future != null) {
			return (this.future.isDone()) ? false : this.future.cancel(mayInterruptIfRunning);
		} else {
			return true;
		}
	}

	@Override
	public T get() throws InterruptedException, ExecutionException {
		return this.future.get();
	}

	@Override
	public T get(final long timeout, final TimeUnit unit) throws InterruptedException, ExecutionException,
	TimeoutException {
		return this.future.get(timeout, unit);
	}

	@Override
	public boolean isCancelled() {
		return this.future.isCancelled();
	}

	@Override
	public boolean isDone() {
		return (this.future != null) ? this.future.isDone() : false;
	}

	@Override
	public void run() {
		HttpClient client = null;

		final PrepareRunnable prepareRunnable = new PrepareRunnable(
				ApiTask.this);

		// runOnUiThread is called while this thread holds the monitor, so PrepareRunnable cannot
		// notify until wait has released it; the task thread resumes only after onPrepare has run.
		synchronized (prepareRunnable) {
			this.activity.runOnUiThread(prepareRunnable);

			try {
				prepareRunnable.wait();
			} catch (final InterruptedException e) {
				AppLog.logError(e);
			}
		}

		// If the thread was interrupted while preparing, the listener gets onCancelled and no
		// request is sent.
		if (Thread.currentThread().isInterrupted()) {

			AppLog.logWarning("thread interrupted");
			this.activity.runOnUiThread(new CancelRunnable(ApiTask.this));

		} else {

			AppLog.logInfo(this.apiRequest.getMethod() + this.apiRequest.getPath());

			AppLog.flush();

			try {
				// A request that declines validation, or whose check throws, ends the task here
				// after its error has passed through handleError.
				if (!this.apiRequest.shouldValidate()) {
					this.error = this.apiRequest.handleError(new ApiException("Preparation failed!"));
					return;
				}
			} catch (final Exception e) {
				AppLog.logError(e);
				if (e instanceof ApiException) {
					this.error = (ApiException) e;
				} else {
					this.error = new ApiException(e);
				}
				this.apiRequest.handleError(this.error);
				return;
			}

			// Only scheme and authority come from getBaseUrl. Signable requests get ".json" appended,
			// e.g. "/users/me" becomes "/users/me.json".
			final Uri uri = Uri.parse(this.apiRequest.getBaseUrl());

			final Uri.Builder builder = new Uri.Builder();
			builder.scheme(uri.getScheme()).authority(uri.getAuthority());

			if (this.apiRequest.isSignable()) {
				builder.path(this.apiRequest.getPath() + ".json");
			} else {
				builder.path(this.apiRequest.getPath());
			}

			// Each extra parameter is appended as an encoded query parameter, in the map's
			// iteration order.
			if (this.apiRequest.getExtraParams() != null) {
				for (final String key : this.apiRequest.getExtraParams().keySet()) {
					builder.appendQueryParameter(key, this.apiRequest.getExtraParams().get(key));
				}
			}

			// The Apache request constructors take a java.net.URI; the built string is already
			// encoded.
			final URI requestUri = URI.create(builder.build().toString());

			AppLog.logInfo("\n#\n#\n#\n" + this.apiRequest.getRequestName() + " " + this.apiRequest.getMethod().toString() + "\nuri: " + requestUri.toString() + "\n#\n#\n#\n");

			// GET and DELETE carry only headers, while POST and PUT also take a body from
			// getRequestBody or getBody. A failure while building the body goes through
			// handleError and ends the task.
			switch (this.apiRequest.getMethod()) {

				case GET:
					this.request = applyHeaders(new HttpGet(requestUri), this.apiRequest.getHeaders());
					break;

				case POST:
					try {
						this.request = attachPostParams(new HttpPost(requestUri), this.apiRequest.getHeaders(),
								this.apiRequest.getRequestBody(), this.apiRequest.getBody());
					} catch (final UnsupportedEncodingException e) {
						AppLog.logError(e);
						this.error = this.apiRequest.handleError(new ApiException(e));
						return;
					} catch (final JSONException e) {
						AppLog.logError(e);
						this.error = this.apiRequest.handleError(new ApiException(e));
						return;
					}
					break;

				case PUT:
					try {
						this.request = attachPutParams(new HttpPut(requestUri), this.apiRequest.getHeaders(),
								this.apiRequest.getRequestBody(), this.apiRequest.getBody());
					} catch (final UnsupportedEncodingException e) {
						AppLog.logError(e);
						this.error = this.apiRequest.handleError(new ApiException(e));
						return;
					} catch (final JSONException e) {
						AppLog.logError(e);
						this.error = this.apiRequest.handleError(new ApiException(e));
						return;
					}
					break;

				case DELETE:
					this.request = applyHeaders(new HttpDelete(requestUri), this.apiRequest.getHeaders());
					break;

				default:
					this.error = this.apiRequest.handleError(new ApiException(
							"unknown action type " + this.apiRequest.getMethod()));
					return;
			}
			try {

				client = createHttpClient();

				final String userAgent = this.apiRequest.getUserAgent();
				if (userAgent != null && client.getParams() != null) {
					HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
				}

				// Runs synchronously on this thread; cancel may abort it from another thread while
				// it blocks here.
				final HttpResponse response = client.execute(this.request);

				if (response == null) {
					throw new ApiException("response is null");
				}

				// The status is stored before parsing but checked only afterwards, so for an
				// unexpected status BaseRequest.parseError builds the error from getResponseBody.
				this.apiRequest.setStatusCode(response.getStatusLine().getStatusCode());

				result = this.apiRequest.parseResponse(response);

				if (!this.apiRequest.isExpectedStatus(this.apiRequest.getStatusCode())) {
					throw BaseRequest.parseError(this.apiRequest.getStatusCode(), this.apiRequest.getResponseBody());
				}

				// Success is posted only when execution, parsing and the status check have all
				// passed.
				this.activity.runOnUiThread(new SuccessRunnable(this));

			} catch (final ClientProtocolException e) {
				this.error = new ApiException(e);
			} catch (final IOException e) {
				this.error = new ApiException(e);
			} catch (final IllegalStateException e) {
				this.error = new ApiException(e);
			} catch (final IllegalArgumentException e) {
				this.error = new ApiException(e);
			} catch (final JSONException e) {
				// Unparseable response JSON gets a localized invalid-response message instead of
				// the raw exception text.
				this.error = new ApiException(this.activity, R.string.social_api_common_error_invalid_response, e);

			} catch (final Exception e) {
				// An ApiException thrown above, such as the null-response error or the one from
				// parseError, is kept as it is.
				if (e instanceof ApiException) {
					this.error = (ApiException) e;
				} else {
					this.error = new ApiException(e);
				}
			} finally {
				// Runs on every path, so the connections of the per-run client are always
				// released.
				shutdownClient(client);
			}
			// A cancelled future or an interrupted thread takes precedence over any error: the
			// listener gets the cancelled callback and the error is only logged.
			if (Thread.currentThread().isInterrupted() || (this.future != null && this.future.isCancelled())) {

				AppLog.logWarning("INTERRUPTED ");
				AppLog.logError(this.error);

				this.activity.runOnUiThread(new CancelledRunnable(ApiTask.this));

			} else {
				if (this.error != null) {
					// handleError may replace the error before FailureRunnable reads it.
					this.error = this.apiRequest.handleError(this.error);
					this.activity.runOnUiThread(new FailureRunnable(ApiTask.this));
				}
			}
		}
	}
}
