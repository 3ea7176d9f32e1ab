/*
 * Posts the name of a shown screen to /v2/screen_logs as a one-off request. create wraps the name
 * in a private action whose body is a single "name" field prefixed with "android:". It runs that
 * action on a task with no event handler and returns the task without waiting. The response body
 * is never read. A private constructor keeps the class static-only.
 */
package com.sylalix.api.v2.model;

import android.content.Context;

import com.sylalix.api.v2.model.exception.RestApiException;
import com.sylalix.api.v2.model.task.RestApiActionInterface;
import com.sylalix.api.v2.model.task.RestApiActionTask;
import com.sylalix.api.v2.model.task.RestApiBaseAction;
import com.sylalix.api.v2.model.task.RestApiEventHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 端末の画面遷移情報を送信するクラス。
 */
public class ScreenLogs {

	private ScreenLogs() {
	}

	private static final String API_SCREEN_LOGS = "/v2/screen_logs";
	private static final String REQUEST_KEY_LABEL = "name";

	private static class CreateAction extends RestApiBaseAction<Void> {

		private String mActivityName;

		private CreateAction(Context context, String activityName) {
			super(context);
			mActivityName = activityName;
		}

		@Override
		public RestApiActionInterface.ActionType getActionType() {
			return RestApiActionInterface.ActionType.POST;
		}

		@Override
		public String getApi() {
			return API_SCREEN_LOGS;
		}

		@Override
		public JSONObject getRequestJson() throws JSONException {
			JSONObject requestJson = new JSONObject();
			// For example, "MainActivity" is sent as "android:MainActivity".
			requestJson.put(REQUEST_KEY_LABEL, "android:" + mActivityName);
			return requestJson;
		}

		@Override
		public Void handleResponse(int statusCode, JSONObject response) throws JSONException, RestApiException {
			// The reply body is not read. Whether the status counts as success is left to the base
			// action.
			return null;
		}
	}

	/**
	 * 画面名を "android:" 付きで送信する。
	 */
	public static RestApiActionTask<Void> create(Context context, String activityName) {
		CreateAction action = new CreateAction(context, activityName);
		// No event handler is passed, so nothing in this class reacts to the result.
		RestApiActionTask<Void> task = getVoidTask(context, null);
		task.execute(action);
		return task;
	}

	private static RestApiActionTask<Void> getVoidTask(Context context, RestApiEventHandler<Void> eventHandler) {
		RestApiActionTask<Void> task = new RestApiActionTask<Void>(context, eventHandler);
		return task;
	}
}
