/*
 * Shows a tip or notification dialog whose title, text, banner image and optional action button
 * all come from intent extras. A "dialog_type" of 2 shows the action button labelled by
 * "dialog_action_label", with a listener built from the issue label and "dialog_action_uri"; other
 * types hide it. The config message view can be hidden by an extra, and the window is sized to the
 * display width minus 32 dp. launchUri opens a URI with ACTION_VIEW for code that holds this
 * activity.
 */
package ymst.android.sylalix;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;

import ymst.android.sylalix.util.AppLog;

public class TipsNotificationDialogActivity
    extends FxBaseActivity
{
    private TextView okButton;
    private TextView actionButton;
    private TextView titleView;
    private TextView textView;
    private SmartImageView bannerImage;


    /**
     * "sylalix" and "market" URIs start with FLAG_ACTIVITY_NEW_TASK. Any failure to start, such
     * as no activity for the URI, is logged rather than thrown.
     */
    void launchUri(Context context, Uri uri) {
        try
        {
            String tScheme = uri.getScheme();
            Intent stopocameraIntent = new Intent(Intent.ACTION_VIEW, uri);
            // Any other scheme, such as http, opens without the new-task flag.
            if ("sylalix".equals(tScheme) || "market".equals(tScheme)){
                stopocameraIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            startActivity(stopocameraIntent);
        }
        catch (Exception e)
        {
            AppLog.logWarning("could not launch "+uri);
            AppLog.logError(e);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();
        // A missing "dialog_type" defaults to 1, so the action button is hidden unless the caller
        // asks for type 2.
        final int type = intent.getIntExtra("dialog_type", 1);
        final String issueLabel = intent.getStringExtra("dialog_issue_label");

        setContentView(R.layout.tips_notification_dialog);

        // ok button
        okButton = (TextView)findViewById(R.id.tipsnotificationdialog_button_ok);
        okButton.setOnClickListener(new NotificationCloseClickListener(this));

        // action button
        actionButton = (TextView)findViewById(R.id.tipsnotificationdialog_button_action);
        if(type == 2){
            actionButton.setText(intent.getStringExtra("dialog_action_label"));
            final String actionUrl = intent.getStringExtra("dialog_action_uri");
            // Without "dialog_action_uri" the button still shows its label, but it gets no click
            // listener.
            if (actionUrl != null) {
                actionButton.setOnClickListener(new NotificationUrlClickListener(this, issueLabel, actionUrl));
            }
            else {
                AppLog.logWarning("action url is null");
            }
        }else{
            actionButton.setVisibility(View.GONE);
        }

        // title & body
        titleView = (TextView)findViewById(R.id.tipsnotificationdialog_title);
        titleView.setText(intent.getStringExtra("dialog_title"));

        textView = (TextView)findViewById(R.id.tipsnotificationdialog_text);
        String dialogText = intent.getStringExtra("dialog_text");
        textView.setText(dialogText);

        // image
        bannerImage = (SmartImageView)findViewById(R.id.tipsnotificationdialog_imageview_banner);
        final String bannerImageUrl = intent.getStringExtra("dialog_image_url");
        // The banner is loaded only when a URL is given; otherwise the image view keeps its layout
        // content.
        if (bannerImageUrl != null) {
          bannerImage.setImageUrl(bannerImageUrl);
        }

        // The default is true, so the config message stays visible unless the extra is explicitly
        // false. The view is null-checked because the layout may not contain it.
        if (!intent.getBooleanExtra("dialog_need_config_message", true)) {
          final View configmessage = findViewById(R.id.tipsnotificationdialog_configmessage);
          if (configmessage != null) {
            configmessage.setVisibility(View.GONE);
          }
        }

        // size
        Display defaultDisplay = this.getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        //  - padding left & right 16dp * 2
        int layoutWidth = (int) (defaultDisplay.getWidth() - displayMetrics.density * 32);
        WindowManager.LayoutParams dialogLayoutParams = this.getWindow().getAttributes();
        dialogLayoutParams.width = layoutWidth;
        getWindow().setAttributes(dialogLayoutParams);
    }

}
