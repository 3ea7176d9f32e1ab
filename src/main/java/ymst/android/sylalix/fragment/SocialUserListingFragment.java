/*
 * Shows a pageable list of users for one of seven listing types: followers, followings, photo
 * likes, search results, reposts, followers on a profile, and users tagged with a photo tag.
 * onCreateView reads the type and the key that type needs from the arguments or from a Uri inside
 * them, and initView sets up the tab bar and the empty views. onActivityCreated then binds the
 * list and requests the first page. getUserList fetches pages of LIST_ITEM_COUNT through MeRequest
 * or PhotoCollection, and mEnableLoading lets only one request start at a time. Its callback
 * appends the users to UserListAdapter and either advances mOffset or sets mMaxReached. The
 * adapter builds each row, loads icons and sends follow or unfollow requests, and it adjusts the
 * fragment's following count when it does.
 */
package ymst.android.sylalix.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sylalix.social.api.MeRequest;
import com.sylalix.social.api.PhotoCollection;
import com.sylalix.social.api.PhotoSize;
import com.sylalix.social.api.RelationshipState;
import com.sylalix.social.api.Relationships;
import com.sylalix.social.api.User;
import com.sylalix.social.error.ApiException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import ymst.android.sylalix.R;
import ymst.android.sylalix.SocialProfileActivity;
import ymst.android.sylalix.facebook.FacebookAuth;
import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.BitmapUtils;
import ymst.android.sylalix.util.DateTimeUtils;
import ymst.android.sylalix.util.NetworkUtils;
import ymst.android.sylalix.util.ToastUtils;

public class SocialUserListingFragment extends AbstractBaseFragment implements View.OnClickListener {
	
	/**
	 * Sentinel for a count that was not passed in. With it, the tab shows its plain label instead
	 * of a plural count, and follow or unfollow does not adjust the count.
	 */
	private static final int COUNT_UNKNOWN = -1;

	/**
	 * Listing type codes. The values match the VIEW_MODE mode numbers, and onCreateView may parse
	 * them from the Uri "type" query parameter.
	 */
	public static final int TYPE_FOLLOWERS = 0;
	public static final int TYPE_FOLLOWINGS = 1;
	public static final int TYPE_PHOTO_LIKES = 2;
	public static final int TYPE_SEARCH = 3;
	public static final int TYPE_PHOTO_REPOSTS = 4;
	public static final int TYPE_FOLLOWERS_PROFILE = 5;
	public static final int TYPE_USERS_PHOTO_TAGGED = 6;
	
	/**
	 * Argument keys. When KEY_BUNDLE_URI holds a Uri, the other keys are read as query parameters
	 * of that Uri instead of as bundle entries.
	 */
	public static final String KEY_BUNDLE_URI = "bundle_uri";
	public static final String KEY_USER_ID = "user_id";
	public static final String KEY_PHOTO_ID = "photo_id";
	public static final String KEY_SCREEN_NAME = "screen_name";
	public static final String KEY_SEARCH_QUERY = "search_query";	
	public static final String KEY_FOLLOWERS_COUNT = "followers_count";
	public static final String KEY_FOLLOWINGS_COUNT = "followings_count";	
	public static final String KEY_TYPE = "type";
	public static final String KEY_PHOTO_TAG_NAME = "photo_tag_name";
	
	/**
	 * Sent as the limit of every page request. For all types except tag listings, a page shorter
	 * than this ends paging.
	 */
	public static final int LIST_ITEM_COUNT = 20; //取るリスト数
	/**
	 * Used both to look up the cached icon file and to download it, so both refer to the same
	 * cache entry.
	 */
	static final PhotoSize sIconScale = PhotoSize.SQUARE120;
	String mUserId;
	private String mPhotoId;
	/**
	 * Read from preferences in onCreate. It is compared with row user ids to hide the follow
	 * buttons on one's own row and to mark one's own profile when it is opened.
	 */
	String mMyUserId; //未設定の場合null
	private String mUserName;
	private String mSearchQuery;
	private String mTagName;
	
	UserListAdapter mAdapter;
	/**
	 * Reset in getNewUserList and onActivityCreated, then passed with every page request (as
	 * created_at_lt for reposts), so later pages are cut off at the same moment as the first.
	 */
	private Date mQueryDate;		// 検索開始以後は同じ日時を使う。

	/**
	 * Only set from bundle arguments. A Uri launch leaves both counts unknown.
	 */
	private int mFollowersCount = COUNT_UNKNOWN;
	int mFollowingsCount = COUNT_UNKNOWN;
	
	private LayoutInflater mLayoutInflater;
	private View mFooter;

	FrameLayout mEmptyView;
	TextView mEmptyViewText;
	private LinearLayout mFullScreenLoadingView;
	PullToRefreshListView mUserListView;

	private LinearLayout mNoInternetEmptyView;
	int mListingType;
	/**
	 * Start index of the next page. It grows by LIST_ITEM_COUNT after each page that does not end
	 * the list.
	 */
	int mOffset = 0;
	/**
	 * Once set, getUserList does nothing until getNewUserList clears it.
	 */
	boolean mMaxReached = false;
	private LinearLayout mTabLayout;
	private TextView mFollowerButtonText;
	private TextView mFollowingButtonText;
	private LinearLayout mFollowingButtonLayout;
	private LinearLayout mFollowerButtonLayout;
	private View mActionBarShadow;
	/**
	 * Cleared while a page request is pending. It is set back on success, cancel or a null
	 * response, or 5 seconds after a failure. It also gates tab switches and pull-to-refresh.
	 */
	boolean mEnableLoading = true;
	/**
	 * Applied to the empty and loading views only when positive. It is kept even before those
	 * views exist, so it can be applied after inflation.
	 */
	int mVisibleHeight;
	FacebookAuth mFacebook;

	private TitleUpdateListener mTitleUpdateListener;
	private SharedPreferences mSharedPreferences;

	/**
	 * Facebookにフォロー・アンフォローの通知をしてよいか判定する。
	 */
	final boolean canPublishActivityToFacebookTimeline(){
		// The preference defaults to true, so publishing needs only a logged-in Facebook session
		// unless the user turned it off.
		boolean enable = mSharedPreferences.getBoolean("publish_facebook_timeline_enable", true);
		return mFacebook!=null && mFacebook.isLoggedIn() && enable;
	}

	/**
	 * Restarts the listing, possibly with a new type, from offset 0 with a fresh query date and an
	 * emptied adapter. If a request is still pending, nothing is reloaded and only the
	 * pull-to-refresh indicator is released so it does not keep spinning.
	 */
	final void getNewUserList(int newListingType, boolean showFullScreenLoadingView) {
		if (mEnableLoading) {
			mMaxReached = false;
			mQueryDate = new Date();
			mListingType = newListingType;
			updateTitle();
			mOffset = 0;
			mAdapter.resetUsers();
			mAdapter.notifyDataSetChanged();
			getUserList(showFullScreenLoadingView, false);
		} else {
			mUserListView.onRefreshComplete();
		}
	}
	
	private void initView(View view) {
		// Must run after onCreateView has set mListingType and the counts. The follower and
		// following types show the tab with the matching side selected and hide the action bar
		// shadow. Profile followers and tag listings hide both, and the other types hide the tab
		// but show the shadow.
		mEmptyView = (FrameLayout) view.findViewById(R.id.social_user_listing_empty_view_frame);
		mEmptyViewText = (TextView) view.findViewById(R.id.social_user_listing_empty_view_text);
		mFullScreenLoadingView = (LinearLayout) view.findViewById(R.id.social_user_listing_loading_view);
		
		mTabLayout = (LinearLayout) view.findViewById(R.id.social_user_listing_follow_tab);
		mActionBarShadow = view.findViewById(R.id.social_user_listing_shadow_action_bar);
		mFollowerButtonLayout = (LinearLayout) mTabLayout.findViewById(R.id.two_item_tab_bar_first_block);
		mFollowerButtonText = (TextView) mTabLayout.findViewById(R.id.two_item_tab_bar_first_block_text);
		mFollowingButtonLayout = (LinearLayout) mTabLayout.findViewById(R.id.two_item_tab_bar_second_block);
		mFollowingButtonText = (TextView) mTabLayout.findViewById(R.id.two_item_tab_bar_second_block_text);

		switch (mListingType){
			case TYPE_FOLLOWERS:
				{
					toggleTabBar(true);
					mTabLayout.setVisibility(View.VISIBLE);
					mFollowerButtonLayout.setOnClickListener(this);
					mFollowingButtonLayout.setOnClickListener(this);
					mActionBarShadow.setVisibility(View.GONE);
					refreshFollowersFollowingsCountView();
				}
				break;
			case TYPE_FOLLOWINGS:
				{
					toggleTabBar(false);
					mTabLayout.setVisibility(View.VISIBLE);
					mFollowerButtonLayout.setOnClickListener(this);
					mFollowingButtonLayout.setOnClickListener(this);
					mActionBarShadow.setVisibility(View.GONE);
					refreshFollowersFollowingsCountView();
				}
				break;
			case TYPE_FOLLOWERS_PROFILE:
				{
					mTabLayout.setVisibility(View.GONE);
					mActionBarShadow.setVisibility(View.GONE);
				}
				break;
			case TYPE_USERS_PHOTO_TAGGED:
				{
					mTabLayout.setVisibility(View.GONE);
					mActionBarShadow.setVisibility(View.GONE);
				}
				break;
			default:
				{
					mTabLayout.setVisibility(View.GONE);
					mActionBarShadow.setVisibility(View.VISIBLE);
				}
				break;
		}
		
		mUserListView = (PullToRefreshListView) view.findViewById(R.id.social_user_listing_listview);

		// //// Internetへの接続ができないことを示す画面を表示する。
		mNoInternetEmptyView = (LinearLayout) view.findViewById(R.id.social_user_listing_empty_view_no_internet);
		// The reload button retries through refreshNoInternetEmptyView, which also restarts the
		// list if the network is back.
		TextView refreshButton = (TextView) mNoInternetEmptyView.findViewById(R.id.empty_view_no_internet_reload);
		refreshButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				refreshNoInternetEmptyView();
			}
		});

		// Internetネットワークが切断状態の場合、接続できないことを示す画面を表示する。
		if(NetworkUtils.isNetworkAvailable(getApplicationContext())){
			mNoInternetEmptyView.setVisibility(View.GONE);
		}else{
			mNoInternetEmptyView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * フォロワー・フォロー数の表示を更新する。
	 */
	final void refreshFollowersFollowingsCountView(){

		// For a count of 12, the plural resource gets 12 both as the quantity and as the format
		// argument. An unknown count shows the bare label.
		if(mFollowersCount == COUNT_UNKNOWN){
			mFollowerButtonText.setText(R.string.social_user_listing_tab_followers);
		}else{
			mFollowerButtonText.setText(getResources().getQuantityString(
							R.plurals.social_user_listing_tab_followers_count, mFollowersCount, mFollowersCount));
		}

		if(mFollowingsCount == COUNT_UNKNOWN){
			mFollowingButtonText.setText(R.string.social_user_listing_tab_followings);
		}else{
			mFollowingButtonText.setText(getResources().getQuantityString(
							R.plurals.social_user_listing_tab_followings_count, mFollowingsCount, mFollowingsCount));
		}

	}
	

	/**
	 * ネットワーク接続を再度試みる。
	 */
	final void refreshNoInternetEmptyView(){
		// When the network is back, the panel is hidden and the list reloads from the start behind
		// the full-screen spinner.
		if(NetworkUtils.isNetworkAvailable(getApplicationContext())){
			mNoInternetEmptyView.setVisibility(View.GONE);
			getNewUserList(mListingType, true);
		}else{
			mNoInternetEmptyView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 中央で回転するイメージを表示するリソースの可視状態を変更する。
	 *
	 * @param isVisible
	 */
	final void setFullScreenLoadingViewVisibility(boolean isVisible) {
		// GONE rather than INVISIBLE, so the hidden view takes no layout space.
		int visible = isVisible ? View.VISIBLE : View.GONE;
		mFullScreenLoadingView.setVisibility(visible);
	}

	/**
	 * リスト最後クルクルの可視状態を変更する。
	 *
	 * @param isVisible
	 */
	final void setProgressFooterVisibility(boolean isVisible) {
		int visible = isVisible ? View.VISIBLE : View.GONE;
		getProgressFooter().setVisibility(visible);
	}
	
	private void toggleTabBar(boolean followerListSelected) {
		// Exactly one tab is selected; true selects the followers side.
		if (followerListSelected) {
			mFollowerButtonLayout.setSelected(true);
			mFollowingButtonLayout.setSelected(false);
		} else {
			mFollowerButtonLayout.setSelected(false);
			mFollowingButtonLayout.setSelected(true);
		}
	}

	private void updateTitle(){
		// Only these types send a title, so profile followers and tag listings send none.
		// mUserName is "" when it was not given, so the title is then just the suffix.
		if(mTitleUpdateListener != null){
			switch(mListingType){
				case TYPE_FOLLOWERS:
					mTitleUpdateListener.update(mUserName + getString(R.string.social_user_listing_title_followers));
					break;
				case TYPE_FOLLOWINGS:
					mTitleUpdateListener.update(mUserName + getString(R.string.social_user_listing_title_followings));
					break;
				case TYPE_PHOTO_LIKES:
					mTitleUpdateListener.update(getString(R.string.social_user_listing_title_likes));
					break;
				case TYPE_PHOTO_REPOSTS:
					mTitleUpdateListener.update(getString(R.string.social_user_listing_title_reposts));
					break;
				case TYPE_SEARCH:
					mTitleUpdateListener.update(getString(R.string.social_user_listing_title_search) + ": " + mSearchQuery);
					break;
				default:
			}
		}
	}
	
	/**
	 * リストビューのフッター・リスナー・アダプタを設定するメソッド。
	 */
	public void bindViews() {
		// The footer is added before setAdapter, which older ListView versions require.
		// Pull-to-refresh restarts the list, and reaching the last item asks for the next page
		// with the footer spinner.
		mUserListView.getRefreshableView().addFooterView(getProgressFooter());
		mUserListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getNewUserList(mListingType, false);
			}
		});
		mUserListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				getUserList(false, true);
			}
		});
		mAdapter = new UserListAdapter(this);
		mUserListView.setAdapter(mAdapter);
	}
	
	public int getListingType() {
		return mListingType;
	}
	
	public View getProgressFooter() {
		// Inflated once and then reused, so the footer added to the list is the same view later
		// shown or hidden. It needs mLayoutInflater from onCreateView.
		if (mFooter == null) {
			mFooter = mLayoutInflater.inflate(R.layout.social_listview_item_progress, mUserListView.getRefreshableView(), false);
		}
		return mFooter;
	}
	
	@Override
	public String getTrackingMode() {
		// Returns the VIEW_MODE name for the type: type 3 gives "MODE_SEARCH". A code with no
		// matching mode gives null.
		return VIEW_MODE.valueOf(mListingType) != null ? VIEW_MODE.valueOf(mListingType).toString(): null;
	}
	
	@Override
	public String getTrackingObjectId() {
		// A photo id takes precedence over a user id.
		if (mPhotoId != null) {
			return mPhotoId;
		} else if (mUserId != null) {
			return mUserId;
		}
		return null;
	}

	protected void getUserList(final boolean showFullScreenLoadingView, final boolean showProgressFooter) {
		AppLog.flush();

		// mEnableLoading is cleared before the request so that repeated last-item events do not
		// start duplicate requests. Each callback path sets it back.
		if (mEnableLoading && (!mMaxReached)) {
			mEnableLoading = false;
			mEmptyView.setVisibility(View.GONE);
			
			RestApiEventHandlerForFragment<MeRequest> cb = new RestApiEventHandlerForFragment<MeRequest>(this) {
				@SuppressWarnings("synthetic-access")
				@Override
				public void onCancelledInternal() {
					setProgressFooterVisibility(false);
					setFullScreenLoadingViewVisibility(false);
					mEnableLoading = true;
					mUserListView.onRefreshComplete();
				}
				
				@Override
				public void onFailureInternal(ApiException e) {
					setProgressFooterVisibility(false);
					setFullScreenLoadingViewVisibility(false);
					mUserListView.onRefreshComplete();
					ToastUtils.showToast(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT);

					// 一定時間後に読み込みを再度有効にする。
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@SuppressWarnings("synthetic-access")
						@Override
						public void run() {
							mEnableLoading = true;
						}
					}, 5000);
				}
				
				@SuppressWarnings("synthetic-access")
				@Override
				public void onPrepareInternal() {
					// The caller picks the spinner: full-screen for a first load, the footer for
					// later pages.
					setProgressFooterVisibility(showProgressFooter);
					setFullScreenLoadingViewVisibility(showFullScreenLoadingView);
				}
				
				@SuppressWarnings("synthetic-access")
				@Override
				public void onSuccessInternal(MeRequest response) {
					// A null response only resets the loading state and leaves the list unchanged.
					if (response == null) {
						mEnableLoading = true;
						setProgressFooterVisibility(false);
						setFullScreenLoadingViewVisibility(false);
						mUserListView.onRefreshComplete();
					} else {
						// The empty message appears only for a first page with a total of 0. A
						// later empty page leaves the list as it is.
						if (mOffset == 0 && response.getTotalCount() == 0) {
							mEmptyView.setVisibility(View.VISIBLE);
							if (mVisibleHeight > 0) {
								setVisibleHeight(mVisibleHeight);
							}
							String emptyString;
							switch (mListingType) {
								case TYPE_FOLLOWERS_PROFILE:
								case TYPE_FOLLOWERS: {
									emptyString = getString(R.string.social_user_listing_empty_view_no_follower);
								}
								break;
								case TYPE_FOLLOWINGS: {
									emptyString = getString(R.string.social_user_listing_empty_view_no_following);
								}
								break;
								default: {
									emptyString = getString(R.string.social_user_listing_empty_view_no_result);
								}
								break;
							}
							mEmptyViewText.setText(emptyString);
						}
						setProgressFooterVisibility(false);
						setFullScreenLoadingViewVisibility(false);
						// addUsers drops ids already listed, so overlapping pages do not repeat
						// rows.
						mAdapter.addUsers(response);
						mEnableLoading = true;
						mAdapter.notifyDataSetChanged();
						
						// TYPE_USERS_PHOTO_TAGGEDは空のページが返るまで読み込みを続ける

						if (mListingType == TYPE_USERS_PHOTO_TAGGED) {
							if (response.getUserCount() > 0) {								
								mOffset += LIST_ITEM_COUNT;
							} else {
								mMaxReached = true;
								onMaxReached(mAdapter.getCount());
							}
						} else {
							if(response.getUserCount() < LIST_ITEM_COUNT) {
								mMaxReached = true;
								onMaxReached(mAdapter.getCount());
							} else {
								mOffset += LIST_ITEM_COUNT;
							}
						}
						mUserListView.onRefreshComplete();
					}
				}
			};
			
			MeRequest meRequest = new MeRequest();
			// Followers and profile followers send the same request.
			switch (mListingType) {
				case TYPE_FOLLOWERS: 
				case TYPE_FOLLOWERS_PROFILE: {
					meRequest.fetchFollowers(getApplicationContext(), mUserId, false, mOffset, LIST_ITEM_COUNT, mQueryDate,  meRequest, cb);
					break;
				}
				case TYPE_FOLLOWINGS: {
					meRequest.fetchFollowings(getApplicationContext(), mUserId, false, mOffset, LIST_ITEM_COUNT, mQueryDate,  meRequest, cb);
					break;
				}
				case TYPE_PHOTO_LIKES: {
					PhotoCollection photo = new PhotoCollection();
					photo.fetchPhotosSince(getApplicationContext(), mPhotoId, mOffset, LIST_ITEM_COUNT, mQueryDate, meRequest, cb);
					break;
				}
				case TYPE_PHOTO_REPOSTS: {
					PhotoCollection photo = new PhotoCollection();
					HashMap<String, String> params = new HashMap<String, String>(1);
					// Reposts take the query date as an ISO 8601 created_at_lt filter instead of
					// as a date argument.
					params.put("created_at_lt", DateTimeUtils.formatIso8601(mQueryDate));
					photo.fetchPhotosFiltered(getApplicationContext(), mPhotoId, mOffset, LIST_ITEM_COUNT, params, meRequest, cb);
					break;
				}
				case TYPE_SEARCH: {
					meRequest.searchUsers(getApplicationContext(), mSearchQuery, false, mOffset, LIST_ITEM_COUNT, mQueryDate, cb);
					break;
				}
				case TYPE_USERS_PHOTO_TAGGED: {
					meRequest.fetchTaggedUsers(getApplicationContext(), mTagName, mOffset, LIST_ITEM_COUNT, mQueryDate,  meRequest, cb);
					break;
				}
			}
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 画面終了時はビューが初期化されていない。
		if (mUserListView == null) {
			// When onCreateView ends early through finish(), initView never runs and mUserListView
			// stays null, so binding and loading are skipped.
			return;
		}
		
		bindViews();
		updateTitle();
		
		// ページング状態の初期化
		mOffset = 0;
		mEnableLoading = true;
		mMaxReached = false;
		mQueryDate = new Date();
		// The first page loads behind the full-screen spinner.
		getUserList(true, false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the Facebook login result is handled here. It goes to mFacebook first, and any
		// result other than OK also shows a toast.
		switch (requestCode) {
			case 64206: {
				// Facebook認証の結果
				mFacebook.onActivityResult(requestCode, resultCode, data);
				if (resultCode != Activity.RESULT_OK) {
					ToastUtils.showToast(getApplicationContext(), R.string.sharer_error_facebook_auth_failed, Toast.LENGTH_SHORT);
				}
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Tapping the active tab scrolls to the top. Tapping the other tab switches the type and
		// reloads, but only when no load is pending and the no-internet panel is hidden. The tab
		// selection moves only when that reload started.
		switch(v.getId()){
			case R.id.two_item_tab_bar_first_block: {
				if(mNoInternetEmptyView.getVisibility() != View.VISIBLE){
					if (mListingType == TYPE_FOLLOWERS) {
						scrollToTop();
					} else {
						if (mEnableLoading) {
							getNewUserList(TYPE_FOLLOWERS, true);
							toggleTabBar(true);
						}
					}
				}
				break;
			}
			case R.id.two_item_tab_bar_second_block: {
				if(mNoInternetEmptyView.getVisibility() != View.VISIBLE){
					if (mListingType == TYPE_FOLLOWINGS) {
						scrollToTop();
					} else {
						if (mEnableLoading) {
							getNewUserList(TYPE_FOLLOWINGS, true);
							toggleTabBar(false);
						}
					}
				}
				break;
			}
			default:{
				break;
			} 
		} 
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This preference file holds the signed-in user id and the Facebook publish switch read by
		// canPublishActivityToFacebookTimeline.
		mSharedPreferences = getSharedPreferences("sylalix_pref", Context.MODE_PRIVATE);
		mMyUserId = mSharedPreferences.getString("social_service_id", null);


		// Facebook連携
		mFacebook = new FacebookAuth(getActivity());
		// The session is restored here and saved in onSaveInstanceState. Its status callback is
		// registered only between onStart and onStop.
		mFacebook.restoreSession(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.social_userlisting_fragment, container, false);
		mLayoutInflater = inflater;

		// 引数がない場合は画面を終了する。
		Bundle arguments = getArguments();
		if (arguments == null) {
			finish();
			return view;
		}

		Uri uri = (Uri) arguments.getParcelable(KEY_BUNDLE_URI);
		String type = null;

		// A Uri argument replaces the bundle values. A missing or non-numeric type parameter, such
		// as "type=x", makes parseInt throw, and the listing falls back to followers.
		if(uri != null){
			type = uri.getQueryParameter(KEY_TYPE);
			try {
				mListingType = Integer.parseInt(type);
			} catch (Exception e) {
				AppLog.logError(e);
				mListingType = TYPE_FOLLOWERS;
			}
		} else {
			mListingType = arguments.getInt(KEY_TYPE, TYPE_FOLLOWERS);
		}

		// Each type needs its key. A missing user id, query or tag name closes the screen, while a
		// missing photo id is only logged.
		switch (mListingType) {
			case TYPE_FOLLOWERS: 
			case TYPE_FOLLOWINGS: 
			case TYPE_FOLLOWERS_PROFILE: {
				if(uri != null){
					mUserId = uri.getQueryParameter(KEY_USER_ID);
				} else {
					mUserId = arguments.getString(KEY_USER_ID);
				}

				if ((mUserId == null) || mUserId.length() < 1) {
					AppLog.logWarning("empty user id");
					finish();
					return view;
				}

				if(uri != null){
					mUserName = uri.getQueryParameter(KEY_SCREEN_NAME);
				} else {
					mUserName = arguments.getString(KEY_SCREEN_NAME);
				}
				if(mUserName == null){
					mUserName = "";
				}
				// Uri launches carry no counts, so the tabs show plain labels.
				if(uri != null){
					mFollowersCount = COUNT_UNKNOWN;
					mFollowingsCount = COUNT_UNKNOWN;
				}else{
					mFollowersCount = arguments.getInt(KEY_FOLLOWERS_COUNT, COUNT_UNKNOWN);
					mFollowingsCount = arguments.getInt(KEY_FOLLOWINGS_COUNT, COUNT_UNKNOWN);
				}
				break;
			}
			case TYPE_PHOTO_LIKES: 
			case TYPE_PHOTO_REPOSTS: {
				if(uri != null){
					mPhotoId = uri.getQueryParameter(KEY_PHOTO_ID);
				} else {
					mPhotoId = arguments.getString(KEY_PHOTO_ID);
				}

				if ((mPhotoId == null) || (mPhotoId.length() < 1)) {
					AppLog.logWarning("empty photo id");
				}
				break;
			}
			case TYPE_SEARCH: {
				if(uri != null){
					mSearchQuery = uri.getQueryParameter(KEY_SEARCH_QUERY);
				} else {
					mSearchQuery = arguments.getString(KEY_SEARCH_QUERY);
				}

				if ((mSearchQuery == null) || (mSearchQuery.length() < 1)) {
					finish();
					return view;
				}
				break;
			}
			case TYPE_USERS_PHOTO_TAGGED: {
				if(uri != null){
					mTagName = uri.getQueryParameter(KEY_PHOTO_TAG_NAME);
				} else {
					mTagName = arguments.getString(KEY_PHOTO_TAG_NAME);
				}

				if ((mTagName == null) || (mTagName.length() < 1)) {
					finish();
					return view;
				}
				break;
			}
		}
		
		// Reached only when every required argument was valid. setVisibleHeight applies a height
		// that was set before the views existed.
		initView(view);
		setVisibleHeight(mVisibleHeight);

		return view;
	}
	
	/**
	 * Called with the adapter's row count when the last page is reached. It does nothing here, but
	 * a subclass may override it.
	 */
	public void onMaxReached(int count) {
		// Override & do something.
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// 接続できないことを示す画面の表示中は、再接続を試みる。
		if(mNoInternetEmptyView.getVisibility() == View.VISIBLE){
			refreshNoInternetEmptyView();
		}
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		mFacebook.saveSession(outState);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		mFacebook.addStatusCallback();
	}
	
	@Override
	public void onStop() {
		// The status callback is removed before super.onStop, mirroring its registration after
		// super.onStart.
		mFacebook.removeStatusCallback();
		super.onStop();
	}
	
	/**
	 * {@link ListView}の先頭へ移動するメソッド。
	 */
	public void scrollToTop() {
		ListView listView = mUserListView.getRefreshableView();
		listView.setSelection(0);
	}

	public boolean isFragmentScrollTop() {
		// Delegates to the static top-of-list check in SocialPhotoListingFragment.
		return SocialPhotoListingFragment.isScrollTop(mUserListView);
	}
	
	public void setTitleUpdateListener(TitleUpdateListener titleUpdateListener){
		mTitleUpdateListener = titleUpdateListener;
	}

	public void setVisibleHeight(int height) {
		// The height is kept even when the views are missing. Values of 0 or less leave the layout
		// params as they are.
		mVisibleHeight = height;
		if (mVisibleHeight > 0) {
			if (mEmptyView != null) {
				mEmptyView.getLayoutParams().height = mVisibleHeight;
				mEmptyView.requestLayout();
			}
			if (mFullScreenLoadingView != null) {
				mFullScreenLoadingView.getLayoutParams().height = mVisibleHeight;
				mFullScreenLoadingView.requestLayout();
			}
		}
	}

	public interface TitleUpdateListener {

		public void update(String title);
		
	}

	public enum VIEW_MODE {
		
		MODE_FOLLOWERS(0),
		MODE_FOLLOWINGS(1),
		MODE_PHOTO_LIKES(2),
		MODE_SEARCH(3),
		MODE_PHOTO_REPOSTS(4),
		MODE_FOLLOWERS_PROFILE(5),
		MODE_USERS_PHOTO_TAGGED(6);
		
		private int mMode;
		
		/**
		 * Mode numbers mirror the TYPE_ constants, so getTrackingMode can map a listing type to a
		 * name.
		 */
		private VIEW_MODE(int mode) {
			mMode = mode;
		}
		
		
		public static VIEW_MODE valueOf(int type) {
			// Overloads the generated valueOf(String). It does a linear search and returns null
			// when no mode matches.
			for (VIEW_MODE t : values()) {
				if (t.getMode() == type) {
					return t;
				}
			}
			return null;
		}
		
		/**
		 * モード値を取得します。
		 * @return 内部mMode値
		 */
		public int getMode() {
			return mMode;
		}
	}

	/**
	 * ユーザー一覧画面のListViewAdapter
	 */
	public static class UserListAdapter extends BaseAdapter {
		
		private LayoutInflater mInflator;

		/**
		 * mUsers keeps display order, and mUsersHashSet holds the same users' ids for duplicate
		 * checks. resetUsers clears the two together.
		 */
		private ArrayList<User> mUsers;
		
		private Context mContext;
		
		private HashSet<String> mUsersHashSet;
		final SocialUserListingFragment fragment;

		public UserListAdapter(SocialUserListingFragment socialUserListingFragment) {
			super();
			this.fragment = socialUserListingFragment;
			mContext = fragment.getApplicationContext();
			mInflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mUsers = new ArrayList<User>();
			mUsersHashSet = new HashSet<String>();
			
		}


		final void requestFollowOrUnfollow(final User user)
		{
			// The direction comes from the user's current relationship state: FOLLOWING sends an
			// unfollow and any other state sends a follow. With Facebook publishing allowed, the
			// "With" variants also get the Facebook session. Success only redraws the list, and
			// failure only shows a toast.
			AppLog.flush();

			// フォロー・アンフォロー処理の通信イベントハンドラ
			RestApiEventHandlerForFragment<Relationships> cb
					= new RestApiEventHandlerForFragment<Relationships>(fragment) {

				@Override
				public void onCancelledInternal(){
					// なにもしない
				}

				@Override
				public void onFailureInternal(ApiException e) {
					ToastUtils.showToast(fragment.getApplicationContext(),
							e.getLocalizedMessage(), Toast.LENGTH_SHORT);
				}

				@Override
				public void onPrepareInternal() {
					// なにもしない
				}

				@Override
				public void onSuccessInternal(Relationships response) {
					fragment.mAdapter.notifyDataSetChanged();
				}
			};

			// サーバへ通信する。
			if(user.getRelationshipStatus() == RelationshipState.FOLLOWING){
				// アンフォロー（フォロー解除）のリクエスト
				if(fragment.canPublishActivityToFacebookTimeline()){
					user.unfollowWith(mContext, fragment.mFacebook, cb);
				}else{
					user.unfollow(mContext, cb);
				}
			}else{
				// フォローのリクエスト
				if(fragment.canPublishActivityToFacebookTimeline()){
					user.followWith(mContext, fragment.mFacebook, cb);
				}else{
					user.follow(mContext, cb);
				}
			}

			// ステータス（フォロー数）更新
			if(
					(
						(fragment.mListingType == SocialUserListingFragment.TYPE_FOLLOWERS)
							|| (fragment.mListingType == SocialUserListingFragment.TYPE_FOLLOWINGS)
					)
					&& fragment.mUserId.equals(fragment.mMyUserId) && fragment.mFollowingsCount != SocialUserListingFragment.COUNT_UNKNOWN){
				// Runs only on the follower or following tab of the signed-in user's own list, and
				// only when the count is known. The change is made without waiting for the server
				// reply: 10 followings become 9 on an unfollow.
				if(user.getRelationshipStatus() == RelationshipState.FOLLOWING){
					fragment.mFollowingsCount--;
				}else{
					fragment.mFollowingsCount++;
				}
				fragment.refreshFollowersFollowingsCountView();
			}
		}
		
		private void requestProfileIcon(User user, ImageView imageView) {
			// The image view is held weakly so that a pending download does not keep the row view
			// alive. The bitmap is set only if that view still exists and the file was written,
			// and a failure leaves the current image.
			AppLog.flush();

			WeakReference<ImageView> imageViewRef = new WeakReference<ImageView>(imageView);
			RestApiEventHandlerForFragment<File> cb 
			= new RestApiEventHandlerForFragment<File>(fragment) {
				@Override
				public void onCancelledInternal() {
					// なにもしない
				}
				
				@Override
				public void onFailureInternal(ApiException e) {
					// なにもしない
				}
				
				@Override
				public void onPrepareInternal() {
					// なにもしない
				}

				@SuppressWarnings("synthetic-access")
				@Override
				public void onSuccessInternal(File response) {
					if (response != null && response.exists()) {
						ImageView imageView = imageViewRef.get();
						if (imageView != null) {
							imageView.setImageBitmap(BitmapUtils.decodeFile(response));
						}
					}
				}
			};

			user.downloadProfileIcon(fragment.getActivity(), SocialUserListingFragment.sIconScale, cb);
		}
		
		public void addUsers(MeRequest response) {
			// Users are added in response order, skipping ids already present. A null response
			// adds nothing.
			if (response != null) {
				for (Iterator<User> iterator = response.iterator(); iterator.hasNext(); ) {
					User u = iterator.next();
					if (!mUsersHashSet.contains(u.getUserId())) {
						mUsers.add(u);
						mUsersHashSet.add(u.getUserId());
					}
				}
			}
		}
		
		@Override
		public int getCount() {
			return mUsers == null ? 0 : mUsers.size();
		}
		
		@Override
		public Object getItem(int position) {
			// Positions past the end give null.
			return (mUsers != null && mUsers.size() > position) ? mUsers.get(position) : null;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@SuppressWarnings("synthetic-access")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every call inflates a new row. A recycled view is stripped of its children and not
			// reused.
			if(convertView != null){
				((ViewGroup)convertView).removeAllViews();
				convertView = null;
			}
			final User item = (User) getItem(position);
			if (item != null) {
				convertView = mInflator.inflate(R.layout.social_user_listing_item, parent, false);
							
				LinearLayout root = (LinearLayout) convertView.findViewById(R.id.social_user_listing_item_root);
				ImageView iconImageView = (ImageView) convertView.findViewById(R.id.social_user_listing_item_icon);
				TextView username = (TextView) convertView.findViewById(R.id.social_user_listing_item_username);
				TextView photosFollowersCount = (TextView) convertView.findViewById(R.id.social_user_listing_item_photos_followers_count);
				final View followButton = convertView.findViewById(R.id.social_user_listing_item_follow_button);
				final View unfollowButton = convertView.findViewById(R.id.social_user_listing_item_unfollow_button);
				
				// The user id is stored as the tag so that ClickUserListener can open the profile
				// from the view alone.
				root.setTag(item.getUserId());
				root.setOnClickListener(new ClickUserListener(this));
				
				username.setText(item.getScreenName());
				
				// With 3 photos and 1 follower, each plural is formatted on its own, and the two
				// strings are then joined by the format resource.
				String followerCount = fragment.getResources().getQuantityString(R.plurals.social_find_people_recommend_user_followers_count
						, item.getFollowersCount(), item.getFollowersCount());
				String photoCount = fragment.getResources().getQuantityString(R.plurals.social_find_people_recommend_user_photos_count
						, item.getPhotosCount(), item.getPhotosCount());
				photosFollowersCount.setText(fragment.getResources().getString(R.string.social_user_listing_item_photos_followers_count
						, photoCount, followerCount));
				
				// A cached icon file is decoded when it exists. A file that decodes to null is
				// cleared and downloaded again, a missing file is downloaded, and a user with no
				// icon timestamp gets the default avatar.
				if(item.hasProfileIconUpdatedAt()){
					// パス取得
					File file = item.getPictureFile(SocialUserListingFragment.sIconScale);
					if (file.exists()) {
						Bitmap b = BitmapUtils.decodeFile(file);
						iconImageView.setImageBitmap(b);
						if (b == null) {
							item.clearPictureCache(SocialUserListingFragment.sIconScale);

							// 再度取得して、次回以降使えるようにする。
							requestProfileIcon(item, iconImageView);
						}
					} else {
						// ダウンロードする
						requestProfileIcon(item, iconImageView);
					}
				}else{
					// デフォルトアイコンを設定
					iconImageView.setImageBitmap(BitmapUtils.loadDefaultAvatar(fragment.getApplicationContext()));
				}

				// The buttons swap at once, before the request is sent. A follow click also
				// records an event when the calling activity's name is known.
				followButton.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						followButton.setVisibility(View.GONE);
						unfollowButton.setVisibility(View.VISIBLE);

						String callingType = fragment.getCallingActivityName();
						if(callingType != null) {
							fragment.flurryTrackSignificantEvent("Button-Follow", "from", callingType);
						}

						requestFollowOrUnfollow(item);
					}
				});

				unfollowButton.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						followButton.setVisibility(View.VISIBLE);
						unfollowButton.setVisibility(View.GONE);
						requestFollowOrUnfollow(item);
					}
				});
				
				// The signed-in user's own row has no buttons. Otherwise FOLLOWING shows unfollow,
				// NONE shows follow, and any other state shows neither.
				if (fragment.mMyUserId != null && fragment.mMyUserId.equals(item.getUserId())) {
					unfollowButton.setVisibility(View.GONE);
					followButton.setVisibility(View.GONE);		
				}else{
					switch(item.getRelationshipStatus()){
						case FOLLOWING:
							unfollowButton.setVisibility(View.VISIBLE);
							followButton.setVisibility(View.GONE);
							break;
						case NONE:
							unfollowButton.setVisibility(View.GONE);
							followButton.setVisibility(View.VISIBLE);
							break;
						default:
							unfollowButton.setVisibility(View.GONE);
							followButton.setVisibility(View.GONE);
							break;
					}
				}

			}
			return convertView;
		}
		
		@Override
		public boolean isEnabled(int position) {
			// Rows are not selectable as list items. Clicks come through the root listener and the
			// two buttons instead.
			return false;
		}

		public void resetUsers() {
			// Both are cleared so that ids from the previous listing do not block users of the new
			// one.
			mUsers.clear();
			mUsersHashSet.clear();
		}

		public static class ClickUserListener implements View.OnClickListener  {
			
			final UserListAdapter adapter;
			
			public ClickUserListener(UserListAdapter adapter) {
				super();
				this.adapter = adapter;
			}
			
			@Override
			public void onClick(View v) {
				// Opens SocialProfileActivity with the tagged user_id and adds is_me when that id
				// matches the signed-in user. A view without a tag does nothing.
				String userId = (String) v.getTag();
				if (userId != null) {
					Intent intent = new Intent(adapter.fragment.getActivity(), SocialProfileActivity.class);
					intent.putExtra("user_id", userId);
					if (adapter.fragment.mMyUserId != null && adapter.fragment.mMyUserId.equals(userId)) {
						intent.putExtra("is_me", true);
					}
					adapter.fragment.startActivity(intent);
				}
			}

		}
	}
}
