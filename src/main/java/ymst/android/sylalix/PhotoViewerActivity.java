/*
 * Shows a gallery photo and its neighbours in a pager that recycles three page views, opening on
 * the position and id list passed in the Intent. Swipes come back through a and b, which compare
 * the new view index with lastPage to step currentPosition and start a PhotoLoadTask for the next
 * slot ahead. Slots in pageViews and photoItems are chosen with wrapIndex. Buttons open the
 * editor, the sharer or an external viewer for the current item. Bitmaps are cleared in onPause
 * and preloaded again in onResume.
 */
package ymst.android.sylalix;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import jp.tomorrowkey.android.realviewswitcher.widget.RealViewSwitcher;
import jp.tomorrowkey.android.realviewswitcher.widget.b;

import ymst.android.sylalix.model.PhotoItem;
import ymst.android.sylalix.service.ThumbnailManagerService;
import ymst.android.sylalix.storage.EditState;
import ymst.android.sylalix.storage.FilterPrefs;
import ymst.android.sylalix.util.AnalyticsUtils;
import ymst.android.sylalix.util.Logger;
import ymst.android.sylalix.util.StreamUtils;

public class PhotoViewerActivity extends BaseActivity implements
		View.OnClickListener, b {

	/**
	 * The three recycled page views, filled by setupPager; slot k shows every position p where
	 * wrapIndex(p) == k.
	 */
	ArrayList<View> pageViews = new ArrayList<View>();
	/**
	 * Holds the PhotoItem shown in each slot, in the same order as pageViews; an entry stays null
	 * until a photo is stored there.
	 */
	ArrayList<PhotoItem> photoItems = new ArrayList<PhotoItem>();

	private long photoId;
	private Date takenDate;
	private boolean importMode;
	private ArrayList<Long> photoIds;
	/**
	 * Index into photoIds of the photo on screen, read from "photo_position" and defaulting to -1.
	 */
	int currentPosition;
	/**
	 * Pager view index seen at the last completed switch, compared with the new index to tell the
	 * swipe direction.
	 */
	int lastPage = 0;
	int pageOffset = 0;

	ThumbnailManagerService thumbnailService;

	private SharedPreferences prefs;

	// Maps a photo position onto one of the recycled page views
	final int wrapIndex(int i) {
		// Example with three views: i=4 gives 4 % 3 = 1, and i=-1 gives (3 - 1) % 3 = 2.
		return i >= 0 ? i % pageViews.size() : (pageViews.size()
				- Math.abs(i)) % pageViews.size();
	}

	/**
	 * Asks MediaStore for the small thumbnail in RGB_565, which takes 2 bytes per pixel. Any
	 * Throwable, including OutOfMemoryError, is logged, a collection is requested and null is
	 * returned.
	 */
	private Bitmap loadMiniThumbnail(long imageId) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bitmap = null;
		try {
			bitmap = MediaStore.Images.Thumbnails.getThumbnail(
					getContentResolver(), imageId,
					MediaStore.Images.Thumbnails.MINI_KIND, options);
		} catch (Throwable e) {
			Logger.error(e);
			System.gc();
		}
		return bitmap;
	}

	/**
	 * Tries sources from largest to smallest and stops at the first non-null bitmap: the sampled
	 * file decode, the full-screen thumbnail with default options, then in RGB_565, then the mini
	 * thumbnail with default options, then in RGB_565.
	 */
	final Bitmap loadBitmap(String path, long photoId) {
		Bitmap bitmap = loadRawPhoto(path);
		if (bitmap == null) {
			bitmap = loadFullScreenThumbnailFallback(photoId);
			if (bitmap == null) {
				bitmap = loadFullScreenThumbnail(photoId);
				if (bitmap == null) {
					bitmap = loadMiniThumbnailFallback(photoId);
					if (bitmap == null) {
						bitmap = loadMiniThumbnail(photoId);
					}
				}
			}
		}

		return bitmap;
	}

	final void showPageInfo(int position, long takenAt) {
		updatePageInfo(position, new Date(takenAt));
	}

	private void updatePageInfo(int position, Date takenDate) {
		// Formats the full month name, day and four-digit year in US English.
		SimpleDateFormat format = new SimpleDateFormat("MMMM' 'd', 'yyyy",
				Locale.US);
		TextView numView = (TextView) findViewById(R.id.photo_viewer_photos_num);
		TextView takenDateView = (TextView) findViewById(R.id.photo_viewer_taken_date);
		// position is zero-based, so index 0 of 5 ids shows "1 of 5 photos".
		if (photoIds != null)
			numView.setText(position + 1 + " of " + photoIds.size()
					+ " photos");
		if (takenDate != null) {
			takenDateView.setText("Taken on " + format.format(takenDate));
			takenDateView.setVisibility(View.VISIBLE);
		} else {
			takenDateView.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * In-range positions load their stored id. Out-of-range positions run the task with id -1 only
	 * when forceLoad is set, which happens after a swipe.
	 */
	private void loadPhoto(int position, boolean forceLoad) {
		if (photoIds != null && position < photoIds.size() && position >= 0) {
			Long pId = photoIds.get(position);
			new PhotoLoadTask(this, position).execute(pId);
		} else {
			if (forceLoad) {
				new PhotoLoadTask(this, position).execute((long) -1);
			}
		}

	}

	/**
	 * Rebuilds the saved edit settings from prefs, points their output at the opened file, and
	 * hands them to the thumbnail service before starting task 0.
	 */
	private void registerFile(File file) {
		FilterPrefs filterPrefs = new FilterPrefs();
		EditState editState = new EditState();
		editState.restoreFromPrefs(prefs, filterPrefs);
		editState.setOutputFile(file);
		thumbnailService.setSettings(editState);
		thumbnailService.startTask(0);
	}

	private void openEditor(PhotoItem photoItem) {
		Intent i = new Intent(this, PhotoEditorActivity.class);
		// Passes the file path of the original, not the content URI.
		i.putExtra("URI_FROM_TAKEPICMAIN", photoItem.getOriginalUri()
				.getPath());
		i.putExtra("after_share", true);
		i.putExtra("import_mode", importMode);
		Logger.debug("Open PhotoEditorActivity: " + photoItem.getOriginalUri().getPath());
		startActivity(i);
		// Runs after startActivity, so the settings are given to the service once the editor has
		// been launched.
		registerFile(new File(photoItem.getOriginalUri().getPath()));
	}

	/**
	 * Same as loadMiniThumbnail but with null options, so the default bitmap config is used.
	 */
	private Bitmap loadMiniThumbnailFallback(long imageId) {
		Bitmap bitmap = null;
		try {
			bitmap = MediaStore.Images.Thumbnails.getThumbnail(
					getContentResolver(), imageId,
					MediaStore.Images.Thumbnails.MINI_KIND, null);
		} catch (Throwable e) {
			Logger.error(e);
			System.gc();
		}
		return bitmap;
	}

	private void preloadPage(int position) {
		loadPhoto(position, false);
	}

	private void trackClick(String label) {
		AnalyticsUtils.trackEvent(this, "Clicks", "Button", "photoViewer", label, 0);
	}

	/**
	 * Decodes only the bounds, so no pixels are allocated. Content URIs go through the resolver
	 * and file URIs through a path decode.
	 */
	private boolean isSquareAspect(PhotoItem item) {
		Uri uri = item.getOriginalUri();
		InputStream stream = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		if ("content".equals(uri.getScheme())) {
			try {
				stream = getContentResolver().openInputStream(uri);
				BitmapFactory.decodeStream(stream, null, options);
			} catch (Exception e) {
				// ignore
			} finally {
				StreamUtils.autoClose(stream);
			}
		} else if ("file".equals(uri.getScheme())) {
			BitmapFactory.decodeFile(uri.getPath(), options);
		}

		if (options.outWidth == options.outHeight)
			return true;

		return false;
	}

	private Bitmap loadFullScreenThumbnail(long imageId) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bitmap = null;
		try {
			bitmap = MediaStore.Images.Thumbnails.getThumbnail(
					getContentResolver(), imageId,
					MediaStore.Images.Thumbnails.FULL_SCREEN_KIND, options);
		} catch (Throwable e) {
			Logger.error(e);
			System.gc();
		}
		return bitmap;
	}

	/**
	 * Decodes the file at a size near 600 pixels on its shorter side, returning null if either
	 * decode throws.
	 */
	private Bitmap loadRawPhoto(String path) {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		Bitmap bitmap = null;
		try {
			BitmapFactory.decodeFile(path, options);
		} catch (Throwable e) {
			Logger.error(e);
			System.gc();
			return null;
		}

		int inWidth = options.outWidth;
		int inHeight = options.outHeight;

		Logger.debug("loadRawPhoto inWidth " + inWidth + " inHeight " + inHeight);
		int reqWidth, reqHeight;

		// A size of zero or less means the bounds decode failed, and bitmap is still null at this
		// point.
		if (inWidth <= 0 || inHeight <= 0) {
			Logger.warn(String.format("inWidth(%d) or inHeight(%d) is 0", inWidth,
					inHeight));
			Logger.warn("path of bitmap : " + path);
			return bitmap;
		}

		// Keeps the aspect ratio with 600 on the short side. For example, 4000x3000 gives a
		// requested size of 800x600.
		if (inWidth > inHeight) {
			reqWidth = 600 * inWidth / inHeight;
			reqHeight = 600;
		} else {
			reqWidth = 600;
			reqHeight = 600 * inHeight / inWidth;
		}

		// For 4000x3000 both ratios are 5. The loop then tries 2, 4 and 8, stopping at the first
		// power of two not below 5, so 8 is used and the decoded result is 500x375.
		int divideSampleSize = Math.max(inWidth / reqWidth, inHeight
				/ reqHeight);
		int sampleSize = 1, i = 1;
		while (divideSampleSize > sampleSize) {
			sampleSize = (int) Math.pow(2, i++);
		}
		// A fresh Options object is needed because the first one still has inJustDecodeBounds set.
		final BitmapFactory.Options options2 = new BitmapFactory.Options();
		options2.inSampleSize = sampleSize;
		try {
			bitmap = BitmapFactory.decodeFile(path, options2);
		} catch (Throwable e) {
			Logger.error(e);
			System.gc();
			return null;
		}

		return bitmap;
	}

	/**
	 * Full-screen thumbnail with null options, so the default bitmap config is used.
	 */
	private Bitmap loadFullScreenThumbnailFallback(long imageId) {
		Bitmap bitmap = null;
		try {
			bitmap = MediaStore.Images.Thumbnails.getThumbnail(
					getContentResolver(), imageId,
					MediaStore.Images.Thumbnails.FULL_SCREEN_KIND, null);
		} catch (Throwable e) {
			Logger.error(e);
			System.gc();
		}
		return bitmap;

	}

	/**
	 * setupPager must run first because it fills pageViews and photoItems, which later code
	 * indexes.
	 */
	private void setupViews() {
		setupPager();
		updatePageInfo(currentPosition, takenDate);
		((LinearLayout) findViewById(R.id.photo_viewer_back))
				.setOnClickListener(this);
		((TextView) findViewById(R.id.photo_viewer_import_camera))
				.setOnClickListener(this);
		((TextView) findViewById(R.id.photo_viewer_share))
				.setOnClickListener(this);
		((LinearLayout) findViewById(R.id.photo_viewer_overflow))
				.setOnClickListener(this);
	}

	private void setupPager() {
		RealViewSwitcher pager = (RealViewSwitcher) findViewById(R.id.photo_viewer_pager);
		for (int i = 0; i < 3; i++) {
			View v = getLayoutInflater().inflate(R.layout.photo_viewer_item,
					null);
			pageViews.add(v);
			pager.addView(v);
			// Seeds one null entry per slot, so photoItems.get(wrapIndex(...)) has a valid index
			// before any load finishes.
			photoItems.add(null);
		}
		View v = pageViews.get(0);
		if (v != null) {
			ImageView imageView = (ImageView) v
					.findViewById(R.id.photo_viewer_item_image);
			// Puts the small thumbnail of the opening photo in slot 0 straight away, so something
			// shows before the loads run.
			imageView.setImageBitmap(loadMiniThumbnailFallback(photoId));
		}
		pager.setOnViewSwitchListener(this);
	}

	/**
	 * With no item in the slot yet, passing null hides the taken-date line.
	 */
	private void updateCurrentPage() {
		PhotoItem item = photoItems.get(wrapIndex(currentPosition));
		if (item != null)
			showPageInfo(currentPosition, item.getTakenAt());
		else
			updatePageInfo(currentPosition, null);
	}

	// Called when a page switch is requested
	@Override
	public void a(int view, int page) {
		Logger.trace();
		// Works on a copy so the check can reject a move without changing currentPosition.
		int tempPosition = currentPosition;
		// With three views, a step of 1 or a wrap of -2 (view 0 after view 2) means forward, and 2
		// or -1 means back.
		switch (view - lastPage) { // can handle only 3 pages
		case 1:
		case -2:
			tempPosition += 1;
			Logger.debug("Request next page");
			break;
		case 2:
		case -1:
			tempPosition -= 1;
			Logger.debug("Request prev page");
			break;
		default:
			break;
		}

		if (photoIds != null && tempPosition >= 0 && tempPosition + 1 <= photoIds.size()) {
		} else {
			// Positions before the first id or past the last one post a PageResetRunnable to the
			// handler of the current thread.
			new Handler().post(new PageResetRunnable(this));
		}

	}

	// Called after the page has been switched
	@Override
	public void b(int view, int page) {
		Logger.trace();
		// Uses the same direction rule as a. lastPage is updated only at the end of this method,
		// so both a and b compare against the view seen before this swipe.
		switch (view - lastPage) { // can handle only 3 pages
		case 1:
		case -2:
			currentPosition++;
			// Loads one position further ahead into the slot just left behind. forceLoad is set so
			// the task runs even past either end, with id -1.
			loadPhoto(currentPosition + 1, true);
			Logger.debug("Switched next page");
			break;
		case 2:
		case -1:
			currentPosition--;
			loadPhoto(currentPosition - 1, true);
			Logger.debug("Switched prev page");
			break;
		default:
			break;
		}
		updateCurrentPage();
		lastPage = view;
	}

	@Override
	public void onClick(View v) {
		// All the buttons act on the item in the current slot, which may still be null.
		int i = wrapIndex(currentPosition);
		PhotoItem item = i >= 0 ? photoItems.get(i) : null;
		Uri photoUri = null;
		if (item != null) {
			// Builds a MediaStore external-images content URI from the item's id, used by share
			// and overflow.
			photoUri = ContentUris.withAppendedId(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					item.getPhotoId());
		}

		switch (v.getId()) {
		case R.id.photo_viewer_back:
			trackClick("back");
			finish();
			break;
		case R.id.photo_viewer_import_camera:
			if (importMode) {
				if (item != null) {
					trackClick("launchPhotoEditor");
					openEditor(item);
				}
			} else {
				if (item != null) {
					trackClick("launchPhotoEditor");
					trackClick("launchPhotoEditor-0");
					// commit writes synchronously, so the square flag is stored before the editor
					// is started.
					prefs.edit()
							.putBoolean("is_square_aspect",
									isSquareAspect(item)).commit();
					openEditor(item);
				}
			}

			break;
		case R.id.photo_viewer_share:
			if (photoUri != null) {
				trackClick("launchSharer");
				Intent i1 = new Intent(this, MultipleSharerActivity.class);
				i1.putExtra("url", photoUri.toString());
				i1.putExtra("MODE", 0);
				i1.putExtra("after_share", true);
				i1.putExtra("import_mode", importMode);
				Logger.debug("Open MultipleSharerActivity: " + photoUri.toString());
				startActivity(i1);
			}
			break;
		// Hands the photo to any app that handles ACTION_VIEW for its content URI.
		case R.id.photo_viewer_overflow:
			if (photoUri != null) {
				trackClick("showOverflow");
				Intent i1 = new Intent(Intent.ACTION_VIEW, photoUri);
				Logger.debug("Open ACTION_VIEW: " + photoUri.toString());
				startActivity(i1);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Binds before the photoId check, so onDestroy's unbindService has a matching bind even
		// when the activity finishes at once.
		bindService(new Intent(this, ThumbnailManagerService.class),
				serviceConnection, Context.BIND_AUTO_CREATE);

		Intent i = getIntent();
		if (i != null) {
			photoId = i.getLongExtra("photo_id", -1);
			if (i.hasExtra("taken_at"))
				takenDate = new Date(i.getLongExtra("taken_at", 0));
			importMode = i.getBooleanExtra("import_mode",
					false);
			currentPosition = i.getIntExtra("photo_position", -1);
			long[] ids = i.getLongArrayExtra("photo_ids");
			if (ids != null && ids.length > 0) {
				photoIds = new ArrayList<Long>();
				for (long l : ids) {
					photoIds.add(l);
				}
			}
		}

		// Without a valid "photo_id" no layout is set, and pageViews stays empty.
		if (photoId < 0) {
			finish();
		} else {
			prefs = getSharedPreferences("sylalix_pref", 0);
			setContentView(R.layout.photo_viewer);
			setupViews();
			// Must follow setupViews: wrapIndex divides by pageViews.size(), which is zero until
			// setupPager has added the three views.
			pageOffset = wrapIndex(currentPosition);
			Logger.debug("Offset: " + pageOffset);
		}
	}

	/**
	 * Created when the field is initialised, which is before onCreate runs, so it is ready for
	 * bindService.
	 */
	private ServiceConnection serviceConnection = new PhotoServiceConnection(
			this);

	@Override
	protected void onDestroy() {
		unbindService(serviceConnection);
		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// 4 is the value of KeyEvent.KEYCODE_BACK, so only the hardware back key is tracked.
		if (keyCode == 4) {
			AnalyticsUtils.trackEvent(this, "Clicks", "Button", "photoviewer-"
					+ "back-hard", null, 0);
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onPause() {
		for (View v : pageViews) {
			ImageView imageView = (ImageView) v
					.findViewById(R.id.photo_viewer_item_image);
			// Drops the bitmap from each page while hidden, so it is no longer held by the view.
			// onResume loads the pages again.
			imageView.setImageBitmap(null);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Reloads the current page and both neighbours. preloadPage passes forceLoad false, so
		// positions outside the list are skipped.
		preloadPage(currentPosition);
		preloadPage(currentPosition + 1);
		preloadPage(currentPosition - 1);
		super.onResume();
	}

}
