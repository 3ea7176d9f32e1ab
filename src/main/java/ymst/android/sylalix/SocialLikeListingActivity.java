/*
 * Shows a paged, pull-to-refresh photo grid from PhotoCollection. In mode 1 it fetches nearby
 * photos for the stored service id; in mode 2 it fetches one user's photos and needs a target user
 * id. Pages of 21 are requested when the grid is scrolled to its last item and no request is
 * running. A pull-to-refresh clears all paging state and starts again from offset zero. The
 * callbacks and helper classes are handed this activity, along with its package-visible fields:
 * items, offset, maxReached, bitmapCache, likedMap and pendingIntent.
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
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sylalix.social.api.ImageSize2;
import com.sylalix.social.api.PhotoCollection;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ymst.android.sylalix.util.Logger;

public class SocialLikeListingActivity extends BaseActivity implements View.OnClickListener,
        AbsListView.OnScrollListener, PullToRefreshBase.OnRefreshListener<GridView> {

    private LinearLayout backBlock;
    private TextView titleText;
    PhotoListAdapter adapter;
    PullToRefreshGridView listView;
    ProgressBar loadingView;
    /**
     * Holds the latest page request, or null before the first one. Its status serves as the busy
     * flag in onScroll and onRefresh.
     */
    AsyncTask loadTask;
    int columnWidth = 106;
    PhotoCollection photoApi = new PhotoCollection();
    Handler handler = new Handler();
    ScrollState scrollInfo = new ScrollState(this);
    volatile ArrayList<PhotoItem> items = new ArrayList<PhotoItem>();
    ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * While true, onScroll requests no more pages; onRefresh resets it to false.
     */
    boolean maxReached = false;
    /**
     * The start index passed with each page request; onRefresh resets it to zero.
     */
    int offset;
    private String serviceId;
    LruCache<String, Bitmap> bitmapCache;
    Map<String, Boolean> likedMap;
    /**
     * 1 lists nearby photos; 2 lists one user's photos and needs targetUserId.
     */
    private int listMode = 1;
    private String targetUserName;
    private String targetUserId;
    Intent pendingIntent;
    Runnable refreshRunnable = new PhotoListRefreshRunnable(this);

    /**
     * Returns null for a null or missing file, and also when BitmapFactory cannot decode it.
     */
    final Bitmap decodeImageFile(File file) {
        Bitmap bmp = null;

        if (file != null && file.exists()) {
            bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
        }

        return bmp;
    }

    /**
     * Asks for the 240-pixel square size, with a callback bound to this item.
     */
    final void requestSquarePhoto(PhotoItem item) {
        PhotoCallback callback = new PhotoCallback(this, item);
        item.image.downloadImage(this, ImageSize2.SQUARE240, callback);
    }

    /**
     * Skips the request only when the total is known (greater than zero) and offset has reached
     * it. With a total of 42 and an offset of 42 nothing is sent; a total of 0 is treated as
     * unknown and always requests.
     */
    private void loadPhotoList(boolean showLoadingView) {
        Logger.logDebug("getPhotoList: showLoadingView=" + showLoadingView);

        int count = adapter.getCount();

        PhotoListCallback callback = new PhotoListCallback(this, showLoadingView, count);

        int maxPhotoCount = photoApi.getPopularCount();
        if (maxPhotoCount > 0 && maxPhotoCount <= offset) {
            // don't request
            Logger.logWarning(offset + " offset should be less than total " + maxPhotoCount);
        } else {
            // Both modes request 21 items, which is seven full rows of the three-column grid.
            if (listMode == 2) {
                loadTask = photoApi.fetchUserPhotos(getApplicationContext(), targetUserId, offset, 21, callback);
            } else {
                loadTask = photoApi.fetchNear(getApplicationContext(), serviceId, offset, 21, callback);
            }

            Logger.logDebug("total " + photoApi.getPopularCount());
            Logger.logDebug("Task staus: " + loadTask.getStatus().toString());
        }
    }

    /**
     * Reads listMode and targetUserName, so onCreate must set them from the intent before calling
     * this.
     */
    private void setupViews() {
        LinearLayout action_bar = (LinearLayout) findViewById(R.id.social_like_listing_action_bar);
        backBlock = (LinearLayout) action_bar.findViewById(R.id.action_bar_back_block);
        backBlock.setOnClickListener(this);

        titleText = (TextView) action_bar.findViewById(R.id.action_bar_text);
        if (listMode == 2) {
            titleText.setText(getString(R.string.social_photo_listing_title, targetUserName));
        } else {
            titleText.setText(R.string.social_like_listing_title);
        }
        titleText.setOnClickListener(this);

        loadingView = (ProgressBar) findViewById(R.id.social_like_listing_loading_view);

        listView = (PullToRefreshGridView) findViewById(R.id.social_like_listing_gridview);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        adapter = new PhotoListAdapter(this);
        listView.getRefreshableView().setNumColumns(3);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        listView.setOnRefreshListener(this);
        columnWidth = displayMetrics.widthPixels / 3;
    }

    /**
     * Only request code 1 is handled, and resultCode and data are ignored. The local
     * PhotoCollection shadows the field, so fetching this photo's info does not touch the paging
     * state of photoApi.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (pendingIntent != null) {
                    String targetId = pendingIntent.getStringExtra("photo_id");
                    PhotoCollection photoApi = new PhotoCollection();
                    ResultCallback callback = new ResultCallback(this, targetId);
                    photoApi.fetchPhotoInfo(getApplicationContext(), targetId, callback);
                }

                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_bar_text:
                listView.getRefreshableView().setSelection(0);

                break;

            case R.id.action_bar_back_block:
                finish();

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences preferences = getSharedPreferences("sylalix_pref", MODE_PRIVATE);
        // Null when no service id has been stored.
        serviceId = preferences.getString("social_service_id", null);

        Intent intent = getIntent();
        if (intent != null) {
            listMode = intent.getIntExtra("list_mode", 1);

            if (listMode == 2) {
                targetUserId = intent.getStringExtra("target_user_id");
                targetUserName = intent.getStringExtra("target_user_name");

                // A null or empty id finishes and returns before setContentView, so no views,
                // adapter or cache are created.
                if (targetUserId == null || targetUserId.length() < 1) {
                    Logger.logWarning("Target user id is null");
                    finish();

                    return;
                }
            }
        }

        setContentView(R.layout.social_like_listing);
        setupViews();

        // One eighth of the memory class in bytes; for example, 48 MB gives 6,291,456.
        int availableMemory = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE))
                .getMemoryClass() * 1024 * 1024 / 8;

        bitmapCache = new BitmapCache(this, availableMemory);
        likedMap = new HashMap<String, Boolean>();
    }

    @Override
    protected void onPause() {
        // Bitmaps are dropped while the screen is hidden; nothing here reloads them on resume.
        bitmapCache.evictAll();

        super.onPause();
    }

    @Override
    public void onRefresh(PullToRefreshBase<GridView> refreshView) {
        // A pull made while a request is running only closes the refresh indicator and keeps the
        // current list.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            listView.onRefreshComplete();
        } else {
            // Offset and the flags are reset and the adapter is cleared before loading, so the new
            // request starts at zero and its callback sees a count of 0. false keeps the separate
            // loading view hidden during a pull.
            offset = 0;
            maxReached = false;
            adapter.clear();
            photoApi.clear();
            likedMap.clear();
            adapter.notifyDataSetChanged();
            loadPhotoList(false);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        Logger.logDebug("firstVisibleItem " + firstVisibleItem + " visibleItemCount "
                + visibleItemCount + " totalItemCount " + totalItemCount);

        // Recorded before the busy check, so the stored range stays current even while a page is
        // loading.
        scrollInfo.firstVisibleItem = firstVisibleItem;
        scrollInfo.visibleItemCount = visibleItemCount;

        if (loadTask != null) {
            Logger.logDebug("Task staus: " + loadTask.getStatus().toString());
            if (loadTask.getStatus() != AsyncTask.Status.FINISHED) {
                return;
            }
        }

        if (maxReached) {
            Logger.logDebug("max number reached");
        } else if (totalItemCount == firstVisibleItem + visibleItemCount) {
            if (visibleItemCount == 0) {
                // first loading
                loadPhotoList(true);
            } else {
                loadPhotoList(false);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
