/*
 * Shows a signed-in user's photo timeline in a pull-to-refresh list, with a header of dismissible
 * notice views ("croutons") above the photos. onCreate sends users with no stored refresh token,
 * or with a signed-out launch action, to the top screen. Otherwise it runs the per-version launch
 * dialogs, builds the views, starts the first page load and the crouton log load, and submits an
 * image preloader to a shared single-thread executor. Page loads share the static requestParams
 * map, take a created_at_lt time bound, and are gated by loadingAllowed and by whether
 * timelineRequest is done. Callback objects built with this activity receive the results, and
 * results from sub-activities refetch one photo by the id stored in requestIntent.
 */
package ymst.android.sylalix;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sylalix.social.api.ActivityLog;
import com.sylalix.social.api.ActivityLogList;
import com.sylalix.social.api.ActivityLogType;
import com.sylalix.social.api.CollectionType;
import com.sylalix.social.api.ConnectedUserActivityLog;
import com.sylalix.social.api.ImageSize2;
import com.sylalix.social.api.LastSeenType;
import com.sylalix.social.api.Photo;
import com.sylalix.social.api.PhotoCollection;
import com.sylalix.social.api.PhotoSize;
import com.sylalix.social.api.User;
import com.sylalix.social.api.request.ApiRequest;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.metaps.Exchanger;
import com.metaps.ExchangerListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ymst.android.sylalix.facebook.FacebookAuth;
import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.BitmapUtils;
import ymst.android.sylalix.util.AdUtils;
import ymst.android.sylalix.util.DateTimeUtils;
import ymst.android.sylalix.util.DeviceInfo;
import ymst.android.sylalix.util.NetworkUtils;
import ymst.android.sylalix.util.StringUtils;
import ymst.android.sylalix.util.ToastUtils;
import ymst.android.sylalix.view.CroutonView;

/**
 * timeline activity class.
 */
public class SocialTimelineActivity extends TabBarActivity implements ExchangerListener {
    static final PhotoSize thumbnailSize = PhotoSize.SQUARE120;
    static final ImageSize2 keepSize = ImageSize2.KEEP640;
    /**
     * Static, so every instance shares one map: "collection" is fixed once by the static block,
     * while each load overwrites "created_at_lt" just before its fetch. The fetch therefore uses
     * whatever bound was written last.
     */
    private static final HashMap<String, String> requestParams = new HashMap<String, String>();
    static {
        requestParams.put("collection", CollectionType.TIMELINE.toString());
    }

    /**
     * Request codes tell the cases in onActivityResult apart, so the four values must stay
     * distinct.
     */
    private static final int FB_LOGIN_REQUEST_CODE = 0xFACE;
    private static final int COMMENT_BUTTON_REQUEST_CODE = 2;
    private static final int RESHOOT_BUTTON_REQUEST_CODE = 1;
    private static final int CONTEXT_MENU_REQUEST_CODE = 0;

    /**
     * Static, so it outlives any one activity and is shared by every instance; with one thread,
     * submitted preloaders run one after another, never side by side.
     */
    protected static final ExecutorService backgroundExecutor = Executors.newFixedThreadPool(1);

    /** SharedPreferences */
    SharedPreferences prefs;
    /** message handler for UI callbacks. */
    Handler handler;

    private ImageButton cameraButton;
    /**
     * Built in onCreate with a size taken from the device memory class, keyed by image URL in
     * loadCachedImage, and emptied in onPause.
     */
    BitmapCache bitmapCache;
    /** State flag */
    boolean isReady = true;
    /** Intent checked when a sub activity returns. */
    Intent requestIntent;
    /** Photo list view */
    PullToRefreshListView timelineListView;
    /** Photo list data adapter */
    SocialTimelineAdapter timelineAdapter;
    /** Upper bound of the creation time for paging requests. */
    Date lastLoadTime;
    /** Paging offset of the timeline request. */
    int pageOffset = 0;
    /** Loading allowed flag. */
    private boolean loadingAllowed = true;
    /** Current user ID */
    String currentUserId;
    /** Pending refresh flag. */
    boolean pendingRefresh = false;
    /** Cleared whenever a load-more request ends. */
    boolean canRepeatLoad = true;
    /** True while the list flings; image downloads wait until it stops. */
    boolean scrolling = false;
    /** Service handle */
    FacebookAuth socialService;
    /** Progress footer view */
    private View progressView;
    /** No internet connection view */
    private LinearLayout noInternetView;
    /** Loading view in middle of screen */
    LinearLayout loadingView;
    /** Empty view of the timeline list */
    private LinearLayout emptyView;
    /** Empty view button to user search */
    private TextView findPeopleButton;
    /** Empty view button to edit my profile. */
    private TextView completeProfileButton;

    /** Crouton containers. */
    private LinearLayout croutonsRoot;
    /**
     * Holds at most one update-profile crouton, because showUpdateProfileCrouton clears it on
     * every onResume before adding one.
     */
    private LinearLayout optionalCroutonContainer;
    /**
     * Filled by showNotificationCroutons with at most three follow-back croutons;
     * dispatchTouchEvent offers touches to its active croutons before the list sees them.
     */
    LinearLayout followBackContainer;
    /**
     * Shown by showFindPeopleBanner only when neither crouton container has children and the
     * stored following count is below five.
     */
    private RelativeLayout findPeopleBanner;

    /** Layout parameters. */
    private RelativeLayout.LayoutParams optionalCroutonLayoutParams;
    /**
     * Copied from the first follow-back crouton's swipe-row margins; it stays null until one is
     * added, and updateCroutonLayout then skips padding that depends on it.
     */
    private RelativeLayout.LayoutParams followBackLayoutParams;

    /** visible offset tracker. */
    VisibleRangeTracker sharedListener = new VisibleRangeTracker(this);
    /** Image preloader. */
    Runnable cacheWriter = new ImagePreloader(this);
    /** Photo collection access request. */
    ApiRequest<PhotoCollection> timelineRequest;
    /** Last visible position. */
    int lastPosition = -1;

    /** Constants for Repost User View. */
    private ArrayList<Integer> repostStringIds = new ArrayList<Integer>(Arrays.asList(
            R.string.social_shared_photo_reposted_users_one,
            R.string.social_shared_photo_reposted_users_two,
            R.string.social_shared_photo_reposted_users_three,
            R.string.social_shared_photo_reposted_users_four,
            R.string.social_shared_photo_reposted_users_five
            ));

    /**
     * Returns null when the original photo has no reposts or no repost user list, an empty string
     * when no template case matches, and otherwise a template filled with user link spans. The
     * template is picked by how many users were listed, with the repost count used only for five
     * or more.
     */
    private CharSequence buildRepostUsersText(Photo photo) {
        CharSequence repostUsers = null;
        // Counts and users come from the original photo, so a repost shows the same repost line as
        // the photo it shares.
        photo = photo.getOriginal();
        int repostCount = photo.getRepostCount();
        if (repostCount > 0 && photo.getRepostUsers() != null) {
            ArrayList<CharSequence> links = new ArrayList<CharSequence>();
            List<User> users = photo.getRepostUsers().getUsers();
            // One link span per listed user, kept in list order, so names appear in the order the
            // server returned them.
            for (User u : users) {
                CharSequence linkSpan = StringUtils.buildUserLink(u);
                links.add(linkSpan);
            }
            repostUsers = "";
            int count = links.size();
            // Keyed on the users actually listed, not on repostCount. For example, repostCount 10
            // with two listed users uses the two-name template (index 1) and shows no "others"
            // link.
            switch (count) {
            case 1:
            case 2:
            case 3:
            case 4:
                repostUsers  = TextUtils.expandTemplate(
                        getString(repostStringIds.get(count - 1).intValue()),
                        links.toArray(new CharSequence[count]));
                break;
            default:
                // Reached when zero users, or five or more, are listed. Zero users, or five or
                // more users with fewer than five reposts, leave the empty string.
                if (repostCount == 5 && count >= 5) {
                    repostUsers = TextUtils.expandTemplate(
                            getString(repostStringIds.get(repostCount - 1).intValue()),
                            links.toArray(new CharSequence[repostCount]));
                } else if (repostCount > 5 && count >= 3) {
                    // Above five reposts, the first three users are named and the rest collapse
                    // into a single link. For example, 8 reposts gives three names plus "5 others"
                    // (8 - 3).
                    String others = getString(R.string.social_shared_photo_reposted_users_more_than_five_others_substring,
                            repostCount - 3);
                    // The count text links to the user listing for this photo's id, which the
                    // three named users are part of.
                    SpannableStringBuilder countLinkSpan = StringUtils.createLinkSpan(
                            others, StringUtils.getPhotoUserListingUrl(photo.getId()));
                    repostUsers  = TextUtils.expandTemplate(getString(R.string.social_shared_photo_reposted_users_more_than_five),
                            links.get(0), links.get(1), links.get(2), countLinkSpan);
                }
                break;
            }
        }
        return repostUsers;
    }

    /**
     * Binds with hide set to false, so this path hides the repost buttons only for a null photo or
     * the user's own photo.
     */
    void bindSharedPhoto(TagButtonPanel holder, Photo photo) {
        bindSharedPhotoItem(holder, photo, false);
    }

    /**
     * Own photos show neither button. Photos whose original is already reposted show the unrepost
     * button, and all others show the repost button. INVISIBLE keeps the repost button's space,
     * while GONE drops it. currentUserId must be set before binding.
     */
    private void bindSharedPhotoItem(TagButtonPanel holder,
            Photo photo, boolean hide) {
        // A null holder is only logged; nothing is bound.
        if (holder == null) {
            AppLog.logWarning("holder null");
        } else if (photo == null || hide) {
            holder.repostButton.setVisibility(View.INVISIBLE);
            holder.unrepostButton.setVisibility(View.GONE);
        } else {
            Photo original = photo.getOriginal();
            // Ownership is checked on the shown photo's owner, while repost state and counts below
            // come from its original. currentUserId falls back to "" from prefs in onCreate, so
            // equals is not called on null once onCreate has run.
            if (currentUserId.equals(photo.getOwner().getUserId())) {
                holder.repostButton.setVisibility(View.INVISIBLE);
                holder.unrepostButton.setVisibility(View.GONE);
            } else if (original.isReposted()) {
                holder.repostButton.setVisibility(View.GONE);
                holder.unrepostButton.setVisibility(View.VISIBLE);
            } else {
                holder.repostButton.setVisibility(View.VISIBLE);
                holder.unrepostButton.setVisibility(View.GONE);
            }
            // The repost users text lives inside tagLayout, so the lookup is scoped to that view
            // and not to the whole row.
            TextView userTextView = (TextView) holder.tagLayout.findViewById(R.id.social_shared_photo_item_repost_users);
            int repostCount = original.getRepostCount();
            if (repostCount > 0 && original.getRepostUsers() != null) {
                holder.tagLayout.setVisibility(View.VISIBLE);
                holder.divider.setVisibility(View.VISIBLE);
                CharSequence s = buildRepostUsersText(original);
                userTextView.setText(s);
                // LinkMovementMethod lets the user link spans built by StringUtils receive taps.
                userTextView.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                holder.tagLayout.setVisibility(View.GONE);
                holder.divider.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Tries the in-memory cache by URL first, then decodes the file on disk and stores that bitmap
     * under the same URL, so the next bind is a memory hit. Returns true only when a bitmap was
     * set on the view. A null view or URL, a miss in both, or a failed decode leaves the view
     * untouched and returns false.
     */
    final boolean loadCachedImage(File cacheFile, String url, ImageView imageView, boolean prefetch) {
        boolean success = false;
        if (imageView != null && url != null) {
            Bitmap profileImage = null;
            if (url != null) {
                profileImage = this.bitmapCache.get(url);
            }
            if (profileImage == null && cacheFile != null && cacheFile.exists()) {
                profileImage = BitmapUtils.decodeFile(cacheFile);
                if (profileImage != null) {
                    // Cached under the URL, not the file path, so lookups by URL find it later.
                    this.bitmapCache.put(url, profileImage);
                }
            }
            if (profileImage != null) {
                imageView.setImageBitmap(profileImage);
                imageView.setVisibility(View.VISIBLE);
                if (prefetch) {
                    // wake up the image preloader
                    synchronized(cacheWriter) {
                        cacheWriter.notifyAll();
                    }
                }
                success = true;
            }
        }
        return success;
    }

    /**
     * Fetches a single photo's info by id; the callback is given the same id along with the
     * result.
     */
    private void fetchRepostedPhoto(String id) {
        PhotoCollection pc = new PhotoCollection();
        pc.fetchPhotoInfo(getApplicationContext(), id, new TimelineItemUpdateCallback(this, id));
    }

    private void saveDialogState(String newState) {
        // commit writes synchronously, so the stored version is on disk before later reads in this
        // launch.
        prefs.edit().putString("dialog", newState).commit();
    }

    /**
     * Progress footer view visibility utility.
     * @param visible is visible or not.
     */
    private void setHeaderVisible(boolean visible) {
        // Applies to the progress footer added in setupListView; GONE also removes its space at
        // the list bottom.
        int visibility = visible ? View.VISIBLE : View.GONE;
        View footer = getProgressView();
        footer.setVisibility(visibility);
    }

    /**
     * The "dialog" preference holds the app version seen at the last launch. If it is empty (first
     * launch) the method only logs. If it differs from the current version, both sharing
     * checkboxes are turned on and the one-time dialog opens. If it is the same, the shortcut
     * dialog appears until "shortcut_dialog_shown" is true. For example, a stored version A and a
     * current version B take the second path. The current version is saved on every path.
     */
    private void handleLaunchDialog() {
        String newState = DeviceInfo.getAppVersion(this);
        String oldState = prefs.getString("dialog", "");
        if (oldState != null && !oldState.equals("")) {
            if (!newState.equals(oldState)) {
                if (oldState != null
                        && oldState.length() != 0) {
                    markSharingCheckboxes();
                    openOneTimeDialog();
                }
            } else {
                boolean shortcutDialog = prefs.getBoolean("shortcut_dialog_shown", false);
                if (!shortcutDialog) {
                    AppLog.logInfo("launch not first. shows dialog");
                    showShortcutDialog();
                }
            }
        } else {
            AppLog.logInfo("Welcome to SylaLix!");
        }
        saveDialogState(newState);
    }

    /**
     * Must run before initEmptyView and setupListView, which both use timelineListView. The
     * no-internet view is set once here; onResume checks it again through reloadIfConnected.
     */
    private void initViews() {
        bindActionBar((LinearLayout) findViewById(R.id.social_timeline_action_bar));
        cameraButton = (ImageButton) findViewById(R.id.social_timeline_camera_button);
        bindTabBar(0, (LinearLayout) findViewById(R.id.social_timeline_tab_bar));

        timelineListView = (PullToRefreshListView) findViewById(R.id.social_timeline_listview);
        loadingView = (LinearLayout) findViewById(R.id.social_timeline_loading_view);
        noInternetView = (LinearLayout) findViewById(R.id.social_timeline_empty_view_no_internet);
        TextView retryRefreshLabel = (TextView) noInternetView.findViewById(R.id.empty_view_no_internet_reload);
        retryRefreshLabel.setOnClickListener(new RefreshClickListener(this));
        boolean hasNW = NetworkUtils.isNetworkAvailable(getApplicationContext());
        if (hasNW) {
            noInternetView.setVisibility(View.GONE);
        } else {
            noInternetView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns load-more off before a fresh first-page load, so loadMoreTimeline refuses to page
     * while the latest page is loading. Nothing in this class turns it back on except
     * enableLoadMore.
     */
    final void reloadIfConnected() {
        boolean hasNW = NetworkUtils.isNetworkAvailable(getApplicationContext());
        if (hasNW) {
            noInternetView.setVisibility(View.GONE);
            disableLoadMore();
            loadLatestTimeline(true);
        } else {
            noInternetView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The empty view is attached to the inner list, so it is shown in place of the list when the
     * adapter has no items.
     */
    private void initEmptyView() {
        emptyView = (LinearLayout) findViewById(R.id.social_timeline_empty_view);
        findPeopleButton = (TextView) emptyView.findViewById(R.id.social_timelime_empty_view_find_people);
        findPeopleButton.setOnClickListener(new FindPeopleClickListener(this));
        completeProfileButton = (TextView) emptyView.findViewById(R.id.social_timelime_empty_view_complete_my_profile);
        completeProfileButton.setOnClickListener(new ConfigClickListener(this));
        timelineListView.getRefreshableView().setEmptyView(emptyView);
    }

    /**
     * Header and footer are added before setAdapter, which older Android list views require.
     * Paging state is reset so the first loadMoreTimeline starts at offset 0.
     */
    private void setupListView() {
        setScrollTopListener(new ScrollToTopListener(this));

        cameraButton.setOnClickListener(new TakePictureClickListener(this));
        pageOffset = 0;
        lastPosition = -1;
        timelineAdapter = new SocialTimelineAdapter(this);
        timelineListView.getRefreshableView().addHeaderView(getHeaderView());
        timelineListView.getRefreshableView().addFooterView(getProgressView());
        timelineListView.setOnRefreshListener(new RefreshListener(this));
        timelineListView.setOnLastItemVisibleListener(new LastItemVisibleListener(this));
        timelineListView.setOnScrollListener(new TimelineScrollListener(this));
        timelineListView.setAdapter(timelineAdapter);
    }

    /**
     * loadMoreTimeline reads this flag as its first gate.
     */
    final void disableLoadMore() {
        AppLog.flush();
        loadingAllowed = false;
    }

    /**
     * Counterpart of disableLoadMore; it lets the next loadMoreTimeline call start a request.
     */
    final void enableLoadMore() {
        AppLog.flush();
        loadingAllowed = true;
    }

    /**
     * Inflated once against the list as parent but not attached, so it gets list layout params
     * while the list adds it as a footer later.
     */
    private View getProgressView() {
        if (progressView == null) {
            LayoutInflater inflater = getLayoutInflater();
            progressView = inflater.inflate(R.layout.social_listview_item_progress, timelineListView.getRefreshableView(), false);
        }
        return progressView;
    }

    /**
     * Built once and stacked top to bottom: the optional crouton, the follow-back croutons, then
     * the find-people banner.
     */
    private View getHeaderView() {
        if (croutonsRoot == null) {
            croutonsRoot = new LinearLayout(this);
            croutonsRoot.setOrientation(LinearLayout.VERTICAL);
            croutonsRoot.addView(getOptionalContainer());
            croutonsRoot.addView(getFollowBackContainer());
            croutonsRoot.addView(getFindPeopleBanner());
        }
        return croutonsRoot;
    }

    /**
     * Clickable and focusable so the whole banner reacts to taps, not just its children.
     */
    private View getFindPeopleBanner() {
        if (findPeopleBanner == null) {
            LayoutInflater factory = getLayoutInflater();
            findPeopleBanner = (RelativeLayout) factory.inflate(R.layout.social_timeline_crouton_banner, timelineListView.getRefreshableView(), false);
            findPeopleBanner.setClickable(true);
            findPeopleBanner.setFocusable(true);
            findPeopleBanner.setOnClickListener(new FindPeopleCroutonClickListener(this));
        }
        return findPeopleBanner;
    }

    /**
     * Inflated with no parent, so it has no layout params until getHeaderView adds it to
     * croutonsRoot; setGroupVisibility logs "params null" if it is called before then.
     */
    private View getFollowBackContainer() {
        if (followBackContainer == null) {
            LayoutInflater factory = getLayoutInflater();
            followBackContainer = (LinearLayout) factory.inflate(R.layout.social_timeline_croutons, null, false);
        }
        return followBackContainer;
    }

    /**
     * Same layout as the follow-back container, but a separate instance that holds only the
     * update-profile crouton.
     */
    private View getOptionalContainer() {
        if (optionalCroutonContainer == null) {
            LayoutInflater inflater = getLayoutInflater();
            optionalCroutonContainer = (LinearLayout) inflater.inflate(R.layout.social_timeline_croutons, null, false);
        }
        return optionalCroutonContainer;
    }

    private void openOneTimeDialog() {
        Intent intent = new Intent(this, OneTimeDialogActivity.class);
        startActivity(intent);
    }

    /**
     * Sets both sharing toggles on after an app version change, before the one-time dialog opens.
     */
    private void markSharingCheckboxes() {
        prefs.edit().putBoolean("fb_checkbox", true)
            .putBoolean("tw_checkbox", true).commit();
    }

    /**
     * Not cancelable, so the dialog closes only through one of its two buttons and their
     * listeners.
     */
    private void showShortcutDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setPositiveButton(getString(R.string.dialog_shortcut_on_home_ok),
                new ShortcutDialogOkListener(this));
        dialogBuilder.setNegativeButton(getString(R.string.dialog_shortcut_on_home_cancel),
                new ShortcutDialogClickListener(this));
        dialogBuilder.setCancelable(false);
        dialogBuilder.setTitle(getString(R.string.dialog_shortcut_on_home_title));
        dialogBuilder.setMessage(getString(R.string.dialog_shortcut_on_home_message));
        dialogBuilder.show();
    }

    /**
     * CLEAR_TOP with NEW_TASK brings the top screen forward, and finish removes this activity.
     * When called from onCreate, Android then calls onDestroy without running onStart, onResume or
     * onStop.
     */
    private void openMainScreen() {
        Intent intent = new Intent(this, SylaLixTopActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Asks for the first three timeline-crouton logs (offset 0, size 3), which matches the
     * three-crouton cap in showNotificationCroutons.
     */
    final void loadTimelineCroutons() {
        ListPopulateCallback callback = new ListPopulateCallback(this);
        ActivityLogList collection = new ActivityLogList();
        int from = 0;
        int size = 3;
        collection.loadLogs(getApplicationContext(), LastSeenType.TIMELINE_CROUTON, from, size, callback);
    }

    /**
     * Always requests offset 0 with a page of 5, bounded by the current time. It does not check
     * loadingAllowed or an unfinished request, and it replaces timelineRequest. The callback gets
     * the same Date used for the bound.
     */
    void loadLatestTimeline(boolean fromUser) {
        Date callbackTime = new Date();
        PhotoCollection pc = new PhotoCollection();
        TimelineRefreshCallback callback = new TimelineRefreshCallback(this, fromUser, callbackTime);
        AppLog.logInfo("start loading");
        String timeParam = DateTimeUtils.formatIso8601(callbackTime);
        requestParams.put("created_at_lt", timeParam);
        timelineRequest = pc.fetchWithParams(getApplicationContext(), 0, 5, requestParams, callback);
    }

    /**
     * Starts a request only when loading is allowed and no request is in flight. It then turns
     * loading off and shows the footer. Later pages keep the same lastLoadTime bound and use
     * pageOffset, which this method never changes. For example, the first call from onCreate sets
     * lastLoadTime to now and asks for 5 items at offset 0.
     */
    protected void loadMoreTimeline(boolean fromUser) {
        if (loadingAllowed) {
            if (timelineRequest == null || timelineRequest.isDone()) {
                if (lastLoadTime == null) {
                    lastLoadTime = new Date();
                }
                disableLoadMore();
                setHeaderVisible(true);
                TimelineLoadCallback callback = new TimelineLoadCallback(this, fromUser);
                String timeParam = DateTimeUtils.formatIso8601(lastLoadTime);
                requestParams.put("created_at_lt", timeParam);
                PhotoCollection collection = new PhotoCollection();
                timelineRequest = collection.fetchWithParams(getApplicationContext(), pageOffset, 5, requestParams, callback);
            }
        }
    }

    /**
     * Active croutons in the follow-back container get the event first, then those in the optional
     * container. The first one that consumes it ends dispatch, so the list never sees that touch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (followBackContainer != null) {
            int childCount = followBackContainer.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View v = followBackContainer.getChildAt(i);
                if (v instanceof CroutonView) {
                    CroutonView crouton = (CroutonView) v;
                    if (crouton.isActive() && crouton.dispatchTouchEvent(ev)) {
                        return true;
                    }
                }
            }
        }
        if (optionalCroutonContainer != null) {
            int count = optionalCroutonContainer.getChildCount();
            for (int j = 0; j < count; j++) {
                View v = optionalCroutonContainer.getChildAt(j);
                if (v instanceof CroutonView) {
                    CroutonView crouton = (CroutonView) v;
                    if (crouton.isActive() && crouton.dispatchTouchEvent(ev)) {
                        return true;
                    }
                }
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Most cases read requestIntent, set before the sub-activity started, not the returned data;
     * only the login case uses data. requestIntent is not cleared here, so a later result with the
     * same code reads the same extras.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
        // A repost id takes priority; the plain photo id is used when that extra is missing or
        // empty. The result code is not checked in this case.
        case CONTEXT_MENU_REQUEST_CODE:
            // on repost
            if (requestIntent != null) {
                String photoId = requestIntent.getStringExtra("repost_photo_id");
                if (photoId == null || photoId.length() <= 0) {
                    photoId = requestIntent.getStringExtra("photo_id");
                }
                if (photoId != null) {
                    fetchRepostedPhoto(photoId);
                }
            }
            break;
        case RESHOOT_BUTTON_REQUEST_CODE:
            if (requestIntent != null) {
                String photoId = requestIntent.getStringExtra("photo_id");
                if (photoId != null) {
                    fetchRepostedPhoto(photoId);
                }
            }
            break;
        case COMMENT_BUTTON_REQUEST_CODE:
            if (requestIntent != null) {
                // The view that launched the comment screen is deselected whatever the result; the
                // photo is refetched only for result code 1.
                int viewId = requestIntent.getIntExtra("view_id", -1);
                View v = findViewById(viewId);
                if (v != null) {
                    v.setSelected(false);
                }
                if (resultCode == 1) {
                    String photoId = requestIntent.getStringExtra("photo_id");
                    if (photoId != null) {
                        fetchRepostedPhoto(photoId);
                    }
                }
            }
            break;
        case FB_LOGIN_REQUEST_CODE:
            // The auth helper sees every login result first; any result other than RESULT_OK also
            // shows a failure toast.
            socialService.onActivityResult(requestCode, resultCode, data);
            if (resultCode != RESULT_OK) {
                ToastUtils.showToast(getApplicationContext(), R.string.sharer_error_facebook_auth_failed, Toast.LENGTH_SHORT);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not finish directly. The exchanger's finish screen is shown, and onDismiss or
        // onShowNotPossible end the activity.
        Exchanger.showFinishScreen(this,
                SocialTimelineActivity.this, true);
    }

    /**
     * Layout and prefs are set up before the token check because both paths need them. The
     * signed-out path finishes without creating views or the auth helper. Android's lifecycle
     * calls onDestroy right after a finish inside onCreate, so the later methods that use them do
     * not run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.social_timeline);
        prefs = getSharedPreferences("sylalix_pref", MODE_PRIVATE);
        handler = new Handler();
        String rt = prefs.getString("social_service_refresh_token", null);
        if (rt == null || rt.length() < 1) {
            openMainScreen();
        } else {
            socialService = new FacebookAuth(this);
            socialService.restoreSession(savedInstanceState);
            // check launch mode
            Intent intent = getIntent();
            if (intent != null) {
                // A signed-out action wins even when a token is stored, and returns before any
                // views or loads are set up.
                if ("is_signed_out".equals(intent.getAction())) {
                    openMainScreen();
                    return;
                } else {
                    String pendingIntentType = intent.getStringExtra("pending_intent_type");
                    if (pendingIntentType != null && pendingIntentType.length() > 0) {
                        // Launches from a notification are logged with the notification type
                        // appended to the event name.
                        logEvent("OpenFromNotification-" + pendingIntentType);
                    }
                }
            }
            handleLaunchDialog();
            initViews();
            initEmptyView();
            setupListView();
            // Loaded after setupListView but before the first page load, with "" as the fallback,
            // so row binding never compares against null.
            currentUserId = prefs.getString("social_service_id", "");
            loadMoreTimeline(true);
            loadTimelineCroutons();
            refreshNotificationBadge();
            ActivityManager manager = (ActivityManager) getSystemService( ACTIVITY_SERVICE );
            int memoryClass = manager.getMemoryClass();
            // use an eighth of the available memory for the bitmap cache
            int cacheSize = 1024 * 1024 * memoryClass / 8;
            // For example, a memory class of 64 gives 1024 * 1024 * 64 / 8 = 8388608 as the cache
            // size.
            bitmapCache = new BitmapCache(this, cacheSize);
            // Submitted after bitmapCache exists; with the single shared thread it starts only
            // when no earlier preloader occupies the thread.
            backgroundExecutor.submit(cacheWriter);
            isReady = true;
            Exchanger.start(this, "YOUR_EXCHANGER_SITE_ID", 2, false);
        }
    }

    @Override
    protected void onDestroy() {
        // Wakes whatever waits on the cacheWriter monitor before the activity is torn down.
        if (backgroundExecutor != null
                || !backgroundExecutor.isShutdown()) {
            synchronized(cacheWriter) {
                cacheWriter.notifyAll();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onDismiss(Activity activity, int screenType) {
        // Any screen type other than 1 ends the activity after the finish screen closes.
        if (screenType != 1) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        if (bitmapCache != null) {
            // Drops all in-memory bitmaps while the activity is in the background; loadCachedImage
            // rebuilds them from the cache files later.
            bitmapCache.evictAll();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setLastSelectedTab(prefs, 0);
        // A reload is tried only if the no-internet view is still showing, so a timeline that is
        // already shown is not refetched on every resume.
        if (noInternetView.getVisibility() == View.VISIBLE) {
            reloadIfConnected();
        }
        // The optional crouton is rebuilt before visibility is computed, because
        // updateCroutonVisibility reads the containers' child counts.
        showUpdateProfileCrouton();
        updateCroutonVisibility();
        AdUtils.checkAppInstalledAfterClick(getApplicationContext());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so restoreSession in onCreate can pick the session up after recreation.
        socialService.saveSession(outState);
    }

    @Override
    public void onShow(Activity activity) {
    }

    @Override
    public boolean onShowNotPossible(Activity activity, int screenType) {
        // Ends the activity when the finish screen cannot be shown, so back still leaves the
        // screen.
        finish();
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Added here and removed in onStop, so status callbacks are active only while the activity
        // is visible.
        socialService.addStatusCallback();
    }

    @Override
    public void onStartWaiting(Activity activity) {
    }

    @Override
    protected void onStop() {
        socialService.removeStatusCallback();
        super.onStop();
    }

    /**
     * The container is emptied first, so it holds at most one crouton. With the preference missing
     * it defaults to true and the crouton is shown. Once the preference is false, the group is
     * collapsed.
     */
    private void showUpdateProfileCrouton() {
        final LinearLayout root = optionalCroutonContainer;
        root.removeAllViews();
        final boolean show = prefs.getBoolean("show_add_service_crouton", true);
        if (!show) {
            setGroupVisibility(root, View.GONE);
        } else {
            setGroupVisibility(root, View.VISIBLE);
            CroutonView croutonView = (CroutonView) getLayoutInflater().inflate(R.layout.social_timeline_crouton_item, root, false);
            LinearLayout swipeRoot = (LinearLayout) croutonView.findViewById(R.id.social_timeline_single_crouton_item);
            TextView label = (TextView) croutonView.findViewById(R.id.social_timeline_single_crouton_text);
            if (label != null) {
                label.setOnTouchListener(croutonView);
            }
            label.setText(R.string.social_timeline_crouton_message_update_profile);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) label.getLayoutParams();
            // The left margin makes room for content to the label's left; the value comes from a
            // dimension resource.
            params.leftMargin = getResources().getDimensionPixelSize(R.dimen.social_timeline_crouton_left_margin);
            label.setLayoutParams(params);
            label.setOnClickListener(new OpenConfigClickListener2(this));
            LinearLayout slideUp = (LinearLayout) croutonView.findViewById(R.id.social_timeline_single_crouton_slideup_background);
            ImageView closeButton = (ImageView) croutonView.findViewById(R.id.social_timeline_single_crouton_close);
            // The collapse animation's listener removes the crouton from root when it ends; the
            // close button starts the dismissal.
            Animation slideUpAnim = new CroutonCollapseAnimation(this, croutonView, slideUp);
            CroutonRemoveListener removeListener = new CroutonRemoveListener(this, root, croutonView);
            slideUpAnim.setAnimationListener(removeListener);
            if (closeButton != null) {
                closeButton.setClickable(true);
                closeButton.setOnClickListener(new CroutonDismissClickListener(this, swipeRoot, slideUp, croutonView, slideUpAnim, root));
            }
            // The container's padding copies the crouton row's margins, so the spacing holds even
            // when setGroupVisibility has cleared padding before. The cast relies on the row
            // sitting inside a RelativeLayout in that layout.
            int croutonCount = root.getChildCount();
            if (croutonCount == 0) {
                optionalCroutonLayoutParams = (RelativeLayout.LayoutParams) swipeRoot.getLayoutParams();
                root.setPadding(
                        optionalCroutonLayoutParams.leftMargin,
                        optionalCroutonLayoutParams.topMargin,
                        optionalCroutonLayoutParams.rightMargin,
                        optionalCroutonLayoutParams.bottomMargin
                        );
                root.addView(croutonView);
            }
        }
    }

    /**
     * Hides the banner and shows each container only when it has children. When both containers
     * are visible, the gap between them is removed. For example, with margins of 8 on every side,
     * the optional container gets padding (8, 8, 8, 0) and the follow-back one gets (8, 0, 8, 8).
     */
    final void updateCroutonLayout() {
        setGroupVisibility(findPeopleBanner, View.GONE);
        AppLog.logInfo("optional crouton");
        if (optionalCroutonContainer != null
                && optionalCroutonContainer.getChildCount() > 0) {
            setGroupVisibility(optionalCroutonContainer, View.VISIBLE);
        } else {
            setGroupVisibility(optionalCroutonContainer, View.GONE);
        }
        AppLog.logInfo("follow back croutons");
        if (followBackContainer != null
                && followBackContainer.getChildCount() > 0) {
            setGroupVisibility(followBackContainer, View.VISIBLE);
        } else {
            setGroupVisibility(followBackContainer, View.GONE);
        }
        if (followBackContainer != null
                && optionalCroutonContainer != null
                && optionalCroutonLayoutParams != null
                && followBackLayoutParams != null
                && followBackContainer.getVisibility() == View.VISIBLE
                && optionalCroutonContainer.getVisibility() == View.VISIBLE) {
            optionalCroutonContainer.setPadding(
                    optionalCroutonLayoutParams.leftMargin,
                    optionalCroutonLayoutParams.topMargin,
                    optionalCroutonLayoutParams.rightMargin,
                    0);
            followBackContainer.setPadding(
                    followBackLayoutParams.leftMargin,
                    0,
                    followBackLayoutParams.rightMargin,
                    followBackLayoutParams.bottomMargin);
        } else {
            // Otherwise each visible container gets its full margins back as padding, provided its
            // margins were captured.
            if (optionalCroutonContainer != null
                    && optionalCroutonContainer.getVisibility() == View.VISIBLE
                    && optionalCroutonLayoutParams != null) {
                optionalCroutonContainer.setPadding(
                        optionalCroutonLayoutParams.leftMargin,
                        optionalCroutonLayoutParams.topMargin,
                        optionalCroutonLayoutParams.rightMargin,
                        optionalCroutonLayoutParams.bottomMargin);
            }
            if (followBackContainer != null
                    && followBackContainer.getVisibility() == View.VISIBLE
                    && followBackLayoutParams != null) {
                followBackContainer.setPadding(
                        followBackLayoutParams.leftMargin,
                        followBackLayoutParams.topMargin,
                        followBackLayoutParams.rightMargin,
                        followBackLayoutParams.bottomMargin);
            }
        }
    }

    /**
     * The following count defaults to 0, so a missing value shows the banner. For example, 4
     * followings shows it and 5 hides it.
     */
    private void showFindPeopleBanner() {
        AppLog.logInfo("find people crouton");
        setGroupVisibility(followBackContainer, View.GONE);
        setGroupVisibility(optionalCroutonContainer, View.GONE);
        int followings = prefs.getInt("social_my_followings_count", 0);
        if (followings < 5) {
            setGroupVisibility(findPeopleBanner, View.VISIBLE);
        } else {
            setGroupVisibility(findPeopleBanner, View.GONE);
        }
    }

    /**
     * The banner is used only when both containers are empty or missing; otherwise the crouton
     * layout is recomputed. The header root is then shown if any of the three parts reports
     * VISIBLE. croutonsRoot exists once setupListView has built the header.
     */
    final void updateCroutonVisibility() {
        if ((followBackContainer == null || followBackContainer.getChildCount() <= 0)
                && (optionalCroutonContainer == null || optionalCroutonContainer.getChildCount() <= 0)) {
            showFindPeopleBanner();
        } else {
            updateCroutonLayout();
        }
        int visibility = View.GONE;
        if (followBackContainer != null
                && followBackContainer.getVisibility() == View.VISIBLE
                || optionalCroutonContainer != null
                && optionalCroutonContainer.getVisibility() == View.VISIBLE
                || findPeopleBanner != null
                && findPeopleBanner.getVisibility() == View.VISIBLE) {
            visibility = View.VISIBLE;
        }
        croutonsRoot.setVisibility(visibility);
    }

    /**
     * Sets the visibility on every child. VISIBLE also sets the group visible and falls through to
     * wrap-content sizing. Other values besides GONE change only the children and the sizing. GONE
     * does not change the group's own visibility flag: it collapses the group to zero height and
     * clears its padding, which the crouton code restores from the captured margins later.
     */
    void setGroupVisibility(ViewGroup root, int visibility) {
        AppLog.logInfo(root + " " + visibility);
        if (root == null) {
            AppLog.logWarning("viewGroup null");
        } else {
            int num = root.getChildCount();
            for (int j = 0; j < num; j++) {
                root.getChildAt(j).setVisibility(visibility);
            }
            ViewGroup.LayoutParams params = root.getLayoutParams();
            if (params == null) {
                AppLog.logWarning("params null");
            } else {
                switch (visibility) {
                case View.VISIBLE:
                    root.setVisibility(View.VISIBLE);
                    //$FALL-THROUGH$
                default:
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    break;
                case View.GONE:
                    root.layout(0, 0, root.getWidth(), 0);
                    root.setPadding(0, 0, 0, 0);
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.height = 0;
                    break;
                }
                root.setLayoutParams(params);
                root.requestLayout();
            }
        }
    }

    /**
     * Adds a follow-back crouton for each log of the connected-user type until the container holds
     * three. At that point it shows the group and returns, dropping the remaining logs. For
     * example, five such logs and an empty container give three croutons, and the fourth triggers
     * the return. Croutons from earlier calls stay, so they count toward the three.
     */
    void showNotificationCroutons(ActivityLogList list) {
        if (list != null) {
            List<ActivityLog> logs = list.getLogs();
            for (ActivityLog l : logs) {
                final LinearLayout root = followBackContainer;
                if (l.getType() == ActivityLogType.CONNECTED_USER_START_USING_SYLALIX) {
                    CroutonView croutonView = (CroutonView) getLayoutInflater().inflate(R.layout.social_timeline_crouton_item, root, false);
                    LinearLayout swipeRoot = (LinearLayout) croutonView.findViewById(R.id.social_timeline_single_crouton_item);
                    TextView label = (TextView) croutonView.findViewById(R.id.social_timeline_single_crouton_text);
                    if (label != null) {
                        label.setOnTouchListener(croutonView);
                    }
                    if (l instanceof ConnectedUserActivityLog) {
                        ConnectedUserActivityLog cl = (ConnectedUserActivityLog) l;
                        // The log is kept as the view's tag, and the same crouton is handed to the
                        // tag-based remove and dismiss listeners.
                        croutonView.setTag(cl);
                        bindCroutonText(cl, label);
                        label.setOnClickListener(new ProfileClickListener2(this, cl));
                    }
                    LinearLayout slideUp = (LinearLayout) croutonView.findViewById(R.id.social_timeline_single_crouton_slideup_background);
                    int followCroutonCount = root.getChildCount();
                    if (followCroutonCount >= 3) {
                        setGroupVisibility(root, View.VISIBLE);
                        return;
                    }
                    ImageView closeButton = (ImageView) croutonView.findViewById(R.id.social_timeline_single_crouton_close);
                    Animation shrinkAnim = new CroutonShrinkAnimation(this, croutonView, slideUp);
                    CroutonTagRemoveListener removeListener = new CroutonTagRemoveListener(this, root, croutonView);
                    shrinkAnim.setAnimationListener(removeListener);
                    if (closeButton != null) {
                        closeButton.setClickable(true);
                        closeButton.setOnClickListener(new CroutonTagDismissClickListener(this, swipeRoot, slideUp, croutonView, shrinkAnim, root));
                    }
                    int croutonCount = root.getChildCount();
                    // The padding is copied from the first crouton's margins only while the
                    // container is still empty; later croutons reuse it.
                    if (croutonCount == 0) {
                        followBackLayoutParams = (RelativeLayout.LayoutParams) swipeRoot.getLayoutParams();
                        root.setPadding(
                                followBackLayoutParams.leftMargin,
                                followBackLayoutParams.topMargin,
                                followBackLayoutParams.rightMargin,
                                followBackLayoutParams.bottomMargin);
                    }
                    root.addView(croutonView);
                }
            }
        }
    }

    /**
     * The name shown is the trimmed name from the log, then the user's display name, then the
     * screen name, each used only if the one before is null or empty. For example, a log name of "
     * " trims to empty and falls back to the user's display name. Only the follow-back type sets
     * text and a provider icon; other types leave the label as it was.
     */
    private void bindCroutonText(ConnectedUserActivityLog l, TextView view) {
        if (l != null && view != null) {
            String displayName = l.getDisplayName();
            if (displayName != null) {
                displayName = displayName.trim();
            }
            if (displayName == null || displayName.length() <= 0) {
                displayName = l.getUser().getDisplayName();
                if (displayName == null || displayName.length() <= 0) {
                    displayName = l.getUser().getScreenName();
                }
            }
            String text = null;
            switch (l.getType()) {
            case CONNECTED_USER_START_USING_SYLALIX:
                text = getString(R.string.social_timeline_crouton_message_user_to_followback, displayName);
                // The left compound drawable marks the connected service; unknown providers clear
                // any icon left from before.
                switch (l.getProvider()) {
                case FACEBOOK:
                    view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.table_icon_facebook_small, 0, 0, 0);
                    break;
                case TWITTER:
                    view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.table_icon_twitter_small, 0, 0, 0);
                    break;
                default:
                    view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    break;
                }
                break;
            default:
                break;
            }
            if (text != null) {
                view.setText(text);
            }
        } else {
            AppLog.logWarning("null parameter");
        }
    }
}
