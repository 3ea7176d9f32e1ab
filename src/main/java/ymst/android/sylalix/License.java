package ymst.android.sylalix;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.StreamUtils;

/**
 * Shows the licences of the libraries the app ships, read as text from assets/licenses.txt.
 */
public class License extends FxBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView licenseText = new TextView(this);
		licenseText.setText(readLicenses());
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(licenseText);
		setContentView(scrollView);
	}

	private String readLicenses() {
		StringBuilder text = new StringBuilder();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(getAssets().open("licenses.txt"), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				text.append(line).append('\n');
			}
		} catch (IOException e) {
			AppLog.logError(e);
		} finally {
			StreamUtils.autoClose(reader);
		}
		return text.toString();
	}
}
