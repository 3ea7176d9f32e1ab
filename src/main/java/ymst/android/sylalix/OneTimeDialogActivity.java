/*
 * Shows a one-time dialog whose OK button closes it, sized to 90% of the display width.
 */
package ymst.android.sylalix;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class OneTimeDialogActivity extends FxBaseActivity {

	private LinearLayout okButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.one_time_dialog);
    
        okButton = (LinearLayout)findViewById(R.id.onetimedialog_button_ok);
        okButton.setOnClickListener(new DialogCloseListener(this));
        
        //ダイアログ幅を端末幅の0.9倍
        int display_width = (int)(getWindowManager().getDefaultDisplay().getWidth() * 0.9);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = display_width;
		getWindow().setAttributes(lp);
		
	}
}
