/*
 * Reports one user with a free-text comment. The reply is only logged, and parseResponse always
 * returns null.
 */
package com.sylalix.social.api;

import android.content.Context;

import com.sylalix.social.api.request.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

import ymst.android.sylalix.util.AppLog;

public class ReportUserRequest extends BaseRequest {
	final MeRequest client;
	private String userId, comment;

	public ReportUserRequest(MeRequest client, Context context, String userId, String comment) {
		super(context);
		this.client = client;
		this.userId = userId;
		this.comment = comment;
	}

	@Override
	public String getPath() {
		// The reported user is named by the path only.
		return "/v2/users/" + userId + "/report";
	}

	@Override
	public Void parseResponse(int statusCode, JSONObject response) {
		AppLog.logInfo("StatusCode " + statusCode + " " + response);
		return null;
	}

	@Override
	public boolean isExpectedStatus(int statusCode) {
		return (200 == statusCode);
	}

	@Override
	public JSONObject getRequestBody() throws JSONException {
		JSONObject body = new JSONObject();
		// org.json removes the key when the value is null, so a null comment sends an empty
		// object.
		body.put("comment", comment);
		return body;
	}

}
