/*
 * Gson model for a whole error response, whose "error" key holds an ApiError. Each static JSON
 * call creates its own Gson, and the instance toJson delegates to the static one.
 */
package ymst.android.sylalix.api.v2.model.apierror;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import ymst.android.sylalix.api.util.ResponseCode;
import ymst.android.sylalix.api.v2.model.AbsGsonModel;

public class ApiErrorResponse extends AbsGsonModel {

    @SerializedName("error")
    ApiError mApiError;

    /**
     * These fields have no SerializedName, so Gson reads and writes them under their field names;
     * if they are null, toJson leaves them out.
     */
    private String mContentType;
    private ResponseCode mResponseCode;

    public ApiError getApiError() {
        return mApiError;
    }

    public void setApiError(ApiError apiError) {
        mApiError = apiError;
    }

    public String toJson() {
        return toJson(this);
    }

    public static String toJson(ApiErrorResponse errorResponse) {
        Gson gson = new Gson();
        String json = gson.toJson(errorResponse, ApiErrorResponse.class);
        return json;
    }

    public static ApiErrorResponse fromJson(String json) {
        Gson gson = new Gson();
        ApiErrorResponse response = gson.fromJson(json, ApiErrorResponse.class);
        return response;
    }
}
