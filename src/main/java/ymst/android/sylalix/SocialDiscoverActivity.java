/*
 * Shows a discover feed: a pull-to-refresh list of popular photos whose header holds a search bar,
 * a trending-tag table, nine preset tag posters and a title, with a footer that is only padding.
 * onCreate sizes a bitmap cache from the device memory class, binds views, then listeners, then
 * starts the first load. loadDiscover is skipped while `loading` is set and hands its refresh flag
 * to DiscoverLoadCallback; trending tags arrive through fillTrendingTags. Tapping a photo opens
 * the shared-photo screen, and on return that photo's info is fetched again. An offline view
 * replaces loading when there is no network and is checked again on resume.
 */
package ymst.android.sylalix;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylalix.social.api.CollectionType;
import com.sylalix.social.api.DiscoverPages;
import com.sylalix.social.api.Photo;
import com.sylalix.social.api.PhotoCollection;
import com.sylalix.social.api.Tag;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ymst.android.sylalix.util.NetworkUtils;
import ymst.android.sylalix.util.TagCategory;

public class SocialDiscoverActivity extends TabBarActivity implements View.OnClickListener,
		ViewTreeObserver.OnGlobalLayoutListener {

	/**
	 * Filled once at class load with two entries, the popular collection and the random
	 * popular-photo type, matching its initial capacity of 2.
	 */
	private static Map<String, String> defaultParams = new HashMap<String, String>(2);

	static {
		defaultParams.put("collection", CollectionType.POPULAR.toString());
		defaultParams.put("popular_photos_type", "random");
	}

	private LinearLayout rootLayout;
	PullToRefreshListView gridView;
	LruCache<String, Bitmap> bitmapCache;
	/**
	 * Volatile so a write from another thread is seen here; loadDiscover does nothing while it is
	 * true.
	 */
	volatile boolean loading = false;
	ScrollState scrollState = new ScrollState(this);
	private LinearLayout loadingView;
	ThumbnailLoader photoAdapter;
	private ImageButton cameraButton;
	private LinearLayout tabBar;
	private LinearLayout searchBar;
	private LinearLayout trendingTagContainer;
	com.sylalix.social.api.request.ThumbnailDownloadManager downloadTasks = new com.sylalix.social.api.request.ThumbnailDownloadManager();
	private SharedPreferences prefs;
	private Intent photoIntent;
	/**
	 * Keyed by tag category name; initPresetTags fills it and then binds every entry.
	 */
	private HashMap<String, DefaultTagView> presetTagViews = new HashMap<String, DefaultTagView>();

	private LinearLayout noInternetView;

	/**
	 * Example: a root view 1920 px tall around a layout 1100 px tall gives a difference of 820,
	 * above the 100 px threshold, so the tab bar is hidden until the layout grows back.
	 */
	@Override
	public void onGlobalLayout() {
		// a large height difference means the soft keyboard is shown
		int heightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight();
		if (heightDiff > 100) {
			tabBar.setVisibility(View.GONE);
		} else {
			tabBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The bottom padding equals the camera button size, so the last row can scroll above that
	 * button. A view is added only if it is non-null and has no parent, since adding a view that
	 * already has a parent throws IllegalStateException. bindViews passes two nulls, so the footer
	 * is padding alone.
	 */
	private View buildFooter(View firstTable, View secondTable) {
		LinearLayout footerContainer = new LinearLayout(this);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		footerContainer.setOrientation(LinearLayout.VERTICAL);
		footerContainer.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.overlay_camera_button_size));
		footerContainer.setLayoutParams(params);

		if (firstTable != null && firstTable.getParent() == null) {
			footerContainer.addView(firstTable);
		}

		if (secondTable != null && secondTable.getParent() == null) {
			footerContainer.addView(secondTable);
		}

		return footerContainer;
	}

	/**
	 * Stacks the views in a fixed order: search bar, trending tags, preset tags, then a title
	 * inflated fresh on each call. Each view is added only if it has no parent.
	 */
	private View buildHeader(View searchBar, View trendingTags, View defaultTags) {
		LinearLayout headerContainer = new LinearLayout(this);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		headerContainer.setOrientation(LinearLayout.VERTICAL);
		headerContainer.setPadding(0, 0, 0, 0);
		headerContainer.setLayoutParams(params);

		LayoutInflater inflater = getLayoutInflater();
		View titleView = inflater.inflate(R.layout.social_discover_popular_photo_title, null, false);

		if (searchBar != null && searchBar.getParent() == null) {
			headerContainer.addView(searchBar);
		}

		if (trendingTags != null && trendingTags.getParent() == null) {
			headerContainer.addView(trendingTags);
		}

		if (defaultTags != null && defaultTags.getParent() == null) {
			headerContainer.addView(defaultTags);
		}

		if (titleView != null && titleView.getParent() == null) {
			headerContainer.addView(titleView);
		}
		return headerContainer;
	}

	/**
	 * Walks each row of the trending container and each TextView in it, taking tags off the front
	 * of the caller's list, so the list is consumed. Example: two rows of three views and four
	 * tags fill the first row, put the fourth tag in the first cell of the second row and make its
	 * other two cells invisible, and both rows stay visible. With no tags every cell turns
	 * invisible and every row is GONE. A null row stops the walk and leaves the rows after it
	 * untouched.
	 */
	void fillTrendingTags(List<Tag> tags) {
		if (trendingTagContainer == null) {
			return;
		}

		if (tags == null) {
			return;
		}

		int containerCount = trendingTagContainer.getChildCount();

		for (int containerIndex = 0; containerIndex < containerCount; containerIndex++) {
			LinearLayout tagTableRowContainer = (LinearLayout) trendingTagContainer
					.getChildAt(containerIndex);

			if (tagTableRowContainer == null) {
				return;
			}

			int rowCount = tagTableRowContainer.getChildCount();
			boolean containsTag = false;

			for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
				TextView tagView = (TextView) tagTableRowContainer.getChildAt(rowIndex);

				if (tagView == null || tags.size() == 0) {
					if (tagView != null) {
						tagView.setVisibility(View.INVISIBLE);
					}
					// we have no trending tags to show so leave the tag view
					// empty
					continue;
				}

				// remove first item and set it on tag view
				Tag tag = tags.remove(0);
				// A null tag is still consumed, but its view keeps its old text and visibility.
				if (tag != null) {
					tagView.setText(tag.getName());
					containsTag = true;
					tagView.setVisibility(View.VISIBLE);
					tagView.setOnClickListener(new FriendClickListener(this, tag));
				}
			}

			int visibility = View.VISIBLE;

			if (!containsTag) {
				visibility = View.GONE;
			}

			tagTableRowContainer.setVisibility(visibility);
		}
	}

	// Accessors used by the callback classes
	static void access$4700(SocialDiscoverActivity activity, List list) {
		activity.fillTrendingTags(list);
	}

	static void access$4800(SocialDiscoverActivity activity, boolean refresh) {
		activity.loadDiscover(refresh);
	}

	/**
	 * Returns at once while a load is running. A new DiscoverPages loader is created for each
	 * call, and refresh is handed to the callback.
	 */
	void loadDiscover(final boolean refresh) {
		if (loading) {
			return;
		}
		DiscoverLoadCallback callback = new DiscoverLoadCallback(this, refresh);
		DiscoverPages page = new DiscoverPages();
		page.loadPages(getApplicationContext(), 18, 9, callback);
	}

	final void openTag(String tagName) {
		logScreenEvent("TagButton-Click", "tagName", tagName);

		Intent intent = new Intent(this, SocialTagPageActivity.class);
		intent.putExtra("tag_name", tagName);
		startActivity(intent);
	}

	/**
	 * The header pieces are inflated with no parent so buildHeader can add them. Header and footer
	 * are added as non-selectable list items. Tab index 2 here must match setLastSelectedTab in
	 * onResume.
	 */
	private void bindViews() {
		LinearLayout actionBar = (LinearLayout) findViewById(R.id.social_discover_action_bar);
		bindActionBar(actionBar);
		loadingView = (LinearLayout) findViewById(R.id.social_discover_loading_view);
		cameraButton = (ImageButton) findViewById(R.id.social_discover_camera_button);
		rootLayout = (LinearLayout) findViewById(R.id.social_discover_root);
		gridView = (PullToRefreshListView) findViewById(R.id.social_discover_grid_view);
		searchBar = (LinearLayout) getLayoutInflater().inflate(R.layout.social_discover_search_bar,
				null, false);

		View presetTagViews = getLayoutInflater().inflate(R.layout.social_discover_preset_tag_table,
				null, false);
		View trendingTagViews = getLayoutInflater().inflate(
				R.layout.social_discover_trending_tag_table, null, false);

		View listViewHeader = buildHeader(searchBar, trendingTagViews, presetTagViews);
		View listViewFooter = buildFooter(null, null);

		gridView.getRefreshableView().addHeaderView(listViewHeader, null, false);
		gridView.getRefreshableView().addFooterView(listViewFooter, null, false);
		tabBar = (LinearLayout) findViewById(R.id.social_discover_tab_bar);
		bindTabBar(2, tabBar);

		noInternetView = (LinearLayout) findViewById(R.id.social_discover_empty_view_no_internet);
		TextView reloadView = (TextView) noInternetView
				.findViewById(R.id.empty_view_no_internet_reload);
		reloadView.setOnClickListener(new DiscoverReloadClickListener(this));

		if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			noInternetView.setVisibility(View.GONE);
		} else {
			noInternetView.setVisibility(View.VISIBLE);
		}

		initPresetTags();

		trendingTagContainer = (LinearLayout) findViewById(R.id.social_discover_trending_tag_container);
	}

	/**
	 * Each category is first put in the map and then bound to its frame, poster and frame
	 * drawables, text color and name. A category that is bound without being put first makes get
	 * return null and the bind call fail.
	 */
	private void initPresetTags() {
		presetTagViews.put(TagCategory.ANIMAL.getName(), new DefaultTagView(this));
		presetTagViews.put(TagCategory.ART.getName(), new DefaultTagView(this));
		presetTagViews.put(TagCategory.FASHION.getName(), new DefaultTagView(this));
		presetTagViews.put(TagCategory.FOOD.getName(), new DefaultTagView(this));
		presetTagViews.put(TagCategory.HOLIDAY.getName(), new DefaultTagView(this));
		presetTagViews.put(TagCategory.FOLLOWME.getName(), new DefaultTagView(this));
		presetTagViews.put(TagCategory.NATURE.getName(), new DefaultTagView(this));
		presetTagViews.put(TagCategory.OUTDOOR.getName(), new DefaultTagView(this));
		presetTagViews.put(TagCategory.TRAVEL.getName(), new DefaultTagView(this));

		presetTagViews.get(TagCategory.ANIMAL.getName()).bind(
				(FrameLayout) findViewById(R.id.social_default_tag_animal),
				R.drawable.tag_poster_image_animal_drawable,
				R.drawable.tag_poster_frame_animal_drawable,
				R.color.preset_tag_animal_text_color, TagCategory.ANIMAL.getName());
		presetTagViews.get(TagCategory.ART.getName()).bind(
				(FrameLayout) findViewById(R.id.social_default_tag_art),
				R.drawable.tag_poster_image_art_drawable, R.drawable.tag_poster_frame_art_drawable,
				R.color.preset_tag_art_text_color, TagCategory.ART.getName());
		presetTagViews.get(TagCategory.FASHION.getName()).bind(
				(FrameLayout) findViewById(R.id.social_default_tag_fashion),
				R.drawable.tag_poster_image_fashion_drawable,
				R.drawable.tag_poster_frame_fashion_drawable,
				R.color.preset_tag_fashion_text_color, TagCategory.FASHION.getName());
		presetTagViews.get(TagCategory.FOOD.getName()).bind(
				(FrameLayout) findViewById(R.id.social_default_tag_food),
				R.drawable.tag_poster_image_food_drawable, R.drawable.tag_poster_frame_food_drawable,
				R.color.preset_tag_food_text_color, TagCategory.FOOD.getName());
		presetTagViews.get(TagCategory.HOLIDAY.getName()).bind(
				(FrameLayout) findViewById(R.id.social_default_tag_holiday),
				R.drawable.tag_poster_image_holiday_drawable,
				R.drawable.tag_poster_frame_holiday_drawable,
				R.color.preset_tag_holiday_text_color, TagCategory.HOLIDAY.getName());
		presetTagViews.get(TagCategory.FOLLOWME.getName()).bind(
				(FrameLayout) findViewById(R.id.social_default_tag_me),
				R.drawable.tag_poster_image_me_drawable, R.drawable.tag_poster_frame_me_drawable,
				R.color.preset_tag_me_text_color, TagCategory.FOLLOWME.getName());
		presetTagViews.get(TagCategory.NATURE.getName()).bind(
				(FrameLayout) findViewById(R.id.social_default_tag_nature),
				R.drawable.tag_poster_image_nature_drawable,
				R.drawable.tag_poster_frame_nature_drawable,
				R.color.preset_tag_nature_text_color, TagCategory.NATURE.getName());
		presetTagViews.get(TagCategory.OUTDOOR.getName()).bind(
				(FrameLayout) findViewById(R.id.social_default_tag_outdoor),
				R.drawable.tag_poster_image_outdoor_drawable,
				R.drawable.tag_poster_frame_outdoor_drawable,
				R.color.preset_tag_outdoor_text_color, TagCategory.OUTDOOR.getName());
		presetTagViews.get(TagCategory.TRAVEL.getName()).bind(
				(FrameLayout) findViewById(R.id.social_default_tag_travel),
				R.drawable.tag_poster_image_travel_drawable,
				R.drawable.tag_poster_frame_travel_drawable,
				R.color.preset_tag_travel_text_color, TagCategory.TRAVEL.getName());
	}

	/**
	 * With no network it only shows the offline view. Otherwise it hides that view and starts a
	 * refreshing load.
	 */
	final void checkConnectivity() {
		if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			noInternetView.setVisibility(View.GONE);
			loadDiscover(true);
		} else {
			noInternetView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Must run after bindViews, because it uses gridView, cameraButton, searchBar and rootLayout.
	 * The global layout listener makes onGlobalLayout run on every layout pass, so the tab bar
	 * follows the keyboard.
	 */
	private void bindListeners() {
		setScrollTopListener(new ScrollToTopAction2(this));

		cameraButton.setOnClickListener(new OpenCameraClickListener(this));

		gridView.setOnRefreshListener(new DiscoverRefreshListener(this));

		gridView.getRefreshableView().setOnScrollListener(new DiscoverScrollListener(this));
		gridView.getRefreshableView().setDivider(null);

		photoAdapter = new ThumbnailLoader(this, this);
		gridView.setAdapter(photoAdapter);

		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);

		searchBar.setOnClickListener(new OpenSearchClickListener(this));
	}

	final void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
	}

	final void hideLoading() {
		loadingView.setVisibility(View.GONE);
	}

	/**
	 * Request code 1 comes from a photo tap in onClick. The result code is ignored, and the photo
	 * id is read back from the stored photoIntent of the last tap.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			if (photoIntent != null) {
				String photoId = photoIntent.getStringExtra("photo_id");
				PhotoCollection photoCollection = new PhotoCollection();
				DiscoverResultCallback callback = new DiscoverResultCallback(this);
				photoCollection.fetchPhotoInfo(getApplicationContext(), photoId, callback);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		if (view == null) {
			return;
		}
		switch (view.getId()) {
		// Each grid item carries its Photo as the view tag; an item with no tag does nothing.
		case R.id.social_irregular_sized_grid_single_image_item:
			Photo photo = (Photo) view.getTag();
			if (photo != null) {
				photoIntent = new Intent(this, SocialSharedPhotoActivity.class);
				photoIntent.putExtra("photo_id", photo.getOriginalId());
				startActivityForResult(photoIntent, 1);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.social_discover);
		prefs = getSharedPreferences("sylalix_pref", MODE_PRIVATE);
		ActivityManager activityManager = (ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE);
		int memClass = activityManager.getMemoryClass();
		// getMemoryClass returns megabytes, and one eighth of it is converted to bytes. Example: a
		// memory class of 64 gives 1024 * 1024 * 64 / 8 = 8,388,608.
		int cacheSize = 1024 * 1024 * memClass / 8;
		bitmapCache = new BitmapCache(this, cacheSize);
		// Views come before listeners and listeners before the first load, because bindListeners
		// and the load both use views that bindViews looks up.
		bindViews();
		bindListeners();
		loadDiscover(true);
		loadSocialAccountIcon();
	}

	@Override
	protected void onPause() {
		// Emptying the cache on pause means thumbnails must be fetched again after the screen
		// returns.
		bitmapCache.evictAll();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setLastSelectedTab(prefs, 2);
		// Connectivity is checked again only while the offline view is showing, so resuming while
		// online does not reload the feed.
		if (noInternetView.getVisibility() == View.VISIBLE) {
			checkConnectivity();
		}
	}

}
