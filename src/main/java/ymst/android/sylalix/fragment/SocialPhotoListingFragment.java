/*
 * Shows a three-column grid of photo thumbnails fetched page by page from a social photo API, in
 * one of five listing modes picked from the fragment arguments. onCreateView reads the mode and
 * its tag name or user id, initViews builds the grid, footer spinner and offline view, and
 * onActivityCreated resets the paging state and asks for the first page. getPhotoList keeps one
 * page request in flight, guarded by mEnableLoading and mIsMaxReached, and PhotoListingHandler
 * appends photos not yet shown and advances mOffset. Thumbnails missing on disk are downloaded
 * through a manager keyed by photo id. Returning from the photo viewer fetches that photo again so
 * its cell can be refreshed or removed.
 */
package ymst.android.sylalix.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sylalix.social.api.CollectionType;
import com.sylalix.social.api.ImageSize2;
import com.sylalix.social.api.Photo;
import com.sylalix.social.api.PhotoCollection;
import com.sylalix.social.api.PostType;
import com.sylalix.social.api.TagCollection;
import com.sylalix.social.api.TagList;
import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ApiRequest;
import com.sylalix.social.api.request.ThumbnailDownloadManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ymst.android.sylalix.R;
import ymst.android.sylalix.SocialSharedPhotoActivity;
import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.BitmapUtils;
import ymst.android.sylalix.util.NetworkUtils;
import ymst.android.sylalix.util.ToastUtils;
import ymst.android.sylalix.view.CroppedFastImageView;
import ymst.android.sylalix.view.HeadersGridView;

/**
 * Acts as its own scroll and pull-to-refresh listener. Its onClick matches no ids, so cell taps
 * are handled by listeners set in the adapter.
 */
public class SocialPhotoListingFragment extends AbstractBaseFragment implements
		OnClickListener,
		OnScrollListener,
		OnRefreshListener<ListView> {

	/**
	 * Mode numbers match the VIEW_MODE mode values, so getTrackingMode can map the current mode to
	 * a name.
	 */
	public static final int LIST_MODE_FAVORITED = 1;
	public static final int LIST_MODE_POPULAR_PHOTO_LISTING = 2;
	public static final int LIST_MODE_TAGGED_PHOTO_LISTING = 3;
	public static final int LIST_MODE_USERS_PHOTO_LISTING = 4;
	public static final int LIST_MODE_TAG_FEATURED_PHOTO_LISTING = 5;

	/**
	 * Argument keys read in onCreateView; the tag keys apply only to the two tag modes, and the
	 * user id key applies only to the user listing mode.
	 */
	public static final String KEY_LIST_MODE = "list_mode";
	public static final String KEY_SCREEN_NAME = "target_user_name";
	public static final String KEY_TARGET_USER_ID = "target_user_id";
	public static final String KEY_TAG_NAME = "tag_name";
	public static final String KEY_TAG_TYPE = "tag_type";

	private static final int COLUMN_NUM = 3;
	/**
	 * One page of 21 fills seven rows of three. Except in featured mode, a page that returns fewer
	 * than this marks the end of the list.
	 */
	private static final int PHOTOS_COUNT_PER_REQUEST = 21;
	private static final int REQUEST_CODE_PHOTO_VIEW = 1;
	/**
	 * onScroll asks for the next page once the last visible item is within 18 items (six rows) of
	 * the end. For example, with total 63, first 40 and visible 6: 63 - 18 = 45 <= 46, so a load
	 * starts.
	 */
	private static final int SCROLL_POSITION_THRESHOLD = 18;
	/**
	 * Tag types for the tagged mode; getCollectionType maps TYPE_POPULAR to the popular collection
	 * and any other value to ALL.
	 */
	public static final int TYPE_POPULAR = 101;
	public static final int TYPE_RECENT = 102;
	/**
	 * Query parameters for popular mode, filled once by the static block and shared by every
	 * instance.
	 */
	private static final HashMap<String, String> POPULAR_PARAMETER = new HashMap<String, String>();

	static {
		POPULAR_PARAMETER.put("collection", CollectionType.POPULAR.toString());
	}

	PhotosAdapter mPhotosAdapter;
	HeadersGridView mPhotosGridView;
	private LinearLayout mNoInternetEmptyView;
	/**
	 * Cleared by getPhotoList before each request. It is set again on success or cancel, or five
	 * seconds after a failure.
	 */
	boolean mEnableLoading = true;
	/**
	 * Set when a page comes back short; only resetPhotoListing clears it so paging can start
	 * again.
	 */
	boolean mIsMaxReached = false;
	int mListMode = LIST_MODE_FAVORITED;
	/**
	 * Offset sent with the next request. In most modes it is the number of distinct photos added;
	 * in featured mode it is pages times 21. Viewer results also move it by one.
	 */
	int mOffset = 0;
	LayoutInflater mInflater;
	View mProgressView;
	View mFooterProgressView;
	private View mActionBarShadow;
	/**
	 * Ids already placed in the grid, so a photo repeated across overlapping pages gets only one
	 * cell; cleared on reset.
	 */
	Map<String, Boolean> mPhotoAddedOrNot;
	/**
	 * Built once and reused; onActivityResult reads its last "photo_id" extra to know which photo
	 * the viewer showed.
	 */
	Intent mPhotoViewIntent;

	private int mFirstTagType = TYPE_POPULAR;
	private int mTagType;

	/**
	 * Can be set before the views exist; onCreateView applies it again once initViews has created
	 * them.
	 */
	private int mVisibleHeight;
	private String mTagName;
	private String mTargetUserId;
	private String mUserId;
	/**
	 * Latest page request; onScroll and onRefresh check whether it has finished before starting
	 * another.
	 */
	private ApiRequest<PhotoCollection> mPhotoLoadingTask;

	/**
	 * Replaced in initViews by the screen width divided by three and used as the cell height, so
	 * cells come out square.
	 */
	int mThumbnailWidth = 106;
	/**
	 * Last visible window reported by onScroll. It decides whether a finished download is drawn
	 * and whether a fling cancels downloads.
	 */
	VisibleItems mVisibleItems = new VisibleItems();
	/**
	 * Registrations are keyed by photo id, so getView can skip a photo whose download is already
	 * pending.
	 */
	ThumbnailDownloadManager mDownloadThumbnailManager = new ThumbnailDownloadManager();
	/**
	 * True only during a fling. When the list goes idle after one, the adapter rebinds so getView
	 * can request thumbnails again for the cells on screen.
	 */
	private boolean mScrollBusy = false;

	/**
	 * Needs mPhotosGridView from initViews, which is why onActivityCreated calls it only after its
	 * null check.
	 */
	private void bindViews() {
		mPhotosGridView.setOnScrollListener(this);
		mPhotosGridView.setOnRefreshListener(this);
		mPhotosGridView.setOnLastItemVisibleListener(new LastItemVisibleListener());
	}

	/**
	 * Does nothing when detached from an activity. It registers the request under the photo id,
	 * and ThumbnailDownloadHandler unregisters it on every outcome.
	 */
	final void downloadThumbnail(PhotoViewItem item) {
		ThumbnailDownloadHandler handler = new ThumbnailDownloadHandler(item);
		final Activity activity = getActivity();
		if (activity != null) {
			mDownloadThumbnailManager.register(item.mPhoto.downloadImage(activity, ImageSize2.SQUARE240, handler),
					item.getId());
		}
	}

	private TagCollection getCollectionType(int tagType) {
		return tagType == TYPE_POPULAR ? TagCollection.POPULAR : TagCollection.ALL;
	}

	/**
	 * Returns at once while a request is pending, loading is blocked, or the end was reached.
	 * mEnableLoading is cleared before the request so scroll callbacks in the meantime cannot
	 * start a second page. previousCount lets the handler show the footer spinner only when items
	 * already exist.
	 */
	final void getPhotoList(boolean showFullScreenLoadingView) {
		if (mEnableLoading == false || mIsMaxReached == true) {
			return;
		}
		mEnableLoading = false;
		int previousCount = mPhotosAdapter.getCount();
		PhotoListingHandler handler = new PhotoListingHandler(showFullScreenLoadingView, previousCount);
		PhotoCollection photos = new PhotoCollection();
		// Both tag modes go through TagList, which fills the same PhotoCollection and reports to
		// the same handler as the other modes.
		TagList at = new TagList();
		switch (mListMode) {
		case LIST_MODE_FAVORITED:
			mPhotoLoadingTask = photos.fetchNear(getApplicationContext(), mUserId, mOffset, PHOTOS_COUNT_PER_REQUEST,
					handler);
			break;
		case LIST_MODE_TAGGED_PHOTO_LISTING:
			mPhotoLoadingTask = at.fetchTagPhotos(getApplicationContext(), getCollectionType(mTagType), mTagName,
					mOffset, PHOTOS_COUNT_PER_REQUEST, null, photos, handler);
			break;
		case LIST_MODE_USERS_PHOTO_LISTING:
			mPhotoLoadingTask = photos.fetchUserPhotos(getApplicationContext(), mTargetUserId, mOffset,
					PHOTOS_COUNT_PER_REQUEST, handler);
			break;
		case LIST_MODE_POPULAR_PHOTO_LISTING:
			mPhotoLoadingTask = photos.fetchWithParams(getApplicationContext(), mOffset, PHOTOS_COUNT_PER_REQUEST,
					POPULAR_PARAMETER, handler);
			break;
		case LIST_MODE_TAG_FEATURED_PHOTO_LISTING:
			mPhotoLoadingTask = at.fetchTagPhotos(getApplicationContext(), TagCollection.FEATURED, mTagName, mOffset,
					PHOTOS_COUNT_PER_REQUEST, null, photos, handler);
			break;
		default:
			break;
		}

	}

	/**
	 * Returns null for a null or missing file, or when decoding yields nothing. Callers treat null
	 * as a thumbnail that still needs downloading.
	 */
	final Bitmap getThumbnailBitmap(File imageFile) {
		Bitmap bitmap = null;
		if (imageFile != null && imageFile.exists()) {
			bitmap = BitmapUtils.decodeFile(imageFile);
		}
		return bitmap;
	}

	/**
	 * The action bar shadow is visible only in favorited and popular modes. Footer and header are
	 * added before setAdapter, as older ListView versions require.
	 */
	private void initViews(View rootView) {
		mActionBarShadow = rootView.findViewById(R.id.social_photo_listing_shadow_action_bar);
		switch (mListMode) {
		case LIST_MODE_FAVORITED:
			mActionBarShadow.setVisibility(View.VISIBLE);
			break;
		case LIST_MODE_POPULAR_PHOTO_LISTING:
			mActionBarShadow.setVisibility(View.VISIBLE);
			break;
		case LIST_MODE_TAGGED_PHOTO_LISTING:
			mActionBarShadow.setVisibility(View.GONE);
			break;
		case LIST_MODE_USERS_PHOTO_LISTING:
			mActionBarShadow.setVisibility(View.GONE);
			break;
		case LIST_MODE_TAG_FEATURED_PHOTO_LISTING:
			mActionBarShadow.setVisibility(View.GONE);
			break;
		default:
			mActionBarShadow.setVisibility(View.GONE);
			break;
		}

		mProgressView = rootView.findViewById(R.id.social_photo_listing_loading_view);
		mPhotosGridView = (HeadersGridView) rootView.findViewById(R.id.social_photo_listing_gridview);
		mPhotosGridView.getRefreshableView().setDivider(null);
		mPhotosGridView.getRefreshableView().setDividerHeight(0);

		mFooterProgressView = mInflater.inflate(R.layout.social_photo_listing_listview_item_progress,
				mPhotosGridView.getRefreshableView(), false);
		mFooterProgressView.setVisibility(View.GONE);
		mPhotosGridView.getRefreshableView().addFooterView(mFooterProgressView);

		// Emulation of HeaderView in HeadersGridView
		View headerView = new View(getApplicationContext());
		headerView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelSize(R.dimen.headers_grid_view_dummy_header_height_photo_listing)));
		mPhotosGridView.getRefreshableView().addHeaderView(headerView);

		DisplayMetrics metrics = getResources().getDisplayMetrics();

		mPhotosAdapter = new PhotosAdapter();
		mPhotosGridView.setNumCoumns(COLUMN_NUM);
		mPhotosGridView.setAdapter(mPhotosAdapter);

		// Example: a 1080-pixel-wide screen gives 1080 / 3 = 360-pixel cells.
		mThumbnailWidth = metrics.widthPixels / COLUMN_NUM;

		// Empty view settings
		mNoInternetEmptyView = (LinearLayout) rootView.findViewById(R.id.social_photo_listing_empty_view_no_internet);
		final TextView reloadButton = (TextView) mNoInternetEmptyView
				.findViewById(R.id.empty_view_no_internet_reload);
		reloadButton.setOnClickListener(new RefreshClickListener());
		
		// The offline view is set once here; onResume checks the network again while it is
		// showing.
		if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			mNoInternetEmptyView.setVisibility(View.GONE);
		} else {
			mNoInternetEmptyView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Returns the paging state to page zero. It leaves mEnableLoading alone, so a request still
	 * pending keeps blocking the next getPhotoList.
	 */
	private void resetPhotoListing() {
		mOffset = 0;
		mIsMaxReached = false;
		mPhotosAdapter.clearAllItems();
		mPhotoAddedOrNot.clear();
		mPhotosAdapter.notifyDataSetChanged();
	}

	@Override
	public String getTrackingMode() {
		// Returns null when mListMode is not one of the five mode numbers.
		VIEW_MODE viewMode = VIEW_MODE.valueOf(mListMode);
		return viewMode != null ? viewMode.toString() : null;
	}

	@Override
	public String getTrackingObjectId() {
		return mUserId;
	}

	public boolean isFragmentScrollTop() {
		return isScrollTop(mPhotosGridView);
	}

	/**
	 * True for an empty list, or when the first child is adapter position 0 and its top sits at
	 * the list's top padding. A list scrolled down by even one pixel returns false.
	 */
	static boolean isScrollTop(PullToRefreshListView view) {
		if (view != null && view.getRefreshableView() != null) {
			ListView lv = view.getRefreshableView();
			if (lv.getChildCount() > 0) {
				int firstChildPosition = lv.getPositionForView(lv.getChildAt(0));
				if (firstChildPosition == 0) {
					return (lv.getChildAt(0).getTop() == lv.getPaddingTop());
				}
			} else if (lv.getChildCount() == 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The grid is null when onCreateView returned early for a missing tag name or user id;
		// then nothing is bound or loaded.
		if (mPhotosGridView == null) {
			return;
		}
		bindViews();
		resetPhotoListing();
		getPhotoList(true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is not checked: any return from the viewer fetches the last opened photo
		// again.
		switch (requestCode) {
		case REQUEST_CODE_PHOTO_VIEW:
			if (mPhotoViewIntent != null) {
				String photoId = mPhotoViewIntent.getStringExtra("photo_id");
				new PhotoCollection().fetchPhotoInfo(getApplicationContext(), photoId, new PhotoViewResultHandler(
						photoId));
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The stored user id may be null. It is passed to favorited requests and returned as the
		// tracking object id.
		SharedPreferences pref = getSharedPreferences("sylalix_pref", Context.MODE_PRIVATE);
		mUserId = pref.getString("social_service_id", null);
		// Created here, before onActivityCreated calls resetPhotoListing, which clears it.
		mPhotoAddedOrNot = new HashMap<String, Boolean>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		View view = inflater.inflate(R.layout.social_photo_listing_fragment, container, false);
		Bundle args = getArguments();
		if (args != null) {
			// A missing mode argument falls back to favorited mode, which needs no extra
			// arguments.
			mListMode = args.getInt(KEY_LIST_MODE, LIST_MODE_FAVORITED);
			switch (mListMode) {
			case LIST_MODE_TAG_FEATURED_PHOTO_LISTING:
			case LIST_MODE_TAGGED_PHOTO_LISTING:
				mTagName = args.getString(KEY_TAG_NAME);
				if (mTagName == null || mTagName.length() < 1) {
					AppLog.logWarning("Tag name is null");
					// Returns without initViews, so the grid stays null and onActivityCreated
					// skips loading.
					finish();
					return view;
				}
				// Lowercased with a fixed locale so the tag sent does not depend on the device
				// language.
				mTagName = mTagName.toLowerCase(Locale.US);
				mTagType = args.getInt(KEY_TAG_TYPE, mFirstTagType);
				break;
			case LIST_MODE_USERS_PHOTO_LISTING:
				mTargetUserId = args.getString(KEY_TARGET_USER_ID);
				if (mTargetUserId == null || mTargetUserId.length() < 1) {
					AppLog.logWarning("Target user id is null");
					finish();
					return view;
				}
				break;
			default:
				break;
			}
		}
		initViews(view);

		// Applies a height set before the views existed to the spinner and the offline view.
		setVisibleHeight(mVisibleHeight);

		return view;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull-to-refresh while a page request is running, or while loading is blocked after a
		// failure, is ignored. Only the refresh indicator is closed, so a reset cannot race the
		// pending handler.
		if (mEnableLoading && (mPhotoLoadingTask == null || mPhotoLoadingTask.isDone() == true)) {
			resetPhotoListing();
			getPhotoList(false);
		} else {
			mPhotosGridView.onRefreshComplete();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mNoInternetEmptyView != null && mNoInternetEmptyView.getVisibility() == View.VISIBLE) {
			refreshNoInternetEmptyView();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		// Store for load icon only
		mVisibleItems.first = firstVisibleItem;
		mVisibleItems.count = visibleItemCount;
		mVisibleItems.total = totalItemCount;

		// Progresbar request
		if ((mPhotoLoadingTask == null || mPhotoLoadingTask.getStatus() == AsyncTask.Status.FINISHED)
				&& mIsMaxReached == false
				&& (totalItemCount - SCROLL_POSITION_THRESHOLD <= firstVisibleItem + visibleItemCount)) {
			// With nothing on screen, the first page shows the full-screen spinner; otherwise only
			// the footer spinner is shown.
			if (visibleItemCount == 0) {
				getPhotoList(true);
			} else {
				getPhotoList(false);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Update load icon only
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			if (mScrollBusy) {
				mPhotosAdapter.notifyDataSetChanged();
			}
			mScrollBusy = false;
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			mScrollBusy = false;
			break;
		case OnScrollListener.SCROLL_STATE_FLING:
			mScrollBusy = true;
			// At the end of the list a fling keeps pending downloads, since they belong to the
			// last cells still on screen.
			if (mVisibleItems.isVisibleLastItem() == false) {
				// Cancel the download reservation
				mDownloadThumbnailManager.cancelAll();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onStop() {
		// Cancel the download reservation
		mDownloadThumbnailManager.cancelAll();
		super.onStop();
	}

	/**
	 * When the network is back, the view hides and the list reloads from page zero with the
	 * full-screen spinner.
	 */
	public void refreshNoInternetEmptyView() {
		if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			mNoInternetEmptyView.setVisibility(View.GONE);
			resetPhotoListing();
			getPhotoList(true);
		} else {
			mNoInternetEmptyView.setVisibility(View.VISIBLE);
		}
	}

	public void scrollToTop() {
		mPhotosGridView.getRefreshableView().setSelection(0);
	}

	/**
	 * A height of zero or less is only stored. Null checks allow calls before onCreateView has
	 * built the views.
	 */
	public void setVisibleHeight(int height) {
		mVisibleHeight = height;
		if (mVisibleHeight > 0) {
			if (mProgressView != null) {
				mProgressView.getLayoutParams().height = mVisibleHeight;
				mProgressView.requestLayout();
			}
			if (mNoInternetEmptyView != null) {
				mNoInternetEmptyView.getLayoutParams().height = mVisibleHeight;
				mNoInternetEmptyView.requestLayout();
			}
		}
	}

	/**
	 * A second trigger for paging besides onScroll; getPhotoList's guards make repeated calls
	 * harmless.
	 */
	private class LastItemVisibleListener implements OnLastItemVisibleListener {
		@Override
		public void onLastItemVisible() {
			getPhotoList(false);
		}
	}

	/**
	 * Keeps the spinner choice and item count captured when the request was made, for use in
	 * onPrepareInternal.
	 */
	private class PhotoListingHandler extends RestApiEventHandlerForFragment<PhotoCollection> {

		private boolean showFullScreenLoadingView;
		private int previousCount;

		public PhotoListingHandler(boolean showFullScreenLoadingView, int previousCount) {
			super(SocialPhotoListingFragment.this);
			this.showFullScreenLoadingView = showFullScreenLoadingView;
			this.previousCount = previousCount;
		}

		@Override
		public void onCancelledInternal() {
			// After a cancel, loading is enabled again at once, with no delay.
			mEnableLoading = true;
			mProgressView.setVisibility(View.GONE);
			mFooterProgressView.setVisibility(View.GONE);
			mPhotosGridView.onRefreshComplete();
		}

		@Override
		public void onFailureInternal(ApiException exception) {
			// Leaves mEnableLoading false. ResetLoadingRunnable enables it again after 5000 ms, so
			// scrolling does not retry at once after each failure.
			mProgressView.setVisibility(View.GONE);
			mFooterProgressView.setVisibility(View.GONE);
			mPhotosGridView.onRefreshComplete();

			Context appContext = getApplicationContext();
			ToastUtils.showToast(appContext, exception.getLocalizedMessage(), Toast.LENGTH_LONG);

			new Handler().postDelayed(new ResetLoadingRunnable(), 5000L);
		}

		@Override
		public void onPrepareInternal() {
			// The full-screen spinner appears only when requested; the footer spinner appears only
			// when earlier pages are already shown.
			if (showFullScreenLoadingView) {
				mProgressView.setVisibility(View.VISIBLE);
			} else {
				mProgressView.setVisibility(View.GONE);
			}
			if (previousCount > 0) {
				mFooterProgressView.setVisibility(View.VISIBLE);
			} else {
				mFooterProgressView.setVisibility(View.GONE);
			}
		}

		@Override
		public void onSuccessInternal(PhotoCollection result) {
			mProgressView.setVisibility(View.GONE);
			mFooterProgressView.setVisibility(View.GONE);

			// Cleared on each success and set again below only when this page shows the end.
			mIsMaxReached = false;
			if (result != null) {
				List<PhotoViewItem> viewItems = new ArrayList<PhotoViewItem>();
				Iterator<Photo> photos = result.photoIterator();
				while (photos.hasNext()) {
					Photo photo = photos.next();
					final String photoId = photo.getId();
					// Skips ids already shown. Example: 21 photos with 2 already in the grid add
					// 19 cells and, outside featured mode, move mOffset by 19.
					if (mPhotoAddedOrNot.get(photoId) == null || mPhotoAddedOrNot.get(photoId) == false) {
						mPhotoAddedOrNot.put(photoId, true);
						viewItems.add(new PhotoViewItem(photo));
						if (mListMode != LIST_MODE_TAG_FEATURED_PHOTO_LISTING) {
							mOffset++;
						}
					}
				}

				// Featured mode moves by a whole page each time (0, 21, 42) and stops only on an
				// empty page.
				if (mListMode == LIST_MODE_TAG_FEATURED_PHOTO_LISTING) {
					mOffset += PHOTOS_COUNT_PER_REQUEST;
					// Strict condition on Featured list mode
					if (result.getCount() < 1) {
						mIsMaxReached = true;
					}
				} else if (result.getCount() < PHOTOS_COUNT_PER_REQUEST) {
					mIsMaxReached = true;
				}
				// A null result adds nothing, but loading is still enabled again and the refresh
				// indicator closed.
				mPhotosAdapter.addItems(viewItems);
				mPhotosAdapter.notifyDataSetChanged();
			}
			mEnableLoading = true;
			mPhotosGridView.onRefreshComplete();
		}
	}

	private class ResetLoadingRunnable implements Runnable {

		@Override
		public void run() {
			mEnableLoading = true;
		}
	}

	/**
	 * Holds the cell's image view weakly, so a pending download does not keep a detached view
	 * alive. The position recorded at bind time lets the download check whether the cell is still
	 * visible.
	 */
	class PhotoViewItem {
		Photo mPhoto;
		private WeakReference<View> mViewRef;
		private int mPosition;

		public PhotoViewItem(Photo photo) {
			mPhoto = photo;
		}

		public String getId() {
			return mPhoto.getId();
		}

		public int getPosition() {
			return mPosition;
		}

		public View getView() {
			return mViewRef == null ? null : mViewRef.get();
		}

		public void setPosition(int position) {
			mPosition = position;
		}

		public void setView(View v) {
			mViewRef = new WeakReference<View>(v);
		}

	}

	/**
	 * Backed by a plain list whose order is the grid order. Item ids are the positions.
	 */
	class PhotosAdapter extends BaseAdapter {

		private List<PhotoViewItem> mItems;
		/**
		 * Filled only as getView binds cells, so getPosition returns -1 for a photo never bound.
		 * removeItem and setItem ignore -1.
		 */
		private Map<String, Integer> mPhotoIdToPosition;

		public PhotosAdapter() {
			this(new ArrayList<PhotoViewItem>());
		}

		/**
		 * Stores the given list as is; the no-argument constructor passes a new empty list.
		 */
		public PhotosAdapter(@SuppressWarnings("rawtypes") List items) {
			mItems = items;
			mPhotoIdToPosition = new HashMap<String, Integer>();
		}

		public void addItems(List<PhotoViewItem> items) {
			mItems.addAll(items);
		}

		public void clearAllItems() {
			mItems.clear();
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return position >= 0 && position < mItems.size() ? mItems.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public int getPosition(String photoId) {
			Integer position = mPhotoIdToPosition.get(photoId);
			return position != null ? position : -1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			View rootView = null;

			final PhotoViewItem item = (PhotoViewItem) getItem(position);

			// Records each photo's position as it is bound, for lookups after the viewer returns.
			mPhotoIdToPosition.put(item.getId(), position);

			if (convertView == null) {
				rootView = mInflater.inflate(R.layout.social_photo_listing_item, null);
				viewHolder = new ViewHolder();

				viewHolder.mIvImage = (CroppedFastImageView) rootView.findViewById(R.id.social_photo_listing_item_image);
				viewHolder.mRootView = (FrameLayout) rootView.findViewById(R.id.social_photo_listing_item_root);

				// Only the height is fixed; the grid's column sizes the width, so each cell comes
				// out square.
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
						mThumbnailWidth);
				viewHolder.mRootView.setLayoutParams(lp);

				viewHolder.mCommentLayout = (LinearLayout) rootView
						.findViewById(R.id.social_photo_listing_item_comment_layout);
				viewHolder.mCommentCount = (TextView) rootView.findViewById(R.id.social_photo_listing_item_comment_count);
				viewHolder.mLikeLayout = (LinearLayout) rootView
						.findViewById(R.id.social_photo_listing_item_like_layout);
				viewHolder.mLikeCount = (TextView) rootView.findViewById(R.id.social_photo_listing_item_like_count);
				viewHolder.mRepostBagde = (ImageView) rootView.findViewById(R.id.social_photo_listing_item_repost_badge);
				rootView.setTag(viewHolder);

			} else {
				rootView = convertView;
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Display Reposted badge
			final boolean isRepostedPhoto = (mListMode == LIST_MODE_USERS_PHOTO_LISTING && item.mPhoto.getPostType() == PostType.REPOST);
			if (isRepostedPhoto) {
				viewHolder.mRepostBagde.setVisibility(View.VISIBLE);
			} else {
				viewHolder.mRepostBagde.setVisibility(View.GONE);
			}

			// Display Comment badge
			int commentCount = item.mPhoto.getOriginal().getCommentCount();
			if (commentCount > 0) {
				viewHolder.mCommentLayout.setVisibility(View.VISIBLE);
				viewHolder.mCommentCount.setText(String.valueOf(commentCount));
			} else {
				viewHolder.mCommentLayout.setVisibility(View.GONE);
			}

			// Display Like badge
			int likeCount = item.mPhoto.getOriginal().getFavoriteCount();
			if (likeCount > 0) {
				viewHolder.mLikeLayout.setVisibility(View.VISIBLE);
				viewHolder.mLikeCount.setText(String.valueOf(likeCount));
			} else {
				viewHolder.mLikeLayout.setVisibility(View.GONE);
			}

			// A new listener is attached on each bind so it captures this cell's current item and
			// repost flag.
			rootView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The intent is created only when an activity is attached; its photo_id extra
					// is overwritten on each tap.
					if (mPhotoViewIntent == null) {
						final Activity activity = getActivity();
						if (activity != null) {
							mPhotoViewIntent = new Intent(activity, SocialSharedPhotoActivity.class);
						}
					}
					String photoId;
					if (isRepostedPhoto) {
						photoId = item.mPhoto.getSourcePhoto().getId();
					} else {
						photoId = item.getId();
					}
					mPhotoViewIntent.putExtra("photo_id", photoId);
					startActivityForResult(mPhotoViewIntent, REQUEST_CODE_PHOTO_VIEW);
				}
			});

			final Context context = getApplicationContext();
			// A cached file is decoded first. If there is no usable bitmap, the file is deleted,
			// the view and position are recorded, and a download starts unless one is already
			// registered.
			final File imageFile = item.mPhoto.getImageFile(context, ImageSize2.SQUARE240);
			Bitmap bitmap = getThumbnailBitmap(imageFile);
			if (bitmap == null) {
				item.mPhoto.deleteImageFile(context, ImageSize2.SQUARE240);
				item.setView(viewHolder.mIvImage);
				item.setPosition(position);
				if (!mDownloadThumbnailManager.isRegistered(item.getId())) {
					downloadThumbnail(item);
				}
			}
			// Setting a null bitmap clears any image left on a recycled cell until its download
			// arrives.
			viewHolder.mIvImage.setImageBitmap(bitmap);

			return rootView;
		}

		public void removeItem(int position) {
			if (position >= 0 && position < mItems.size()) {
				mItems.remove(position);
			}
		}

		public void setItem(int position, PhotoViewItem item) {
			if (position >= 0 && position < mItems.size()) {
				mItems.set(position, item);
			}
		}

		class ViewHolder {
			CroppedFastImageView mIvImage;
			FrameLayout mRootView;
			LinearLayout mCommentLayout;
			LinearLayout mLikeLayout;
			ImageView mRepostBagde;
			TextView mCommentCount;
			TextView mLikeCount;
		}

	}

	/**
	 * Runs after the viewer returns, with the id of the photo that was opened.
	 */
	private class PhotoViewResultHandler extends RestApiEventHandlerForFragment<PhotoCollection> {

		private String photoId;

		public PhotoViewResultHandler(String photoId) {
			super(SocialPhotoListingFragment.this);
			this.photoId = photoId;
		}

		@Override
		public void onCancelledInternal() {
		}

		@Override
		public void onFailureInternal(ApiException e) {
			// A 404 removes the cell and moves mOffset back by one. Other HTTP errors are ignored,
			// and all other errors show a toast.
			switch (e.getErrorType()) {
			case HTTP_ERROR_RESPONSE:
				if (e.getStatusCode() == 404) {
					int position = mPhotosAdapter.getPosition(photoId);
					mPhotosAdapter.removeItem(position);
					--mOffset; // grid view offset value
					mPhotosAdapter.notifyDataSetChanged();
				}
				break;
			default:
				ToastUtils.showToast(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG);
				break;
			}
		}

		@Override
		public void onPrepareInternal() {
		}

		/**
		 * Replaces the cell with the fetched photo. A change in favorite state moves mOffset by
		 * one: a photo newly favorited adds one, and one unfavorited takes one away.
		 */
		@Override
		public void onSuccessInternal(PhotoCollection result) {
			int position = mPhotosAdapter.getPosition(photoId);
			if (result != null && position >= 0) {
				PhotoViewItem item = (PhotoViewItem) mPhotosAdapter.getItem(position);
				Photo original = item != null ? item.mPhoto : null;
				Photo newPhoto = result.hasNext() ? result.nextPhoto() : null;

				if (original != null && newPhoto != null) {
					if (original.isFavorited() != newPhoto.isFavorited()) {
						if (newPhoto.isFavorited()) {
							++mOffset;
						} else {
							--mOffset;
						}
					}
				}
				if (newPhoto != null) {
					mPhotosAdapter.setItem(position, new PhotoViewItem(newPhoto));
					mPhotosAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	private class RefreshClickListener implements OnClickListener {

		@Override
		public void onClick(View arg0) {
			refreshNoInternetEmptyView();
		}

	}

	/**
	 * Unregisters the photo id on success, failure and cancel, so a later getView can try again.
	 */
	private class ThumbnailDownloadHandler extends RestApiEventHandlerForFragment<File> {

		private PhotoViewItem item;

		public ThumbnailDownloadHandler(PhotoViewItem item) {
			super(SocialPhotoListingFragment.this);
			this.item = item;
		}

		@Override
		public void onCancelledInternal() {
			mDownloadThumbnailManager.unregister(item.getId());
		}

		@Override
		public void onFailureInternal(ApiException e) {
			mDownloadThumbnailManager.unregister(item.getId());
			ToastUtils.showToast(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG);
		}

		@Override
		public void onPrepareInternal() {
		}

		@Override
		public void onSuccessInternal(File result) {
			Bitmap bitmap = getThumbnailBitmap(result);
			// Draws only if the cell's bound position is still in the visible window; otherwise
			// the bitmap is dropped, and getView loads the thumbnail again when the cell comes
			// back.
			if (bitmap != null && mVisibleItems.isVisibleItem(item.getPosition())) {
				final CroppedFastImageView imageView = (CroppedFastImageView) item.getView();
				if (imageView != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
			mDownloadThumbnailManager.unregister(item.getId());
		}
	}

	/**
	 * Mirrors the LIST_MODE numbers for tracking. valueOf(int) is a linear search that returns
	 * null when no mode matches.
	 */
	public static enum VIEW_MODE {
		MODE_FAVORITED(1),
		MODE_POPULAR_PHOTO_LISTING(2),
		MODE_TAGGED_PHOTO_LISTING(3),
		MODE_USERS_PHOTO_LISTING(4),
		MODE_TAG_FEATURED_PHOTO_LISTING(5);

		private int mMode;

		private VIEW_MODE(int mode) {
			mMode = mode;
		}

		public static VIEW_MODE valueOf(int mode) {
			for (VIEW_MODE pt : VIEW_MODE.values()) {
				if (pt.getMode() == mode) {
					return pt;
				}
			}
			return null;
		}

		/**
		 * @return the mode
		 */
		public int getMode() {
			return mMode;
		}
	}

	/**
	 * Starts with count 8, so before the first onScroll positions 0 to 7 count as visible.
	 */
	class VisibleItems {
		public int first, count, total;

		public VisibleItems() {
			first = 0;
			count = 8;
			total = 0;
		}

		/**
		 * Example: with first 6 and count 9, positions 6 to 14 are visible.
		 */
		public boolean isVisibleItem(int position) {
			return first <= position && first + count > position;
		}

		/**
		 * Example: with first 55, count 8 and total 63, 63 >= 63, so the last item counts as
		 * visible.
		 */
		public boolean isVisibleLastItem() {
			return first + count >= total;
		}
	}

}
