/*
 * Stores the "referrer" extra of an incoming broadcast in the shared "sylalix_pref" preferences
 * under "install_referrer": onReceive pulls the extra from the bundle and saveReferrer writes it.
 */
package ymst.android.sylalix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import ymst.android.sylalix.util.AppLog;

public class ReferrerReceiver extends BroadcastReceiver {
    private void saveReferrer(Context context, String referrer) {
        // A null referrer leaves any value stored earlier untouched; commit writes synchronously
        // before onReceive returns.
        if (referrer != null) {
            SharedPreferences pref = context.getSharedPreferences(
                    "sylalix_pref", 0);
            if (pref != null) {
                pref.edit().putString("install_referrer", referrer).commit();
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.flush();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String referrer = bundle.getString("referrer");
            saveReferrer(context, referrer);
        }
    }
}
