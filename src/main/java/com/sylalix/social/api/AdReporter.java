/*
 * Static entry point for ad reporting. The overloads fill in the defaults AdSubParam.NONE,
 * position -1 (omitted from the body) and a null callback, then delegate to the seven-argument
 * report. That method builds an AdReportRequest, executes it through an ApiRequest and returns the
 * ApiRequest. A CLICK needs an overload that takes an AdSubParam other than NONE, or building the
 * body throws.
 */
package com.sylalix.social.api;

import android.content.Context;

import com.sylalix.social.api.request.ApiRequest;
import com.sylalix.social.api.request.Request2;
import com.sylalix.social.api.request.ResponseCallback;

public class AdReporter {

    /**
     * Builds the ApiRequest that carries the callback; the callback may be null when it comes from
     * the shorter overloads.
     */
    protected static ApiRequest<Void> createRequest(Context context, ResponseCallback<Void> callback) {
        return new ApiRequest<Void>(context, callback);
    }

    public static ApiRequest<Void> report(Context context,
            String ad_campaign_id,
            AdEventType event,
            AdPageName pageName) {
        // Defaults: no sub-param, position -1 so none is sent, and no callback.
        return report(context, ad_campaign_id, event, pageName, AdSubParam.NONE, -1, null);
    }

    public static ApiRequest<Void> report(Context context,
            String ad_campaign_id,
            AdEventType event,
            AdPageName pageName,
            int position) {
        // Keeps the given position but sends no sub_param, so this overload is only for non-click
        // events.
        return report(context, ad_campaign_id, event, pageName, AdSubParam.NONE, position, null);
    }

    public static ApiRequest<Void> report(Context context,
            String ad_campaign_id,
            AdEventType event,
            AdPageName pageName,
            AdSubParam param) {

        // Sends no position; this is the shortest overload usable for CLICK.
        return report(context, ad_campaign_id, event, pageName, param, -1, null);
    }

    public static ApiRequest<Void> report(Context context,
            String adCampaignId,
            AdEventType event,
            AdPageName pageName,
            AdSubParam subParam,
            int position) {

        return report(context, adCampaignId, event, pageName,
                subParam, position, null);
    }

    public static ApiRequest<Void> report(Context context,
            String adCampaignId,
            AdEventType event,
            AdPageName pageName,
            AdSubParam subParam,
            int position,
            ResponseCallback<Void> callback) {

        final Request2 request = new AdReportRequest(
                context,
                adCampaignId,
                event, pageName, subParam,
                position);

        // The returned ApiRequest has already been executed by the time the caller receives it.
        ApiRequest<Void> apiRequest = createRequest(context, callback);
        apiRequest.execute(request);

        return apiRequest;
    }
}
