/*
 * Click handler for the editor's filter buttons, where the clicked view's id serves as the filter
 * id. Clicks are only logged while the activity is processing. Otherwise the id is saved,
 * highlighted, applied to the frame button and rendered by the thumbnail service, and the strip's
 * scroll offset is stored.
 */
package ymst.android.sylalix;

import android.view.View;
import ymst.android.sylalix.storage.FilterPrefs;
import ymst.android.sylalix.util.AppLog;

class EditorToolClickListener implements View.OnClickListener {

	final PhotoEditorActivity activity;
	
	EditorToolClickListener(PhotoEditorActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(final View view) {
		if (activity.processing) {

			/*
			 * 処理中のクリックは無視してログのみ出す
			 */
			AppLog.logInfo("onClick: mIsProcessing(ignored)");

		} else {

			/*
			 * 追加エフェクト情報を-1にすることでエフェクト自動選択を無効化 ... highlightが効く
			 */
			activity.additionalEffectId = -1;

			final int id = view.getId();
			AppLog.logInfo("child.setOnClickListener: id=" + id);
			// Saving before rendering means that a later EditorServiceCallback.onLoaded renders
			// this same id. That callback reads the last filter while additionalEffectId is -1.
			FilterPrefs.saveLastFilter(activity.prefs, id);
			activity.highlightThumb(id);
			activity.updateFrameButton(id);
			activity.loadingView.setVisibility(View.VISIBLE);
			// The scale level (the effect seed) resets to 0 for every newly chosen filter.
			activity.editState.setScaleLevel(0);

			if (activity.thumbnailService != null) {
				// Any running thumbnail tasks are cancelled before this id's thumbnail is started.
				if (activity.thumbnailService.isBusy()) {
					activity.thumbnailService.cancelTasks();
				}
				activity.thumbnailService.startThumbnail(id);
			}

			/*
			 * リストスクロールの状態を保存し、後で復元可能にする
			 */
			int offset = activity.smallThumbsScroll.getScrollX();
			AppLog.logInfo("initViews OnClickListener: last offset = " + offset);
			activity.saveFilterIndex(offset);
		}
	}
}
