/*
 * Shows one of three picker error messages, chosen by the picker_error_type extra. The OK button
 * or the Back key then sends the user back either to the calling app or to TakePictureMain.
 */
package ymst.android.sylalix;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

public class GalleryPickerErrorDialogActivity extends FxBaseActivity {

	private TextView messageView;
	private TextView okButton;
	private boolean isFromOtherApps;
	
	/**
	 * When launched from another app this only finishes, returning to whatever lies beneath it;
	 * otherwise it brings TakePictureMain forward and clears the activities above it.
	 */
	final void returnToCamera(){
		if(isFromOtherApps){
			finish();
		}else{
			Intent i = new Intent(GalleryPickerErrorDialogActivity.this, TakePictureMain.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		}
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_picker_error_dialog);
        
        okButton = (TextView)findViewById(R.id.gallerypicker_dialog_button_ok);
        okButton.setOnClickListener(new RetryClickListener(this));
        
        messageView = (TextView)findViewById(R.id.gallerypicker_dialog_message);
        
        Intent i = getIntent();
        isFromOtherApps = i.getBooleanExtra("is_from_otherapps", false);
        // Type 1 means unsupported format and 2 means too small; 0 or any other value shows the
        // generic failure message.
        int errorType = i.getIntExtra("picker_error_type", 0);
        
        switch(errorType){
        case 1:
        	messageView.setText(R.string.dialog_imgpick_unsupported_format);
        	break;
        case 2:
        	messageView.setText(R.string.dialog_imgpick_too_small);
        	break;
        default:
        	messageView.setText(R.string.dialog_imgpick_failed);
        }
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        // Back is consumed on key down and handled on key up, as in the picker.
        case KeyEvent.KEYCODE_BACK:
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        	returnToCamera();
        	return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
