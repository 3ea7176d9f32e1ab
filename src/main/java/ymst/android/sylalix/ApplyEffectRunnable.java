/*
 * Runnable that only calls the editor's service callback onLoaded, so that call can be posted to a
 * handler.
 */
package ymst.android.sylalix;

class ApplyEffectRunnable implements Runnable {
	
	final PhotoEditorActivity activity;
	
	ApplyEffectRunnable(PhotoEditorActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.serviceCallback.onLoaded();
	}
	
}
