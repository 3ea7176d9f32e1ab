/*
 * Sends a DELETE for one linked account under the owning user's path. On 204 it removes the
 * account from the shared Accounts object, which parseResponse then returns. Any other status
 * returns null and leaves accounts as it was.
 */
package com.sylalix.social.api;

import android.content.Context;

import java.net.HttpURLConnection;

import org.json.JSONObject;

import com.sylalix.social.api.request.BaseRequest;
import com.sylalix.social.api.request.HttpMethod2;

/**
 * Unlinks one account. Only after the server's 204 is it removed from the Accounts.
 */
public class AccountDeleteRequest extends BaseRequest {
    private String accountId;
    /**
     * Supplies the user id for the path and receives the removal.
     */
    private Accounts accounts;

    public AccountDeleteRequest(Context context, String accountId, Accounts accounts) {
        super(context);
        this.accountId = accountId;
        this.accounts = accounts;
    }

    public Accounts parseResult(int statusCode, JSONObject obj) {
        if (statusCode != HttpURLConnection.HTTP_NO_CONTENT) {
            return null;
        }
        accounts.removeAccount(accountId);
        return accounts;
    }

    @Override
    public String getPath() {
        return "/v2/users/" + accounts.getUserId() + "/accounts/" + accountId;
    }

    @Override
    public HttpMethod2 getMethod() {
        return HttpMethod2.DELETE;
    }

    @Override
    public boolean isExpectedStatus(int statusCode) {
        return statusCode == HttpURLConnection.HTTP_NO_CONTENT;
    }

    @Override
    public Object parseResponse(int statusCode, JSONObject data) {
        return parseResult(statusCode, data);
    }
}
