/*
 * Reports picture events to the server as one-off POSTs to /v2/session_logs/add_event. addEvent
 * builds an action that carries a LogLabel, whose lowercase name becomes the "label" field of the
 * body. It runs the action on a task with no event handler and returns the task without waiting.
 * The response is ignored, and the private constructor keeps the class static-only.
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

/**
 * イベントの送信処理を行う
 */
public class SessionLogs {
	public static final String API_SESSION_LOGS = "/v2/session_logs";
	public static final String REQUEST_KEY_LABEL = "label";

	/**
	 * Event labels. toString lowercases the name, so SAVE_PICTURE is sent as "save_picture".
	 */
	public enum LogLabel {
		TAKE_PICTURE,
		IMPORT_PICTURE,
		SAVE_PICTURE, 
		DISCARD_PICTURE;

		@Override
		public String toString() {
			return name().toLowerCase(Locale.US);
		}
	}

	protected static class AddEventAction extends RestApiBaseAction<Void> {

		public static final String METHOD = "add_event";
		private LogLabel mLabel;

		public AddEventAction(Context context, LogLabel label) {
			super(context);
			mLabel = label;
		}

		@Override
		public RestApiActionInterface.ActionType getActionType() {
			return RestApiActionInterface.ActionType.POST;
		}

		@Override
		public String getApi() {
			// Resolves to "/v2/session_logs/add_event".
			return API_SESSION_LOGS + "/" + METHOD;
		}

		@Override
		public JSONObject getRequestJson() throws JSONException {
			JSONObject postJson = new JSONObject();
			postJson.put(REQUEST_KEY_LABEL, mLabel.toString());
			return postJson;
		}

		@Override
		public Void handleResponse(int statusCode, JSONObject response) throws JSONException, RestApiException {
			// Nothing is read from the reply, so the task's result is always null.
			return null;
		}
	}

	/**
	 * addEventを行う。
	 */
	public static RestApiActionTask<Void> addEvent(Context context, LogLabel label) {
		AddEventAction action = new AddEventAction(context, label);
		// With a null handler no callback is set up, and the caller only gets the running task
		// back.
		RestApiActionTask<Void> task = getVoidTask(context, null);
		task.execute(action);
		return task;
	}

	protected static RestApiActionTask<Void> getVoidTask(Context context, RestApiEventHandler<Void> eventHandler) {
		RestApiActionTask<Void> task = new RestApiActionTask<Void>(context, eventHandler);
		return task;
	}
	
	private SessionLogs() {
		
	}
}
