// Stand-in for the Facebook Android SDK 3.x's LoginActivity, the login screen that a session opened
// from an activity starts for a result. There is no Facebook server to sign in at: it answers at
// once with RESULT_OK, and Session.onActivityResult then signs in with the stand-in's login token.
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

public class LoginActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sends no result data, unlike the SDK's login outcome.
        setResult(RESULT_OK);
        finish();
    }
}
