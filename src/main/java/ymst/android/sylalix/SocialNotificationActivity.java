/*
 * Shows the activity log in a modal-style screen: initActionBar switches the action bar to its
 * modal layout and adds a SocialActivityFragment with list type 0. onCreate also logs how the
 * screen was opened from a notification. When a push_dialog parcel is attached, onCreate starts
 * TipsNotificationDialogActivity with the parcel's fields. The close button and the back key both
 * go through closeNotification. closeNotification writes the last selected tab back as the root
 * and, when this activity is the root of its task, starts the timeline first. The stored root
 * value is written at three points: 5 in onCreate, 3 on each onResume, and the last selected tab
 * on close.
 */
package ymst.android.sylalix;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import ymst.android.sylalix.fragment.SocialActivityFragment;
import ymst.android.sylalix.util.PushContentParcel;

public class SocialNotificationActivity extends TabBarActivity implements View.OnClickListener {
    private SocialActivityFragment activityFragment;
    private TextView closeButton;
    private SharedPreferences preferences;
    private TextView titleText;

    private void initActionBar() {
        LinearLayout topbar = (LinearLayout) findViewById(R.id.social_activity_action_bar);
        // The modal text block replaces the normal one. The bell, close button and title are made
        // visible, and close and title get this activity as their click listener.
        LinearLayout modalTextBlock = (LinearLayout) topbar.findViewById(R.id.action_bar_modal_text_block);
        modalTextBlock.setVisibility(View.VISIBLE);
        LinearLayout normalTextBlock = (LinearLayout) topbar.findViewById(R.id.action_bar_text_block);
        normalTextBlock.setVisibility(View.GONE);
        ImageButton leftBellIcon = (ImageButton) topbar.findViewById(R.id.action_bar_modal_left_bell_icon);
        leftBellIcon.setVisibility(View.VISIBLE);
        closeButton = (TextView) topbar.findViewById(R.id.action_bar_modal_close_block_right);
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(this);
        titleText = (TextView) topbar.findViewById(R.id.action_bar_modal_text);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(R.string.social_notification_title);
        titleText.setOnClickListener(this);
        // The fragment gets list_type 0 through its arguments bundle and is placed in the log
        // container. onClick later calls scrollToTop on this same instance.
        FragmentManager manager = this.getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        activityFragment = new SocialActivityFragment();
        Bundle args = new Bundle();
        args.putInt("list_type", 0);
        activityFragment.setArguments(args);
        ft.add(R.id.social_notification_log_view_container, activityFragment);
        ft.commit();
    }

    private void closeNotification() {
        // As the task root, finishing would leave no activity of the app behind it, so the
        // timeline is started with NEW_TASK and CLEAR_TOP to be the screen shown after the close.
        if (isTaskRoot()) {
            Intent intent = new Intent(this, SocialTimelineActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        // The last selected tab is written back as the root before finishing, replacing the values
        // stored in onCreate and onResume.
        saveLastSelectedRoot(preferences, TabBarActivity.getLastSelectedTab(preferences));
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.action_bar_modal_text: {
            activityFragment.scrollToTop();
            break;
        }
        case R.id.action_bar_modal_close_block_right: {
            closeNotification();
            break;
        }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.social_notification);
        preferences = getSharedPreferences("sylalix_pref", MODE_PRIVATE);
        // Stores 5 as the root; onResume, which Android calls after onCreate, then stores 3.
        saveLastSelectedRoot(preferences, 5);
        initActionBar();
        Intent intent = getIntent();
        if (intent != null) {
            // A non-empty pending_intent_type is logged with the OpenFromNotification- prefix; an
            // empty or missing one logs nothing.
            String event = intent.getStringExtra("pending_intent_type");
            if (event != null && event.length() > 0) {
                logEvent("OpenFromNotification-" + event);
            }
        }
        if (intent != null && intent.hasExtra("push_dialog")) {
            PushContentParcel content = (PushContentParcel)intent.getParcelableExtra("push_dialog");
            if (content != null) {
                // Each field of the push content is copied into an extra for the dialog activity,
                // which also always gets the need-config flag.
                Intent dialogIntent = new Intent(this, TipsNotificationDialogActivity.class);
                dialogIntent.putExtra("dialog_title", content.getTitle());
                dialogIntent.putExtra("dialog_text", content.getText());
                dialogIntent.putExtra("dialog_need_config_message", true);
                dialogIntent.putExtra("dialog_issue_label", content.getIssueLabel());
                dialogIntent.putExtra("dialog_type", content.getType());
                dialogIntent.putExtra("dialog_image_url", content.getImageUrl());
                // Only type 2 adds the action label and URI; every other type gets neither.
                switch (content.getType()) {
                case 2: {
                    dialogIntent.putExtra("dialog_action_label", content.getActionLabel());
                    dialogIntent.putExtra("dialog_action_uri", content.getActionUri());
                    break;
                }
                }
                startActivity(dialogIntent);
            }
        }
        loadSocialAccountIcon();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK: {
            // Back takes the same path as the close button and consumes the key.
            closeNotification();
            return true;
        }
        default: {
            return super.onKeyUp(keyCode, event);
        }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Written on every resume, including the return from the dialog activity started in
        // onCreate.
        saveLastSelectedRoot(preferences, 3);
    }
}
