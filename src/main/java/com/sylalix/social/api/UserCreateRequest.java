package com.sylalix.social.api;

import android.content.Context;

import java.net.HttpURLConnection;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

import com.sylalix.social.error.ApiErrorType;
import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.BaseRequest;
import ymst.android.sylalix.util.AppLog;

/**
 * Creates an account, with a password or with linked Facebook or Twitter accounts. No token is
 * needed; the new user signs in afterwards.
 */
public class UserCreateRequest extends BaseRequest {
    private String email;
    private String password;
    private String screenName;
    private SocialAccountsBuilder accounts;
    private Map<String, Object> fields;

    public UserCreateRequest(Context context, String email, String password, String screenName,
            SocialAccountsBuilder accounts, Map<String, Object> fields) {
        super(context);
        this.email = email;
        this.password = password;
        this.screenName = screenName;
        this.accounts = accounts;
        this.fields = fields;
    }

    @Override
    public String getPath() {
        return "/v2/users";
    }

    @Override
    public boolean requiresAuth() {
        return false;
    }

    @Override
    public boolean isExpectedStatus(int statusCode) {
        return statusCode == HttpURLConnection.HTTP_CREATED;
    }

    @Override
    public Void parseResponse(int statusCode, JSONObject response) {
        AppLog.logInfo("StatusCode " + statusCode + " " + response);
        return null;
    }

    /**
     * The extra fields go first, so email, password, screen_name and accounts win over keys of
     * the same name. Null values are left out.
     */
    @Override
    public JSONObject getRequestBody() throws JSONException {
        JSONObject json = fields != null ? new JSONObject(fields) : new JSONObject();
        json.putOpt("email", email);
        json.putOpt("password", password);
        json.putOpt("screen_name", screenName);
        if (accounts != null) {
            json.put("accounts", accounts.toJsonArray());
        }
        return json;
    }

    /**
     * A 400 validation_error gets the sign-up message.
     */
    @Override
    public ApiException handleError(ApiException e) {
        super.handleError(e);
        if (e.getErrorType() == ApiErrorType.HTTP_ERROR_RESPONSE && e.getStatusCode() == HttpStatus.SC_BAD_REQUEST) {
            CreateUserError error = CreateUserError.fromValue(getErrorType());
            if (error != null) {
                e.setErrorMessageResource(context, error.getCode());
            }
        }
        return e;
    }
}
