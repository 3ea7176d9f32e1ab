/*
 * Runs one REST action on a worker thread and reports the outcome to an event handler on the
 * Activity's UI thread. run first calls onPrepare on the UI thread and blocks until it has
 * finished, then lets the action prepare itself, builds the URI and HTTP request from the action,
 * executes it with a fresh HttpClient and hands the response to the action to parse. Afterwards
 * onSuccess, onFailure or onCancelled is posted to the UI thread. The Future methods delegate to
 * the Future given through setFuture, which get and isCancelled need to be set, and cancel can
 * also abort the request in flight.
 */
package com.sylalix.api.v2.model.task;

import android.app.Activity;
import android.net.Uri;

import com.sylalix.api.v2.model.exception.RestApiException;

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

import ymst.android.sylalix.R;
import ymst.android.sylalix.util.Log;

public class ParallelTask<T> implements Runnable, Future<T> {
    protected static final String CHARSET_ENCODING_UTF8 = "UTF-8";
    protected static final String JSON = ".json";
    protected Activity mActivity;
    protected RestApiBaseAction<T> mAction;
    protected RestApiEventHandler<T> mEventHandler;
    protected boolean mPrepareTaskResult;
    /**
     * Set by setFuture; every Future method here delegates to it.
     */
    private Future<T> mFuture;
    private RestApiException mException;
    /**
     * Kept in a field so cancel, called from another thread, can abort the request while execute
     * is blocked.
     */
    private HttpRequestBase mMethod;
    /**
     * Read later by the onSuccess Runnable on the UI thread.
     */
    private T mResultObject;

    public ParallelTask(Activity activity, RestApiBaseAction<T> action,
            RestApiEventHandler<T> eventHandler) {
        mAction = action;
        mActivity = activity;
        mEventHandler = eventHandler;

    }

    @Override
    public void run() {
        // Inside this Runnable, this is act itself, so the notify wakes the worker waiting on act
        // below.
        Runnable act = new Runnable() {
            @Override
            public void run() {
                Log.trace();
                if (mEventHandler != null) {
                    mEventHandler.onPrepare();
                }
                synchronized (this) {
                    notify();
                }
            }
        };
        // The worker holds act's lock before posting it and wait releases it, so the UI thread's
        // notify cannot happen before the worker waits. run must be called off the UI thread:
        // there runOnUiThread runs act at once, its notify finds no waiter, and the wait never
        // returns.
        synchronized (act) {
            mActivity.runOnUiThread(act);

            try {
                act.wait();
            } catch (InterruptedException e) {
                Log.e(e);
                // Restores the interrupt flag so the check below sees it and posts onCancelled
                // instead of continuing.
                Thread.currentThread().interrupt();
            }
        }
        // prepare
        {
            if (Thread.currentThread().isInterrupted()) {
                Log.e("thread interrupted");
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mEventHandler != null) {
                            mEventHandler.onCancelled();
                        }
                    }
                });
                return;
            }
            Log.d(mAction.getActionType() + mAction.getApi());
            Log.trace();
            try {
                // A false return becomes a failure; here the value handleException returns is what
                // onFailure receives.
                if (!mAction.prepare()) {
                    mException = mAction.handleException(
                            new RestApiException("Preparation failed!"));
                    postFailure();
                    return;
                }
            } catch (Exception exception) {
                Log.e(exception);
                // A RestApiException from prepare is passed on as is and anything else is wrapped;
                // in this branch onFailure gets mException itself, not handleException's return
                // value.
                if (exception instanceof RestApiException) {
                    mException = (RestApiException) exception;
                } else {
                    mException = new RestApiException(exception);
                }
                mAction.handleException(mException);
                postFailure();
                return;
            }
        }

        // handle response
        {
            Uri serverUri = Uri.parse(mAction.getServerUri());

            Uri.Builder uriBuilder = new Uri.Builder();
            uriBuilder.scheme(serverUri.getScheme()).authority(serverUri.getAuthority());

            if (mAction.appendJsonPostFixToApiPath()) {
                uriBuilder.path(mAction.getApi() + ParallelTask.JSON);
            } else {
                uriBuilder.path(mAction.getApi());
            }

            // Uri.Builder encodes each value; getApiParameter is called again for every key, so
            // each call must return the same map.
            if (mAction.getApiParameter() != null) {
                for (String key : mAction.getApiParameter().keySet()) {
                    uriBuilder.appendQueryParameter(key, mAction.getApiParameter().get(key));
                }
            }

            // The Apache request classes take a java.net.URI; a string URI.create rejects throws
            // IllegalArgumentException here, before the try below.
            URI uri = URI.create(uriBuilder.build().toString());
            Log.d("\n#\n#\n#\n"
                    + mAction.getTag()
                    + " " + mAction.getActionType().toString()
                    + "\nuri: " + uri.toString()
                    + "\n#\n#\n#\n");

            // GET and DELETE carry headers only; POST and PUT also get a body. Any other type
            // fails before a connection is made.
            switch (mAction.getActionType()) {
            case GET:
                mMethod = setRequest(new HttpGet(uri), mAction.getCompleteRequestHeaders());
                break;
            case POST:
                try {
                    mMethod = setRequest(new HttpPost(uri), mAction.getCompleteRequestHeaders(),
                            mAction.getRequestJson(), mAction.getRequestEntity());
                } catch (UnsupportedEncodingException unsupportedEncodingException) {
                    Log.e(unsupportedEncodingException);
                    mException = mAction.handleException(
                            new RestApiException(unsupportedEncodingException));
                    postFailure();
                    return;
                } catch (JSONException jsonException) {
                    Log.e(jsonException);
                    mException = mAction.handleException(new RestApiException(jsonException));
                    postFailure();
                    return;
                }
                break;
            case PUT:
                try {
                    mMethod = setRequest(new HttpPut(uri), mAction.getCompleteRequestHeaders(),
                            mAction.getRequestJson(), mAction.getRequestEntity());
                } catch (UnsupportedEncodingException unsupportedEncodingException) {
                    Log.e(unsupportedEncodingException);
                    mException = mAction.handleException(
                            new RestApiException(unsupportedEncodingException));
                    postFailure();
                    return;
                } catch (JSONException jsonException) {
                    Log.e(jsonException);
                    mException = mAction.handleException(new RestApiException(jsonException));
                    postFailure();
                    return;
                }
                break;
            case DELETE:
                mMethod = setRequest(new HttpDelete(uri), mAction.getCompleteRequestHeaders());
                break;
            default:
                mException = mAction.handleException(
                        new RestApiException("unknown action type " + mAction.getActionType()));
                postFailure();
                return;
            }

            HttpClient client = null;

            try {
                client = createHttpClient();
                String ua = mAction.getUserAgentString();
                // A null user agent keeps the client's default.
                if (ua != null && client.getParams() != null) {
                    HttpProtocolParams.setUserAgent(client.getParams(), ua);
                }

                HttpResponse response = client.execute(mMethod);
                if (response == null) {
                    throw new RestApiException("response is null");
                }
                // The status is stored before handleResponse so the action can use it while
                // parsing; parsing runs for error statuses too, and createException then reads
                // getResponseBody.
                mAction.setResponseStatusCode(response.getStatusLine().getStatusCode());
                mResultObject = mAction.handleResponse(response);

                // A non-success status throws after parsing, so mResultObject may be set even
                // though onFailure is posted.
                if (!mAction.isSuccessStatusCode(mAction.getResponseStatusCode())) {
                    throw RestApiBaseAction.createException(mAction.getResponseStatusCode(),
                            mAction.getResponseBody());
                }

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mEventHandler != null) {
                            mEventHandler.onSuccess(mResultObject);
                        }
                    }
                });
            } catch (ClientProtocolException exception) {
                mException = new RestApiException(exception);
            } catch (IOException exception) {
                mException = new RestApiException(exception);
            } catch (IllegalStateException exception) {
                mException = new RestApiException(exception);
            } catch (IllegalArgumentException exception) {
                mException = new RestApiException(exception);
            } catch (JSONException exception) {
                // Unparseable JSON gets the fixed invalid-response message; a RestApiException
                // thrown above, for a null response or an error status, is kept as is, and every
                // other failure is wrapped with its cause. None of these pass through
                // handleException.
                mException = new RestApiException(mActivity,
                        R.string.social_api_common_error_invalid_response, exception);
            } catch (Exception exception) {
                if (exception instanceof RestApiException) {
                    mException = (RestApiException) exception;
                } else {
                    mException = new RestApiException(exception);
                }
            } finally {
                // Each run builds and discards its own client; shutting down its connection
                // manager releases the connection on success and failure alike.
                destroyHttpClient(client);
            }

            // Checked after the request, so a cancelled run posts onCancelled rather than
            // onFailure even when an exception was recorded; a run that already posted onSuccess
            // also posts onCancelled here when the flag is set.
            if (Thread.currentThread().isInterrupted() ||
                    (mFuture != null && mFuture.isCancelled())) {
                Log.e("INTERRUPTED ");
                Log.e(mException);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mEventHandler != null) {
                            mEventHandler.onCancelled();
                        }
                    }
                });

                return;
            }

            if (mException != null) {
                postFailure();
            }

        }

    }

    private void postFailure() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mEventHandler != null) {
                    mEventHandler.onFailure(mException);
                }
            }
        });
    }

    /**
     * setHeader replaces any earlier header of the same name, so each key appears once.
     */
    private HttpRequestBase setRequest(HttpRequestBase httpRequest, Map<String, String> headers) {
        if (headers != null) {
            for (Object key : headers.keySet().toArray()) {
                httpRequest.setHeader((String) key, headers.get(key));
            }
        }
        return httpRequest;
    }

    private HttpPost setRequest(HttpPost httpPost, Map<String, String> headers,
            JSONObject jsonData, HttpEntity requestEntity) throws UnsupportedEncodingException,
            JSONException {
        if (headers != null && headers.keySet() != null) {
            for (Object key : headers.keySet().toArray()) {
                httpPost.setHeader((String) key, headers.get(key));
            }
        }

        // A JSON body is sent as UTF-8 text; when a request entity is also given it replaces the
        // JSON, because setEntity keeps only the last entity.
        if (jsonData != null) {
            StringEntity strBody = new StringEntity(jsonData.toString(), CHARSET_ENCODING_UTF8);
            httpPost.setEntity(strBody);

            // toString(2) pretty-prints with an indent of two and is what declares JSONException
            // here.
            Log.d(httpPost.getURI().toString() + "\n" + jsonData.toString(2));
        }

        if (requestEntity != null) {
            httpPost.setEntity(requestEntity);
        }

        return httpPost;
    }

    /**
     * Same steps as the POST variant, applied to a PUT request.
     */
    private HttpPut setRequest(HttpPut httpPut, Map<String, String> headers,
            JSONObject jsonData, HttpEntity requestEntity) throws UnsupportedEncodingException,
            JSONException {
        if (headers != null && headers.keySet() != null) {
            for (Object key : headers.keySet().toArray()) {
                httpPut.setHeader((String) key, headers.get(key));
            }
        }

        if (jsonData != null) {
            StringEntity strBody = new StringEntity(jsonData.toString(), CHARSET_ENCODING_UTF8);
            httpPut.setEntity(strBody);

            Log.d(httpPut.getURI().toString() + "\n" + jsonData.toString(2));
        }

        if (requestEntity != null) {
            httpPut.setEntity(requestEntity);
        }

        return httpPut;
    }

    protected HttpClient createHttpClient() {
        HttpParams params = new BasicHttpParams();

        // Connect and read timeouts are 20 s each, so a stalled server ends in an IOException that
        // run turns into onFailure.
        HttpConnectionParams.setSocketBufferSize(params, 4 * 1024);// 4k
        HttpConnectionParams.setConnectionTimeout(params, 20 * 1000); // 20s
        HttpConnectionParams.setSoTimeout(params, 20 * 1000); // 20s

        DefaultHttpClient httpClient = new DefaultHttpClient(params);

        return httpClient;
    }

    protected void destroyHttpClient(HttpClient client)
    {
        if (client != null) {
            client.getConnectionManager().shutdown();
        }
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {

        // abort network connection
        if (mFuture != null && !mFuture.isDone() && mMethod != null
                && !mMethod.isAborted() && mayInterruptIfRunning) {
            Log.d("abort http request " + mAction.getActionType() + mAction.getApi());
            new Thread(new Runnable() {

                @Override
                public void run() {
                    mMethod.abort();
                }
            }).start();
        }

        // Returns true when no Future is set yet, false when it is already done, and otherwise the
        // Future's own cancel result.
        return (mFuture != null) ? ((mFuture.isDone()) ? false : mFuture.cancel(mayInterruptIfRunning)) : true;

    }

    @Override
    public T get() throws InterruptedException, ExecutionException {
        // Blocks until the wrapped Future completes; needs setFuture to have been called.
        return mFuture.get();
    }

    @Override
    public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException,
            TimeoutException {
        return mFuture.get(timeout, unit);
    }

    @Override
    public boolean isCancelled() {
        return mFuture.isCancelled();
    }

    @Override
    public boolean isDone() {

        // Without a Future the task reports not done.
        return (mFuture != null) ? mFuture.isDone() : false;
    }

    public void setFuture(Future<T> future) {
        mFuture = future;
    }
}
