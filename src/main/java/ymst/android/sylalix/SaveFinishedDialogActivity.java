/*
 * Shows a short-lived dialog-style screen 60% as wide as the display. It closes itself after 300
 * ms, or 1000 ms when the "to_sharer" extra is true, and returns the caller's "result" extra as
 * its result code. A back press ends it early with RESULT_CANCELED.
 */
package ymst.android.sylalix;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.WindowManager;

public class SaveFinishedDialogActivity extends BaseActivity {

    private Boolean toSharer = false;
	/**
	 * 終了ダイアログ表示
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.save_finished_dialog);
		final Intent intent = getIntent();
		if (intent != null) {
    		this.toSharer = intent.getBooleanExtra("to_sharer", false);
		}

        // ウインドウサイズを画面幅の 0.6 に
        final int windowsWidth = (int)( getWindowManager().getDefaultDisplay().getWidth() * 0.6 );
        final WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = windowsWidth;
        getWindow().setAttributes( layoutParams );

        long waitingTime = 300;
        if (toSharer) {
        	// Just Sharer用
        	waitingTime = 1000;
        }
        new Handler().postDelayed(new Runnable(){
	        @Override
	        public void run(){
	            //ダイアログ終了
	        	if (intent != null) {
		        	// Without a "result" extra the result code falls back to RESULT_CANCELED.
		        	setResult(intent.getIntExtra("result", RESULT_CANCELED));
	        	} else {
		        	setResult(RESULT_OK);
	        	}

	        	finish();
	        }
	    }, waitingTime);
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The down event is swallowed so the back key is acted on only in onKeyUp, where the
			// result is set and the screen finishes.
			consumed = true;
			break;
		default:
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onKeyUp(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean consumed = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			setResult(RESULT_CANCELED);
			consumed = true;
			finish();
			break;
		default:
			consumed = super.onKeyUp(keyCode, event);
		}
		return consumed;
	}
}
