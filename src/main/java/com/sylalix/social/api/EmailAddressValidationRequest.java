/*
 * Sends an unauthenticated GET that carries the address as the "email" query parameter. Only a 200
 * counts as the expected answer, and reading the body is left to subclasses.
 */
package com.sylalix.social.api;

import android.content.Context;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import com.sylalix.social.api.request.BaseRequest;
import com.sylalix.social.api.request.HttpMethod2;

/**
 * Asks, before sign-up, whether an email address is still free. The answer is
 * {"is_available": bool}; subclasses read it.
 */
abstract class EmailAddressValidationRequest extends BaseRequest {
    private String email;

    EmailAddressValidationRequest(Context context, String email) {
        super(context);
        this.email = email;
    }

    @Override
    public String getPath() {
        return "/v2/users/email_availability";
    }

    @Override
    public HttpMethod2 getMethod() {
        return HttpMethod2.GET;
    }

    @Override
    public Map<String, String> getExtraParams() {
        // A fresh map on each call; a null address goes in as a null value.
        Map<String, String> params = new HashMap<String, String>();
        params.put("email", email);
        return params;
    }

    @Override
    public boolean requiresAuth() {
        // No sign-in token is attached, so the check works before any account exists.
        return false;
    }

    @Override
    public boolean isExpectedStatus(int statusCode) {
        return statusCode == HttpURLConnection.HTTP_OK;
    }
}
