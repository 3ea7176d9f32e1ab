package ymst.android.sylalix;

import android.net.Uri;

/**
 * Defers saveAndShare for the given uri until this runnable is run.
 */
class LoadUriRunnable implements Runnable {
	final PhotoEditorActivity activity;
	final Uri uri;

	LoadUriRunnable(PhotoEditorActivity activity, Uri uri) {
		this.activity = activity;
		this.uri = uri;
	}

	@Override
	public void run() {
		activity.saveAndShare(uri);
	}
}
