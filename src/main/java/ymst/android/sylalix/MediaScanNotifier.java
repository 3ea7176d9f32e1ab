/*
 * Client that asks the media scanner to index one saved file, then opens the sharer for it. The
 * constructor connects at once. onMediaScannerConnected scans the stored path and MIME type.
 * onScanCompleted clears the activity's processing flag, opens the sharer when a URI came back,
 * and disconnects.
 */
package ymst.android.sylalix;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import java.lang.ref.WeakReference;
import ymst.android.sylalix.util.AppLog;

class MediaScanNotifier implements MediaScannerConnection.MediaScannerConnectionClient {

	/**
	 * Held weakly, so the activity can be collected while the scan runs; in that case completion
	 * only disconnects.
	 */
	private WeakReference<PhotoEditorActivity> activityRef;
	private String filePath;
	private String mimeType;
	private MediaScannerConnection scanner;

	public MediaScanNotifier(PhotoEditorActivity activity, String filePath, String mimeType) {
		final Context applicationContext = activity.getApplicationContext();
		activityRef = new WeakReference<PhotoEditorActivity>(activity);
		this.filePath = filePath;
		this.mimeType = mimeType;
		// The connection is built on the application context, not on the activity itself.
		scanner = new MediaScannerConnection(applicationContext, this);
		scanner.connect();
	}

	@Override
	public void onMediaScannerConnected() {
		AppLog.flush();
		scanner.scanFile(filePath, mimeType);
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		AppLog.flush();
		try {
			PhotoEditorActivity activity = activityRef.get();
			if (activity != null) {
				activity.processing = false;
				if (uri != null) {
					AppLog.logInfo("success. url=" + uri.toString());
					activity.openSharer(uri);
				}
			}
		} finally {
			// In finally, so the connection is released even if openSharer throws.
			scanner.disconnect();
			scanner = null;
		}
	}
}
