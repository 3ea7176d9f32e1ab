/*
 * When the watched field gains focus, scrolls the settings screen to the sum of the connection
 * block's and email block's tops; when it loses focus, saves the email.
 */
package ymst.android.sylalix;

import android.view.View;

class ConfigFocusChangeListener implements View.OnFocusChangeListener {
	final Config cfg;

	ConfigFocusChangeListener(Config cfg) {
		this.cfg = cfg;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			int top = cfg.connectionBlock.getTop() + cfg.emailBlock.getTop();
			cfg.scrollToPosition(top);
		}
		else {
			cfg.saveEmail();
		}
	}
}
