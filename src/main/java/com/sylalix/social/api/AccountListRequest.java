/*
 * GETs the linked accounts of the user held by accounts and rebuilds that same object from the
 * reply, so callers keep one Accounts instance across refreshes; parseResponse goes through
 * parseResult.
 */
package com.sylalix.social.api;

import android.content.Context;

import java.net.HttpURLConnection;

import org.json.JSONObject;

import com.sylalix.social.api.request.BaseRequest;
import com.sylalix.social.api.request.HttpMethod2;

/**
 * Lists the linked accounts of the Accounts' user and replaces its contents with them.
 */
public class AccountListRequest extends BaseRequest {
    private Accounts accounts;

    public AccountListRequest(Context context, Accounts accounts) {
        super(context);
        this.accounts = accounts;
    }

    /**
     * Only 200 gives a result; every other status returns null.
     */
    public Accounts parseResult(int statusCode, JSONObject obj) {
        if (statusCode != HttpURLConnection.HTTP_OK) {
            return null;
        }
        // A 200 without a body returns accounts unchanged rather than emptying it; with a body,
        // clear runs first, so accounts missing from the reply are dropped.
        if (obj != null) {
            accounts.clear();
            accounts.parseAccounts(obj);
        }
        return accounts;
    }

    @Override
    public String getPath() {
        return "/v2/users/" + accounts.getUserId() + "/accounts";
    }

    @Override
    public HttpMethod2 getMethod() {
        return HttpMethod2.GET;
    }

    @Override
    public boolean isExpectedStatus(int statusCode) {
        return statusCode == HttpURLConnection.HTTP_OK;
    }

    @Override
    public Object parseResponse(int statusCode, JSONObject data) {
        return parseResult(statusCode, data);
    }
}
