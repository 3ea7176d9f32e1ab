/*
 * Shows the device's recent photos in a three-column grid, reading each thumbnail from the media
 * store through a chain of fallbacks. onCreate sizes a thumbnail LRU cache, reads the import mode
 * from the intent and wires the grid, adapter and scroll listener. onResume starts a fresh
 * RecentPhotosLoadTask, onPause records the first visible position and empties the cache, and
 * onDestroy cancels a task that has not finished. Helper classes such as the adapter, cache,
 * runnable and click listener are built with this activity and can reach its package-visible
 * fields: photo list, adapter, cache, executor, handler and visible range.
 */
package ymst.android.sylalix;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ymst.android.sylalix.model.PhotoItem;
import ymst.android.sylalix.util.AnalyticsUtils;
import ymst.android.sylalix.util.Logger;

public class RecentPhotosActivity extends BaseActivity implements
        View.OnClickListener, AbsListView.OnScrollListener {

    /**
     * Starting value only; setupViews replaces it with one third of the screen width, so a 1080 px
     * wide screen gives 360.
     */
    int thumbnailSize = 106;
    boolean importMode = false;
    ExecutorService executor = Executors.newFixedThreadPool(2);

    /**
     * Volatile makes a newly assigned list reference visible to other threads at once; changes to
     * the elements of an existing list get no such guarantee.
     */
    volatile ArrayList<PhotoItem> photoList = new ArrayList<PhotoItem>();
    RecentPhotosAdapter adapter;
    LruCache<Long, Bitmap> thumbnailCache;

    /**
     * -1 means there is no position to restore. onPause sets it and a tap on the title resets it.
     */
    int savedPosition = -1;
    private GridView gridView;
    private LinearLayout titleBlock;
    private LinearLayout closeButton;
    private DisplayMetrics displayMetrics;
    private RecentPhotosLoadTask loadTask;
    LinearLayout emptyView;
    SharedPreferences preferences;
    Runnable refreshRunnable = new ScrollRestoreRunnable(this);
    Handler handler = new Handler();
    /**
     * Updated on every onScroll with the first visible index and the visible count, so other
     * objects holding this activity can read the current range.
     */
    ScrollState visibleRange = new ScrollState(this);

    /**
     * Asks for the smallest kind decoded as RGB_565, two bytes per pixel. Any Throwable, including
     * OutOfMemoryError, is logged, a garbage collection is requested and null is returned.
     */
    @SuppressWarnings("deprecation")
    private Bitmap loadMicroThumbnail(long imageId) {
        Bitmap bitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        try {
            bitmap = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(),
                    imageId, MediaStore.Images.Thumbnails.MICRO_KIND, options);
        } catch (Throwable t) {
            Logger.logError(t);
            System.gc();
        }

        return bitmap;
    }

    @SuppressWarnings("deprecation")
    private Bitmap loadMiniThumbnail(long imageId) {
        Bitmap bitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        try {
            bitmap = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(),
                    imageId, MediaStore.Images.Thumbnails.MINI_KIND, options);
        } catch (Throwable t) {
            Logger.logError(t);
            System.gc();
        }

        return bitmap;
    }

    private void trackRecentClick(String buttonName) {
        AnalyticsUtils
            .trackEvent(this, "Clicks", "Button", "recentPhotos",
                    buttonName, 0);
    }

    /**
     * Passes no decode options, so the platform's default bitmap config is used. Failures also
     * yield null.
     */
    private Bitmap loadMiniThumbnailNoOptions(long imageId) {
        Bitmap bitmap = null;

        try {
            bitmap = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(),
                    imageId, MediaStore.Images.Thumbnails.MINI_KIND, null);
        } catch (Throwable t) {
            Logger.logError(t);
            System.gc();
        }

        return bitmap;
    }

    /**
     * Returns the first non-null result of the three loaders, which run in order from largest to
     * smallest, or null if all three fail.
     */
    final Bitmap loadThumbnail(long imageId) {
        Bitmap bitmap = null;

        // first, try to read the mini thumbnail without decoding options
        bitmap = loadMiniThumbnailNoOptions(imageId);

        // second, try to read mini thumbnail
        if (bitmap == null) {
            bitmap = loadMiniThumbnail(imageId);
        }

        // third, try to read micro thumbnail
        if (bitmap == null) {
            bitmap = loadMicroThumbnail(imageId);
        }

        return bitmap;
    }

    /**
     * Must run after setContentView and after gridView is assigned in onCreate, since it looks up
     * views in the layout and dereferences the grid.
     */
    private void setupViews() {
        thumbnailSize = displayMetrics.widthPixels / 3;


        LinearLayout lb = (LinearLayout) findViewById(R.id.recent_photos_action_bar);
        closeButton = (LinearLayout) lb.findViewById(R.id.dark_action_bar_modal_close_block_right);
        closeButton.setOnClickListener(this);


        titleBlock = (LinearLayout) lb.findViewById(R.id.dark_action_bar_text_block);
        titleBlock.setClickable(true);
        titleBlock.setOnClickListener(this);

        emptyView = (LinearLayout) findViewById(R.id.recent_photos_empty_view);

        gridView.invalidateViews();
        gridView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Clamps the saved index to the last adapter item before selecting it. For example, 50 with 30
     * items becomes 29. With an empty adapter it becomes -1, and setSelection receives -1.
     */
    final void restoreScrollPosition() {
        if (savedPosition >= 0) {
            if (savedPosition >= adapter.getCount()) {
                savedPosition = adapter.getCount() - 1;
            }

            gridView.setSelection(savedPosition);
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new RecentPhotosItemClickListener(this);

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dark_action_bar_modal_close_block_right:
                finish();

                break;

            // Tapping the title jumps to the top and clears the saved position, so a later restore
            // won't jump back down.
            case R.id.dark_action_bar_text_block:
                savedPosition = -1;
                gridView.setSelection(0);

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int availableMemory;
        super.onCreate(savedInstanceState);

        // The memory class is in megabytes and is turned into bytes, then one eighth is used. A 64
        // MB class gives 8,388,608 bytes for the cache.
        availableMemory = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE))
                .getMemoryClass() * 1024 * 1024 / 8;

        thumbnailCache = new ThumbnailCache(this, availableMemory);

        Intent intent = getIntent();
        if (intent != null) {
            // Defaults to false when the extra is absent.
            importMode = intent.getBooleanExtra("import_mode", false);
        }

        preferences = getApplicationContext().getSharedPreferences("sylalix_pref", Context.MODE_PRIVATE);
        displayMetrics = getResources().getDisplayMetrics();
        setContentView(R.layout.recent_photos);

        adapter = new RecentPhotosAdapter(this);
        gridView = (GridView) findViewById(R.id.recent_photos_grid);
        gridView.setNumColumns(3);
        gridView.setAdapter(adapter);

        gridView.setOnScrollListener(this);

        setupViews();
    }

    @Override
    protected void onDestroy() {
        // cancel(true) also interrupts the worker thread if the task is running.
        if (!AsyncTask.Status.FINISHED.equals(loadTask.getStatus())) {
            loadTask.cancel(true);
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean returnValue = false;

        switch (keyCode) {
            // The hardware Back key is logged to analytics, then handled by the superclass exactly
            // like any other key.
            case KeyEvent.KEYCODE_BACK:
                AnalyticsUtils.trackEvent(this, "Clicks", "Button",
                        "recentphotos-back-hard", null, 0);

                returnValue = super.onKeyUp(keyCode, event);

                break;

            default:
                returnValue = super.onKeyUp(keyCode, event);
        }

        return returnValue;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The position is read before the cache is emptied. The bitmaps are then dropped while
        // hidden and refilled by the load started in onResume.
        savedPosition = gridView.getFirstVisiblePosition();
        thumbnailCache.evictAll();
    }

    @Override
    protected void onResume() {
        // A new task is needed on each resume because an AsyncTask instance can be executed only
        // once.
        loadTask = new RecentPhotosLoadTask(this);
        loadTask.execute();

        super.onResume();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // Only records the range; scrolling triggers no loading in this activity.
        visibleRange.firstVisibleItem = firstVisibleItem;
        visibleRange.visibleItemCount = visibleItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
