/*
 * Starts the unauthenticated check for the latest app version. The result lands in the shared
 * static latestVersion, which VersionRequest sets on success.
 */
package com.sylalix.social.api;

import android.content.Context;

import com.sylalix.social.api.request.ApiRequest;
import com.sylalix.social.api.request.ResponseCallback;

/**
 * 最新のバージョンを取得する。
 * 
 * 結果が返ってきた時は latestVersion に値がセットされる。
 */
public class VersionFetcher extends RequestManager {
    
    public final static String versionPath = "/app_versions/latest";
    
    /**
     * Stays null until a 200 response with both keys is parsed, and is replaced on each later
     * success.
     */
    static AppVersion latestVersion = null;
    
    public static ApiRequest<AppVersion> fetchVersion(Context con, ResponseCallback<AppVersion> handler) {
        VersionRequest vr = new VersionRequest(con);
        
        // Uses the static registration because this method has no instance; whether the request is
        // tracked still depends on the calling activity.
        ApiRequest<AppVersion> ar = RequestManager.newTrackedRequest(con, handler);
        ar.execute(vr);
        
        return ar;
    }
    
    @Override
    public String toString() {
        return (latestVersion != null) ? "Version: " + latestVersion.getVersion() + " , Priority: " + latestVersion.getPriority() : null;
    }
}
