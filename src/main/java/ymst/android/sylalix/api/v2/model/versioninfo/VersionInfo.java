/*
 * Gson model for the latest-version JSON fetched by VersionInfoApi, holding an integer version and
 * a priority. A missing version reads as 0, and a missing or unrecognised priority reads as null,
 * because Gson matches enum values by their SerializedName strings.
 */
package ymst.android.sylalix.api.v2.model.versioninfo;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import ymst.android.sylalix.api.v2.model.AbsGsonModel;

public class VersionInfo extends AbsGsonModel {

    @SerializedName("version")
    private int mVersion;
    @SerializedName("priority")
    private VersionInfoPriority mPriority;

    public static String toJson(VersionInfo vi) {
        Gson gson = new Gson();
        String json = gson.toJson(vi, VersionInfo.class);
        return json;
    }

    public static VersionInfo fromJson(String json) {
        Gson gson = new Gson();
        VersionInfo result = gson.fromJson(json, VersionInfo.class);
        return result;
    }

    public String toJson() {
        return toJson(this);
    }

    public int getVersion() {
        return mVersion;
    }

    public VersionInfoPriority getPriority() {
        return mPriority;
    }
}
