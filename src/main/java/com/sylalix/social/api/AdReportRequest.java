/*
 * POST request to /v2/ad_reports that records a single ad event. The body is assembled in
 * getRequestBody from the constructor arguments, with enum values lowercased using Locale.US, and
 * the response body is ignored.
 */
package com.sylalix.social.api;

import android.content.Context;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import com.sylalix.social.api.request.BaseRequest;
import com.sylalix.social.api.request.HttpMethod2;

public class AdReportRequest extends BaseRequest {
    private String adCampaignId;
    private AdEventType event;
    private AdPageName pageName;
    private AdSubParam subParam;
    /**
     * -1 means no position; any other value, including 0, is sent.
     */
    private int position;

    public AdReportRequest(Context context,
            String ad_campaign_id,
            AdEventType event,
            AdPageName pageName,
            AdSubParam subParam,
            int position) {
        super(context);
        this.adCampaignId = ad_campaign_id;
        this.event = event;
        this.pageName = pageName;
        this.subParam = subParam;
        this.position = position;
    }

    @Override
    public String getPath() {
        return "/v2/ad_reports";
    }

    @Override
    public Void parseResponse(int newVersion, JSONObject jsonObj) {
        // Always returns null; the server's reply carries nothing the caller receives.
        return null;
    }

    @Override
    public HttpMethod2 getMethod() {
        return HttpMethod2.POST;
    }

    @Override
    public JSONObject getRequestBody() throws JSONException {
        final JSONObject object = new JSONObject();
        object.put("ad_campaign_id", this.adCampaignId);
        // Locale.US keeps lowercasing independent of the device locale, e.g. CLICK always becomes
        // "click". A null event throws NullPointerException here.
        object.put("event", this.event.toString().toLowerCase(Locale.US));
        // Example: position 3 adds "position":3, while -1 leaves the key out of the body entirely.
        if (this.position != -1) {
            object.put("position", this.position);
        }
        object.put("page_name", this.pageName.toString().toLowerCase(Locale.US));
        // Only CLICK carries sub_param, and other events drop it even if it is set. A CLICK with
        // NONE fails when the body is built, not at construction. A CLICK with BANNER sends
        // "sub_param":"banner".
        if (this.event == AdEventType.CLICK) {
            if (this.subParam == AdSubParam.NONE) {
                throw new JSONException("need sub_param parameter");
            }
            object.put("sub_param", this.subParam.toString().toLowerCase(Locale.US));
        }

        return object;
    }
}
