/*
 * shouldValidate checks the field map against the provider, and getRequestBody sends in a PUT only
 * the fields that provider may change. The returned "account" is merged into the shared Accounts.
 * The path uses accounts' user id and the given account id, and both 200 and 202 count as success.
 */
package com.sylalix.social.api;

import android.content.Context;

import java.net.HttpURLConnection;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.BaseRequest;
import com.sylalix.social.api.request.HttpMethod2;
import ymst.android.sylalix.R;

/**
 * Changes one linked account. Facebook, Twitter and Google accounts only change is_public; the
 * others change their name (Tumblr also its url). The returned account replaces the stored one.
 */
public class AccountUpdateRequest extends BaseRequest {
    private String accountId;
    private Map<String, Object> fields;
    /**
     * Decides both the validation rule and which fields go into the body.
     */
    private SocialProvider2 provider;
    private Accounts accounts;

    public AccountUpdateRequest(Context context, String accountId, Map<String, Object> fields, SocialProvider2 provider,
            Accounts accounts) {
        super(context);
        this.accountId = accountId;
        this.fields = fields;
        this.provider = provider;
        this.accounts = accounts;
    }

    /**
     * 200 and 202 give a result; every other status returns null.
     */
    public Accounts parseResult(int statusCode, JSONObject obj) throws JSONException {
        switch (statusCode) {
            case HttpURLConnection.HTTP_OK:
            case HttpURLConnection.HTTP_ACCEPTED:
                if (obj != null) {
                    // addAccount gets the server's version; a 200 or 202 with no body returns
                    // accounts unchanged, and getJSONObject throws if "account" is missing.
                    accounts.addAccount(obj.getJSONObject("account"));
                }
                return accounts;
            default:
                return null;
        }
    }

    @Override
    public String getPath() {
        return "/v2/users/" + accounts.getUserId() + "/accounts/" + accountId;
    }

    @Override
    public HttpMethod2 getMethod() {
        return HttpMethod2.PUT;
    }

    @Override
    public boolean isExpectedStatus(int statusCode) {
        return statusCode == HttpURLConnection.HTTP_OK || statusCode == HttpURLConnection.HTTP_ACCEPTED;
    }

    @Override
    public Object parseResponse(int statusCode, JSONObject data) throws JSONException {
        return parseResult(statusCode, data);
    }

    @Override
    public boolean shouldValidate() throws ApiException {
        switch (provider) {
            case FACEBOOK:
            case TWITTER:
            case GOOGLE:
                // A missing is_public throws IllegalArgumentException, unlike the blank-name case,
                // which throws an ApiException with a localized message.
                if (!fields.containsKey("is_public")) {
                    throw new IllegalArgumentException("need is_public property");
                }
                break;
            default:
                // The value must be a String or this cast throws ClassCastException; null or empty
                // is rejected.
                String name = (String) fields.get("name");
                if (name == null || name.length() < 1) {
                    throw new ApiException(context.getString(R.string.social_api_accounts_validate_name_blank_error));
                }
                break;
        }
        // Reached only when the provider check passes; the base class decides the final result.
        return super.shouldValidate();
    }

    @Override
    public JSONObject getRequestBody() throws JSONException {
        JSONObject json = new JSONObject();
        switch (provider) {
            case FACEBOOK:
            case TWITTER:
            case GOOGLE:
                // The cast requires is_public to be a Boolean.
                json.put("is_public", (Boolean) fields.get("is_public"));
                break;
            case TUMBLR:
                // putOpt skips null values, so only a url and name that were supplied are sent.
                json.putOpt("url", fields.get("url"));
                json.putOpt("name", fields.get("name"));
                break;
            default:
                json.putOpt("name", fields.get("name"));
                break;
        }
        return json;
    }
}
