/*
 * Holds one ad campaign's id, landing page URL and optional app package name, which can be set
 * through setters, through the id constructor or by parsing a JSON object.
 */
package com.sylalix.api.v2.model;

import org.json.JSONException;
import org.json.JSONObject;

public class AdCampaigns extends BaseModel {
    public static final String KEY_ID = "id";
    public static final String KEY_LANDING_PAGE_URL = "landing_page_url";
    public static final String KEY_APP_PACKAGE_NAME = "app_package_name";

    private String mId;
    private String mAppPackageName;
    private String mLandingPageUrl;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getAppPackageName() {
        return mAppPackageName;
    }

    public void setAppPackageName(String appPackageName) {
        mAppPackageName = appPackageName;
    }

    public String getLandingPageUrl() {
        return mLandingPageUrl;
    }

    public void setLandingPageUrl(String landingPageUrl) {
        mLandingPageUrl = landingPageUrl;
    }

    public AdCampaigns() {}

    public AdCampaigns(String id) {
        mId = id;
    }

    public AdCampaigns(JSONObject json) throws JSONException {
        parseJson(json);
    }

    @Override
    protected int getDataSize() {
        return 1;
    }

    @Override
    protected Object toJson() throws JSONException {
        return null;
    }

    /**
     * id and landing_page_url are required, and getString throws JSONException when either is
     * missing. The package name is assigned only when its key is present, so otherwise the earlier
     * value stays, which is null on a fresh object.
     */
    @Override
    protected void parseJson(JSONObject json) throws JSONException {
        // A null object throws NullPointerException with a message here, before any field is read.
        if (json == null) throw new NullPointerException("json obj is null");
        mId = json.getString(KEY_ID);
        mLandingPageUrl = json.getString(KEY_LANDING_PAGE_URL);
        if (json.has(KEY_APP_PACKAGE_NAME)) {
            mAppPackageName = json.optString(KEY_APP_PACKAGE_NAME);
        }
    }

    @Override
    public String toString() {
        // For example "AdCampaigns : 15"; only the id is shown.
        return getClass().getSimpleName() + " : " + mId;
    }
}
