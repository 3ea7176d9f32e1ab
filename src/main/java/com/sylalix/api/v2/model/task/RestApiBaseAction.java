/*
 * Base for typed REST API actions: it supplies default request settings, builds the full header
 * map, turns an HTTP response into a stored status code, body and pagination total, and maps error
 * responses to localized messages. Headers come from getCompleteRequestHeaders, and the response
 * goes to handleResponse, which records the status and body before passing the parsed JSON to the
 * two-argument handleResponse overload. handleException later reads that stored body to find the
 * server's error type, so it gives its most specific messages only after handleResponse has run.
 * Nested enums map server error type strings or HTTP status codes to string resource ids, and
 * attachTrackingInfo copies shared tracking values into request JSON.
 */
package com.sylalix.api.v2.model.task;

import android.content.Context;
import android.os.Build;

import com.sylalix.api.v2.model.Accounts;
import com.sylalix.api.v2.model.OAuth;
import com.sylalix.api.v2.model.Photos;
import com.sylalix.api.v2.model.Users;
import com.sylalix.api.v2.model.exception.InvalidProviderTokenException;
import com.sylalix.api.v2.model.exception.RestApiException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

import ymst.android.sylalix.R;
import ymst.android.sylalix.util.ActivityTracerUtils;
import ymst.android.sylalix.util.Log;
import ymst.android.sylalix.util.StreamUtils;
import ymst.android.sylalix.util.DeviceInfo;

/**
 * T is the result type built from a response and kept through setResult and getResult.
 */
abstract public class RestApiBaseAction<T> implements RestApiActionInterface<T> {

    protected Context mContext;
    private T mResult;
    private String mResponseBody;
    private int mResponseStatusCode;
    /**
     * Static, so one map is shared by every action; each constructor call replaces it with the
     * current tracking info, so all instances read whatever the most recent construction fetched.
     */
    protected static Map<String, String> mTrackingInfo = new HashMap<String, String>();

    /**
     * Stays -1 until a response with the X-ResultSet-Total header is handled, and nothing resets
     * it, so a later response without the header keeps the earlier total.
     */
    private int mPaginationResultSetTotal = -1;


    protected static final String ACCEPT_LANGUAGE = "Accept-Language";
    protected static final String CONTENT_TYPE = "Content-type";
    protected static final String APPLICATION_JSON = "application/json";

    protected static final String HEADER_RESULTSET_TOTAL = "X-ResultSet-Total";

    public RestApiBaseAction(final Context context) {
        mContext = context;
        mTrackingInfo = ActivityTracerUtils.getTrackingInfo();
    }

    @Override
    public String getResponseBody() {
        return this.mResponseBody;
    }

    @Override
    public void setResponseBody(final String body) {
        this.mResponseBody = body;
    }

    @Override
    public int getResponseStatusCode() {
        return mResponseStatusCode;
    }

    @Override
    public void setResponseStatusCode(int statusCode) {
        this.mResponseStatusCode = statusCode;
    }

    @Override
    public String getServerUri() {
        return "https://api.sample-service.example";
    }

    /**
     * The defaults below (no extra parameters or headers, POST, JSON postfix on, no request JSON
     * or entity, authorization required) hold unless a subclass overrides them.
     */
    @Override
    public Map<String, String> getApiParameter() {
        return null;
    }

    @Override
    public ActionType getActionType() {
        return ActionType.POST;
    }

    @Override
    public Map<String, String> getRequestHeaders() {
        return null;
    }

    @Override
    public boolean appendJsonPostFixToApiPath() {
        return true;
    }

    @Override
    public JSONObject getRequestJson() throws JSONException {
        return null;
    }

    @Override
    public HttpEntity getRequestEntity() {
        return null;
    }

    @Override
    public boolean needAuthorization() {
        return true;
    }

    /**
     * Created once and reused across calls without clearing, so an entry put by an earlier call
     * stays in the map unless a later call puts the same key.
     */
    private HashMap<String, String> completeHeaders;

    /**
     * All request should have accept language
     * @return the content type, language, authorization and action specific headers
     */
    @Override
    public Map<String, String> getCompleteRequestHeaders() {
        if (completeHeaders == null) {
            completeHeaders = new HashMap<String, String>();
        }
        // All our API request use json as Content-type
        completeHeaders.put(CONTENT_TYPE, APPLICATION_JSON);
        // Locale.getLanguage gives a code such as "en"; an empty code skips the header rather than
        // sending an empty value.
        final Locale locale = Locale.getDefault();
        final String language = locale.getLanguage();
        if (language != null && language.length() > 0) {
            completeHeaders.put(ACCEPT_LANGUAGE, language);
        }
        if (needAuthorization()) {
            // Both the header name and its value come from OAuth's static methods, so the value
            // reflects OAuth's state at the time of this call.
            completeHeaders.put(OAuth.getAuthorizationHeaderKey(), OAuth.getAuthorizationHeaderValue());
        }
        // Action-specific headers are put last, so they replace the content type, language or
        // authorization entry when they use the same key.
        if (getRequestHeaders() != null) {
            for(String key : getRequestHeaders().keySet()) {
                completeHeaders.put(key, getRequestHeaders().get(key));
            }
        }
        return completeHeaders;
    }

    public final static String KEY_ERROR = "error";
    public final static String KEY_ERROR_TYPE = "type";
    public final static String KEY_ERROR_MESSAGE = "message";
    public final static String KEY_ERROR_PROVIDER = "provider";

    /**
     * Reads the body stored by handleResponse and returns the type from a body shaped like
     * {"error":{"type":"..."}}. The result is null when the body is null or not a JSON object,
     * when there is no error object, or when the type is missing or null, because every failure is
     * caught and logged.
     */
    protected String parseJsonErrorType() {
        String type = null;
        try {
            final JSONObject responseJSONObject = new JSONObject(getResponseBody());
            if (responseJSONObject.has("error")) {
                JSONObject errorObject = responseJSONObject.getJSONObject(KEY_ERROR);
                if (errorObject.isNull(KEY_ERROR_TYPE) == false) {
                    type = errorObject.getString(KEY_ERROR_TYPE);
                }
            }
        } catch (Throwable e) {
            Log.e(e);
        }
        return type;
    }

    /**
     * Only a 400 body is inspected. For example, a 400 response with error type
     * "invalid_provider_token" or "account_already_taken" gives an InvalidProviderTokenException
     * carrying the matched enum and the provider looked up from error.provider (optString yields
     * an empty string when it is absent). Any other status, any other type, or any parse failure
     * falls back to a plain RestApiException with the same code and body.
     */
    protected static RestApiException createException(final int statusCode, final String responseBody) {

        if (statusCode == 400) {

            try {
                final JSONObject root = new JSONObject(responseBody);
                if (root.isNull(KEY_ERROR) == false) {
                    final JSONObject error = root.getJSONObject(KEY_ERROR);
                    // getString throws when the type is missing; the catch below then logs it and
                    // the plain exception is returned.
                    final String type = error.getString(KEY_ERROR_TYPE);
                    final Common400Error errorEnum = Common400Error.getErrorType(type);
                    if (errorEnum != null) {
                        switch (errorEnum) {
                        case INVALID_PROVIDER_TOKEN:
                        case ACCOUNT_ALREADY_TAKEN:
                            Accounts.AccountProvider provider = Accounts.AccountProvider.getAccountProvider(error.optString(KEY_ERROR_PROVIDER));
                            return new InvalidProviderTokenException(errorEnum, provider, statusCode, responseBody);
                        default:
                            break;
                        }
                    }
                }
            } catch (Throwable e) {
                Log.e(e);
            }

        }
        return new RestApiException(statusCode, responseBody);
    }

    protected String makeBodyStringFrom(HttpResponse httpResponse) throws IllegalStateException, IOException {
        Log.trace();
        InputStream inputStream = null;
        InputStreamReader readStream = null;
        BufferedReader bufferedReader = null;
        String responseBody = null;
        // A null response returns a null body before anything is logged.
        if (httpResponse == null) {
            return responseBody;
        }
        Log.d("Status code : " + httpResponse.getStatusLine().getStatusCode() + " " + httpResponse.getStatusLine().getReasonPhrase());
        HttpEntity entity = httpResponse.getEntity();
        if (entity != null) {
            try {
                inputStream = entity.getContent();
                // The body is always decoded as UTF-8, whatever charset the response declares.
                readStream = new InputStreamReader(inputStream, "UTF-8");
                bufferedReader = new BufferedReader(readStream);
                StringBuilder builder = new StringBuilder();
                String read = null;
                // readLine drops line terminators, so a body of "{\n}" becomes "{}"; JSON parsing
                // is unaffected, but newlines inside the text are lost.
                while ((read = bufferedReader.readLine()) != null) {
                    builder.append(read);
                }
                responseBody = builder.toString();
            } finally {
                StreamUtils.autoClose(bufferedReader);
                StreamUtils.autoClose(readStream);
                StreamUtils.autoClose(inputStream);
            }
        }
        // A response without an entity leaves the body null.
        if (responseBody != null) {
            Log.d("responseBody: " + responseBody);
        }
        return responseBody;
    }

    @Override
    public T handleResponse(HttpResponse httpResponse) throws JSONException, IllegalStateException, IOException, RestApiException {
        // httpResponse must be non-null, because its status line is read here before
        // makeBodyStringFrom's own null check.
        setResponseStatusCode(httpResponse.getStatusLine().getStatusCode());
        setResponseBody(makeBodyStringFrom(httpResponse));
        Log.d("Status code : " + getResponseStatusCode());
        if (httpResponse.containsHeader(HEADER_RESULTSET_TOTAL)) {
            final String value = httpResponse.getFirstHeader(HEADER_RESULTSET_TOTAL).getValue();
            // A non-numeric header value makes Integer.parseInt throw a NumberFormatException out
            // of this method.
            mPaginationResultSetTotal = Integer.parseInt(value);
        }
        JSONObject root = null;
        // Any parse failure, including a null or empty body or a top-level JSON array, is
        // swallowed and leaves root null, so the overload then receives a null root.
        try {
            root = new JSONObject(this.getResponseBody());
        } catch (Exception e) {
        }
        return handleResponse(this.getResponseStatusCode(), root);
    }

    @Override
    public RestApiException handleException(RestApiException exception) {
        Log.e(getTag());
        Log.e(exception);
        if (exception.getException() != null) {
            Log.e(exception.getException());
        }
        final RestApiException restException = exception;
        if (restException.getErrorType() == RestApiException.ErrorType.HTTP_ERROR_RESPONSE) {
            // Uses the response body stored by handleResponse; without it the type is null, and
            // only the status-based lookups below can find a message.
            final String type = parseJsonErrorType();
            final int statusCode = restException.getStatusErrorCode();
            int resId = -1;
            // Integer division groups codes by class, so 404 / 100 = 4 and 503 / 100 = 5; any
            // other class, such as 3xx, matches no case and leaves resId at -1.
            switch (statusCode / 100) {
            case 4:
                switch (statusCode) {
                case 400:
                    // A 400 is looked up by error type only; a null or unknown type leaves resId
                    // at -1.
                    Common400Error common400 = Common400Error.getErrorType(type);
                    if (common400 != null) {
                        resId = common400.getStringId();
                    }
                    break;
                case 404:
                    // Filter REST API and error type to define the localized error string
                    if (Common404Error.DOCUMENT_NOT_FOUND.toString().equalsIgnoreCase(type)) {
                        if (getTag().startsWith(Photos.class.getCanonicalName())) {
                            resId = R.string.social_api_photos_show_error_404_document_not_found;
                            break;
                        } else if (getTag().startsWith(Users.class.getCanonicalName())) {
                            resId = R.string.social_api_users_show_error_404_document_not_found;
                            break;
                        }
                    }
                    Common404Error common404 = Common404Error.getErrorType(type);
                    if (common404 != null) {
                        resId = common404.getStringId();
                    }
                    break;
                case 403:
                    Common403Error common403 = Common403Error.getErrorType(type);
                    if (common403 != null) {
                        resId = common403.getStringId();
                    }
                    break;
                // Other 4xx codes are matched by status alone: 401, 406 and 410 have messages,
                // while a code such as 418 has none and keeps resId at -1.
                default:
                    Common40XError common40X = Common40XError.getErrorTypeFromStatus(statusCode);
                    if (common40X != null) {
                        resId = common40X.getStringId();
                    }
                    break;
                }
                break;
            case 5:
                // Only 500, 502 and 503 have entries; a code such as 504 falls back to the default
                // reason phrase.
                Common50XError common50X = Common50XError.getErrorTypeFromStatus(statusCode);
                if (common50X != null) {
                    resId = common50X.getStringId();
                }
                break;
            }
            // For example, 418 gets the 4XX reason phrase formatted with 418, and a null mContext
            // yields the fixed English phrase instead.
            if (resId == -1) {
                // Use default HTTP reason phrase
                final String localizedMessage = getDefaultHttpReasonPhrase(mContext, statusCode);
                restException.setLocalizedMessage(localizedMessage);
            } else {
                restException.setLocalizedMessage(mContext, resId);
            }
        }
        Log.d(restException.getLocalizedMessage());
        return restException;
    }

    /**
     * Returns a string describing the HTTP reason phrase. If the context is null, a fixed English phrase is returned instead of the localized one.
     *
     * @param context
     *            : activity context
     * @param status
     *            : HTTP status code
     * @return String describing the reason phrase
     */
    protected String getDefaultHttpReasonPhrase(Context context, int status) {
        String phrase;
        // Each range is half-open on the HttpURLConnection constants: 100–199, 200–299, 300–399,
        // 400–499 and 500–599. For example, 302 gives the 3XX phrase, while 99 or 600 give the
        // unknown-error phrase. Every resource string takes the status as its format argument.
        if (status >= 100 && status < HttpURLConnection.HTTP_OK) {
            // 1XX
            if (context == null) {
                phrase = status + " please, try again later";
            } else {
                phrase = context.getString(R.string.social_api_http_reason_phrase_1XX, status);
            }
        } else if (status >= HttpURLConnection.HTTP_OK && status < HttpURLConnection.HTTP_MULT_CHOICE) {
            // 2XX
            if (context == null) {
                phrase = status + " success";
            } else {
                phrase = context.getString(R.string.social_api_http_reason_phrase_2XX, status);
            }
        } else if (status >= HttpURLConnection.HTTP_MULT_CHOICE && status < HttpURLConnection.HTTP_BAD_REQUEST) {
            // 3XX
            if (context == null) {
                phrase = status + " please, try again later";
            } else {
                phrase = context.getString(R.string.social_api_http_reason_phrase_3XX, status);
            }
        } else if (status >= HttpURLConnection.HTTP_BAD_REQUEST && status < HttpURLConnection.HTTP_INTERNAL_ERROR) {
            // 4XX
            if (context == null) {
                phrase = status + " client error";
            } else {
                phrase = context.getString(R.string.social_api_http_reason_phrase_4XX, status);
            }
        } else if (status >= HttpURLConnection.HTTP_INTERNAL_ERROR && status < HttpURLConnection.HTTP_INTERNAL_ERROR + 100) {
            // 5XX
            if (context == null) {
                phrase = status + " server error";
            } else {
                phrase = context.getString(R.string.social_api_http_reason_phrase_5XX, status);
            }
        } else {
            if (context == null) {
                phrase = status + " unknown error";
            } else {
                phrase = context.getString(R.string.social_api_http_reason_phrase_unknown_error, status);
            }
        }
        return phrase;
    }

    /**
     * Logs every mandatory field that is missing from the given JSON object.
     *
     * @param json
     * @param mandatoryFields
     * @param logHeader
     */
    protected void printOutMissingFields(JSONObject json, String[] mandatoryFields, String logHeader) {
        // Logs every missing field, where verifyMissingFields stops at the first one; json must be
        // non-null whenever the array holds any fields.
        if (mandatoryFields != null) {
            for (String field : mandatoryFields) {
                if (json.has(field) == false) {
                    Log.e(logHeader + "\nMandatory field \"" + field + "\" is missing");
                }
            }
        }
    }

    /**
     * Throws on the first missing field in array order, so later missing fields go unreported; a
     * null array passes without checks.
     */
    protected void verifyMissingFields(JSONObject json, String[] mandatoryFields, String logHeader) throws IllegalArgumentException {
        if (mandatoryFields != null) {
            for (String field : mandatoryFields) {
                if (json.has(field) == false) {
                    throw new IllegalArgumentException(logHeader + "\nMandatory field \"" + field
                            + "\" is missing");
                }
            }
        }
    }

    @Override
    public T getResult() {
        return this.mResult;
    }

    @Override
    public T setResult(T result) {
        // Returns the stored value, so a caller can store and return a result in one expression.
        this.mResult = result;
        return this.mResult;
    }

    @Override
    public boolean prepare() throws RestApiException {
        return true;
    }

    @Override
    public String getTag() {
        // Gives the concrete subclass's canonical name, whose prefix handleException compares
        // against Photos and Users.
        return getClass().getCanonicalName();
    }

    /**
     * Server error types are matched against lower-cased constant names without regard to case, so
     * a type of "Validation_Error" matches VALIDATION_ERROR.
     */
    public enum Common400Error {
        INVALID_CLIENT_CREDIENTIAL(R.string.social_api_common_error_400_invalid_client_credential),
        EMAIL_ALREADY_TAKEN(R.string.social_api_common_error_400_email_already_taken),
        ACCOUNT_ALREADY_TAKEN(R.string.social_api_common_error_400_account_already_taken),
        SCREEN_NAME_ALREADY_TAKEN(R.string.social_api_common_error_400_screen_name_already_taken),
        VALIDATION_ERROR(R.string.social_api_common_error_400_validation_error),
        INVALID_PROVIDER_TOKEN(R.string.social_api_common_error_400_invalid_provider_token),
        INVALID_PARAMETER(R.string.social_api_common_error_400_invalid_parameter),
        DESTROYING_LAST_ACCOUNT_FOR_SIGN_IN(R.string.social_api_common_error_400_unable_to_delete_the_last_account_for_signin),
        /**
         * These two entries share one generic operation-failure message rather than a specific
         * one.
         */
        TWITTER_RATE_LIMIT_EXCEEDED(R.string.social_api_common_error_operation_failure),
        INVALID_FILE_REGISTER_KEY(R.string.social_api_common_error_operation_failure),
        ;

        private int mResId;

        private Common400Error(int resId) {
            mResId = resId;
        }

        @Override
        public String toString() {
            return name().toLowerCase(Locale.US);
        }

        /**
         * A linear scan over values(); a null or unmatched type gives null.
         */
        public static Common400Error getErrorType(String type) {
            if (type != null) {
                for (Common400Error error : values()) {
                    if (type.equalsIgnoreCase(error.toString())) {
                        return error;
                    }
                }
                return null;
            }
            return null;
        }

        public int getStringId() {
            return mResId;
        }
    }

    /**
     * Uses the same type-string matching as Common400Error, and is applied to 403 responses.
     */
    public enum Common403Error {
        INSUFFICIENT_PERMISSION(R.string.social_api_common_error_403_insufficient_permission),
        REFUSED(R.string.social_api_common_error_403_refused),
        ;

        private int mResId;

        private Common403Error(int resId) {
            mResId = resId;
        }

        @Override
        public String toString() {
            return name().toLowerCase(Locale.US);
        }

        public static Common403Error getErrorType(String type) {
            if (type != null) {
                for (Common403Error error : values()) {
                    if (type.equalsIgnoreCase(error.toString())) {
                        return error;
                    }
                }
                return null;
            }
            return null;
        }

        public int getStringId() {
            return mResId;
        }
    }

    /**
     * Used for 404 responses; DOCUMENT_NOT_FOUND is also compared directly to select the Photos
     * and Users messages.
     */
    public enum Common404Error {
        DOCUMENT_NOT_FOUND(R.string.social_api_common_error_404_document_not_found),
        NO_ROUTE(R.string.social_api_common_error_404_no_route),
        ;

        private int mResId;

        private Common404Error(int resId) {
            mResId = resId;
        }

        @Override
        public String toString() {
            return name().toLowerCase(Locale.US);
        }

        public static Common404Error getErrorType(String type) {
            if (type != null) {
                for (Common404Error error : values()) {
                    if (type.equalsIgnoreCase(error.toString())) {
                        return error;
                    }
                }
                return null;
            }
            return null;
        }

        public int getStringId() {
            return mResId;
        }
    }

    /**
     * Matched by HTTP status rather than by error type, covering 401, 406 and 410; the constructor
     * always replaces the -1 initial value.
     */
    public enum Common40XError {
        NOT_ACCEPTABLE(HttpURLConnection.HTTP_NOT_ACCEPTABLE, R.string.social_api_common_error_406_not_acceptable),
        GONE(HttpURLConnection.HTTP_GONE, R.string.social_api_common_error_410_service_gone),
        INVALID_ACCESS_TOKEN(HttpURLConnection.HTTP_UNAUTHORIZED, R.string.social_api_common_error_401_unauthorization),
        ;
        private int mStatusCode;
        private int mResId = -1;

        private Common40XError(int statusCode, int resId) {
            mStatusCode = statusCode;
            mResId = resId;
        }

        @Override
        public String toString() {
            return name().toLowerCase(Locale.US);
        }

        /**
         * Returns the first entry whose status equals the code, or null when none does.
         */
        public static Common40XError getErrorTypeFromStatus(int statusCode) {
            for (Common40XError error : values()) {
                if (error.mStatusCode == statusCode) {
                    return error;
                }
            }
            return null;
        }

        public int getStringId() {
            return mResId;
        }
    }

    /**
     * Matched by HTTP status, covering 500, 502 and 503 only.
     */
    public enum Common50XError {
        INTERNAL_SERVER_ERROR(HttpURLConnection.HTTP_INTERNAL_ERROR, R.string.social_api_common_error_500_internal_server_error),
        BAD_GATEWAY(HttpURLConnection.HTTP_BAD_GATEWAY, R.string.social_api_common_error_502_bad_gateway),
        SERVICE_UNAVAILABLE(HttpURLConnection.HTTP_UNAVAILABLE, R.string.social_api_common_error_503_service_unavailable),
        ;
        private int mStatusCode;
        private int mResId;

        private Common50XError(int statusCode, int resId) {
            mStatusCode = statusCode;
            mResId = resId;
        }

        @Override
        public String toString() {
            return name().toLowerCase(Locale.US);
        }

        public static Common50XError getErrorTypeFromStatus(int statusCode) {
            for (Common50XError error : values()) {
                if (error.mStatusCode == statusCode) {
                    return error;
                }
            }
            return null;
        }

        public int getStringId() {
            return mResId;
        }
    }

    @Override
    public boolean isSuccessStatusCode(final int statusCode) {
        // Only 200, 201 and 204 count as success; any other code, including another 2xx such as
        // 202, is logged and gives false.
        switch (statusCode) {
        case HttpURLConnection.HTTP_OK:
        case HttpURLConnection.HTTP_CREATED:
        case HttpURLConnection.HTTP_NO_CONTENT:
            return true;
        default:
            Log.e("statusCode " + statusCode + " is not expected. HTTP RESPONSE exception will be thrown.");
            return false;
        }
    }

    public int getPaginationResultSetTotal() {
        // A value of -1 means no X-ResultSet-Total header has been handled yet.
        return mPaginationResultSetTotal;
    }

    @Override
    public String getUserAgentString() {
        // E.g. version code string "123" on release "4.4" gives "SylaLix/123 (Android; 4.4)".
        final String userAgent = "SylaLix/" + DeviceInfo.getVersionCodeString(mContext) + " (Android; " + Build.VERSION.RELEASE + ")";
        Log.d(userAgent);
        return userAgent;
    }

    @Override
    public String getHttpResponseCacheKey() {
        return null;
    }

    /**
     * The default paging values are offset 0 and count 20, and they go with the offset and count
     * keys below.
     */
    public final static int DEFAULT_OFFSET_VALUE = 0;
    public final static int DEFAULT_COUNT_VALUE = 20;
    
    public final static String KEY_REQUEST_OFFSET = "offset";
    public final static String KEY_REQUEST_COUNT = "count";

    public final static String KEY_REQUEST_COLLECTION = "collection";
    public final static String KEY_REQUEST_QUERY = "query";
    public final static String KEY_REQUEST_SOURCE = "source";
    
    public final static String KEY_REQUEST_CREATED_AT_LT = "created_at_lt";
    public final static String KEY_REQUEST_CREATED_AT_GT = "created_at_gt";
    public final static String KEY_REQUEST_UPDATED_AT_LT = "updated_at_lt";
    public final static String KEY_REQUEST_UPDATED_AT_GT = "updated_at_gt";
    
    /**
     * The same keys are used to read mTrackingInfo and to write into the request JSON.
     */
    public final static String KEY_TRACKING_CAMPAIGN = "campaign";
    public final static String KEY_TRACKING_PAGE_NAME = "page_name";
    public final static String KEY_TRACKING_PAGE_OBJECT_ID = "page_object_id";
    public final static String KEY_TRACKING_REFERENCE_PAGE_NAME = "reference_page_name";
    public final static String KEY_TRACKING_REFERENCE_PAGE_OBJECT_ID = "reference_page_object_id";
    
    /**
     * putOpt skips null values, so only tracking entries present in the map are added. The given
     * object is changed and returned, and a null json or map leaves it untouched.
     */
    protected JSONObject attachTrackingInfo(JSONObject json) throws JSONException {

        if (mTrackingInfo != null && json != null) {
            json.putOpt(KEY_TRACKING_CAMPAIGN, mTrackingInfo.get(KEY_TRACKING_CAMPAIGN));
            json.putOpt(KEY_TRACKING_PAGE_NAME, mTrackingInfo.get(KEY_TRACKING_PAGE_NAME));
            json.putOpt(KEY_TRACKING_PAGE_OBJECT_ID, mTrackingInfo.get(KEY_TRACKING_PAGE_OBJECT_ID));
            json.putOpt(KEY_TRACKING_REFERENCE_PAGE_NAME, mTrackingInfo.get(KEY_TRACKING_REFERENCE_PAGE_NAME));
            json.putOpt(KEY_TRACKING_REFERENCE_PAGE_OBJECT_ID, mTrackingInfo.get(KEY_TRACKING_REFERENCE_PAGE_OBJECT_ID));
        }

        return json;

    }
}
