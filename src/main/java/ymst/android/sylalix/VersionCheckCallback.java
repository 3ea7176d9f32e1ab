/*
 * Compares the installed version code with the version the server reports. When the server version
 * is newer, it may show an update dialog whose urgency follows the reported priority. onSuccess
 * hands the AppVersion to handleVersionResponse, while cancel, failure and prepare do nothing. The
 * update_prompt_dialog_shown preference limits MIDDLE prompts to one until the app is next found
 * up to date, which clears the flag.
 */
package ymst.android.sylalix;

import android.app.Dialog;

import com.sylalix.social.api.AppVersion;
import com.sylalix.social.api.Priority;
import com.sylalix.social.api.request.ResponseCallback;
import com.sylalix.social.error.ApiException;

import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.DeviceInfo;
import ymst.android.sylalix.util.DialogUtils;

class VersionCheckCallback extends ResponseCallback {
    final FxBaseActivity activity;

    VersionCheckCallback(FxBaseActivity activity) {
        this.activity = activity;
    }

    public void handleVersionResponse(AppVersion version) {
        if (version != null) {
            int currentVersion = DeviceInfo.getVersionCode(activity.getApplicationContext());
            // Codes above 10000 are reduced by 10000 before the comparison; for example, 10123
            // becomes 123, while 123 stays 123.
            if (currentVersion > 10000) {
                currentVersion -= 10000;
            }
            
            AppLog.logInfo("-- currentVersion = " + currentVersion);

            int serverVersion = -1;

            // A missing or non-numeric server version leaves -1 in place, which skips the prompt
            // logic below.
            try {
                serverVersion = Integer.parseInt(version.getVersion());
            } catch (Exception e) {
            }

            AppLog.logInfo("-- version = " + serverVersion);

            Priority priority = version.getPriority();

            // Nothing is prompted or cleared without a priority or when either version is unknown.
            if (priority != null && serverVersion != -1 && currentVersion != -1) {
                AppLog.logInfo("-- priority = " + priority.toString());

                boolean showDialog = false;
                boolean isMandatory = false;

                // Equal versions count as up to date, so 123 against 123 clears the shown flag and
                // shows no dialog.
                if (serverVersion <= currentVersion) {
                    // there is no update so clear preferences used
                    activity.preferences.edit().remove("update_prompt_dialog_shown").commit();
                } else {
                    // MIDDLE prompts only while the shown flag is unset, and sets the flag before
                    // showing, so later checks stay silent.
                    if (priority == Priority.MIDDLE) {
                        if (!activity.preferences.getBoolean("update_prompt_dialog_shown",
                                false)) {
                            activity.preferences.edit().putBoolean("update_prompt_dialog_shown",
                                    true).commit();

                            showDialog = true;
                            activity.logScreenEvent("UpdatePromptDialog", "priority", "middle");
                        }
                    } else if (priority == Priority.HIGH) {
                        showDialog = true;
                        activity.logScreenEvent("UpdatePromptDialog", "priority", "high");
                    } else if (priority == Priority.CRITICAL) {
                        showDialog = true;
                        isMandatory = true;
                        activity.preferences.edit().remove("last_confirmation_date").commit();
                        activity.logScreenEvent("UpdatePromptDialog", "priority", "critical");
                    }

                    // Any other priority leaves showDialog false, so no dialog appears.
                    if (showDialog) {
                        Dialog shareDialog = DialogUtils.createUpdateDialog(activity, isMandatory);
                        shareDialog.show();
                    }
                }
            }
        }
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onFailure(ApiException e) {
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void onSuccess(Object x) {
        handleVersionResponse((AppVersion) x);
    }
}
