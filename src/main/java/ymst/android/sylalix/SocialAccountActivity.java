/*
 * Runs the social my-page tab. It shows a pull-to-refresh two-column grid whose header holds the
 * user's names, counts, avatar and top-user badge, and whose rows list featured users loaded a
 * page at a time. onCreate reads the stored service id, builds the views in initViews, then starts
 * the user request and the first featured-users request. Results arrive in separate callback and
 * listener objects that receive this activity and work on its package-visible fields, such as
 * myUser, adapter, canLoad and scrolledToTop. Loaders clear canLoad, and it must be true again
 * before any further non-silent load or user load can start.
 */
package ymst.android.sylalix;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sylalix.social.api.FeedScope;
import com.sylalix.social.api.PhotoCollection;
import com.sylalix.social.api.request.ResponseCallback;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.BitmapUtils;
import ymst.android.sylalix.util.NetworkUtils;
import ymst.android.sylalix.util.StringUtils;
import ymst.android.sylalix.view.HeadersGridView;

/**
 * ソーシャル機能のマイページActivity
 */
public class SocialAccountActivity extends TabBarActivity implements View.OnClickListener, OnRefreshListener<ListView> {
    /**
     * Extra key set to true when the own-profile block opens SocialProfileActivity.
     */
    private static final String KEY_EXTRA_IS_MY_PAGE = "is_me";
    /**
     * Preference key for the last computed top-user flag. initViews reads it at startup, so the
     * badge shows before any network result arrives.
     */
    private static final String KEY_PREF_IS_TOP_USER = "is_top_user";

    /**
     * onActivityResult has no case for REQUEST_OPEN_PROFILE_DONE, so a result from the profile
     * screen changes nothing here.
     */
    private static final int REQUEST_EDIT_PROFILE_DONE = 1;

    private static final int REQUEST_OPEN_PROFILE_DONE = 2;

    private static final int REQUEST_USER_LIST_TO_DONE = 4;
    private static final int REQUEST_POST_LIST_TO_DONE = 3;

    private static final int REQUEST_FOLLOW_TO_DONE = 5;

    static final com.sylalix.social.api.PhotoSize avatarSize = com.sylalix.social.api.PhotoSize.SQUARE120;
    /**
     * Extra parameters sent with every featured-users request; the map is filled once in the
     * static block.
     */
    private static Map<String, String> featuredParams = new HashMap<String, String>();
    static {
        featuredParams.put("featured_users_type", "random");
    }

    private String serviceId;

    private String screenName;

    private ImageButton cameraButton;
    private View progressFooter;
    LinearLayout loadingView;
    private LinearLayout noInternetView;

    HeadersGridView gridView;
    private TextView realNameView;
    private TextView usernameView;
    ImageView avatarView;

    private TextView topUserBadge;

    private TextView followerCountView;
    private TextView likesCountView;
    private LinearLayout followersBlock;
    private LinearLayout likesBlock;
    private LinearLayout profileBlock;

    private LinearLayout findPeopleBlock;

    RecommendAdapter adapter;
    private com.sylalix.social.api.MeRequest myUserLoader;

    com.sylalix.social.api.User myUser;
    com.sylalix.social.api.User pendingUser;

    private SharedPreferences prefs;

    boolean scrolledToTop = false;
    boolean canLoad = true;

    PageWindow scrollListener = new PageWindow(this);

    // ダウンロードしたアバター画像を受け取るコールバック
    protected ResponseCallback<File> avatarCallback = new AvatarLoadCallback(this);

    /**
     * Persists the flag with a synchronous commit and updates the badge at once, so the next run
     * of initViews shows the same badge state.
     */
    void saveTopUserFlag(boolean isTop) {
        prefs.edit().putBoolean(KEY_PREF_IS_TOP_USER, isTop).commit();

        if (isTop) {
            topUserBadge.setVisibility(View.VISIBLE);
        } else {
            topUserBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Non-silent calls are skipped while another load is running or while scrolledToTop is set.
     * Silent calls always run: they reset scrolledToTop and select list position 1. Each request
     * asks for 12 users starting at the adapter's current count, so with 24 rows loaded the next
     * page starts at offset 24. The network flag is not used here; it is only handed to the
     * callback.
     */
    private void loadFeaturedUsers(boolean silent, boolean network) {
        if (!silent && (!canLoad || scrolledToTop)) {
            return;
        }
        canLoad = false;
        if (silent) {
            scrolledToTop = false;
            gridView.getRefreshableView().setSelection(1);
        }

        ResponseCallback<com.sylalix.social.api.MeRequest> callback = new SocialAccountLoadCallback(this, network);
        com.sylalix.social.api.MeRequest featuredLoader = new com.sylalix.social.api.MeRequest();
        featuredLoader.fetchUsers(this.getApplicationContext(), null, false, adapter.getCount(), 12, FeedScope.FEATURED, featuredParams, featuredLoader, callback);
    }

    /**
     * Despite the name, this shows or hides the shared footer progress view. GONE removes it from
     * the layout.
     */
    final void setFindPeopleVisible(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        getFooterProgressView().setVisibility(visibility);
    }

    /**
     * Starts only when no other load is running. network true sends the result to myUserCallback,
     * false sends it to otherUserCallback; myUserLoader keeps the latest request.
     */
    private void loadMyUser(boolean network) {
        if (canLoad) {
            canLoad = false;
            myUserLoader = new com.sylalix.social.api.MeRequest();

            ResponseCallback<com.sylalix.social.api.MeRequest> callback = network ? myUserCallback : otherUserCallback;
            myUserLoader.loadMe(this.getApplicationContext(), callback);
        }
    }

    // マイページユーザー取得に対する応答（初回・再接続時）
    ResponseCallback<com.sylalix.social.api.MeRequest> myUserCallback = new SocialAccountForwardCallback(
            this);

    // マイページユーザー取得に対する応答（更新時）
    ResponseCallback<com.sylalix.social.api.MeRequest> otherUserCallback = new SocialAccountUserCallback(
            this);

    /**
     * Decides the top-user badge. With no user, or with fewer than 100 followers (for example 99),
     * the flag is saved as false and no request is made. At 100 or more, the user's first 10
     * photos are fetched and that callback settles the flag.
     */
    final void loadFollowerPreview() {
        if (myUser == null) {
            saveTopUserFlag(false);
        } else if (myUser.getFollowersCount() < 100) {
            // 100未満だからきっとトップユーザーではない
            saveTopUserFlag(false);
        } else {
            new PhotoCollection().fetchUserPhotos(this.getApplicationContext(), myUser.getUserId(), 0, 10, new SocialAccountRecentPostCallback(this));
        }
    }

    /**
     * 取得したアカウント情報を表示する。
     * 
     * 未取得の場合はローディング表示を消す。
     */
    final void updateUserInfo() {
        AppLog.flush();
        // canLoad is reset here so a pull to refresh or a reload can start a new request. The
        // header keeps whatever it showed before.
        if (myUser == null) {
            AppLog.logWarning("my info (UserDataModel) is null");
            canLoad = true;
            loadingView.setVisibility(View.GONE);
            return;
        }

        screenName = myUser.getScreenName();
        usernameView.setText(screenName);

        String realname = myUser.getDisplayName();
        // A null or empty display name hides the real-name line instead of showing it blank.
        if (realname != null && realname.length() > 0) {
            realNameView.setText(realname);
        } else {
            realNameView.setVisibility(View.GONE);
        }

        followerCountView.setText(StringUtils.formatCount(myUser.getFollowersCount()));
        likesCountView.setText(StringUtils.formatCount(myUser.getFavoritedPhotosCount()));

        // Without a profile icon timestamp, the default avatar set in initViews stays. A cached
        // SQUARE240 file is decoded first. If decoding returns null, that cache entry is cleared
        // and the icon is downloaded again; a missing file also triggers a download.
        // avatarCallback receives the downloaded file.
        if (myUser.hasProfileIconUpdatedAt()) {
            File fileToShow = myUser.getPictureFile(com.sylalix.social.api.PhotoSize.SQUARE240);
            if (fileToShow != null && fileToShow.exists()) {
                Bitmap b = BitmapUtils.decodeFile(fileToShow);
                avatarView.setImageBitmap(b);
                if (b == null) {
                    myUser.clearPictureCache(com.sylalix.social.api.PhotoSize.SQUARE240);
                    myUser.downloadProfileIcon(this, com.sylalix.social.api.PhotoSize.SQUARE240, avatarCallback);
                }
            } else {
                myUser.downloadProfileIcon(this, com.sylalix.social.api.PhotoSize.SQUARE240, avatarCallback);
            }
        }
        // The header views were set directly above; this call only tells the grid adapter that its
        // data may have changed.
        adapter.notifyDataSetChanged();
    }

    /**
     * Needs prefs to be set first, because the badge state is read from it. gridView must be
     * assigned before getFooterProgressView inflates against it.
     */
    private void initViews() {
        bindActionBar((LinearLayout) findViewById(R.id.social_account_action_bar));
        loadingView = (LinearLayout) findViewById(R.id.social_account_loading_view);
        cameraButton = (ImageButton) findViewById(R.id.social_account_camera_button);
        cameraButton.setOnClickListener(this);
        bindTabBar(1, (LinearLayout) findViewById(R.id.social_account_tab_bar));

        // 以下、gridview
        gridView = (HeadersGridView) findViewById(R.id.social_account_header_grid_view);
        gridView.setNumCoumns(2);
        gridView.setOnRefreshListener(this);

        LayoutInflater layoutInflater = getLayoutInflater();

        // Inflated with no parent because it is added below as a list header rather than placed in
        // a layout.
        View userInfoView = layoutInflater.inflate(R.layout.social_account_user_info, null, false);
        LinearLayout userInfoRoot = (LinearLayout) userInfoView.findViewById(R.id.social_account_user_info_root);
        // The header root takes no clicks, so only the followers, likes, profile and find-people
        // blocks respond to taps.
        userInfoRoot.setClickable(false);
        userInfoRoot.setOnClickListener(null);
        
        followerCountView = (TextView) userInfoView.findViewById(R.id.social_account_follower_count);
        followersBlock = (LinearLayout) userInfoView.findViewById(R.id.social_account_followers_block);
        followersBlock.setOnClickListener(this);
        likesCountView = (TextView) userInfoView.findViewById(R.id.social_account_likes_count);
        likesBlock = (LinearLayout) userInfoView.findViewById(R.id.social_account_likes_block);
        likesBlock.setOnClickListener(this);
        profileBlock = (LinearLayout) userInfoView.findViewById(R.id.social_account_profile_block);
        profileBlock.setOnClickListener(this);

        avatarView = (ImageView) userInfoView.findViewById(R.id.social_account_avatar);
        avatarView.setImageBitmap(BitmapUtils.loadDefaultAvatar(this.getApplicationContext()));

        topUserBadge = (TextView) userInfoView.findViewById(R.id.social_account_top_user_badge);
        // 前回保存した結果でバッジの表示を決める
        if (prefs.getBoolean(KEY_PREF_IS_TOP_USER, false)) {
            topUserBadge.setVisibility(View.VISIBLE);
        } else {
            topUserBadge.setVisibility(View.GONE);
        }

        usernameView = (TextView) userInfoView.findViewById(R.id.social_account_username);
        realNameView = (TextView) userInfoView.findViewById(R.id.social_account_realname);
        findPeopleBlock = (LinearLayout) userInfoView.findViewById(R.id.social_account_find_people_block);
        findPeopleBlock.setOnClickListener(this);

        // Header and footer are attached before setAdapter. The footer is the same cached view
        // that setFindPeopleVisible toggles.
        gridView.getRefreshableView().addHeaderView(userInfoView);
        gridView.getRefreshableView().addFooterView(getFooterProgressView());

        gridView.setOnHeadersGridViewScrollListener(new SocialAccountScrollListener(this));
        adapter = new RecommendAdapter(this);
        gridView.setAdapter(adapter);
        setScrollTopListener(new ListScrollToTopListener(this));

        noInternetView = (LinearLayout) findViewById(R.id.social_account_empty_view_no_internet);
        TextView emptyViewNoInternetReload = (TextView) noInternetView.findViewById(R.id.empty_view_no_internet_reload);
        emptyViewNoInternetReload.setOnClickListener(new SocialAccountClickListener(this));
        
        // The offline view starts visible when there is no network; onResume checks that
        // visibility to decide whether to retry.
        if (NetworkUtils.isNetworkAvailable(this.getApplicationContext())) {
            noInternetView.setVisibility(View.GONE);
        } else {
            noInternetView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Retries after a connection returns. loadMyUser(true) routes to myUserCallback and clears
     * canLoad, and the silent featured load still runs because silent calls skip the canLoad
     * check.
     */
    final void reloadOnNetworkRestored() {
        if (NetworkUtils.isNetworkAvailable(this.getApplicationContext())) {
            noInternetView.setVisibility(View.GONE);
            loadMyUser(true);
            loadFeaturedUsers(true, false);
        } else {
            noInternetView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Inflated once and cached, so the footer added to the list and the view toggled later are the
     * same object. attachToRoot false only borrows the list's layout params.
     */
    private View getFooterProgressView() {
        if (progressFooter == null) {
            LayoutInflater inflater = getLayoutInflater();
            progressFooter = inflater.inflate(R.layout.social_account_listview_item_progress, gridView.getRefreshableView(), false);
        }

        return progressFooter;
    }
    /**
     * An edit result reloads the user only on RESULT_OK; the list screens reload it on any result.
     * A follow result reloads pendingUser, if one is set, through SocialAccountFollowCallback.
     * Reloads pass false, so they go to otherUserCallback, and they are dropped while canLoad is
     * false.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        switch (requestCode) {
            case REQUEST_EDIT_PROFILE_DONE:
                // Make sure the request was successful
                if (resultCode == RESULT_OK) {
                    loadMyUser(false);
                } else {
                    AppLog.logInfo("no change");
                }
                break;

            case REQUEST_POST_LIST_TO_DONE:
            case REQUEST_USER_LIST_TO_DONE:
                loadMyUser(false);
                break;

            case REQUEST_FOLLOW_TO_DONE:
                if (pendingUser != null) {
                    new com.sylalix.social.api.MeRequest().loadUser(this.getApplicationContext(), pendingUser.getUserId(), new SocialAccountFollowCallback(this));
                }
                break;
        }
    }
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.social_account_camera_button:
                intent = new Intent(SocialAccountActivity.this, TakePictureMain.class);
                startActivity(intent);
                break;

            case R.id.social_account_profile_block:
                // pendingUser is cleared before the own profile opens, so a later follow result
                // reloads nothing.
                pendingUser = null;
                intent = new Intent(this, SocialProfileActivity.class);
                intent.putExtra(KEY_EXTRA_IS_MY_PAGE, true);
                startActivityForResult(intent, REQUEST_OPEN_PROFILE_DONE);
                break;

            // user_id is the stored service id. screen_name stays null until updateUserInfo sets
            // it, and the counts are added only once myUser is loaded.
            case R.id.social_account_followers_block:
                intent = new Intent(this, SocialUserListingActivity.class);
                intent.putExtra("type", 0);
                intent.putExtra("user_id", serviceId);
                intent.putExtra("screen_name", screenName);
                if (myUser != null) {
                    intent.putExtra("followers_count", myUser.getFollowersCount());
                    intent.putExtra("followings_count", myUser.getFollowingsCount());
                }
                startActivityForResult(intent, REQUEST_USER_LIST_TO_DONE);
                break;

            case R.id.social_account_likes_block:
                intent = new Intent(SocialAccountActivity.this, SocialPhotoListingActivity.class);
                startActivityForResult(intent, REQUEST_POST_LIST_TO_DONE);
                break;

            case R.id.social_account_find_people_block:
                intent = new Intent(SocialAccountActivity.this, SocialFindPeopleActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // set contentview before any widget
        setContentView(R.layout.social_account);
        // Reads the same preference file that SocialActivityActivity uses. A missing
        // social_service_id closes the screen.
        prefs = getSharedPreferences("sylalix_pref", MODE_PRIVATE);
        serviceId = prefs.getString("social_service_id", null);
        // finish() does not leave onCreate, so the views are still built and the loads still
        // start.
        if (serviceId == null) {
            this.finish();
        }
        initViews();
        // loadMyUser clears canLoad, but the silent featured load that follows still runs because
        // silent loads ignore canLoad. Both requests are then in flight together.
        loadMyUser(true);
        loadFeaturedUsers(true, false);
        loadSocialAccountIcon();
    }
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // While a load is running, the pull indicator is closed at once, so a refresh never stacks
        // a second request.
        if (!canLoad) {
            gridView.onRefreshComplete();
            return;
        }
        loadMyUser(false);
        loadFeaturedUsers(true, false);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Records tab 1, the same index bindTabBar uses, as the last root.
        this.saveLastSelectedRoot(prefs, 1);
        // Retries only when the offline view was showing, for example after the network was turned
        // back on while this screen was in the background.
        if (noInternetView.getVisibility() == View.VISIBLE) {
            reloadOnNetworkRestored();
        }
    }
}
