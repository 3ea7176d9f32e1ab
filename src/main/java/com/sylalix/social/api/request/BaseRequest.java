/*
 * Base class for API requests that produce a value of type T. Subclasses override the hooks for
 * method, body, headers, base URL and auth. parseResponse(HttpResponse) records the status code
 * and body, captures the total-count header, tries to parse JSON and hands both to the
 * two-argument parseResponse. parseError turns a failed status and body into an ApiException.
 * handleError attaches a user-facing message to it, reading the error type from the stored body,
 * so setResponseBody must have run first. trackingParams is static and shared by every instance.
 */
package com.sylalix.social.api.request;

import android.content.Context;

import com.sylalix.social.error.ApiErrorType;
import com.sylalix.social.error.ApiErrorWithProvider;
import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.PhotoRequest;
import com.sylalix.social.api.UserShowRequest;
import com.sylalix.social.api.SocialAccountManager;
import com.sylalix.social.api.SocialProvider2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

import ymst.android.sylalix.R;
import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.DeviceInfo;
import ymst.android.sylalix.util.PageTracker;
import ymst.android.sylalix.util.StreamUtils;

abstract public class BaseRequest<T> implements Request2<T> {
	/**
	 * Shared by all requests and replaced by each constructor, so the most recently constructed
	 * request's page parameters are the ones every instance sends.
	 */
	static protected Map<String, String> trackingParams = new HashMap<String, String>();

    /**
     * Parses error response and creates related exception.
     */
    static protected ApiException parseError(int statusCode, String responseBody) {
        ApiException apiError = null;

        // Currently, only Bad Request error type has the case.
        if (statusCode == HttpStatus.SC_BAD_REQUEST) {
            try {
                JSONObject jsonObject = new JSONObject(responseBody);
                JSONObject err = null;
                // isNull is true both for a missing key and for a JSON null, so either case falls
                // through to the generic ApiException below.
                if (!jsonObject.isNull("error")) {
                    err = jsonObject.getJSONObject("error");
                    // getString throws when "type" is absent; the throw is caught below and the
                    // generic exception is used.
                    BadRequestError type = BadRequestError.fromString(err.getString("type"));
                    if (type != null) {
                        // Only these two types carry a provider; other known types get the generic
                        // ApiException.
                        switch (type) {
                            case INVALID_PROVIDER_TOKEN:
                            case ACCOUNT_ALREADY_TAKEN:
                                SocialProvider2 provider = SocialProvider2.parse(err.optString("provider"));
                                apiError = new ApiErrorWithProvider(type, provider, statusCode, responseBody);
                                break;
                        }
                    }
                }
            } catch (Throwable e) {
                // Also reached when the 400 body is not JSON; the error is logged and the generic
                // exception is built instead.
                AppLog.logError(e);
            }
        }

        if (apiError == null) {
            // default behavior for other error types or errors.
            apiError = new ApiException(statusCode, responseBody);
        }
        return apiError;
    }

	/**
	 * -1 means no X-ResultSet-Total header has been seen yet.
	 */
	private int totalCount = -1;

	protected Context context;
	private T data;

	private HashMap<String, String> headers;

	private int statusCode;

	private String responseBody;

	public BaseRequest(Context context) {
		this.context = context;

		// Overwrites the static map for all existing instances too.
		trackingParams = PageTracker.getAnalyticsParams();
	}

	/**
	 * Accepts 200, 201 and 204; any other code is logged and reported as unexpected.
	 */
	public boolean isExpectedStatus(int statusCode) {
		switch (statusCode) {
		case HttpStatus.SC_OK:
		case HttpStatus.SC_CREATED:
		case HttpStatus.SC_NO_CONTENT:
		return true;
		default:
			AppLog.logWarning("statusCode " + statusCode
					+ " is not expected. HTTP RESPONSE exception will be thrown.");
			return false;
		}
	}

	@Override
	public boolean shouldValidate() throws ApiException {
		return true;
	}
	
	public HttpMethod2 getMethod() {
		return HttpMethod2.POST;
	}

	public JSONObject getRequestBody() throws JSONException {
		return null;
	}

	public Map<String, String> getExtraParams() {
		return null;
	}

	public String getBaseUrl() {
		return ApiRequest.url(ApiRequest.API_BASE_URL);
	}

	public boolean requiresAuth() {
		return true;
	}

	@Override
	public boolean isSignable() {
		return true;
	}

	/**
	 * The map is created once and reused, and each call re-puts its entries. Values are refreshed,
	 * but a key put by an earlier call stays even if a later call would not add it.
	 */
	public Map<String, String> getHeaders() {
		if (this.headers == null) {
			this.headers = new HashMap<String, String>();
		}

		this.headers.put("Content-type", "application/json");

		// getLanguage gives only the language code, such as "en". When it is empty, the
		// Accept-Language header is left out.
		String locale = Locale.getDefault().getLanguage();
		if (locale != null && locale.length() > 0) {
			this.headers.put("Accept-Language", locale);
		}

		// The authorization header is read from SocialAccountManager at call time, so a token
		// change shows up on the next call.
		if (this.requiresAuth()) {
			this.headers.put(SocialAccountManager.getAuthorizationHeaderName(),
					SocialAccountManager.getAuthorizationHeader());
		}
		
		// Extra headers are put last, so one with the same name replaces Content-type,
		// Accept-Language or the authorization header.
		if (this.getExtraHeaders() != null) {
			for (String key : this.getExtraHeaders().keySet()) {
				this.headers.put(key, this.getExtraHeaders().get(key));
			}
		}

		return this.headers;
	}

	public Map<String, String> getExtraHeaders() {
		return null;
	}

	public HttpEntity getBody() {
		return null;
	}
	
	public String getCacheKey()
    {
        return null;
    }
	
	/**
	 * The canonical name identifies the request in logs and in handleError's startsWith checks for
	 * photo and user requests.
	 */
	public String getRequestName() {
		return this.getClass().getCanonicalName();
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
	
	public int getStatusCode() {
		return this.statusCode;
	}
	
	public void setResponseBody(String responseBody) {
	    this.responseBody = responseBody;
	}
	
	public String getResponseBody() {
	    return this.responseBody;
	}

	/**
	 * Returns the argument so a caller can store and return it in one expression.
	 */
	public T setData(T data) {
	    this.data = data;
        return this.data;
    }
	
	/**
	 * For example, version code 123 on Android 4.4.2 gives "SylaLix/123 (Android; 4.4.2)".
	 */
	public String getUserAgent() {
        String userAgent = "SylaLix/" + DeviceInfo.getVersionCodeString(context) +
                " " + "(Android; " + android.os.Build.VERSION.RELEASE + ")";
        AppLog.logInfo(userAgent);
        return userAgent;
    }
	
	public T parseResponse(HttpResponse response) throws IOException, JSONException, ApiException {
        // Status and body are stored before anything can fail, because getErrorType and
        // handleError read them back later.
        setStatusCode(response.getStatusLine().getStatusCode());
        setResponseBody(readResponseBody(response));
		
		AppLog.logInfo("Status code : " + getStatusCode());

		// A non-numeric header value makes parseInt throw NumberFormatException out of this
		// method.
		Header countHeader = response.containsHeader("X-ResultSet-Total") ? response.getFirstHeader("X-ResultSet-Total") : null;
		if (countHeader != null) {
			this.totalCount = Integer.parseInt(countHeader.getValue());
		}

        JSONObject jsonObject = null;
        try {
            // Any failure, such as an empty body, a null body or a JSON array, leaves jsonObject
            // null. The two-argument parseResponse must then cope with null.
            jsonObject = new JSONObject(getResponseBody());
        } catch (Exception e) {
        }

		return parseResponse(getStatusCode(), jsonObject);
	}

	/**
	 * Returns null when the response or its entity is null. Otherwise it returns the whole body
	 * decoded as UTF-8, whatever charset the response declares.
	 */
	protected String readResponseBody(HttpResponse Response) {
        String content = null;
        AppLog.flush();
        if (Response != null) {
            AppLog.logInfo("Status code : "
                    + Response.getStatusLine().getStatusCode() + " "
                    + Response.getStatusLine().getReasonPhrase());
            InputStream is = null;
            InputStreamReader isr = null;
            BufferedReader br = null;
            HttpEntity entity = Response.getEntity();
            if (entity != null) {
                try {
                    is =entity.getContent();
                    isr = new InputStreamReader(is, "UTF-8");
                    br = new BufferedReader(isr);
                    StringBuilder responseText = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        // Lines are joined without separators, so line breaks in the body are
                        // lost; JSON is unaffected.
                        responseText.append(line);
                    }
                    content = new String(responseText.toString());
                } catch (IOException e) {
                    // Read failures propagate unchecked to the caller.
                    throw BaseRequest.<RuntimeException>sneakyThrow(e);
                } finally {
                	// Readers are closed from the outermost wrapper inward.
                	StreamUtils.autoClose(br);
                	StreamUtils.autoClose(isr);
                	StreamUtils.autoClose(is);
                }
            }
            if (content != null) {
                AppLog.logInfo("responseBody: " + content);
            }
        }
        return content;
    }

	/**
	 * putOpt skips null values, so parameters the tracker lacks are left out of the body rather
	 * than written as null. The same object is returned.
	 */
	protected JSONObject addTrackingParams(JSONObject jsonObject) throws JSONException {
		if (trackingParams != null && jsonObject != null) {
			jsonObject
					.putOpt("campaign", (Object) trackingParams.get("campaign"));
			jsonObject.putOpt("page_name", (Object) trackingParams.get("page_name"));
			jsonObject.putOpt("page_object_id",
					(Object) trackingParams.get("page_object_id"));
			jsonObject.putOpt("reference_page_name",
					(Object) trackingParams.get("reference_page_name"));
			jsonObject.putOpt("reference_page_object_id",
					(Object) trackingParams.get("reference_page_object_id"));
		}
		return jsonObject;
	}

    /**
     * Chooses a phrase by the hundreds range of the code and formats the code into it. For
     * example, 418 gives the 4XX resource, or "418 client error" when context is null. Codes
     * outside 100 to 599, such as 0, give the unknown-error phrase.
     */
    protected String getReasonPhrase2(Context context, int statusCode) {
        String result;

        if (statusCode >= 100 && statusCode < 200) {
            if (context == null) {
                result = statusCode + " please, try again later";
            } else {
                result = context.getString(R.string.social_api_http_reason_phrase_1XX, statusCode);
            }
        } else if (statusCode >= 200 && statusCode < 300) {
            if (context == null) {
                result = statusCode + " success";
            } else {
                result = context.getString(R.string.social_api_http_reason_phrase_2XX, statusCode);
            }
        } else if (statusCode >= 300 && statusCode < 400) {
            if (context == null) {
                result = statusCode + " please, try again later";
            } else {
                result = context.getString(R.string.social_api_http_reason_phrase_3XX, statusCode);
            }
        } else if (statusCode >= 400 && statusCode < 500) {
            if (context == null) {
                result = statusCode + " client error";
            } else {
                result = context.getString(R.string.social_api_http_reason_phrase_4XX, statusCode);
            }
        } else if (statusCode >= 500 && statusCode < 600) {
            if (context == null) {
                result = statusCode + " server error";
            } else {
                result = context.getString(R.string.social_api_http_reason_phrase_5XX, statusCode);
            }
        } else {
            if (context == null) {
                result = statusCode + " unknown error";
            } else {
                result = context.getString(R.string.social_api_http_reason_phrase_unknown_error, statusCode);
            }
        }

        return result;
    }

    /**
     * Only logs a warning for each missing field. A null field array checks nothing.
     */
    protected void checkMandatoryFields(JSONObject jsonObject, String[] fields, String subject) {
        if (fields != null) {
            for (String field : fields) {
                if (!jsonObject.has(field)) {
                    AppLog.logWarning(subject + "\nMandatory field \"" + field + "\" is missing");
                }
            }
        }
    }

    /**
     * Stops at the first missing field and throws IllegalArgumentException naming it.
     */
    protected void requireMandatoryFields(JSONObject jsonObject, String[] fields, String subject) {
        if (fields != null) {
            for (String field : fields) {
                if (!jsonObject.has(field)) {
                    throw new IllegalArgumentException(subject + "\nMandatory field \"" + field + "\" is missing");
                }
            }
        }
    }

    @Override
    public ApiException handleError(ApiException err) {
        AppLog.logWarning(getRequestName());
        AppLog.logError(err);
        if (err.getMessageText() != null) {
            AppLog.logInfo(err.getMessageText());
        }

        // Only HTTP_ERROR_RESPONSE errors get their message replaced; other types are logged and
        // returned unchanged.
        ApiErrorType errorType = err.getErrorType();

        if (errorType == ApiErrorType.HTTP_ERROR_RESPONSE) {
            int statusCode = err.getStatusCode();
            // This is the error "type" string from the stored response body, or null when the body
            // has none.
            String reasonPhraseResId = getErrorType();
            int messageId = -1;

            // Covers 400 to 499: 400, 403 and 404 are looked up by type string, and other 4xx
            // codes are looked up by status code.
            if (statusCode >= HttpStatus.SC_BAD_REQUEST && statusCode < HttpStatus.SC_INTERNAL_SERVER_ERROR) {
                switch (statusCode) {
                    case HttpStatus.SC_BAD_REQUEST /* 400 */:
                        BadRequestError badRequestError = BadRequestError.fromString(reasonPhraseResId);
                        if (badRequestError != null) {
                            messageId = badRequestError.getMessageId();
                        }
                        break;
                    case HttpStatus.SC_FORBIDDEN:
                        ForbiddenError forbiddenError = ForbiddenError.fromString(reasonPhraseResId);
                        if (forbiddenError != null) {
                            messageId = forbiddenError.getMessageId();
                        }
                        break;
                    case HttpStatus.SC_NOT_FOUND:
                        // A 404 with type "document_not_found" from a request whose name starts
                        // with the PhotoRequest or UserShowRequest class name gets a
                        // request-specific message. The break skips the generic lookup below.
                        if (NotFoundError.DOCUMENT_NOT_FOUND.toString().equalsIgnoreCase(reasonPhraseResId)) {
                            if (getRequestName().startsWith(PhotoRequest.class.getCanonicalName())) {
                                messageId = R.string.social_api_photos_show_error_404_document_not_found;
                                break;
                            } else if (getRequestName().startsWith(UserShowRequest.class.getCanonicalName())) {
                                messageId = R.string.social_api_users_show_error_404_document_not_found;
                                break;
                            }
                        }

                        // Reached for other 404 types, or for document_not_found from any other
                        // request.
                        NotFoundError notFoundError = NotFoundError.fromString(reasonPhraseResId);
                        if (notFoundError != null) {
                            messageId = notFoundError.getMessageId();
                        }
                        break;
                    default:
                        // Maps 401, 406 and 410. Another code, such as 409, leaves messageId at
                        // -1.
                        ClientError clientError = ClientError.fromHttpCode(statusCode);
                        if (clientError != null) {
                            messageId = clientError.getMessageId();
                        }
                }
            } else if (statusCode >= HttpStatus.SC_INTERNAL_SERVER_ERROR && statusCode < 600) {
                // Maps 500, 502 and 503. Another code, such as 504, leaves messageId at -1.
                ServerError serverError = ServerError.fromHttpCode(statusCode);
                if (serverError != null) {
                    messageId = serverError.getMessageId();
                }
            }

            // -1 means no enum matched, so for example a 409 or a 400 with an unknown type shows
            // the generic phrase for its range.
            if (messageId == -1) {
                // Overwrites error reason for default error message.

                err.setErrorMessage(getReasonPhrase2(this.context, statusCode));
            } else {
                err.setErrorMessageResource(this.context, messageId);
            }
        }

        AppLog.logInfo(err.getLocalizedMessage());

        return err;
    }

	/**
	 * Returns error.type from the stored body, or null. A body that is not JSON, or an "error"
	 * value that is not an object, is logged and gives null.
	 */
	protected String getErrorType() {
		String reasonPhrase = null;
		try {
			JSONObject jsonObject = new JSONObject(getResponseBody());

			if (jsonObject.has("error")) {
				JSONObject error = jsonObject.getJSONObject("error");
				if (!error.isNull("type")) {
					reasonPhrase = error.getString("type");
				}
			}

		} catch (Throwable e) {
			AppLog.logError(e);
		}

		return reasonPhrase;
	}

    /**
     * Stays -1 unless a parsed response carried X-ResultSet-Total.
     */
    public int getTotalCount() {
        return totalCount;
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
