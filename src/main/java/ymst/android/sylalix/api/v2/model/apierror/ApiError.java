/*
 * Gson model for the error object in an API error body, with type, message and provider mapped by
 * SerializedName. Static toJson and fromJson each create a new Gson, and the instance toJson
 * delegates to them. As Gson does, fromJson returns null for null or empty input, and keys missing
 * from the JSON leave their fields null. The getters return fields as stored, without optString.
 */
package ymst.android.sylalix.api.v2.model.apierror;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import ymst.android.sylalix.api.v2.model.AbsGsonModel;

public class ApiError extends AbsGsonModel {

    @SerializedName("type")
    private String mType;
    @SerializedName("message")
    private String mMessage;
    @SerializedName("provider")
    private String mProvider;

    public static String toJson(ApiError error) {
        Gson gson = new Gson();
        String json = gson.toJson(error, ApiError.class);
        return json;
    }

    public static ApiError fromJson(String json) {
        Gson gson = new Gson();
        ApiError error = gson.fromJson(json, ApiError.class);
        return error;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public String getProvider() {
        return mProvider;
    }

    public void setProvider(String provider) {
        mProvider = provider;
    }

    public String toJson() {
        return toJson(this);
    }
}
