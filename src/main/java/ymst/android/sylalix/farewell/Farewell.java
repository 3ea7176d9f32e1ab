/*
 * Holds the status document parsed by Gson: the JSON keys v2_api, takeout and shutdown_date fill
 * three private fields, read back through getters, with the shutdown date withheld whenever
 * takeout is 0.
 */
package ymst.android.sylalix.farewell;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class Farewell {
    @SerializedName("v2_api") private int mV2Api;
    @SerializedName("takeout") private int mTakeout;
    @SerializedName("shutdown_date") private String mShutdownDate;

    public static Farewell fromJson(String json) {
        return new Gson().fromJson(json, Farewell.class);
    }

    public int getV2Api() {
        return mV2Api;
    }

    public int getTakeout() {
        return mTakeout;
    }

    public String getShutdownDate() {
        // the shutdown date is only exposed while takeout is enabled
        return mTakeout == 0 ? null : mShutdownDate;
    }
}
