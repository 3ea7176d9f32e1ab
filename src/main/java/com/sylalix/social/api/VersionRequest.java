/*
 * Describes the GET for the latest app version. It goes to the CDN base URL without
 * authentication, accepts only status 200, and turns the body into an AppVersion. parseVersion
 * also stores that result in VersionFetcher.latestVersion, so the fetcher's state changes as a
 * side effect of parsing.
 */
package com.sylalix.social.api;

import android.content.Context;

import com.sylalix.social.api.request.ApiRequest;
import com.sylalix.social.api.request.BaseRequest;
import com.sylalix.social.api.request.HttpMethod2;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

import ymst.android.sylalix.util.AppLog;

public class VersionRequest extends BaseRequest {

    public VersionRequest(Context con) {
        super(con);
    }

    @Override
    public String getPath() {
        return VersionFetcher.versionPath;
    }

    @Override
    public boolean isExpectedStatus(int statusCode) {
        switch(statusCode) {
        case HttpStatus.SC_OK:
            return true;
        }
        
        AppLog.logWarning("The statusCode other than 200 is treated as an error. HTTP RESPONSE exception will be thrown.");
        return false;
    }

    @Override
    public HttpMethod2 getMethod() {
        return HttpMethod2.GET;
    }

    @Override
    public String getBaseUrl() {
        return ApiRequest.url(ApiRequest.CDN_BASE_URL);
    }
    
    @Override
    public boolean requiresAuth() {
        return false;
    }

    public AppVersion parseVersion(int statusCode, JSONObject v) {
        try {
            AppVersion ret = null;
            switch (statusCode) {
            case HttpStatus.SC_OK:
                // A body lacking either key gives null and leaves the stored version unchanged.
                if(v != null && v.has("version") && v.has("priority")) {
                    String version = v.optString("version");
                    String priority = v.optString("priority");
                    AppLog.logInfo(v.toString(2));
                    // "priority" must name a Priority constant, or the AppVersion constructor
                    // throws IllegalArgumentException and nothing is stored.
                    VersionFetcher.latestVersion = new AppVersion(version, priority);
                    ret = VersionFetcher.latestVersion;
                }
                break;
            }
            
            return ret;
        } catch (JSONException e) {
            // The only JSONException here comes from toString(2); it is rethrown unchecked.
            throw sneakyThrow(e);
        }
    }

    @Override
    public Object parseResponse(int statusCode, JSONObject json) {
        return parseVersion(statusCode, json);
    }

    /** 検査例外を宣言せずにそのまま送出する */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
