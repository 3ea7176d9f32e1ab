/*
 * Hosts the social activity-log tab. It binds the action bar, a camera button and the tab bar at
 * index 5, and it shows a SocialActivityFragment created with list_type 1 in its container. The
 * fragment is first looked up by container id, so a recreated screen keeps the instance the
 * fragment manager restored. onResume records tab 5 as the last selected root in the sylalix_pref
 * preferences.
 */
package ymst.android.sylalix;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import ymst.android.sylalix.fragment.SocialActivityFragment;

public class SocialActivityActivity extends TabBarActivity implements View.OnClickListener {

    SocialActivityFragment activityFragment;
    private ImageButton cameraButton;
    private SharedPreferences prefs;
    /**
     * Read only for the null check in onCreate.
     */
    private String serviceId;

    private void initViews() {
        bindActionBar((LinearLayout) findViewById(R.id.social_activity_action_bar));
        cameraButton = (ImageButton) findViewById(R.id.social_activity_camera_button);
        cameraButton.setOnClickListener(this);
        bindTabBar(5, (LinearLayout) findViewById(R.id.social_activity_tab_bar));

        FragmentManager fm = getSupportFragmentManager();
        activityFragment = (SocialActivityFragment) fm.findFragmentById(R.id.social_activity_log_view_container);
        if (activityFragment == null) {
            FragmentTransaction ft = fm.beginTransaction();
            activityFragment = new SocialActivityFragment();
            Bundle args = new Bundle();
            args.putInt("list_type", 1);
            activityFragment.setArguments(args);
            // A new fragment is added to the container unless one was restored.
            ft.add(R.id.social_activity_log_view_container, activityFragment);
            ft.commit();
        }

        // The scroll-to-top action receives this activity, whose activityFragment field is
        // package-visible.
        setScrollTopListener(new ScrollToTopAction(this));
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Null views are ignored. Only the camera button does anything: it opens TakePictureMain
        // with no result expected.
        if (v != null) {
            switch (v.getId()) {
                case R.id.social_activity_camera_button:
                    intent = new Intent(SocialActivityActivity.this, TakePictureMain.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.social_activity);
        prefs = getSharedPreferences("sylalix_pref", MODE_PRIVATE);
        serviceId = prefs.getString("social_service_id", null);
        // finish() does not return from onCreate, so initViews still runs and the fragment is
        // still added.
        if (serviceId == null) {
            this.finish();
        }

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Saves 5, the index given to bindTabBar, as the last selected root.
        this.saveLastSelectedRoot(prefs, 5);
    }
}
