/*
 * Shows a dialog-style editor prefilled from the "dialog_activity_text" extra, with OK and Cancel
 * handled by listener classes that are given this activity and can read messageField.
 */
package ymst.android.sylalix;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

public class SharerDialogActivity extends BaseActivity {

    private TextView okButton;
    private TextView cancelButton;
    EditText messageField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String preloadText = intent.getStringExtra("dialog_activity_text");

        setContentView(R.layout.sharer_edit_text_dialog);

        okButton = (TextView) findViewById(R.id.sharerdialog_button_ok);
        okButton.setOnClickListener(new OkClickListener(this));

        cancelButton = (TextView) findViewById(R.id.sharerdialog_button_cancel);
        cancelButton.setOnClickListener(new CancelClickListener(this));

        messageField = (EditText) findViewById(R.id.sharerdialog_message);
        messageField.setText(preloadText);
        messageField.setOnFocusChangeListener(new FocusChangeListener(this));

        // Sets the window to 90% of the display width, truncated to an int, so 720 px gives 648.
        // This is applied through the window attributes after the content view is set.
        int width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.90);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = width;
        getWindow().setAttributes(params);
    }
}
