/*
 * Runs a camera capture screen: it opens a device camera into a SurfaceView preview, applies
 * per-camera flash, focus and size parameters, and drives an autofocus state machine before each
 * shot. The captured photo's path and a rotation are then handed to the photo editor and the
 * thumbnail service. Activity lifecycle and surface callbacks decide when the camera exists:
 * onResume and surfaceChanged call startPreview, while onPause and surfaceDestroyed call
 * closeCamera. The paused and surfaceReady flags gate every attempt to reopen the camera. The
 * camera, the autofocus flags and the preference store are shared with helper listener and
 * callback objects, each built with this activity as its argument.
 */
package ymst.android.sylalix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import ymst.android.sylalix.service.ThumbnailManagerService;
import ymst.android.sylalix.storage.EditState;
import ymst.android.sylalix.storage.FilterPrefs;
import ymst.android.sylalix.util.AnalyticsUtils;
import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.CameraCompat;
import ymst.android.sylalix.util.DeviceInfo;
import ymst.android.sylalix.util.DialogUtils;
import ymst.android.sylalix.util.ViewAnimations;
import ymst.android.sylalix.ui.PreviewFrameLayout;
import ymst.android.sylalix.ui.SquareFrameLayout;

/**
 * Implements SurfaceHolder.Callback so the preview surface's created, changed and destroyed events
 * decide when startPreview can attach the camera and when it must be released.
 */
public class TakePictureMain extends FxBaseActivity implements
		SurfaceHolder.Callback {
	/**
	 * Passed to setPictureFormat so every capture is delivered to jpegCallback as JPEG bytes.
	 */
	private static final int FORMAT_JPEG = 256;
	// parameters for getOptimalPictureSize
	private static final int MAX_PIXEL_AMOUNT = 1600;

	/**
	 * constants for restoring preference values.
	 */
	private static final String PREF_FLASH_MODE_IN = "flash_mode_incamera";
	/**
	 * Flash choice is stored per camera facing under the key chosen by isFrontCamera(), so each
	 * facing restores its own last mode.
	 */
	private static final String PREF_FLASH_MODE_OUT = "flash_mode_outcamera";

	/**
	 * Values held in afState; doAutoFocus switches on them, and any other value only reaches the
	 * "(undef)" log.
	 */
	private static final int STATE_AF_IDLE = 0;
	private static final int STATE_AF_ONGOING = 1;
	private static final int STATE_AF_SUCCESS = 2;
	private static final int STATE_AF_FAILED = 3;

	// fields
	private Uri saveUri;
	/**
	 * True for an external capture request that supplied an output Uri, or when the
	 * is_from_otherapps extra is set; it hides the import button and makes the editor forward its
	 * result to the caller.
	 */
	private boolean fromOtherApps;
	/**
	 * Set only after camera.startPreview succeeds and cleared by closeCamera; onResume reads it to
	 * avoid starting a second preview.
	 */
	private boolean previewRunning = false;
	SharedPreferences prefs;
	private SurfaceHolder surfaceHolder;
	private ImageButton flashModeButton;
	/**
	 * Starts as ORIENTATION_UNKNOWN (-1), which both roundOrientation and rotationFromOrientation
	 * treat as 0 degrees.
	 */
	int orientation = OrientationEventListener.ORIENTATION_UNKNOWN;
	private CameraCompat cameraManager;
	private Camera camera;
	volatile byte[] jpegData;
	boolean flashModeToggleRequested;
	/**
	 * Uses the empty string rather than null for "no mode", so startPreview can call length() and
	 * equals() on it without null checks.
	 */
	private String flashMode = "";
	String photoPath;
	ToneGenerator toneGenerator;
	LinearLayout coachmarkOverlay;
	LinearLayout coachmarkTextbox;

	int afState;
	/**
	 * takePicture treats 0 as a reason to start a fresh autofocus before shooting; startPreview
	 * and the idle branch of doAutoFocus reset it to 0.
	 */
	int afRetries;
	boolean shotRequested = false;
	int pendingShots = 0;
	boolean stopped = false;
	private PowerManager powerManager;
	private PowerManager.WakeLock wakeLock;
	private SurfaceView surfaceView;
	private ImageButton switchCameraButton;
	ImageButton timerButton;
	private ImageButton aspectRatioButton;
	private ImageButton shutterButton;
	ImageButton importButton;
	private LinearLayout aspectGuideLayout;
	LinearLayout timerGuidanceLayout;
	private LinearLayout closeButton;
	ImageView timerImage;
	/**
	 * Set in onPause and cleared in onResume; startPreview and surfaceChanged do nothing while it
	 * is true, so the camera is not reopened in the background.
	 */
	private boolean paused;
	/**
	 * Set just before camera.takePicture and cleared by resetCaptureState; while true, both
	 * takePicture and doAutoFocus return without touching the camera.
	 */
	private boolean capturing;
	/**
	 * True while the focus key or DPAD center is held down; it stops the failed branch of
	 * doAutoFocus from retrying on its own.
	 */
	boolean focusHeld;
	boolean afInProgress;
	/**
	 * Set by takePicture when a shot has to wait for an autofocus result instead of firing at
	 * once.
	 */
	boolean shotAfterFocus;
	/**
	 * Set by surfaceCreated; startPreview opens the camera but will not attach or start the
	 * preview until it is true.
	 */
	private boolean surfaceReady;
	ThumbnailManagerService thumbnailService;
	FrameLayout previewRoot;
	ImageView focusIndicator;
	private LinearLayout tapToFocusArea;
	FocusDelayThread focusWaitThread;
	Handler handler;
	private TimerShotTask shotTask;
	private OrientationEventListener orientationListener;
	/**
	 * Supplies the default frame sent to the import screen and is passed to
	 * EditState.restoreFromPrefs when saving.
	 */
	FilterPrefs importSource;
	// set once a back press has been consumed to cancel the running timer shot
	boolean timerCancelRequested = false;
	long lastEventTime = -1L;
	/**
	 * Each listener and callback is built at construction time with this activity as its argument;
	 * the views that use them are wired in onCreate.
	 */
	private View.OnClickListener focusClickListener = new TapToFocusClickListener(this);
	private View.OnClickListener shutterClickListener = new ScreenShotClickListener(this);
	private View.OnClickListener doneClickListener = new AfClickListener(this);
	private View.OnClickListener closeClickListener = new BackToMenuClickListener(this);
	private Camera.PictureCallback jpegCallback = new PictureTakenCallback(this);
	private Camera.AutoFocusCallback autoFocusCallback = new AutoFocusResultCallback(this);
	private Camera.ShutterCallback shutterCallback = new ShutterSoundCallback(this);
	/**
	 * Set to null in onCreate when the user is not logged in, which tells onDestroy that
	 * bindService was never called.
	 */
	private ServiceConnection thumbnailConnection = new CameraServiceConnection(this);

	/**
	 * TimerShotTask の実行.
	 */
	final void startShotTask() {
		// Clears the flag before each new countdown, so a back press consumed for an earlier timer
		// shot does not carry over.
		this.timerCancelRequested = false;
		this.shotTask = new TimerShotTask(this);
		this.shotTask.execute(new Void[] {});
	}

	/**
	 * カメラを閉じてプレビューを再開する.
	 */
	final void restartPreview() {
		// closeCamera leaves camera null, so startPreview opens the camera again, choosing front
		// or back from isFrontCamera and re-reading flash, focus and size settings.
		closeCamera();
		startPreview();
	}

	/**
	 * 黒いプレビュー画面から戻ってきたときに必要な処理.
	 */
	private void resetCaptureState() {
		AppLog.flush();
		// Shows the preview again and clears the shot, capture and autofocus state, so takePicture
		// and doAutoFocus accept new requests.
		this.surfaceView.setVisibility(View.VISIBLE);
		this.shotRequested = false;
		this.capturing = false;
		this.afState = STATE_AF_IDLE;
		System.gc();
	}

	/**
	 * AF をした後に撮影を行う.
	 */
	final void takePicture() {
		AppLog.flush();
		this.shotRequested = true;
		// wait for AF complete
		if (afInProgress == true) {
			// While an autofocus is running, the shot is only flagged through shotAfterFocus and
			// the method returns without capturing.
			AppLog.logInfo("doSnap: wait for AF complete (posted shot)");
			shotAfterFocus = true;
			return;
		}
		if (afRetries == 0) {
			// With afRetries at 0, the value startPreview and the idle branch leave, it forces a
			// new focus cycle: it clears focusHeld and returns afState to idle, so doAutoFocus
			// starts an autofocus rather than ignoring or retrying.
			AppLog.logInfo("doSnap: wait for AF complete (posted shot2)");
			shotAfterFocus = true;
			focusHeld = false;
			afState = STATE_AF_IDLE;
			doAutoFocus();
			return;
		}
		// A repeated press while a capture is in flight is ignored until resetCaptureState clears
		// capturing.
		if (capturing == true)
			return;
		if (camera != null) {
			capturing = true;
			// Only the shutter and JPEG callbacks are given; the raw-data callback is null.
			camera.takePicture(this.shutterCallback, null, this.jpegCallback);
		} else {
			AppLog.logVerbose("Camera object is null in doSnap()");
		}
	}

	/**
	 * AutoFocus を実行する.
	 */
	final void doAutoFocus() {
		AppLog.flush();
		if (camera == null) {
			AppLog.logVerbose("Camera object is null in doAf()");
			return;
		}
		if (capturing == true) {
			return;
		}
		// In the idle state a focus starts, in the ongoing state repeat requests are ignored, in
		// the success state a confirmation beep may play, and in the failed state focus is retried
		// unless the key is held.
		switch (this.afState) {
		case STATE_AF_IDLE:
			AppLog.logInfo("doAf: state: AF_IDLE");
			afRetries = 0;
			// A pending delayed-focus thread is interrupted and dropped before the new cycle
			// begins.
			if (focusWaitThread != null) {
				focusWaitThread.interrupt();
				focusWaitThread = null;
			}
			this.focusIndicator.setImageResource(R.drawable.focus_area);
			afState = STATE_AF_ONGOING;
			afInProgress = true;
			Camera.Parameters param = camera.getParameters();
			String focusMode = this.cameraManager.getFocusMode(param);
			// When the focus mode is not FOCUS_MODE_AUTO, no hardware focus runs: the callback is
			// invoked directly on this thread with success false, so fixed-focus cameras take the
			// failure path of the same result handling.
			if (focusMode != null
					&& focusMode.equals(Camera.Parameters.FOCUS_MODE_AUTO)) {
				camera.autoFocus(autoFocusCallback);
			} else {
				autoFocusCallback.onAutoFocus(false, camera);
			}
			return;
		case STATE_AF_ONGOING:
			AppLog.logInfo("doAf: state: AF_ONGOING");
			return;
		case STATE_AF_SUCCESS:
			AppLog.logInfo("doAf: state: AF_SUCCESS");
			if (toneGenerator != null) {
				// The beep plays only when the stored autofocus_sound is 0; the default 1 stays
				// silent. The reference is dropped either way, so no further beep plays until
				// initToneGenerator creates a new generator (onResume, startPreview, or a focus or
				// DPAD key release).
				if (prefs.getInt("autofocus_sound", 1) == 0) {
					toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP2); // ピ
				}
				toneGenerator = null;
			}
			return;
		case STATE_AF_FAILED:
			AppLog.logInfo("doAf: state: AF_FAIL");
			// While the key is held a failed focus stays failed; otherwise another autoFocus
			// starts directly, without resetting afRetries.
			if (!focusHeld) {
				afState = STATE_AF_ONGOING;
				afInProgress = true;
				camera.autoFocus(autoFocusCallback);
			}
			return;
		}
		AppLog.logInfo("doAf: state: (undef)");
	}

	/**
	 * Stops the preview before releasing the camera, then leaves camera null and previewRunning
	 * false, which startPreview reads as "open again". It is used by onPause, surfaceDestroyed,
	 * restartPreview and the error paths of startPreview.
	 */
	private synchronized void closeCamera() {
		// stop preview if it is running
		if (camera != null && this.previewRunning) {
			AppLog.logInfo("stopPreview");
			camera.stopPreview();
		}
		this.previewRunning = false;
		// close camera
		if (camera != null) {
			AppLog.logInfo("closeCamera");
			camera.release();
			camera = null;
			this.previewRunning = false;
		}
	}

	final void initToneGenerator() {
		AppLog.flush();
		if (this.toneGenerator == null) {
			try {
				// Plays on the system stream at half the maximum volume; a RuntimeException from
				// the constructor is logged and leaves the field null, and each use of
				// toneGenerator checks for null first.
				toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM,
						ToneGenerator.MAX_VOLUME / 2);
			} catch (RuntimeException e) {
				AppLog.logError(e);
				toneGenerator = null;
			}
		}
	}

	private void releaseToneGenerator() {
		AppLog.flush();
		if (this.toneGenerator != null) {
			// Frees the generator's native resources; onPause calls this so no generator is kept
			// while the screen is hidden.
			this.toneGenerator.release();
			toneGenerator = null;
		}
	}

	private void showCameraErrorDialog() {
		AnalyticsUtils.trackEvent(this, "Dialog", "Show", "camera-cannot-open", null, 0);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_camera_opend_failed_title);
		builder.setMessage(R.string.dialog_camera_opend_failed_message);
		// The dialog cannot be cancelled, so it can only be left through its button, whose handler
		// is FinishDialogClickListener.
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.dialog_camera_opend_failed_ok,
				new FinishDialogClickListener(this));
		DialogUtils.showDialogSafely(builder.create());
	}

	/**
	 * Opens the camera if needed, configures it, and starts the preview. It can be called
	 * repeatedly, from onResume, surfaceChanged and restartPreview; each call re-derives every
	 * parameter from preferences and what the camera supports.
	 */
	private void startPreview() {
		AppLog.flush();
		// Returns early while paused so the camera stays closed between onPause and onResume.
		if (paused) {
			AppLog.logDebug("cameraPreviewStart: mPausing true");
			AnalyticsUtils.trackEvent(this, "Error", "CamTrack", "main", "pausing_true", 0);
			return;
		}
		initToneGenerator();
		// stop preview if it is already running
		if (previewRunning) {
			if (camera != null) {
				camera.stopPreview();
			}
			AppLog.logDebug("cameraPreviewStart: stop preview once");
			AnalyticsUtils.trackEvent(this, "Error", "CamTrack", "main", "stop_prev_camera", 0);
		}

		// open camera
		if (camera == null) {
			// Index 1 is opened for the front camera only when more than one camera exists; with a
			// single camera, index 0 is used and the switch button is hidden, whatever the stored
			// is_front_camera flag says.
			int cameraToOpen = 0;
			if (cameraManager.getCameraCount() > 1) {
				switchCameraButton.setVisibility(View.VISIBLE);
				cameraToOpen = isFrontCamera() ? 1 : 0;
			} else {
				switchCameraButton.setVisibility(View.GONE);
				cameraToOpen = 0;
			}
			AppLog.logInfo("cameraPreviewStart: "
					+ "camera is null, try to open");
			try {
				camera = cameraManager.openCamera(cameraToOpen);
			} catch (Exception e) {
				AppLog.logError(e);
				showCameraErrorDialog();
				return;
			}
		}
		// exit if camer open failed
		if (camera == null) {
			AppLog.logInfo("cameraPreviewStart: failed to open camera ><");
			showCameraErrorDialog();
			return;
		}
		// exit if surface not yet ready
		if (surfaceHolder == null || !surfaceReady) {
			AppLog.logDebug("cameraPreviewStart: "
					+ "failed to create surface ><");
			return;
		}
		// if surface ready
		SurfaceHolder surfaceCopy = surfaceHolder;
		Camera.Parameters params = camera.getParameters();
		params.setPictureFormat(FORMAT_JPEG);
		// A fixed list of device models gets an explicit "rotation" parameter: 0 when the SDK
		// level, a string parsed here, is above 4, and 90 otherwise.
		if (Build.MODEL.contains("MB200") || Build.MODEL.contains("MB300")
				|| Build.MODEL.contains("MB501") || Build.MODEL.contains("ME501")) {
			if (Integer.parseInt(Build.VERSION.SDK) > 4) {
				params.set("rotation", 0);
			} else {
				params.set("rotation", 90);
			}
			AppLog.logInfo("special val for cliq, cliq xt and backflip");
		}
		// get flash mode
		if (isFrontCamera()) {
			// The stored mode for this facing is used first; if it is empty, the camera's current
			// mode is used, and a null from the camera becomes "".
			this.flashMode = prefs.getString(PREF_FLASH_MODE_IN, "");
		} else {
			this.flashMode = prefs.getString(PREF_FLASH_MODE_OUT, "");
		}
		if (this.flashMode.length() < 1) {
			this.flashMode = this.cameraManager.getFlashMode(params);
			if (this.flashMode == null) {
				this.flashMode = "";
			}
		}
		AppLog.logInfo("current flash mode = " + this.flashMode);
		List<String> allowedFlash = this.cameraManager
				.getSupportedFlashModes(params);
		if (allowedFlash != null) {
			Iterator<String> it = allowedFlash.iterator();
			while (it.hasNext()) {
				AppLog.logInfo("supported flash mode: " + it.next());
			}
		}
		// determin flash mode to use
		if (allowedFlash != null && allowedFlash.size() > 1) {
			if (flashModeToggleRequested == true) {
				if (this.flashMode.equals(Camera.Parameters.FLASH_MODE_ON)) {
					if (allowedFlash.contains(Camera.Parameters.FLASH_MODE_OFF)) {
						this.flashMode = allowedFlash
								.get(allowedFlash
										.indexOf(Camera.Parameters.FLASH_MODE_OFF));
					} else if (allowedFlash
							.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
						this.flashMode = allowedFlash
								.get(allowedFlash
										.indexOf(Camera.Parameters.FLASH_MODE_AUTO));
					}
				} else if (this.flashMode.equals(Camera.Parameters.FLASH_MODE_OFF)) {
					if (allowedFlash.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
						this.flashMode = allowedFlash
								.get(allowedFlash
										.indexOf(Camera.Parameters.FLASH_MODE_AUTO));
					} else if (allowedFlash.contains(Camera.Parameters.FLASH_MODE_ON)) {
						this.flashMode = allowedFlash
								.get(allowedFlash
										.indexOf(Camera.Parameters.FLASH_MODE_ON));
					}
				} else if (this.flashMode.equals(Camera.Parameters.FLASH_MODE_AUTO)) {
					if (allowedFlash.contains(Camera.Parameters.FLASH_MODE_ON)) {
						this.flashMode = allowedFlash
								.get(allowedFlash
										.indexOf(Camera.Parameters.FLASH_MODE_ON));
					} else if (allowedFlash.contains(Camera.Parameters.FLASH_MODE_OFF)) {
						this.flashMode = allowedFlash
								.get(allowedFlash
										.indexOf(Camera.Parameters.FLASH_MODE_OFF));
					}
				} else {
					if (allowedFlash.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
						this.flashMode = allowedFlash
								.get(allowedFlash
										.indexOf(Camera.Parameters.FLASH_MODE_AUTO));
					}
				}
				params.setFlashMode(flashMode);
				flashModeToggleRequested = false;
				AppLog.logInfo("flashModeToggleRequest: flashmode changed to "
						+ flashMode);
			} else {
				AppLog.logInfo("flashmode is set to :  " + flashMode);
				params.setFlashMode(flashMode);
				flashModeToggleRequested = false;
			}
			// The icon follows the resulting mode; anything other than on or auto shows the off
			// icon.
			if (this.flashMode.equals(Camera.Parameters.FLASH_MODE_ON)) {
				flashModeButton
						.setImageResource(R.drawable.action_bar_button_image_flash_on_rotated);
			} else if (this.flashMode.equals(Camera.Parameters.FLASH_MODE_AUTO)) {
				flashModeButton
						.setImageResource(R.drawable.action_bar_button_image_flash_auto_rotated);
			} else {
				flashModeButton
						.setImageResource(R.drawable.action_bar_button_image_flash_off_rotated);
			}
			flashModeButton.setVisibility(View.VISIBLE);
		} else {
			flashModeButton.setVisibility(View.GONE);
		}
		// The mode is saved even when the flash button is hidden, so the stored value may be the
		// camera's reported mode or "".
		if (isFrontCamera()) {
			prefs.edit().putString(PREF_FLASH_MODE_IN, flashMode).commit();
		} else {
			prefs.edit().putString(PREF_FLASH_MODE_OUT, flashMode).commit();
		}
		// autofocus
		if (cameraManager.isFocusModeSupported(params,
				Camera.Parameters.FOCUS_MODE_AUTO)) {
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			this.focusIndicator.setVisibility(View.VISIBLE);
			this.tapToFocusArea.setClickable(true);
		} else {
			this.focusIndicator.setVisibility(View.GONE);
			this.tapToFocusArea.setClickable(false);
		}
		// size
		Camera.Size previewSize = cameraManager.getOptimalPictureSize(params,
				MAX_PIXEL_AMOUNT);
		if (previewSize != null)
			params.setPictureSize(previewSize.width, previewSize.height);
		previewSize = cameraManager.getOptimalPreviewSize(this, params);
		if (previewSize != null)
			params.setPreviewSize(previewSize.width, previewSize.height);
		// A rejected parameter set ends here with the error dialog, before any display is
		// attached.
		boolean instantSettingDone = false;
		try {
			camera.setParameters(params);
			instantSettingDone = true;
		} catch (Exception e) {
			AppLog.logInfo("setParam(1st) failed");
		}
		if (!instantSettingDone) {
			showCameraErrorDialog();
			return;
		}
		try {
			// If attaching the surface or starting the preview fails, the camera is released and
			// the error dialog is shown.
			camera.setPreviewDisplay(surfaceCopy);
		} catch (IOException e) {
			AppLog.logInfo("cameraPreviewStart: setPreviewDisplay failed (exit)");
			AppLog.logError(e);
			closeCamera();
			showCameraErrorDialog();
			return;
		}
		try {
			camera.startPreview();
		} catch (Throwable e) {
			AppLog.logInfo("startPreview failed (exit)");
			closeCamera();
			showCameraErrorDialog();
			return;
		}
		// On success the focus indicator is cleared and afRetries is reset, so the next shutter
		// press focuses first; previewRunning is set only here.
		this.focusIndicator.setImageDrawable(null);
		afRetries = 0;
		this.previewRunning = true;
		System.gc();
	}

	final void launchImportActivity() {
		// The import screen receives the stored square-aspect choice and importSource's default
		// frame.
		boolean selected = prefs.getBoolean("is_square_aspect", false);
		Intent intent = new Intent(this, ImportPhotosActivity.class);
		intent.putExtra("import_mode", true);
		intent.putExtra("import_from", this.importSource.getDefaultFrame());
		intent.putExtra("import_square", selected);
		// The profile-board action is passed on so the next screen sees the same action this
		// activity was started with.
		if (getIntent() != null
				&& "com.sylalix.action.ADD_PHOTO_TO_PROFILE_BOARD"
						.equals(getIntent().getAction())) {
			intent.setAction("com.sylalix.action.ADD_PHOTO_TO_PROFILE_BOARD");
		}
		startActivity(intent);
	}

	final void startImport() {
		new SavePictureTask2(this).execute(new Void[] {});
	}

	final void openPhotoEditor() {
		// For example, an orientation of 10 gives 90; for the front camera, 90 % 180 is not 0, so
		// it becomes 270. An orientation of 100 gives 180, which is unchanged for either camera.
		int orientation = rotationFromOrientation(this.orientation);
		if (orientation % 180 != 0 && isFrontCamera()) {
			orientation += 180;
		}
		AppLog.logInfo("orientation=" + orientation);
		Intent intent = new Intent(this, PhotoEditorActivity.class);
		intent.putExtra("from_camera", true);
		intent.putExtra("URI_FROM_TAKEPICMAIN", this.photoPath);
		intent.putExtra("ORIENTAION_FROM_TAKEPICMAIN", orientation);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (this.fromOtherApps) {
			intent.putExtra("is_from_otherapps", true);
			intent.putExtra("uri_to_save", saveUri);
			// The caller of a capture request gets the editor's result.
			intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		} else {
			// For ordinary launches the editor starts in a new task instead of returning a result.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		if (getIntent() != null
				&& "com.sylalix.action.ADD_PHOTO_TO_PROFILE_BOARD"
						.equals(getIntent().getAction())) {
			intent.setAction("com.sylalix.action.ADD_PHOTO_TO_PROFILE_BOARD");
		}
		// start the editor first, then save the image
		startActivity(intent);
		// saveImage runs after finish(), and it needs thumbnailService to be non-null by this
		// point.
		finish();
		saveImage(orientation);
	}

	/**
	 * Builds an EditState from the stored preferences and importSource, points it at photoPath
	 * with the given rotation, and hands it to the service before starting its task 1.
	 */
	private void saveImage(int orientation) {
		EditState settings = new EditState();
		settings.restoreFromPrefs(prefs, this.importSource);
		settings.setOutputFile(new File(this.photoPath));
		settings.setRotation(orientation);
		thumbnailService.setSettings(settings);
		thumbnailService.startTask(1);
	}

	/**
	 * Rounds a device orientation down to a multiple of 90: for example, 100 gives 90, 200 gives
	 * 180, 300 gives 270, and 330 or -1 give 0.
	 */
	static int roundOrientation(int orientationInput) {
		int orientation = orientationInput;
		if (orientation == -1) {
			orientation = 0;
		}
		// Java's % keeps the sign, so a negative input other than -1 (for example -90) stays
		// negative and falls into the first branch, giving 0.
		orientation %= 360;
		int retVal = 0;
		if (orientation >= 45) {
			if (orientation >= 135) {
				if (orientation >= 225) {
					// The range [315, 360) skips this branch and keeps the initial 0.
					if (orientation < 315) {
						retVal = 270;
					}
				} else {
					retVal = 180;
				}
			} else {
				retVal = 90;
			}
		} else {
			retVal = 0;
		}
		return retVal;
	}

	/**
	 * Maps device orientation to an image rotation: below 45 gives 90, below 135 gives 180, below
	 * 225 gives 270, 315 and up gives 90, and [225,315) gives 0. Other negative inputs stay
	 * negative after % and land in the first bucket, giving 90.
	 */
	private static int rotationFromOrientation(int orientationInput) {
		int orientation = orientationInput;
		if (orientation == -1) {
			orientation = 0;
		}
		orientation %= 360;
		int retVal = 0;
		if (orientation < 45) {
			retVal = 90;
		} else if (orientation < 135) {
			retVal = 180;
		} else if (orientation < 225) {
			retVal = 270;
		} else if (orientation >= 315) {
			retVal = 90;
		} else {
			retVal = 0;
		}
		return retVal;
	}

	/**
	 * Consumes the first back press while a timer task exists by setting timerCancelRequested and
	 * returning true; a second press returns false, so the caller finishes the activity.
	 */
	private boolean consumeBackForTimer() {
		if (this.shotTask != null) {
			if (!this.timerCancelRequested) {
				this.timerCancelRequested = true;
				return true;
			}
		}
		return false;
	}

	/**
	 * Read from preferences on each call, so startPreview and openPhotoEditor always use the
	 * current stored choice.
	 */
	final boolean isFrontCamera() {
		return prefs.getBoolean("is_front_camera", false);
	}

	void setAspectSquare(boolean isSquareAspect) {
		if (isSquareAspect == true) {
			aspectGuideLayout.setVisibility(View.VISIBLE);
			aspectRatioButton
					.setImageResource(R.drawable.action_bar_button_image_aspect_square_rotated);
		} else {
			// INVISIBLE rather than GONE keeps the guide's space in the layout when it is hidden.
			aspectGuideLayout.setVisibility(View.INVISIBLE);
			aspectRatioButton
					.setImageResource(R.drawable.action_bar_button_image_aspect_portrait_rotated);
		}
	}

	private void showCameraSettingDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setPositiveButton(
				getString(R.string.dialog_camera_button_setting_yes),
				new CameraButtonYesClickListener(this));
		dialog.setNegativeButton(
				getString(R.string.dialog_camera_button_setting_no),
				new CameraButtonNoClickListener(this));
		dialog.setCancelable(true);
		dialog.setTitle(getString(R.string.dialog_camera_button_setting_title));
		dialog.setMessage(getString(R.string.dialog_camera_button_setting_message));
		// The dialog can be cancelled; the two buttons are handled by CameraButtonYesClickListener
		// and CameraButtonNoClickListener.
		dialog.show();
		AnalyticsUtils.trackEvent(this, "Clicks", "Button", "ACTION_CAMERA_BUTTON",
				"ACTION_ASK_USER_CAMERA_BUTTON_SETTING", 0);
	}

	private void addCoachmarkOverlay() {
		FrameLayout.LayoutParams coachmarkParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		coachmarkOverlay = (LinearLayout) getLayoutInflater().inflate(
				R.layout.social_coachmark_overlay_for_import, null);
		View transparentArea = coachmarkOverlay
				.findViewById(R.id.social_coachmark_transparent_area);
		coachmarkTextbox = (LinearLayout) coachmarkOverlay
				.findViewById(R.id.social_coachmark_overlay_for_import_textbox);
		// The textbox is sized to the screen height, and its right margin is its current width
		// minus that height, for a layout drawn rotated on screen.
		int marginRight = coachmarkTextbox.getWidth()
				- DeviceInfo.getScreenHeight(getWindowManager());
		RelativeLayout.LayoutParams textbox_params = (RelativeLayout.LayoutParams) coachmarkTextbox
				.getLayoutParams();
		textbox_params.width = DeviceInfo.getScreenHeight(getWindowManager());
		textbox_params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		textbox_params.setMargins(0, 0, marginRight, 0);
		coachmarkTextbox.setLayoutParams(textbox_params);
		coachmarkOverlay.setFocusable(false);
		coachmarkOverlay.setFocusableInTouchMode(false);
		coachmarkOverlay.setVisibility(View.VISIBLE);
		// The overlay fills previewRoot on top of the preview; touches go to
		// CoachmarkTouchListener, and the animation is set up by a global layout listener once the
		// textbox is measured.
		this.previewRoot.addView(coachmarkOverlay, coachmarkParams);
		coachmarkOverlay.setOnTouchListener(new CoachmarkTouchListener(this, transparentArea));
		ViewTreeObserver vto = coachmarkTextbox.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new SpotlightLayoutListener(this));
	}
	
	final void animateCoachmark(){
		LinearLayout bottomBar = (LinearLayout) findViewById(R.id.preview_bottom_bar);
		RelativeLayout coachmarkArea = (RelativeLayout) findViewById(R.id.social_coachmark_area);
		TextView title = (TextView) this.coachmarkTextbox.findViewById(R.id.social_coachmark_overlay_for_import_title);
		TextView description = (TextView) this.coachmarkTextbox.findViewById(R.id.social_coachmark_overlay_for_import_description);
		// bar_delta is the coachmark area width minus the bottom bar width. For example, with a
		// title 40 and a description 60 pixels high, the pivot sits 50 pixels in from the left and
		// 50 up from the bottom; with bar_delta 176, the slide distance is (176 - 100) / 2 = 38.
		int bar_delta = coachmarkArea.getWidth() - bottomBar.getWidth(); 
		float font_height = title.getHeight() + description.getHeight();
		float pivotX = font_height /2;
		float pivotY = this.coachmarkTextbox.getHeight() - pivotX;
		ViewHelper.setPivotX(this.coachmarkTextbox, pivotX);
		ViewHelper.setPivotY(this.coachmarkTextbox, pivotY);
		float translate = (bar_delta -font_height)/2;
		ViewAnimations.rotateAndSlide(this.coachmarkTextbox, translate).start();
	}

	final int getBottomBarWidth() {
		PreviewFrameLayout previewFrameLayout = (PreviewFrameLayout) findViewById(R.id.previewframe);
		int previewWidth = previewFrameLayout.getWidth();
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		int minWidth = getResources().getDimensionPixelSize(
				R.dimen.finder_bottom_bar_min_height);
		// The bar width is the screen width minus the preview and action bar widths, but never
		// below the minimum dimension; for example, 1280 - 960 - 96 = 224, which a minimum of 240
		// raises to 240.
		int targetWidth = screenWidth
				- previewWidth
				- getResources().getDimensionPixelSize(
						R.dimen.finder_action_bar_height);
		if (targetWidth <= minWidth) {
			targetWidth = minWidth;
		}
		return targetWidth;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = null;
		this.orientationListener = new OrientationChangeListener(this, this);
		prefs = getSharedPreferences("sylalix_pref", MODE_PRIVATE);
		// ログイン状態のチェック
		String refreshToken = prefs.getString(
				"social_service_refresh_token", null);
		boolean isLogin = false;
		// A logged-in user is one with a non-empty stored refresh token; otherwise the activity
		// jumps to the top screen and finishes without building its views.
		if (refreshToken != null && refreshToken.length() >= 1) {
			isLogin = true;
		}

		// ログインしていなかったらTOPへ飛ばす
		if (isLogin == false) {
			// Nulling the connection here makes onDestroy skip unbindService, since nothing was
			// bound.
			this.thumbnailConnection = null;
			Intent jumpToTop = new Intent(this, SylaLixTopActivity.class);
			jumpToTop.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			jumpToTop.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(jumpToTop);
			finish();
		} else {
			this.afState = STATE_AF_IDLE;
			this.afRetries = 0;
			this.capturing = false;
			this.focusHeld = false;
			this.afInProgress = false;
			this.shotAfterFocus = false;
			this.cameraManager = CameraCompat.create();
			flashModeToggleRequested = false;

			Intent intent = getIntent();
			String intentAction = intent.getAction();

			this.fromOtherApps = intent.getBooleanExtra("is_from_otherapps",
					false);
			this.saveUri = (Uri) intent
					.getParcelableExtra("uri_to_save");

			// Fxカメラ起動時(アイコンから遷移時)
			if (Intent.ACTION_MAIN.equals(intentAction)) {
			}
			// 他アプリからFxカメラ起動時
			else if (Intent.ACTION_VIEW.equals(intentAction)) {
			} else if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intentAction)) {
				// Another app's capture request: the photo goes to the file it names.
				this.saveUri = (Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
				// An external capture counts as fromOtherApps only when it supplied EXTRA_OUTPUT;
				// without one, the flag is false even if the extra said otherwise.
				this.fromOtherApps = this.saveUri != null;
			} else if ("com.sylalix.action.LAUNCH_CAMERA"
					.equalsIgnoreCase(intentAction)
					|| "android.media.action.STILL_IMAGE_CAMERA"
							.equals(intentAction)) {
				AnalyticsUtils.trackEvent(this, "Clicks", "Button",
						"INTENT_ACTION_STILL_IMAGE_CAMERA", null, 0);
			} else if ("com.sylalix.action.ASK_USER_CAMERA_BUTTON_SETTING"
					.equals(intentAction)) {
				showCameraSettingDialog();
			}
			this.importSource = new FilterPrefs();
			setContentView(R.layout.camerapreview);
			this.previewRoot = (FrameLayout) findViewById(R.id.camerapreview_root);
			// coachmarkの設定
			if (!prefs.getBoolean("social_coachmark_for_import", false)) {
				addCoachmarkOverlay();
			}
			LinearLayout actionBarLayout = (LinearLayout) findViewById(R.id.finder_action_bar);
			this.closeButton = (LinearLayout) actionBarLayout
					.findViewById(R.id.dark_action_bar_capture_close);
			this.closeButton.setOnClickListener(this.closeClickListener);
			// flash on/off
			ImageButton flashModeSwitcher = (ImageButton) actionBarLayout
					.findViewById(R.id.dark_action_bar_capture_switch_flash_mode);
			flashModeButton = flashModeSwitcher;
			flashModeSwitcher.setOnClickListener(new FlashToggleClickListener(
					this));
			// カメラ切り替え
			ImageButton cameraSwitcher = (ImageButton) actionBarLayout
					.findViewById(R.id.dark_action_bar_capture_switch_camera);
			this.switchCameraButton = cameraSwitcher;
			this.switchCameraButton
					.setOnClickListener(new CameraToggleClickListener(this));
			// アスペクト比切り替え
			ImageButton aspectRatioSwitcher = (ImageButton) actionBarLayout
					.findViewById(R.id.dark_action_bar_capture_switch_aspect_ratio);
			this.aspectRatioButton = aspectRatioSwitcher;
			this.aspectRatioButton
					.setOnClickListener(new AspectToggleClickListener(this));
			// タイマー切り替え
			ImageButton timerSwitcher = (ImageButton) actionBarLayout
					.findViewById(R.id.dark_action_bar_capture_switch_timer);
			this.timerButton = timerSwitcher;
			this.timerButton.setOnClickListener(new TimerToggleClickListener(this));
			this.focusIndicator = (ImageView) findViewById(R.id.finder_taptofocus_indicator);
			this.tapToFocusArea = (LinearLayout) findViewById(R.id.finder_taptofocus_area);
			this.tapToFocusArea.setOnClickListener(this.focusClickListener);
			// ShutterButton
			ImageButton shutterButton = (ImageButton) findViewById(R.id.onscreenbutton_shot);
			this.shutterButton = shutterButton;
			this.shutterButton.setOnClickListener(this.shutterClickListener);
			this.photoPath = null;
			// SurfaceView
			this.surfaceReady = false;
			SurfaceView surfaceView = (SurfaceView) findViewById(R.id.camera_surface);
			this.surfaceView = surfaceView;
			this.surfaceHolder = surfaceView.getHolder();
			this.surfaceHolder.addCallback(this);
			// The push-buffers type is what older Android releases need for a camera preview
			// surface.
			this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			this.aspectGuideLayout = (LinearLayout) findViewById(R.id.preview_aspectguide);
			boolean isSquareAspect = prefs.getBoolean("is_square_aspect", false);
			// The aspect guide and its button icon are restored from the stored square-aspect
			// choice.
			setAspectSquare(isSquareAspect);
			this.timerGuidanceLayout = (LinearLayout) findViewById(R.id.finder_layout_timer_guidance);
			this.timerImage = (ImageView) findViewById(R.id.finder_layout_timer_image);
			// インポートボタンを取得
			ImageButton gotoImportButton = (ImageButton) findViewById(R.id.onscreenbutton_import);
			this.importButton = gotoImportButton;
			this.importButton.setOnClickListener(new RecentPhotosClickListener(this));
			if (this.fromOtherApps) {
				// External capture requests hide the import path, so the result always comes from
				// the camera.
				this.importButton.setVisibility(View.GONE);
			}
			Intent camBindIntent = new Intent(this, ThumbnailManagerService.class);
			// BIND_AUTO_CREATE creates the service if needed; the connection callback receives it
			// asynchronously, after onCreate returns.
			bindService(camBindIntent, thumbnailConnection, Context.BIND_AUTO_CREATE);
		}
	}

	@Override
	protected void onDestroy() {
		// onCreate でガタガタしてonDestroyを呼ばれるとunbindService()したらダメ。
		if (this.thumbnailConnection != null) {
			// Unbinds only when onCreate reached bindService; see where the connection is nulled
			// for the other case.
			unbindService(this.thumbnailConnection);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		AppLog.flush();
		switch (keyCode) {
		case KeyEvent.KEYCODE_CAMERA:
			AppLog.logInfo("onKeyDown: KEYCODE_CAMERA");
			// The camera key shoots directly; takePicture itself decides whether to focus first.
			this.takePicture();
			return true;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			AppLog.logInfo("onKeyDown: KEYCODE_DPAD_CENTER");
			// Holding DPAD center marks focus as held and starts or advances the autofocus state
			// machine.
			focusHeld = true;
			this.doAutoFocus();
			return true;
		case KeyEvent.KEYCODE_FOCUS:
			AppLog.logInfo("onKeyDown: KEYCODE_FOCUS");
			focusHeld = true;
			// 2 is STATE_AF_SUCCESS, so pressing the focus key again after a successful focus does
			// not refocus.
			if (afState != 2)
				this.doAutoFocus();
			return true;
		case KeyEvent.KEYCODE_BACK:
			// Back is consumed on key down so that its action happens only on key up.
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		AppLog.flush();
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
			AppLog.logInfo("onKeyUp: KEYCODE_DPAD_CENTER");
			// Releasing DPAD center resets focus to idle, prepares the beep generator, and then
			// shoots.
			focusHeld = false;
			this.afState = STATE_AF_IDLE;
			initToneGenerator();
			this.takePicture();
			return true;
		case KeyEvent.KEYCODE_FOCUS:
			AppLog.logInfo("onKeyUp: KEYCODE_FOCUS");
			// Releasing the focus key only resets the focus state; unlike DPAD center, it takes no
			// picture.
			focusHeld = false;
			this.afState = STATE_AF_IDLE;
			initToneGenerator();
			return true;
		case KeyEvent.KEYCODE_BACK:
			// A back press is first offered to cancel a running timer shot; otherwise it is logged
			// and the activity finishes.
			if (this.consumeBackForTimer())
				return true;
			AnalyticsUtils.trackEvent(this, "Clicks", "Button", "main-back-hard", null, 0);
			finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onPause() {
		// Sets paused before closing the camera, so surface callbacks arriving while paused do not
		// reopen it.
		this.stopped = true;
		this.paused = true;
		if (this.wakeLock != null) {
			AppLog.logInfo("onPause: wakelock released");
			// The wake lock is released and dropped here, and onResume creates and acquires a new
			// one, keeping acquire and release paired.
			this.wakeLock.release();
			this.wakeLock = null;
		}
		// Orientation tracking stops while paused and is re-enabled in onResume.
		this.orientationListener.disable();
		closeCamera();
		releaseToneGenerator();
		System.gc();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.stopped = false;
		this.orientationListener.enable();
		this.paused = false;
		if (this.wakeLock == null) {
			AppLog.logInfo("onResume: new wakelock created");
			// The screen-bright wake lock keeps the display on while the camera screen is in
			// front.
			this.wakeLock = this.powerManager.newWakeLock(
					PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "SylaLix");
		}
		this.wakeLock.acquire();
		initToneGenerator();
		// The preview is started only when it is not already running; if it is, the state is
		// logged and reported as an error event.
		if (!previewRunning) {
			startPreview();
		} else {
			AppLog.logDebug("onResume : preview already running (?)");
			AnalyticsUtils.trackEvent(this, "Error", "CamTrack", "main",
					"Previewrunning", 0);
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		AppLog.flush();
		String workAroundForBug19917 = "WORKAROUND_FOR_BUG_19917_KEY";
		String workAroundForBug19917Value = "WORKAROUND_FOR_BUG_19917_VALUE";
		outState.putString(workAroundForBug19917, workAroundForBug19917Value);
		super.onSaveInstanceState(outState);
		// Capture state is reset after saving, so that when the activity comes back, takePicture
		// and doAutoFocus accept new requests.
		this.resetCaptureState();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Sizes the bottom bar and the square-aspect guide from measured widths, which are only
		// known once the window has focus.
		PreviewFrameLayout previewFrameLayout = (PreviewFrameLayout) findViewById(R.id.previewframe);
		int baseWidth = previewFrameLayout.getWidth();
		LinearLayout previewBottomBar = (LinearLayout) findViewById(R.id.preview_bottom_bar);
		int minWidth = this.getResources().getDimensionPixelSize(
				R.dimen.finder_bottom_bar_min_height);
		int targetWidth = getBottomBarWidth();
		// The bar is widened only when the computed width is strictly above the minimum; at
		// exactly the minimum, its layout width is left as it is.
		if (targetWidth > minWidth) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) (previewBottomBar
					.getLayoutParams());
			params.width = targetWidth;
			previewBottomBar.setLayoutParams(params);
		}
		SquareFrameLayout squareFrame = (SquareFrameLayout) findViewById(R.id.preview_square);
		int squareWidth = squareFrame.getWidth();
		// The left padding centres the square guide; for example, a preview width of 960 and a
		// square width of 720 give 120.
		int aspectLeftWidth = (baseWidth - squareWidth) / 2;
		View aspectLeftPadding = findViewById(R.id.preview_aspectguide_left);
		LinearLayout.LayoutParams paddingParams = (LinearLayout.LayoutParams) aspectLeftPadding
				.getLayoutParams();
		paddingParams.width = aspectLeftWidth;
		aspectLeftPadding.setLayoutParams(paddingParams);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		AppLog.flush();
		// Ignores changes that come without a surface; otherwise it keeps the holder and restarts
		// the preview unless paused.
		if (holder.getSurface() == null) {
			AppLog.logInfo("holder.getSurface() == null");
			return;
		}
		surfaceHolder = holder;
		if (!this.paused) {
			startPreview();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		AppLog.flush();
		// Marks the surface as ready; attaching the camera waits for the following surfaceChanged.
		surfaceReady = true;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		AppLog.flush();
		// The camera is released and the holder dropped when the surface goes away; surfaceChanged
		// supplies a new holder later.
		closeCamera();
		surfaceHolder = null;
	}
}
