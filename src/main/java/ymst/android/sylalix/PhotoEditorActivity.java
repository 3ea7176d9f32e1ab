/*
 * Lets the user edit one image file and prepares it for saving and sharing. The file path comes
 * from the launching intent, and all edit settings are collected in an EditState. A bound
 * ThumbnailManagerService renders the preview from that state. Its results come back through the
 * EditorServiceCallback listener, and showProcessedImage displays them. Toolbar buttons and the
 * filter strip change the state and then restart rendering: restartThumbnail while no additional
 * effect is chosen, startFlippedThumbnail once one is. The cropper and the additional-effects
 * screen return their choices through onActivityResult, and the Next button hands off to a
 * SaveImageTask.
 */
package ymst.android.sylalix;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylalix.darkroom.model.Dimension;
import com.sylalix.social.api.ExternalImage;
import com.sylalix.social.api.ExternalImageCache;
import com.sylalix.api.v2.model.Files.MimeType;
import com.sylalix.social.api.PhotoCollection;
import com.sylalix.social.api.ProfileBoardManager;
import com.sylalix.social.api.SessionEventType;
import com.sylalix.social.api.SessionLogSender;
import com.sylalix.social.api.UploadBatch;
import com.sylalix.social.api.UploadFileType;
import com.sylalix.social.api.UploadSource;
import com.nineoldandroids.view.ViewHelper;

import java.io.File;

import org.json.JSONException;

import ymst.android.sylalix.model.AdditionalEffect.AdditionalFilter;
import ymst.android.sylalix.storage.AdditionalFilterPrefs;
import ymst.android.sylalix.storage.EditState;
import ymst.android.sylalix.storage.FilterPrefs;
import ymst.android.sylalix.service.ThumbnailBinder;
import ymst.android.sylalix.service.ThumbnailListener;
import ymst.android.sylalix.service.ThumbnailManagerService;
import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.FlurryUtils;
import ymst.android.sylalix.util.ImageFileUtils;
import ymst.android.sylalix.view.TouchImageView;

/**
 * Implements ServiceConnection so that bindService(..., this, ...) reports the service here, and
 * OnTouchUpListener so that each release on the tilt area re-renders the preview.
 */
public class PhotoEditorActivity extends FxBaseActivity implements ServiceConnection, View.OnClickListener,
		TouchImageView.OnTouchUpListener {

	private LinearLayout actionBar;
	private LinearLayout backBlock;
	private ImageButton nextButton;
	private ImageButton frameButton;
	private ImageButton cropButton;
	private ImageButton autoAdjustButton;
	private ImageButton tiltShiftButton;
	private ImageButton additionalEffectButton;

	TouchImageView tiltArea;
	private ImageView photoImage;
	LinearLayout loadingView;

	HorizontalScrollView smallThumbsScroll;
	private LinearLayout smallThumbsContainer;
	/**
	 * Assigned only when the intent carries an image path, so it stays null when onCreate finishes
	 * early; reloadImage checks for that.
	 */
	private FilterPrefs effectList;
	/**
	 * Holds the most recent SaveImageTask so that cancelThumbnailLoad can cancel it.
	 */
	private SaveImageTask saveTask;
	SharedPreferences prefs;

	EditState editState;

	private boolean afterShare;
	private boolean fromCamera;
	boolean fromOtherApps;

	String externalImageJson;

	/**
	 * -1 means a standard filter from the strip is active. Any other value is the effect chosen in
	 * AdditionalEffectsActivity, and it decides which render call and which prefs (FilterPrefs or
	 * AdditionalFilterPrefs) are used for names and frame state.
	 */
	int additionalEffectId = -1;

	/**
	 * Null until onServiceConnected and again after onServiceDisconnected, so every use checks for
	 * null first.
	 */
	ThumbnailManagerService thumbnailService;

	/**
	 * The same instance is added in onServiceConnected and removed in onDestroy, so removeListener
	 * matches the registered listener.
	 */
	ThumbnailListener serviceCallback = new EditorServiceCallback(this);

	/**
	 * While true, onClick ignores tilt shift, next, frame, crop and auto adjust; back and the
	 * additional-effect button still respond.
	 */
	volatile boolean processing = false;

	/*
	 * Flag whether the edited image has been saved.
	 */
	boolean saved = false;
	Uri uriToSave = null;

	/**
	 * check whether the photo is cropped.
	 */
	private boolean cropped = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.photo_editor);

		editState = new EditState();

		// Each time the editor opens, the stored caption and tag history keys are removed from
		// "sylalix_pref"; commit writes them synchronously.
		prefs = getSharedPreferences("sylalix_pref", Context.MODE_PRIVATE);
		if (prefs.contains("sharer_caption_history")) {
			prefs.edit().remove("sharer_caption_history").commit();
		}
		if (prefs.contains("sharer_tags_history")) {
			prefs.edit().remove("sharer_tags_history").commit();
		}

		findViews();

		// The loading overlay stays visible until a rendered bitmap is shown or the service turns
		// out to be unavailable.
		loadingView.setVisibility(View.VISIBLE);
		// Flag 1 is Context.BIND_AUTO_CREATE. The connection arrives later in onServiceConnected,
		// by which time editState has already been filled below.
		bindService(new Intent(this, ThumbnailManagerService.class), this, 1);
		Intent intent = getIntent();
		if (intent != null) {
			fromOtherApps = intent.getBooleanExtra("is_from_otherapps", false);
			uriToSave = intent.getParcelableExtra("uri_to_save");

			fromCamera = intent.getBooleanExtra("from_camera", false);
			afterShare = intent.getBooleanExtra("after_share", false);
			/* Incoming intent from TakePictureMain contains the saved image URL */
			String url = intent.getStringExtra("URI_FROM_TAKEPICMAIN");
			// Without a path there is nothing to edit, so the editor closes at once.
			if (url == null) {
				AppLog.logWarning("URL (from Intent) is null");
				loadingView.setVisibility(View.GONE);
				finishEditor();
			} else {
				AppLog.logInfo("URL (from Intent) is " + url);
				editState.setOutputFile(new File(url));
				editState.setRotation(intent.getIntExtra("ORIENTAION_FROM_TAKEPICMAIN", 0));
				editState.setFlipped(intent.getBooleanExtra("IS_FLIPPED_FROM_TAKEPICMAIN", false));

				effectList = new FilterPrefs();
				// The default filter is saved first and then read back, so every session starts on
				// the default filter rather than one left from an earlier session; setZoom
				// receives that filter index.
				FilterPrefs.saveLastFilter(prefs, effectList.getDefaultFilter());
				editState.setZoom(FilterPrefs.getLastFilter(prefs));

				editState.setSquareAspect(prefs.getBoolean("is_square_aspect", false));

				// Unlike the filter, the frame on/off setting carries over from earlier sessions.
				editState.setMirrored(FilterPrefs.getLastFrame(prefs));

				setupThumbnails();
				setupListeners();

				// When opened after a share, the cropper is shown at once; cancelling it before
				// any crop closes the editor (see onActivityResult).
				if (afterShare) {
					startCrop();  
				}
			}
		} else {
			loadingView.setVisibility(View.GONE);
			finishEditor();
		}
	}

	@Override
	protected void onDestroy() {
		// Pending renders and the save task are stopped before the views are torn down.
		cancelThumbnailLoad();

		if (smallThumbsContainer != null) {
			int thumbsCount = smallThumbsContainer.getChildCount();
			for (int idx = 0; idx < thumbsCount; idx++) {
				LinearLayout eachThumbEntry = (LinearLayout) smallThumbsContainer.getChildAt(idx);
				ImageView eachThumb = (ImageView) eachThumbEntry
						.findViewById(R.id.photoeditor_item_smallthumb_image);
				// Clearing each drawable drops the thumbnail strip's references to its images.
				eachThumb.setImageDrawable(null);
			}
		}

		if (thumbnailService != null) {
			thumbnailService.removeListener(serviceCallback);
		}
		// Called unconditionally, pairing with the bindService call in onCreate.
		unbindService(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed on key down so that the default back handling never runs; the real
		// action happens in onKeyUp.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			FlurryUtils.logDeprecatedEvent(this, "Clicks", "Button", "editor-back-hard", null, 0);
			handleBack();
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	/**
	 * Adopts the service's cached EditState when it can and avoids re-rendering. With no cache, or
	 * a cache without a file, reloadImage starts a fresh render. While the service is busy, the
	 * cached state is adopted and the running task's callback will deliver the image. When the
	 * cached file equals this editor's file, ApplyEffectRunnable is posted to show the existing
	 * result.
	 */
	@Override
	public void onServiceConnected(ComponentName cn, IBinder binder) {
		thumbnailService = ((ThumbnailBinder) binder).getService();
		if (thumbnailService == null) {
			loadingView.setVisibility(View.GONE);
			return;
		}
		thumbnailService.addListener(serviceCallback);
		// The listener is registered even when onCreate closed the editor without a file;
		// onDestroy removes it.
		if (editState == null || editState.getOutputFile() == null) {
			return;
		}

		/**
		 * Reuse the cached image for rapid response.
		 */
		EditState cached = thumbnailService.getSettings();
		if (cached == null) {
			reloadImage();
			return;
		}

		File cf = cached.getOutputFile();
		if (cf == null) {
			reloadImage();
			return;
		}

		if (thumbnailService.isBusy()) {
			editState = cached;
			return;
		}
		File file = editState.getOutputFile();
		if (file.equals(cf)) {
			editState = cached;
			Handler handler = new Handler();
			handler.post(new ApplyEffectRunnable(this));
		} else {
			reloadImage();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName cn) {
		thumbnailService = null;
	}

	private void findViews() {
		actionBar = (LinearLayout) findViewById(R.id.photo_editor_actionbar);
		// The back block and next button are looked up inside the action bar layout rather than
		// the whole window.
		backBlock = (LinearLayout) actionBar.findViewById(R.id.dark_action_bar_back_block);
		nextButton = (ImageButton) actionBar.findViewById(R.id.dark_action_bar_next);

		tiltArea = (TouchImageView) findViewById(R.id.photoeditor_tilt_area);
		photoImage = (ImageView) findViewById(R.id.photoeditor_image);
		loadingView = (LinearLayout) findViewById(R.id.photoeditor_loadingview);
		frameButton = (ImageButton) findViewById(R.id.photoeditor_frame);
		cropButton = (ImageButton) findViewById(R.id.photoeditor_crop);
		autoAdjustButton = (ImageButton) findViewById(R.id.photoeditor_auto_adjust);
		tiltShiftButton = (ImageButton) findViewById(R.id.photoeditor_tilt_shift);
		additionalEffectButton = (ImageButton) findViewById(R.id.photoeditor_additional_effect);
	}

	/**
	 * Builds one strip entry per filter. Position i becomes filter id normalizeFilter(i), and that
	 * id is set on both the entry and its click area. highlightThumb matches entries by that id,
	 * and EditorToolClickListener reads it from the clicked view.
	 */
	private void setupThumbnails() {
		smallThumbsScroll = (HorizontalScrollView) findViewById(R.id.photoeditor_small_thumbs_scrollview);
		smallThumbsContainer = (LinearLayout) findViewById(R.id.photoeditor_small_thumbs_container);

		LayoutInflater layoutInflater = getLayoutInflater();

		for (int i = 0; i < effectList.getFilterCount(); i++) {
			LinearLayout thumbEntry = (LinearLayout) layoutInflater.inflate(
					R.layout.photo_editor_item_small_thumbnail, smallThumbsContainer, false);
			ImageView image = (ImageView) thumbEntry
					.findViewById(R.id.photoeditor_item_smallthumb_image);
			TextView text = (TextView) thumbEntry.findViewById(R.id.photoeditor_item_smallthumb_text);

			int id = effectList.normalizeFilter(i);
			thumbEntry.setId(id);

			int res = effectList.getPreviewResId(getApplicationContext(), id);
			image.setImageResource(res);
			String name = FilterPrefs.getFilterName(this, id);
			text.setText(name);
			
			AppLog.logInfo("name=" + name + ", id=" + id + ", i=" + i);

			// add OnClickListener for every effect button.
			LinearLayout imageClickArea = (LinearLayout) thumbEntry
					.findViewById(R.id.photoeditor_item_smallthumb_image_click_area);
			imageClickArea.setId(id); // store id information to be used
										// in onClick
			imageClickArea.setOnClickListener(new EditorToolClickListener(this));

			smallThumbsContainer.addView(thumbEntry);
		}

		// Retrieve the last used filter index from preference and update the UI.
		int lastFilter = FilterPrefs.getLastFilter(prefs);
		updateFrameButton(lastFilter);
		highlightThumb(lastFilter);
	}

	private void setupListeners() {
		backBlock.setOnClickListener(this);
		frameButton.setOnClickListener(this);
		cropButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		additionalEffectButton.setOnClickListener(this);
		autoAdjustButton.setOnClickListener(this);
		tiltShiftButton.setOnClickListener(this);
		tiltArea.setOnTouchUpListener(this);
		// The tilt overlay starts fully transparent; toggleTiltShift raises it to 0.66 while the
		// mode is on.
		ViewHelper.setAlpha(tiltArea, 0.0f);
	}

	final void finishEditor() {
		// Cancels rendering and saving before finishing so that no task outlives the editor.
		cancelThumbnailLoad();
		finish();
	}

	void saveFilterIndex(int index) {
		// Writes under the key given by effectList.getOffsetKey(), not through
		// FilterPrefs.saveLastFilter.
		prefs.edit().putInt(effectList.getOffsetKey(), index).commit();
	}

	private void cancelThumbnailLoad() {
		if (thumbnailService != null) {
			thumbnailService.cancelTasks();
		}
		if (saveTask != null) {
			// cancel(true) allows the save task's thread to be interrupted if it is running.
			saveTask.cancel(true);
		}
	}

	/**
	 * Only the add-to-profile-board action loads the URI through LoadUriRunnable on the UI thread.
	 * Any other action, or none, opens the sharer.
	 */
	void handleUri(Uri uri) {
		String action = null;
		Intent intent = getIntent();
		if (intent != null) {
			action = intent.getAction();
		}
		if (action != null) {
			if ("com.sylalix.action.ADD_PHOTO_TO_PROFILE_BOARD".equals(action)) {
				runOnUiThread(new LoadUriRunnable(this, uri));
				return;
			}

		}
		openSharer(uri);
	}
	
	void submitEffect(String name) {
		// A null name does nothing; otherwise the board result is delivered to EditorSaveCallback.
		if (name != null) {
			ProfileBoardManager mgr = new ProfileBoardManager();
			mgr.createBoard(getApplicationContext(), name, new EditorSaveCallback(this));
		}
	}

	/**
	 * Used when an additional effect is chosen, so that no standard filter looks selected.
	 */
	private void clearThumbHighlights() {
		int thumbCount = smallThumbsContainer.getChildCount();
		for (int idx = 0; idx < thumbCount; idx++) {
			LinearLayout eachThumbEntry = (LinearLayout) smallThumbsContainer.getChildAt(idx);
			ImageView eachThumb = (ImageView) eachThumbEntry
					.findViewById(R.id.photoeditor_item_smallthumb_image);
			eachThumb.setBackgroundColor(Color.argb(0, 0, 0, 0));
		}
	}


	/**
	 * The tilt shift on/off state is stored in editState's exposure-locked flag. Turning the mode
	 * off hides the overlay and shows the loading view; turning it on leaves the loading view as
	 * it was. Both paths end in refreshPreview, which captures the current focus area.
	 */
	private void toggleTiltShift() {
		if (editState.isExposureLocked()) {
			tiltArea.setSelectMode(false);
			ViewHelper.setAlpha(tiltArea, 0.0f);
			editState.setExposureLocked(false);
			tiltShiftButton.setImageResource(R.drawable.dark_action_bar_toggle_icon_waterdrop);
			loadingView.setVisibility(View.VISIBLE);
		} else {
			tiltArea.setSelectMode(true);
			ViewHelper.setAlpha(tiltArea, 0.66f);
			editState.setExposureLocked(true);
			tiltShiftButton.setImageResource(R.drawable.dark_action_bar_toggle_icon_waterdrop_selected);
		}
		refreshPreview();
	}
	
	/**
	 * The auto adjust on/off state is stored in editState's grid-enabled flag. Any running render
	 * is cancelled before the toggle. Without a connected service the button does nothing, not
	 * even change its icon.
	 */
	private void toggleAutoAdjust() {
		if (thumbnailService != null) {
			if (thumbnailService.isBusy()) {
				thumbnailService.cancelTasks();
			}
			// toggle
			if (editState.isGridEnabled()) {
				editState.setGridEnabled(false);
				autoAdjustButton
						.setImageResource(R.drawable.dark_action_bar_toggle_icon_contrast_sunlight);
			} else {
				editState.setGridEnabled(true);
				autoAdjustButton
						.setImageResource(R.drawable.dark_action_bar_toggle_icon_contrast_sunlight_selected);
			}
			loadingView.setVisibility(View.VISIBLE);
			if (additionalEffectId == -1) {
				thumbnailService.restartThumbnail();
			} else {
				thumbnailService.startFlippedThumbnail(additionalEffectId);
			}
		}
	}

	/**
	 * Compares against the ids set in setupThumbnails; an id that matches no entry leaves every
	 * thumbnail unhighlighted.
	 */
	void highlightThumb(int id) {
		int thumbCount = smallThumbsContainer.getChildCount();
		for (int idx = 0; idx < thumbCount; idx++) {
			LinearLayout eachThumbEntry = (LinearLayout) smallThumbsContainer.getChildAt(idx);
			int eachId = eachThumbEntry.getId();
			ImageView eachThumb = (ImageView) eachThumbEntry
					.findViewById(R.id.photoeditor_item_smallthumb_image);
			if (eachId == id) {
				eachThumb.setBackgroundResource(R.drawable.effect_list_selection);
			} else {
				eachThumb.setBackgroundColor(Color.argb(0, 0, 0, 0));
			}
		}
	}

	/**
	 * Pushes the current state to the service and starts task 0. It returns silently until both
	 * the service and onCreate's setup exist.
	 */
	private void reloadImage() {
		if (thumbnailService == null || editState == null || prefs == null || effectList == null) {
			return;
		}
		thumbnailService.setSettings(editState);
		thumbnailService.startTask(0);
	}

	/**
	 * A null URI does nothing. The filter name comes from AdditionalFilterPrefs when an additional
	 * effect is active, otherwise from FilterPrefs.
	 */
	void openSharer(Uri uri) {
		if (uri != null) {

			String effectName;
			if (additionalEffectId == -1) {
				int effectIndex = FilterPrefs.getLastFilter(prefs);
				effectName = FilterPrefs.getFilterName(getApplicationContext(), effectIndex);
			} else {
				int addID = AdditionalFilterPrefs.getLastAdditionalFilter(prefs);
				effectName = AdditionalFilterPrefs.getAdditionalFilterName(
						getApplicationContext(), addID);
			}

			Intent intent = new Intent(this, MultipleSharerActivity.class);
			intent.putExtra("url", uri.toString());
			intent.putExtra("after_share", afterShare);
			intent.putExtra("filter_name", effectName);
			intent.putExtra("is_enable_frame", FilterPrefs.getLastFrame(prefs));
			intent.putExtra("from_camera", fromCamera);
			intent.putExtra("is_square", prefs.getBoolean("is_square_aspect", false));
			intent.putExtra("uses_autoadjust", editState.isGridEnabled());
			intent.putExtra("is_from_otherapps", fromOtherApps);

			// Read from the launching intent directly and forwarded only when present; the field
			// of the same name is not used here.
			String externalImageJson = null;
			Intent hostIntent = getIntent();
			if (hostIntent != null) {
				externalImageJson = hostIntent.getStringExtra("external_image_json");
			}
			if (externalImageJson != null) {
				intent.putExtra("external_image_json", externalImageJson);
			}
			startActivity(intent);
		}
	}

	/**
	 * Builds an upload batch for the saved file, tagged with the active filter name and, when
	 * FilterPrefs' frame setting is on, the frame value "alternative". External image link and
	 * license details are added only if the externalImageJson field parses; a JSONException is
	 * logged and skipped. The collection result goes to ImageLoadCallback2. A null URI does
	 * nothing.
	 */
	void saveAndShare(Uri uri) {
		if (uri != null) {
			File file = ImageFileUtils.resolveFile(this, uri);
			String absPath = file.getAbsolutePath();
			MimeType mimeType = ImageFileUtils.detectImageFormat(absPath);

			UploadBatch batch = new UploadBatch(file, UploadFileType.SYLALIX_PHOTO, mimeType);

			String filter;
			if (additionalEffectId == -1) {
				int filterIndex = FilterPrefs.getLastFilter(prefs);
				filter = FilterPrefs.getFilterName(getApplicationContext(), filterIndex);
			} else {
				int addID = AdditionalFilterPrefs.getLastAdditionalFilter(prefs);
				filter = AdditionalFilterPrefs.getAdditionalFilterName(getApplicationContext(), addID);
			}
			String frame = FilterPrefs.getLastFrame(prefs) ? "alternative" : null;

			batch.updateWithCallback(file, filter, frame, UploadSource.INTERNAL_IMAGE_PICKER);

			ExternalImageCache extImageCache = new ExternalImageCache();
			ExternalImage extImage = null;
			try {
				extImage = extImageCache.parseImage(externalImageJson);
			} catch (JSONException e) {
				AppLog.logError(e);
			}
			if (extImage != null) {
				batch.updateFields(file, 
						extImage.getLinkUrl(), 
						extImage.getLinkText(), 
						extImage.getLicenseType(), 
						extImage.getLicenseName(), 
						extImage.getLicenseUrl());
			}

			
			PhotoCollection coll = new PhotoCollection();
			coll.startActions(getApplicationContext(), batch, new ImageLoadCallback2(this));
		}
	}

	private void startSave() {
		// A new task is created on every call; the field keeps only the latest one for
		// cancellation.
		saveTask = new SaveImageTask(this);
		saveTask.execute();
	}

	/**
	 * The frame setting is stored separately for standard filters (FilterPrefs) and additional
	 * effects (AdditionalFilterPrefs). The stored flag, the icon and editState's mirrored flag are
	 * all flipped, the scale level is reset to 0, and the preview is re-rendered. Nothing happens
	 * while the service is disconnected.
	 */
	private void toggleFrame() {
		if (thumbnailService != null) {
			if (thumbnailService.isBusy()) {
				thumbnailService.cancelTasks();
			}

			if (additionalEffectId == -1) {
				boolean frameOn = FilterPrefs.getLastFrame(prefs);
				FilterPrefs.saveLastFrame(prefs, !frameOn);

				setFrameIcon(!frameOn);
				editState.setMirrored(!frameOn);
				editState.setScaleLevel(0);
				loadingView.setVisibility(View.VISIBLE);
				thumbnailService.restartThumbnail();
			} else {
				boolean frameOn = AdditionalFilterPrefs.getLastFrame(prefs);
				AdditionalFilterPrefs.saveLastFrame(prefs, !frameOn);

				setFrameIcon(!frameOn);
				editState.setMirrored(!frameOn);
				editState.setScaleLevel(0);
				loadingView.setVisibility(View.VISIBLE);
				thumbnailService.startFlippedThumbnail(additionalEffectId);
			}
		}
	}

	// Shows the frame button only for filters that support a frame.
	void updateFrameButton(int id) {
		if (effectList.hasFrame(id)) {
			frameButton.setVisibility(View.VISIBLE);
			// When the button is shown, its icon reflects the stored frame setting.
			setFrameIcon(FilterPrefs.getLastFrame(prefs));
		} else {
			frameButton.setVisibility(View.GONE);
		}
	}

	private void setFrameIcon(boolean isOn) {
		if (isOn) {
			frameButton.setImageResource(R.drawable.dark_action_bar_toggle_icon_photo_frame_selected);
		} else {
			frameButton.setImageResource(R.drawable.dark_action_bar_toggle_icon_photo_frame);
		}
	}

	/**
	 * Shows the service's latest bitmap, passes its size to the tilt area for touch mapping, and
	 * hides the loading view. It then sets top padding on both views from the bitmap's height
	 * scaled to the tilt area's width.
	 */
	final void showProcessedImage() {
		if (thumbnailService == null) {
			return;
		}

		Bitmap b = null;
		b = thumbnailService.getThumbnailBitmap();
		if (b != null) {
			photoImage.setImageBitmap(b);
			tiltArea.setTargetImageDimension(new Dimension(b.getWidth(), b.getHeight()));
			loadingView.setVisibility(View.GONE);

			int origWidth = b.getWidth();
			int origHeight = b.getHeight();

			int preciseWidth = tiltArea.getWidth();
			int preciseHeight = tiltArea.getHeight();
			// Integer math. For example, a 1000x750 bitmap in a 1080x1200 area gives 750*1080/1000
			// = 810, which takes the first branch.
			int newHeight = origHeight * preciseWidth / origWidth;
			if (newHeight <= preciseHeight) {
				// preciseHeight equals the view height, so this padding is 1200 - 1200 = 0 in the
				// example above.
				int padding = tiltArea.getHeight() - preciseHeight;
				tiltArea.setPadding(0, padding, 0, 0);
				photoImage.setPadding(0, padding, 0, 0);
			} else if (newHeight < tiltArea.getHeight()) {
				int padding = tiltArea.getHeight() - newHeight;
				tiltArea.setPadding(0, padding, 0, 0);
				photoImage.setPadding(0, padding, 0, 0);
			} else {
				tiltArea.setPadding(0, 0, 0, 0);
				photoImage.setPadding(0, 0, 0, 0);
			}
		}
	}

	

	
	/**
	 * For the add-to-profile-board and import-external-image actions, the editor simply finishes
	 * so that control returns to the caller; otherwise it returns to the camera.
	 */
	private void handleBack() {
		String action = null;
		Intent intent = getIntent();
		if (intent != null) {
			action = intent.getAction();
		}
		if (action != null) {
			if ("com.sylalix.action.ADD_PHOTO_TO_PROFILE_BOARD".equals(action)
					|| "com.sylalix.action.IMPORT_EXTERNAL_IMAGE".equals(action)) {
				finish();
				return;
			}
		}
		returnToCamera();
	}

	private void returnToCamera() {
		cancelThumbnailLoad();
		// A discard event is logged only if the image was never saved.
		if (!saved) {
			SessionLogSender.sendSessionEvent(getApplicationContext(), SessionEventType.DISCARD_PICTURE);
		}

		Intent intent = new Intent(this, TakePictureMain.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// CLEAR_TOP brings an existing TakePictureMain to the front and removes the activities
		// above it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	private void refreshPreview() {
		// The tilt area's focus rectangle is copied into the state before rendering, so each
		// touch-up and toggle renders with the current area.
		editState.setRotatedRect(tiltArea.getFieldBlurFocusArea());
		if (thumbnailService != null) {
			if (thumbnailService.isBusy()) {
				thumbnailService.cancelTasks();
			}
			if (additionalEffectId == -1) {
				thumbnailService.restartThumbnail();
			} else {
				thumbnailService.startFlippedThumbnail(additionalEffectId);
			}
		}
	}

	private void startCrop() {
		Intent intent = new Intent(this, PhotoCropperActivity.class);
		// Request code 1 is matched in onActivityResult.
		startActivityForResult(intent, 1);
	}

	protected void openOwnProfile() {
		Intent socialIntent = new Intent(this, SocialProfileActivity.class);
		socialIntent.putExtra("is_me", true);
		socialIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(socialIntent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		AppLog.logInfo("onActivityResult, requestCode=" + requestCode + ", resultCode=" + resultCode
				+ ", data=" + data);

		// A cropper opened automatically after a share and cancelled with no earlier crop closes
		// the editor. Any other cancellation or missing data is ignored.
		if (requestCode == 1 && resultCode == RESULT_CANCELED && data == null && afterShare
				&& !cropped) {
			cancelThumbnailLoad();
			finish();
			return;
		} else if (data == null || resultCode != RESULT_OK) {

			/**
			 * do nothing when no data
			 */
			return;
		}

		switch (requestCode) {

		case 1: // from startCrop()
			// Set as soon as a successful crop result arrives, even if the rect extra is
			// malformed.
			cropped = true;
			// Expects four ints in Rect constructor order (left, top, right, bottom); rotation is
			// applied relative to the current value through rotateBy.
			int cropRectIntArray[] = data.getIntArrayExtra("rect");
			int rotation = data.getIntExtra("orientation", 0);

			if (cropRectIntArray != null && cropRectIntArray.length == 4) {
				Rect cropRect = new Rect( //
						cropRectIntArray[0], //
						cropRectIntArray[1], //
						cropRectIntArray[2], //
						cropRectIntArray[3]);
				editState.setCropRect(cropRect);
				editState.setModified(true);
				editState.rotateBy(rotation);

				loadingView.setVisibility(View.VISIBLE);

				if (thumbnailService != null) {
					thumbnailService.startTask(0);
				}
			}
			break;

		case 0:

			// Defaults to 0 when the extra is missing.
			int addID = data.getIntExtra("additional_id", 0);

			AppLog.logInfo("--- additiona effect=" + addID);

			clearThumbHighlights();
			additionalEffectId = addID;
			loadingView.setVisibility(View.VISIBLE);

			AdditionalFilterPrefs.saveLastAdditionalFilter(prefs, addID);
			AdditionalFilter addEffect = AdditionalFilter.valueOf(addID);

			if (addEffect.hasFrame()) {
				// Reads the stored frame setting for additional effects and saves it back
				// unchanged, then applies it to the icon and the state.
				boolean frameOn = AdditionalFilterPrefs.getLastFrame(prefs);
				AdditionalFilterPrefs.saveLastFrame(prefs, frameOn);
				setFrameIcon(frameOn);
				editState.setMirrored(frameOn);
				editState.setScaleLevel(0);
				frameButton.setVisibility(View.VISIBLE);
			} else {
				frameButton.setVisibility(View.GONE);
			}

			// Any running render is cancelled so that the new effect renders right away; nothing
			// renders while the service is disconnected.
			if (thumbnailService != null) {
				if (thumbnailService.isBusy()) {
					thumbnailService.cancelTasks();
				}
				thumbnailService.startFlippedThumbnail(additionalEffectId);
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Listen for button clicks in the overall menus only. onClick for effect
	 * buttons is bound to
	 * {@link ymst.android.sylalix.EditorToolClickListener}
	 * 
	 * @param v
	 *            the clicked view
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dark_action_bar_back_block:
			FlurryUtils.logDeprecatedEvent(this, "Clicks", "Button", "editor-backtohome", null, 0);
			handleBack();
			break;
		case R.id.photoeditor_tilt_shift:
			if (processing) {
				AppLog.logInfo("onClick: mIsProcessing(ignored)");
				return;
			}
			FlurryUtils.logDeprecatedEvent(this, "Clicks", "Button", "editor-tiltshift", null, 0);
			toggleTiltShift();
			break;
		case R.id.photoeditor_additional_effect:
			Intent intent = new Intent(this, AdditionalEffectsActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.dark_action_bar_next:
			if (processing) {
				AppLog.logInfo("onClick: mIsProcessing(ignored)");
				return;
			}
			// The label is "0-<zoom>-<source>", with 0 for the camera and 1 otherwise; zoom 3 from
			// the camera gives "0-3-0".
			FlurryUtils.logDeprecatedEvent(
					this,
					"Clicks",
					"Button",
					"editor-saveandshare",
					"0-" + editState.getZoom() + "-" + (fromCamera ? "0" : "1"), 0);
			startSave();
			break;
		case R.id.photoeditor_frame:
			if (processing) {
				AppLog.logInfo("onClick: mIsProcessing(ignored)");
				return;
			}
			FlurryUtils.logDeprecatedEvent(this, "Clicks", "Button", "editor-toggleframe", null, 0);
			toggleFrame();
			break;
		case R.id.photoeditor_crop:
			if (processing) {
				AppLog.logInfo("onClick: mIsProcessing(ignored)");
				return;
			}
			startCrop();
			break;
		case R.id.photoeditor_auto_adjust:
			if (processing) {
				AppLog.logInfo("onClick: mIsProcessing(ignored)");
				return;
			}
			FlurryUtils.logDeprecatedEvent(this, "Clicks", "Button", "editor-autoadjust", null, 0);
			toggleAutoAdjust();
			break;
		default:
			break;
		}

	}

	@Override
	public void onTouchUp() {
		refreshPreview();
	}

}
