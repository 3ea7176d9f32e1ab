/*
 * Shows the user's photos in a pull-to-refresh list, fetched in pages of 20 from a
 * PhotoCollection, and turns a tapped photo into a profile board through ProfileBoardManager; the
 * import and camera buttons open other screens with the same action string. onCreate builds the
 * views, binds listeners, sizes a bitmap cache and calls loadPage(true). Scrolling near the end
 * and pulling to refresh both go through loadPage, which the canLoad and exhausted flags gate.
 * Each request gets a SelectorListingCallback built with the scroll flag and the adapter's current
 * count. Thumbnails are downloaded through a ThumbnailDownloadManager keyed by photo id and read
 * back from file by loadBitmap.
 */
package ymst.android.sylalix;

import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sylalix.social.api.ImageSize2;
import com.sylalix.social.api.Photo;
import com.sylalix.social.api.PhotoCollection;
import com.sylalix.social.api.ProfileBoardManager;
import com.sylalix.social.api.request.ApiRequest;
import com.sylalix.social.api.request.ThumbnailDownloadManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import ymst.android.sylalix.util.BitmapUtils;
import ymst.android.sylalix.util.NetworkUtils;

public class SocialProfileBoardPhotoSelectorActivity extends FxBaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, PullToRefreshBase.OnRefreshListener<ListView> {

	// -- UI

	private LinearLayout actionBarBack;

	private TextView actionBarTitle;

	private View actionBarShadow;

	private TextView importPhotoButton;

	private TextView takePhotoButton;

	ProgressBar loadingView;

	ProgressBar footerLoadingView;

	PullToRefreshListView photoListView;

	PhotoThumbnailLoader photoAdapter;

	private LinearLayout noInternetView;

	// -- data

	private ApiRequest<PhotoCollection> photoLoader;

	/**
	 * Decoded thumbnails keyed by string; onPause empties it, so images are decoded again after
	 * the activity returns.
	 */
	LruCache<String, Bitmap> imageCache;

	/**
	 * Per-photo flags keyed by string, cleared together with the adapter and photo source when the
	 * list is refreshed.
	 */
	private Map<String, Boolean> photoStates;

	// -- paging

	int pageOffset = 0;

	/**
	 * loadPage sets this to false before it issues a request, so later calls are ignored until it
	 * is true again; in the shown code only the exhausted branch of loadPage sets it back to true.
	 */
	boolean canLoad = true;

	/**
	 * Once true, loadPage and onScroll stop requesting pages; only onRefresh sets it back to
	 * false.
	 */
	boolean exhausted = false;

	/**
	 * Supplies each page and the popular count that loadPage compares with pageOffset.
	 */
	PhotoCollection photoSource = new PhotoCollection();

	/**
	 * Holds the first visible index, visible count and total from the latest onScroll; its
	 * hasMore() decides whether a fling cancels downloads.
	 */
	private PageWindow2 scrollInfo = new PageWindow2(this);

	// -- image loading

	ThumbnailDownloadManager imageLoader = new ThumbnailDownloadManager();

	/**
	 * True only while the list is flinging; a fling that settles to idle triggers one adapter
	 * refresh.
	 */
	private boolean flinging = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.social_profile_board_photo_selector);

		initViews();

		bindListeners();

		final ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// getMemoryClass is in megabytes, so it is multiplied by 1024 twice to get bytes; 64 MB
		// gives 67,108,864 bytes and a cache budget of 8,388,608 bytes (one eighth).
		final int memClassBytes = activityManager.getMemoryClass() * 1024 * 1024;
		imageCache = new BitmapCache(this, memClassBytes / 8);

		photoStates = new HashMap<String, Boolean>();

		loadPage(true);
	}

	private void initViews() {
		LinearLayout actionBar = (LinearLayout) findViewById(R.id.social_profile_board_photo_selector_action_bar);

		this.actionBarBack = (LinearLayout) actionBar.findViewById(R.id.action_bar_back_block);
		this.actionBarBack.setVisibility(View.VISIBLE);

		this.actionBarTitle = (TextView) actionBar.findViewById(R.id.action_bar_text);
		this.actionBarShadow = findViewById(R.id.social_profile_board_photo_selector_shadow_action_bar);

		this.actionBarTitle.setText(R.string.social_profile_board_photo_selector_title);
		this.actionBarShadow.setVisibility(View.GONE);

		importPhotoButton = (TextView) findViewById(R.id.social_profile_board_photo_selector_import_photo);
		takePhotoButton = (TextView) findViewById(R.id.social_profile_board_photo_selector_take_photo);

		loadingView = (ProgressBar) findViewById(R.id.social_profile_board_photo_selector_loading_view);
		footerLoadingView = (ProgressBar) findViewById(R.id.social_profile_board_photo_selector_footer_loading_view);

		photoListView = (PullToRefreshListView) findViewById(R.id.social_profile_board_photo_selector_listview);

		// One dimension sizes both a blank header row and a blank footer row, which pad the first
		// and last photos away from the list edges; onScroll counts these rows.
		int headersFooters = getResources().getDimensionPixelSize(R.dimen.profile_board_selector_vertial_extra_margin);
		final View padding = new View(getApplicationContext());
		final View footerPadding = new View(getApplicationContext());
		final AbsListView.LayoutParams layout = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, headersFooters);
		padding.setLayoutParams(layout);
		footerPadding.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, headersFooters));

		photoListView.getRefreshableView().addHeaderView(padding);
		photoListView.getRefreshableView().addFooterView(footerPadding);

		photoAdapter = new PhotoThumbnailLoader(this, this);
		photoListView.setAdapter(photoAdapter);

		this.noInternetView = (LinearLayout) findViewById(R.id.social_profile_board_photo_selector_empty_view_no_internet);
		TextView reload = (TextView) noInternetView.findViewById(R.id.empty_view_no_internet_reload);
		reload.setOnClickListener(new SelectorDoneClickListener(this));
		// Whether the offline view shows is decided once here; onResume retries through
		// refreshOnNetwork while it is still visible.
		if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			noInternetView.setVisibility(View.GONE);
		} else {
			noInternetView.setVisibility(View.VISIBLE);
		}
	}

	private void bindListeners() {
		actionBarBack.setOnClickListener(this);
		actionBarTitle.setOnClickListener(this);

		importPhotoButton.setOnClickListener(this);
		takePhotoButton.setOnClickListener(this);

		photoListView.setOnScrollListener(this);
		photoListView.setOnRefreshListener(this);
		photoListView.setOnLastItemVisibleListener(new SelectorLoadMoreListener(this));

		// A null divider with zero height leaves no gap between photo rows.
		photoListView.getRefreshableView().setDivider(null);
		photoListView.getRefreshableView().setDividerHeight(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_back_block:
			// Back returns RESULT_CANCELED with no result intent.
			setResult(RESULT_CANCELED, null);
			finish();
			break;

		case R.id.action_bar_text:
			photoListView.getRefreshableView().setSelection(0);
			break;

		case R.id.social_irregular_sized_grid_single_image_item:
			// A photo cell carries its Photo as the view tag, and an untagged view does nothing;
			// the board is created from the photo's original id, and SelectorResultCallback gets
			// the outcome.
			Photo photo = (Photo) v.getTag();
			if (photo != null) {
				new ProfileBoardManager().createBoard(getApplicationContext(), photo.getOriginalId(), new SelectorResultCallback(this));
			}
			break;

		case R.id.social_profile_board_photo_selector_import_photo:
			Intent import_photo = new Intent(this, ImportPhotosActivity.class);
			import_photo.setAction("com.sylalix.action.ADD_PHOTO_TO_PROFILE_BOARD");
			// Only the import screen also receives import_mode set to true.
			import_photo.putExtra("import_mode", true);
			startActivity(import_photo);
			break;

		case R.id.social_profile_board_photo_selector_take_photo:
			Intent take_photo = new Intent(this, TakePictureMain.class);
			take_photo.setAction("com.sylalix.action.ADD_PHOTO_TO_PROFILE_BOARD");
			startActivity(take_photo);
			break;
		}
	}

	// -- lifecycle

	@Override
	protected void onPause() {
		// Cached bitmaps are dropped before super.onPause so they are not kept while the activity
		// is in the background.
		imageCache.evictAll();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloads only if the offline view was showing, that is, if the first load was skipped for
		// lack of a network.
		if (noInternetView.getVisibility() == View.VISIBLE) {
			refreshOnNetwork();
		}
	}

	@Override
	protected void onStop() {
		// Pending thumbnail downloads are cancelled whenever the activity stops.
		imageLoader.cancelAll();
		super.onStop();
	}

	// -- events

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A refresh restarts paging only if no listing request is running: offset and exhausted
		// are reset, the adapter, source and states are emptied, and the first page loads without
		// scrolling. Otherwise it just ends the pull indicator so requests do not overlap.
		if (photoLoader == null || photoLoader.isDone()) {
			pageOffset = 0;
			exhausted = false;
			photoAdapter.clear();
			photoAdapter.notifyDataSetChanged();
			photoSource.clear();
			photoStates.clear();
			loadPage(false);
		} else {
			photoListView.onRefreshComplete();
		}
	}

	final void refreshOnNetwork() {
		if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			noInternetView.setVisibility(View.GONE);
			loadPage(true);
		} else {
			noInternetView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Matches the page size of 20 that loadPage requests.
		final int threshold = 20;

		// update page metadata
		scrollInfo.offset = firstVisibleItem;
		scrollInfo.pageSize = visibleItemCount;
		scrollInfo.total = totalItemCount;

		if (photoLoader == null || photoLoader.getStatus() == AsyncTask.Status.FINISHED) {
			// Returns while more than 20 rows lie below the visible window. With 60 rows and 8
			// visible, first index 30 gives 40 > 38 and returns; first index 33 gives 40 > 41,
			// which is false, so a load is attempted.
			if (exhausted || totalItemCount - threshold > firstVisibleItem + visibleItemCount) {
				return;
			}
			// Counts header and footer rows so that a list showing only those rows does not start
			// a load.
			int actualOffest = 0;
			if (photoListView != null) {
				final ListView listView = photoListView.getRefreshableView();
				if (listView != null) {
					actualOffest += listView.getHeaderViewsCount();
					actualOffest += listView.getFooterViewsCount();
				}
			}

			// only load when more than the header and footer views are visible
			if (visibleItemCount > actualOffest) {
				loadPage(false);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			if (flinging) {
				// Rows are redrawn once when a fling comes to rest.
				photoAdapter.notifyDataSetChanged();
			}
			flinging = false;
			break;

		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			flinging = false;
			break;

		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			flinging = true;

			// Starting a fling while scrollInfo reports nothing more cancels every pending
			// thumbnail download.
			if (!scrollInfo.hasMore()) {
				imageLoader.cancelAll();
			}
			break;
		}
	}

	// -- loading

	void loadPage(boolean scrollToTop) {
		if (!canLoad || exhausted) {
			return;
		}

		canLoad = false;

		// The adapter count before the request becomes the callback's insert position.
		final int position = photoAdapter.getCount();
		final boolean finalScrollToTop = scrollToTop;
		SelectorListingCallback callback = new SelectorListingCallback(this, finalScrollToTop, position);
		int totalIfAny = photoSource.getPopularCount();
		// A popular count of 0 is treated as unknown, so a fetch is always made. With a count of
		// 40 and pageOffset 40, no request is sent, exhausted is set and canLoad is restored.
		if (totalIfAny > 0 && totalIfAny <= pageOffset) {
			canLoad = true;
			exhausted = true;
		} else {
			// Asks for 20 candidates starting at pageOffset, and keeps the request so onRefresh
			// and onScroll can check whether it is still running.
			photoLoader = photoSource.fetchCandidates(getApplicationContext(), pageOffset, 20, callback);
		}
	}

	// -- image handling

	void loadThumbnail(Photo photo) {
		SelectorPhotoLoadCallback callback = new SelectorPhotoLoadCallback(this, photo);
		// Only one download is registered per photo id; later calls for the same id do nothing
		// while it stays registered.
		if (!imageLoader.isRegistered(photo.getId())) {
			imageLoader.register(photo.downloadImage(this, ImageSize2.KEEP240, callback), photo.getId());
		}
	}

	Bitmap loadBitmap(File file) {
		// Returns null for a null or missing file instead of decoding.
		if (file == null || !file.exists()) {
			return null;
		}
		return BitmapUtils.decodeFile(file);
	}
}
