/*
 * Shows a short completion message as a dialog-sized activity. The message resource comes from the
 * "text_resid" extra, falling back to a default. The window width is set to 60% of the display, so
 * a 1080 px display gives 648. ShareFinishedRunnable is posted to run after 1000 ms. Back is
 * consumed on key down and closes the dialog on key up with RESULT_OK.
 */
package ymst.android.sylalix;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;

public class ShareFinishedDialogActivity extends FxBaseActivity {

	final void closeDialog() {
		setResult(RESULT_OK, new Intent());
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.share_finished_dialog);

		Intent intent = getIntent();

		int resId = R.string.dialog_finished_message;
		if (intent != null) {
			resId = intent.getIntExtra("text_resid", resId);
		}

		TextView message = (TextView) findViewById(R.id.share_finished_dialog_text);
		message.setText(resId);

		// adjust dialog width
		int width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.60);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = width;
		getWindow().setAttributes(params);

		Handler handler = new Handler();
		handler.postDelayed(new ShareFinishedRunnable(this), 1000);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			closeDialog();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
