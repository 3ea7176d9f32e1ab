/*
 * Thumbnail listener that drives the editor's effect preview. When loading is done it restarts
 * thumbnail work; refresh and failure each post a runnable that hides the overlay.
 */
package ymst.android.sylalix;

import android.os.Handler;
import ymst.android.sylalix.service.ThumbnailListener;
import ymst.android.sylalix.storage.FilterPrefs;

/**
 * 編集画面のエフェクト選択用サービス完了コールバックです.
 */
class EditorServiceCallback implements ThumbnailListener {

	final PhotoEditorActivity activity;
	
	EditorServiceCallback(PhotoEditorActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onLoaded() {
		// ハイライトの反映を行う
		if (activity.thumbnailService != null) {
			// Running tasks are cancelled first, so the job started below is the only one left.
			if (activity.thumbnailService.isBusy()) {
				activity.thumbnailService.cancelTasks();
			}
			// -1 is the value EditorToolClickListener sets on each tool click, and in that case
			// the last filter saved in prefs is rendered. Any other id starts a flipped thumbnail
			// for that effect.
			if (activity.additionalEffectId == -1) {
				activity.thumbnailService.startThumbnail(FilterPrefs.getLastFilter(activity.prefs));
			} else {
				activity.thumbnailService.startFlippedThumbnail(activity.additionalEffectId);
			}
		}
	}
	
	@Override
	public void onRefreshed() {
		// Refresh shows the processed image before hiding the overlay; failure only hides it.
		new Handler().post(new HideOverlayRunnable(this));
	}
	
	@Override
	public void onFailed() {
		new Handler().post(new HideOverlayOnlyRunnable(this));
	}
}
