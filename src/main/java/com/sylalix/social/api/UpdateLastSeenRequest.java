/*
 * Request to /v2/activity_logs/update_last_seen_at that sends the LastSeenType's wire string as
 * the "type" parameter and ignores the response body.
 */
package com.sylalix.social.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.sylalix.social.api.request.BaseRequest;

public class UpdateLastSeenRequest extends BaseRequest {

	private LastSeenType type;

	public UpdateLastSeenRequest(Context context, LastSeenType type) {
		super(context);
		this.type = type;
	}

	@Override
	public String getPath() {
		return "/v2/activity_logs/update_last_seen_at";
	}
	
	@Override
	public Void parseResponse(int newVersion, JSONObject jsonObj) {
		// Always returns null; nothing from the reply is passed back.
		return null;
	}

	@Override
	public Map<String, String> getExtraParams() {
		final Map<String, String> params = new HashMap<String, String>(5);
		// Example: FOLLOWING sends type=following. A null type throws NullPointerException when
		// the parameters are built.
		params.put("type", this.type.toString());
		return params;
	}
}
