/*
 * Routes the app start. If a refresh token is stored in "sylalix_pref", it opens the social
 * timeline; otherwise it opens the sign-in screen. Either way it finishes itself, so it does not
 * stay in the back stack.
 */
package ymst.android.sylalix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * App main activity.
 */
public class SylaLixTopActivity extends TabBarActivity {
    /** Shared preferences. */
    private SharedPreferences prefs;

    private void openTimeline() {
        Intent intent = new Intent(SylaLixTopActivity.this, SocialTimelineActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("sylalix_pref", Context.MODE_PRIVATE);
        String token = prefs.getString("social_service_refresh_token", null);
        // A null token or one of length 0 counts as signed out and leads to the sign-in screen.
        boolean doViewTimeline = token != null && token.length() >= 1;

        if (doViewTimeline) {
            openTimeline();
            finish();
        } else {
            Intent intent = new Intent(SylaLixTopActivity.this, SocialSignInActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

}
