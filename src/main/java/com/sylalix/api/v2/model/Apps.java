/*
 * Fetches the latest app version from a fixed version server without authorization and caches it
 * in a static AppInfo. checkTheLatestAppVersion builds a CheckLatestedVersionAction and runs it on
 * a task obtained through BaseModel's static helper, which passes it through updateAsyncTaskList.
 * Only HTTP 200 counts as success. On 200, handleResponse parses the version and priority, stores
 * them in the shared mAppInfo and returns them, and toString reads that cached value. The
 * BaseModel JSON hooks only log.
 */
package com.sylalix.api.v2.model;

import android.content.Context;

import com.sylalix.api.v2.model.exception.RestApiException;
import com.sylalix.api.v2.model.task.RestApiActionInterface;
import com.sylalix.api.v2.model.task.RestApiActionTask;
import com.sylalix.api.v2.model.task.RestApiBaseAction;
import com.sylalix.api.v2.model.task.RestApiEventHandler;

import java.net.HttpURLConnection;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import ymst.android.sylalix.util.Log;

/**
 * This class manages the information of apps.<br>
 * This class doesn't work as model class.
 */
public class Apps extends BaseModel {

	/*
	 * Static Members
	 */
	private static AppInfo mAppInfo;

	public static final String JSON_KEY_VERSION = "version";
	public static final String JSON_KEY_PRIORITY = "priority";

	public static final String LATEST_APP_VERSION_API_PATH = "/app_versions/latest";

	public static RestApiActionTask<AppInfo> checkTheLatestAppVersion(Context context,
			RestApiEventHandler<AppInfo> handler) {

		CheckLatestedVersionAction action = new CheckLatestedVersionAction(context);

		RestApiActionTask<AppInfo> task = getActionTaskInStaticMethod(context, handler);

		task.execute(action);
		return task;
	}

	@Override
	protected int getDataSize() {
		// Reports a fixed size of one, since the model carries a single app-info record.
		return 1;
	}

	@Override
	protected Object toJson() throws JSONException {
		Log.d("not implemented");
		return null;
	}

	@Override
	protected void parseJson(JSONObject jsonObject) throws JSONException {
		Log.d("not implemented");
	}

	/*
	 * Override Methods
	 */
	@Override
	public String toString() {
		// Returns null, not an empty string, until a version check has succeeded.
		String versionString = null;

		if (mAppInfo != null) {
			versionString = "Version: " + mAppInfo.getVersion() + " , Priority: " + mAppInfo.getPriority();
		}

		return versionString;
	}

	/*
	 * inner class definitions
	 */
	protected static class CheckLatestedVersionAction extends RestApiBaseAction<AppInfo> {
		public CheckLatestedVersionAction(Context context) {
			super(context);
		}

		@Override
		public String getServerUri() {
			return "https://appversions.example";
		}

		@Override
		public String getApi() {
			return LATEST_APP_VERSION_API_PATH;
		}

		@Override
		public RestApiActionInterface.ActionType getActionType() {
			return RestApiActionInterface.ActionType.GET;
		}

		@Override
		public boolean needAuthorization() {
			return false;
		}

		@Override
		public boolean isSuccessStatusCode(int statusCode) {
			// Any status other than 200 is refused here and logged, including other 2xx codes such
			// as 204.
			boolean isSuccess = false;
			switch (statusCode) {
			case HttpURLConnection.HTTP_OK:
				isSuccess = true;
				break;

			default:
				Log.e("The statusCode other than " + HttpURLConnection.HTTP_OK + " is treated as an error. "
						+ "HTTP RESPONSE exception will be thrown.");
				break;
			}
			return isSuccess;

		}

		@Override
		public AppInfo handleResponse(int statusCode, JSONObject result) throws JSONException, RestApiException {
			AppInfo appInfo = null;

			switch (statusCode) {
			case HttpURLConnection.HTTP_OK:
				// Both keys must be present; otherwise the result is null and the cached mAppInfo
				// keeps its previous value.
				if (result != null && result.has(JSON_KEY_VERSION) && result.has(JSON_KEY_PRIORITY)) {

					String version = result.optString(JSON_KEY_VERSION);
					String priority = result.optString(JSON_KEY_PRIORITY);

					Log.d(result.toString(2));
					// Each successful check overwrites this static cache, which all callers and
					// toString share.
					mAppInfo = new AppInfo(version, priority);
					appInfo = mAppInfo;

				}
				break;

			default:
				break;
			}

			return appInfo;
		}
	}

	public enum Priority {
		CRITICAL, HIGH, MIDDLE, LOW
	}

	public static class AppInfo {

		private String mVersion;
		private Priority mPriority;

		public AppInfo(String version, String priority) {
			this.mVersion = version;
			// The priority name is matched without regard to case, so "high" becomes
			// Priority.HIGH; a name outside the enum makes valueOf throw IllegalArgumentException.
			this.mPriority = Priority.valueOf(priority.toUpperCase(Locale.US));
		}

		public String getVersion() {
			return mVersion;
		}

		public Priority getPriority() {
			return mPriority;
		}
	}
}
