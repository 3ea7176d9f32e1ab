/*
 * Sends an ad report to the /v2/ad_reports endpoint as a POST request with a JSON body. Every
 * public report overload fills in its missing arguments with SubParam.NONE, NO_POSITOIN or a null
 * listener, then calls the seven-argument form. That form wraps the values in an AdReportAction,
 * starts a new RestApiActionTask on it and returns the task at once. The body is built later by
 * getRequestJson, so argument rules such as the one for clicks take effect there and not at the
 * call site.
 */
package com.sylalix.api.v2.model;

import android.content.Context;

import com.sylalix.api.v2.model.exception.RestApiException;
import com.sylalix.api.v2.model.task.RestApiActionInterface;
import com.sylalix.api.v2.model.task.RestApiActionTask;
import com.sylalix.api.v2.model.task.RestApiBaseAction;
import com.sylalix.api.v2.model.task.RestApiEventHandler;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AdReport {

	public static final String API_AD_REPORTS = "/v2/ad_reports";

	public static final String KEY_REQUEST_AD_CAMPAIGN_ID = "ad_campaign_id";
	public static final String KEY_REQUEST_EVENT = "event";
	public static final String KEY_REQUEST_POSITION = "position";
	public static final String KEY_REQUEST_PAGE_NAME = "page_name";
	public static final String KEY_REQUEST_SUB_PARAM = "sub_param";

	/**
	 * Sentinel for "no position": when mPosition equals this value, getRequestJson leaves the
	 * position key out of the body.
	 */
	public static final int NO_POSITOIN = -1;

	/**
	 * Each constant is sent in lower case, so CLICK goes out as "click".
	 */
	public enum Event {
		IMP, CLICK, INSTALL, SKIP
	}

	/**
	 * Sent as page_name in lower case, so SHARED_PHOTO becomes "shared_photo".
	 */
	public enum Page {
		TIMELINE, SHARED_PHOTO,
	}

	/**
	 * Only sent for CLICK events; NONE means no sub-parameter and is rejected for a click.
	 */
	public enum SubParam {
		BANNER, BUTTON, USER_ICON, USER_NAME, NONE,
	}

	/**
	 * Only static helpers; the class is never instantiated.
	 */
	private AdReport() {
	}

	public static RestApiActionTask<Void> report(Context context, String campaignId, Event event, Page page) {
		return report(context, campaignId, event, page, SubParam.NONE, NO_POSITOIN, null);
	}

	public static RestApiActionTask<Void> report(Context context, String campaignId, Event event, Page page,
			RestApiEventHandler<Void> listener) {
		return report(context, campaignId, event, page, SubParam.NONE, NO_POSITOIN, listener);
	}

	public static RestApiActionTask<Void> report(Context context, String campaignId, Event event, Page page,
			SubParam subParam) {
		return report(context, campaignId, event, page, subParam, NO_POSITOIN, null);
	}

	public static RestApiActionTask<Void> report(Context context, String campaignId, Event event, Page page,
			SubParam subParam, RestApiEventHandler<Void> listener) {
		return report(context, campaignId, event, page, subParam, NO_POSITOIN, listener);
	}

	public static RestApiActionTask<Void> report(Context context, String campaignId, Event event, Page page,
			int position) {
		return report(context, campaignId, event, page, SubParam.NONE, position, null);
	}

	public static RestApiActionTask<Void> report(Context context, String campaignId, Event event, Page page,
			int position, RestApiEventHandler<Void> listener) {
		return report(context, campaignId, event, page, SubParam.NONE, position, listener);
	}

	public static RestApiActionTask<Void> report(Context context, String campaignId, Event event, Page page,
			SubParam subParam, int position) {
		return report(context, campaignId, event, page, subParam, position, null);
	}

	/**
	 * All other overloads end here. A bad combination is not checked at this point; for example,
	 * CLICK with SubParam.NONE fails only when the task builds the body.
	 */
	public static RestApiActionTask<Void> report(Context context, String campaignId, Event event, Page page,
			SubParam subParam, int position, RestApiEventHandler<Void> listener) {
		AdReportAction action = new AdReportAction(context, campaignId, event, page, subParam, position);
		RestApiActionTask<Void> task = getVoidTask(context, listener);
		task.execute(action);
		return task;
	}

	/**
	 * The task is created directly and is not passed through BaseModel.updateAsyncTaskList, so it
	 * is never filed for BaseModel.cancelTasksIn.
	 */
	protected static RestApiActionTask<Void> getVoidTask(Context context, RestApiEventHandler<Void> listener) {
		return new RestApiActionTask<Void>(context, listener);
	}

	/**
	 * Keeps one report's arguments unchanged until the task asks for the method, path and body.
	 */
	protected static class AdReportAction extends RestApiBaseAction<Void> {
		private String mCampaignId;
		private Event mEvent;
		private Page mPage;
		private SubParam mSubParam;
		private int mPosition;

		public AdReportAction(Context context, String campaignId, Event event, Page page, SubParam subParam,
				int position) {
			super(context);
			this.mCampaignId = campaignId;
			this.mEvent = event;
			this.mPage = page;
			this.mSubParam = subParam;
			this.mPosition = position;
		}

		@Override
		public RestApiActionInterface.ActionType getActionType() {
			return RestApiActionInterface.ActionType.POST;
		}

		@Override
		public String getApi() {
			return API_AD_REPORTS;
		}

		@Override
		public JSONObject getRequestJson() throws JSONException {
			JSONObject json = new JSONObject();
			json.put(KEY_REQUEST_AD_CAMPAIGN_ID, mCampaignId);
			// Locale.US keeps the lower-casing independent of the device locale; under a Turkish
			// locale, for example, "CLICK" would not map to "click".
			json.put(KEY_REQUEST_EVENT, mEvent.toString().toLowerCase(Locale.US));
			if (mPosition != NO_POSITOIN)
				json.put(KEY_REQUEST_POSITION, mPosition);
			json.put(KEY_REQUEST_PAGE_NAME, mPage.toString().toLowerCase(Locale.US));
			// sub_param is needed only if event is CLICK
			if (mEvent == Event.CLICK) {
				// For example, report(ctx, id, Event.CLICK, Page.TIMELINE) always reaches this
				// throw, because that overload passes NONE; no body without sub_param is ever sent
				// for a click.
				if (mSubParam == SubParam.NONE)
					throw new JSONException("need sub_param parameter");
				json.put(KEY_REQUEST_SUB_PARAM, mSubParam.toString().toLowerCase(Locale.US));
			}
			return json;
		}

		@Override
		public Void handleResponse(int statusCode, JSONObject data) throws JSONException, RestApiException {
			// The response body is ignored and the task result is null.
			return null;
		}

	}
}
