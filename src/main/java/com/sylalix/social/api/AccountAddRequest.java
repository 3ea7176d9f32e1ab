/*
 * Builds a POST that adds a linked account for a user and parses the reply. The caller supplies a
 * provider, a field map and an Accounts instance. shouldValidate rejects three providers and an
 * empty name, getRequestBody turns the fields into JSON, and getPath uses the Accounts user id. On
 * a 201 reply parseResponse hands off to parseResult, which merges the returned account into that
 * same Accounts object and returns it.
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

public class AccountAddRequest extends BaseRequest {

    private SocialProvider2 provider;
    private Map<String, Object> fields;
    private Accounts account;
    /**
     * The Context kept under this name supplies the localized error string used in shouldValidate.
     */
    private Context accountFields;

    public AccountAddRequest(Context context, SocialProvider2 provider, Map<String, Object> fields, Accounts account) {
        super(context);
        this.accountFields = context;
        this.provider = provider;
        this.fields = fields;
        this.account = account;
    }

    /**
     * Any status but 201 yields null. A 201 returns the Accounts passed to the constructor,
     * updated in place, or null if none was given.
     */
    public Accounts parseResult(int statusCode, JSONObject obj) {
        try {
            Accounts result = null;
            switch (statusCode) {
                case HttpURLConnection.HTTP_CREATED:
                    if (account != null && obj != null) {
                        // getJSONObject throws when "account" is absent, and that exception leaves
                        // through the catch below unchanged.
                        JSONObject accountObj = obj.getJSONObject("account");
                        if (accountObj != null) {
                            account.addAccount(accountObj);
                        }
                    }
                    result = account;
                    break;
            }
            return result;
        } catch (Exception e) {
            // Checked JSON failures escape as the original exception even though parseResult
            // declares none.
            throw sneakyThrow(e);
        }
    }

    @Override
    public String getPath() {
        return "/v2/users/" + account.getUserId() + "/accounts";
    }

    @Override
    public boolean isExpectedStatus(int statusCode) {
        boolean result = false;

        switch (statusCode) {
            case HttpURLConnection.HTTP_CREATED: // new account
                result = true;
                break;
        }

        return result;
    }

    @Override
    public HttpMethod2 getMethod() {
        return HttpMethod2.POST;
    }

    @Override
    public Object parseResponse(int statusCode, JSONObject data) {
        return parseResult(statusCode, data);
    }

    @Override
    public boolean shouldValidate() throws ApiException {

        // Google, Facebook and Twitter are refused outright with an unchecked exception; every
        // other provider must carry a non-empty "name" before the base checks run.
        switch (provider) {
            case GOOGLE:
            case FACEBOOK:
            case TWITTER:
                throw new IllegalArgumentException("could not add this provider");

            default:
                String name = (String) fields.get("name");
                // A missing key makes containsKey false and short-circuits, so the null name is
                // never dereferenced; an empty string fails on its length.
                if (!fields.containsKey("name") || name.length() < 1) {
                    throw new ApiException(accountFields.getString(R.string.social_api_accounts_validate_name_blank_error));
                }
                return super.shouldValidate();
        }
    }

    @Override
    public JSONObject getRequestBody() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("provider", provider.toString());

        // Tumblr is the only provider that also sends "url"; keys absent from the map are left out
        // of the body rather than sent as null.
        switch (provider) {
            case TUMBLR:
                if (fields.containsKey("url")) {
                    String url = (String) fields.get("url");
                    json.put("url", url);
                }
                if (fields.containsKey("name")) {
                    String name = (String) fields.get("name");
                    json.put("name", name);
                }
                break;
            default:
                if (fields.containsKey("name")) {
                    String name = (String) fields.get("name");
                    json.put("name", name);
                }
        }

        return json;
    }

    // rethrows a checked exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
