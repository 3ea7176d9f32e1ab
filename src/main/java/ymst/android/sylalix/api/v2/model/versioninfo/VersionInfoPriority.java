/*
 * Update urgency read from the version JSON; SerializedName maps the lower-case strings low,
 * middle, high and critical to these constants.
 */
package ymst.android.sylalix.api.v2.model.versioninfo;

import com.google.gson.annotations.SerializedName;

public enum  VersionInfoPriority {
    @SerializedName("low")
    LOW,
    @SerializedName("middle")
    MIDDLE,
    @SerializedName("high")
    HIGH,
    @SerializedName("critical")
    CRITICAL
}
