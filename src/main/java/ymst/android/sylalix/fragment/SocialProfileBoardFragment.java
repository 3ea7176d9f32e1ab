/*
 * Shows a user's profile board: a pull-to-refresh list whose header holds the biography and links
 * to external accounts, whose rows are board photos sorted oldest first, and whose footer lets the
 * owner add boards up to a limit. User data comes from the host activity in onActivityCreated or
 * setUserDataFromActivity, or from a server reload in onRefresh, and each path ends in
 * refreshViews, which rebuilds the header and then the list, footer and empty view. Whether the
 * profile is the viewer's own is decided in onCreateView, and the adapter reads that flag to offer
 * delete and description editing. A successful delete, description edit or photo-picker result
 * triggers onRefresh so the list is rebuilt from freshly loaded user data.
 */
package ymst.android.sylalix.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sylalix.social.api.ImageSize2;
import com.sylalix.social.api.Photo;
import com.sylalix.social.api.ProfileBoard;
import com.sylalix.social.api.ProfileBoardManager;
import com.sylalix.social.api.MeRequest;
import com.sylalix.social.api.SocialAccount;
import com.sylalix.social.api.SocialProvider2;
import com.sylalix.social.api.User;
import com.sylalix.social.error.ApiException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import ymst.android.sylalix.Config;
import ymst.android.sylalix.R;
import ymst.android.sylalix.SocialProfileActivity;
import ymst.android.sylalix.SocialProfileBoardPhotoSelectorActivity;
import ymst.android.sylalix.SocialSharedPhotoActivity;
import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.BitmapUtils;
import ymst.android.sylalix.util.StringUtils;
import ymst.android.sylalix.util.ToastUtils;
import ymst.android.sylalix.view.ObservablePullToRefreshListView;

public class SocialProfileBoardFragment extends AbstractBaseFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView> {
    /**
     * Size variant used both to look up a cached image file and to download a missing one, so both
     * paths read and write the same file.
     */
    static final ImageSize2 PHOTO_SCALE = ImageSize2.KEEP640;

    /**
     * Board count at which the owner's add-board footer disappears; setUpFooter compares against
     * it.
     */
    public static final int MAX_NUMBER_OF_BOARDS = 3;

    /**
     * Request code for the photo picker started from the footer; onActivityResult matches on it to
     * trigger a reload.
     */
    private static final int REQUEST_CODE_PHOTO_PICKER_FOR_PROFILE_BOARD = 0;

    ObservablePullToRefreshListView mListView;
    private ProfileBoardAdapter mAdapter;
    LayoutInflater mInflater;
    private View mFooter;

    private FrameLayout mEmptyView;
    /**
     * Last height passed to setEmptyViewHeight, kept so setUpEmptyView can reapply it once the
     * empty view is shown.
     */
    private int mEmptyViewHeight;

    private LinearLayout mProfileFooterAddBoard;
    private TextView mProfileFooterAddBoardTitleText;

    private DisplayMetrics mDisplayMetrics;
	/**
	 * Row height in pixels for each board photo, set in onCreateView to a third of the screen
	 * width and applied to every row in getView.
	 */
	int mProfileBoardPhotorHeight;

    private LinearLayout mProfileHeaderRoot;
    private TextView mBiographyText;
    private LinearLayout mServiceIconBlock;
    private ImageButton mFacebookButton;
    private ImageButton mTwitterButton;
    private ImageButton mInstagramButton;
    private ImageButton mTumblrButton;
    private ImageButton mKikButton;
    private ImageButton mWebSiteButton;
    private TextView mProfileEditButton;

    private LinearLayout mBiographyBlock;
    private String mUserId;
    private String mMyUserId;
    /**
     * Set in onCreateView; switches the footer, empty view and each row between owner mode and
     * visitor mode.
     */
    boolean mIsMyProfile;
    private SharedPreferences mSharedPreferences;
    /**
     * Current user shown; replaced by the host activity or by a successful reload, and read by
     * every setUp method through refreshViews.
     */
    User mUserData;

    /**
     * Stores the height even when the empty view does not exist yet; when it does, the layout
     * params are changed in place and a new layout pass is requested so the height takes effect.
     */
    public void setEmptyViewHeight(int height) {
        mEmptyViewHeight = height;
        if(mEmptyView != null) {
            mEmptyView.getLayoutParams().height = height;
            mEmptyView.requestLayout();
        }
    }


    /**
     * refreshViews touches the header and list views, so this must be called after onCreateView
     * has built them.
     */
    public void setUserDataFromActivity(User userData) {
        mUserData = userData;
        refreshViews();
    }


    /**
     * フッターを描画します。
     * @param boards ボードに登録されている画像数
     */
    private void setUpFooter(int boards) {
        // The footer starts hidden in initView and becomes visible on the first board load; only
        // its add-board block varies after that.
        mFooter.setVisibility(View.VISIBLE);
        // The add-board block appears only to the owner with room left: 0 boards shows the
        // first-board title, 1 or 2 show the "more" title, and 3 or more hide the block.
        if(mIsMyProfile && boards < MAX_NUMBER_OF_BOARDS) {
            if(boards > 0) {
                mProfileFooterAddBoardTitleText.setText(R.string.social_promotion_placeholder_title_more);
            } else {
                mProfileFooterAddBoardTitleText.setText(R.string.social_promotion_placeholder_title);
            }
            mProfileFooterAddBoard.setVisibility(View.VISIBLE);
            mProfileFooterAddBoard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), SocialProfileBoardPhotoSelectorActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_PHOTO_PICKER_FOR_PROFILE_BOARD);
                }
            });
        } else {
            // The listener is cleared as well as hidden, so a visitor's or full profile's footer
            // cannot open the picker.
            mProfileFooterAddBoard.setVisibility(View.GONE);
            mProfileFooterAddBoard.setOnClickListener(null);
        }
    }


    /**
     * Biography, SNSサービスアカウントへのリンク、その他必要なものをセットアップします。
     */
    private void setUpBiographyAndServiceIcons() {

        // The biography is set as a SPANNABLE buffer so the cast to Spannable on the next line
        // holds and link underlines can be removed in place.
        String bio = mUserData.getBiography();
        if(bio != null && bio.length() > 0) {
            mBiographyText.setText(bio, TextView.BufferType.SPANNABLE);
            StringUtils.stripUnderlineFromLinks((Spannable) mBiographyText.getText(), true);
            mBiographyBlock.setVisibility(View.VISIBLE);
        } else {
            mBiographyBlock.setVisibility(View.GONE);
        }

        /* setup all service icons and web site */
        setUpServices(mUserData);

        /* If there is no description and no icon, the whole header will be hidden. */
        if(mBiographyBlock.getVisibility() == View.GONE && mServiceIconBlock.getVisibility() == View.GONE) {
            // The edit button is shown only when the header is hidden and the profile is the
            // viewer's own, giving an owner with an empty header a way to fill it in.
            mProfileHeaderRoot.setVisibility(View.GONE);
            if(mIsMyProfile) {
                /* 自分のプロフィールの場合、編集ボタンを出す */
                mProfileEditButton.setVisibility(View.VISIBLE);
            } else {
                mProfileEditButton.setVisibility(View.GONE);
            }
        } else {
        	mProfileHeaderRoot.setVisibility(View.VISIBLE);
	        mProfileEditButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
    	// Only the edit-profile button registers this fragment as its listener; it opens the
    	// settings screen.
    	switch(v.getId()) {
    	case R.id.social_profile_board_header_edit_profile:
    		/* プロフィール編集ボタンが押された場合：設定画面を開く */
    		Intent intent = new Intent(getActivity(), Config.class);
    		startActivity(intent);
    		break;
    	default:
    		break;
    	}
    }

    /**
     * 空の状態のView全体を作成します。
     * @param boards ボードに登録されている画像数
     */
    private void setUpEmptyView(int boards) {
        // The owner never sees the empty view, since the footer already offers adding a board.
        if(mIsMyProfile) {
            mEmptyView.setVisibility(View.GONE);
        } else {
        	// A visitor sees the empty view only when there are no boards and the header is hidden
        	// too, i.e. the page would show nothing at all.
        	if(boards == 0 && mProfileHeaderRoot.getVisibility() == View.GONE) {
	            mEmptyView.setVisibility(View.VISIBLE);
	            if(mEmptyViewHeight > 0) {
	                // Reapplies a height stored before the empty view existed or was visible; a
	                // height of 0 leaves the layout's own height.
	                setEmptyViewHeight(mEmptyViewHeight);
	            }
	            // 少し遅らせてアクティビティ側の処理を呼び出す
	            new Handler().postDelayed(new Runnable() {
	            	@Override
	            	public void run() {
	            		// Runs 300 ms later on the main thread; the null check covers the fragment
	            		// having been detached in the meantime, and the cast assumes the host is
	            		// SocialProfileActivity.
	            		SocialProfileActivity activity = (SocialProfileActivity) getActivity();
	            		if(activity != null) {
	            			activity.selectPhotosTab();
	            		}
	            	}
	            }, 300);

        	} else {
        		mEmptyView.setVisibility(View.GONE);
        	}
        }
    }


    /**
     * 画面をリフレッシュ表示します。
     */
    final void refreshViews() {

        // The header is set up first because setUpEmptyView, reached through loadProfileBoard,
        // reads the header root's visibility that this call sets.
        setUpBiographyAndServiceIcons();

        loadProfileBoard();
    }


    /**
     * リストビューを作成します。
     * @param view リストビューの描画先になるView
     */
    private void initView(View view) {
        // The adapter is created before the list is found but attached last, after the header and
        // footer are added.
        mAdapter = new ProfileBoardAdapter(this);
        mEmptyView = (FrameLayout) view.findViewById(R.id.social_profile_board_listing_empty_view_frame);
        mListView = (ObservablePullToRefreshListView) view.findViewById(R.id.social_profile_board_listview);

        // header
        View header = mInflater.inflate(R.layout.social_profile_board_header, null, false);

        mProfileHeaderRoot = (LinearLayout) header.findViewById(R.id.social_profile_board_header_root);
        mProfileHeaderRoot.setOnClickListener(null);  // makes the header clickable so that it consumes click events
        
        mProfileEditButton = (TextView) header.findViewById(R.id.social_profile_board_header_edit_profile);
        mProfileEditButton.setOnClickListener(this);

        mBiographyBlock = (LinearLayout) header.findViewById(R.id.social_profile_board_header_bio_block);

        mBiographyText = (TextView) header.findViewById(R.id.social_profile_biography);

        mServiceIconBlock = (LinearLayout) header.findViewById(R.id.social_profile_board_header_icons_block);
        mFacebookButton = (ImageButton) header.findViewById(R.id.social_profile_service_icon_facebook);
        mTwitterButton = (ImageButton) header.findViewById(R.id.social_profile_service_icon_twitter);
        mInstagramButton = (ImageButton) header.findViewById(R.id.social_profile_service_icon_instagram);
        mTumblrButton = (ImageButton) header.findViewById(R.id.social_profile_service_icon_tumblr);
        mKikButton = (ImageButton) header.findViewById(R.id.social_profile_service_icon_kik);
        mWebSiteButton = (ImageButton) header.findViewById(R.id.social_profile_service_icon_website);

        // The header and footer are added before setAdapter, which older ListView versions
        // require; passing false for isSelectable keeps them out of item selection.
        mListView.getRefreshableView().addHeaderView(header, null, false);

        // footer
        mFooter = mInflater.inflate(R.layout.social_profile_board_footer, null, false);
        mProfileFooterAddBoard = (LinearLayout) mFooter.findViewById(R.id.social_profile_board_footer_add_board);
        mProfileFooterAddBoardTitleText = (TextView) mFooter.findViewById(R.id.social_profile_board_footer_add_board_title);

        mListView.getRefreshableView().addFooterView(mFooter, null, false);
        // Hidden until setUpFooter runs on the first board load, so an empty footer does not flash
        // before data arrives.
        mFooter.setVisibility(View.GONE);

        // リスナ処理を設定
        mListView.setOnRefreshListener(this);
        mListView.setAdapter(mAdapter);
    }

    /**
     * Starts from a state with every icon hidden and listener cleared, then turns on the website
     * icon and one icon per public account; the block is shown when there is a website or any
     * public account.
     */
    private void setUpServices(User user) {
        boolean bShowServiceBlock = false;
        deleteAllServiceIcons();

        // web site
        String url = user.getWebsiteUrl();
        AppLog.logInfo("--- webSiteUrl = " + url);
        if(url != null && url.length() > 0) {
            setupWebSiteIcon(url);
            bShowServiceBlock = true;
        }

        // services
        ArrayList<SocialAccount> accounts = new ArrayList<SocialAccount>(user.getAccounts().getAccounts());
        for(SocialAccount account : accounts) {
            if(account.isPublic()) {
                setUpServiceIcon(account);
                // The block is marked visible for every public account, independent of whether
                // setUpServiceIcon finds a usable name or uid for it.
                bShowServiceBlock = true;
            }
        }

        if(bShowServiceBlock) {
            mServiceIconBlock.setVisibility(View.VISIBLE);
        } else {
            mServiceIconBlock.setVisibility(View.GONE);
        }
    }

    /**
     * Resets all six buttons so icons from a previously shown user do not linger after a refresh
     * with different data.
     */
    private void deleteAllServiceIcons() {

        mFacebookButton.setVisibility(View.GONE);
        mTwitterButton.setVisibility(View.GONE);
        mInstagramButton.setVisibility(View.GONE);
        mTumblrButton.setVisibility(View.GONE);
        mKikButton.setVisibility(View.GONE);
        mWebSiteButton.setVisibility(View.GONE);

        mFacebookButton.setOnClickListener(null);
        mTwitterButton.setOnClickListener(null);
        mInstagramButton.setOnClickListener(null);
        mTumblrButton.setOnClickListener(null);
        mKikButton.setOnClickListener(null);
        mWebSiteButton.setOnClickListener(null);
    }

    /**
     * The URL string is captured as given; the click logs a tracking event and hands the parsed
     * Uri to an ACTION_VIEW intent.
     */
    private void setupWebSiteIcon(final String url) {
        mWebSiteButton.setVisibility(View.VISIBLE);
        mWebSiteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                flurryTrackSignificantEvent("ServiceIconClick", "type", "website");
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                startActivity(intent);
            }
        });
    }

    /**
     * Shows at most one button per provider type; if a user has two public accounts of the same
     * provider, the later one overwrites the earlier one's listener.
     */
    private void setUpServiceIcon(SocialAccount account) {

        boolean isPublic = account.isPublic();
        final String name = account.getName();
        final String uid = account.getUid();
        String url = account.getUrl();
        AppLog.logInfo("--- provider=" + account.getProvider().toString() + ", isPublic=" + isPublic + ", name=" + name + ", uid=" + uid +  ", url=" + url);

        // the user id or name must not be empty to open the service user's page
        SocialProvider2 provider = account.getProvider();
        switch(provider) {
        case FACEBOOK:
            // The Facebook link is built from the account uid, while the other providers below use
            // the account name.
            if(uid != null && uid.length() >= 1) {
                mFacebookButton.setVisibility(View.VISIBLE);
                mFacebookButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        flurryTrackSignificantEvent("ServiceIconClick", "type", "facebook");
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.facebook.com/" + uid));
                        startActivity(intent);
                    }
                });
            }
            break;
        case TWITTER:
            if(name != null && name.length() >= 1) {
                mTwitterButton.setVisibility(View.VISIBLE);
                mTwitterButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        flurryTrackSignificantEvent("ServiceIconClick", "type", "twitter");
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://twitter.com/" + name));
                        startActivity(intent);
                    }
                });
            }
            break;
        case INSTAGRAM:
            if(name != null && name.length() >= 1) {
                mInstagramButton.setVisibility(View.VISIBLE);
                mInstagramButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        flurryTrackSignificantEvent("ServiceIconClick", "type", "instagram");
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://instagram.com/" + name));
                        startActivity(intent);
                    }
                });
            }
            break;
        case TUMBLR:
            if(name != null && name.length() >= 1) {
                mTumblrButton.setVisibility(View.VISIBLE);
                mTumblrButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        flurryTrackSignificantEvent("ServiceIconClick", "type", "tumblr");
                        // For Tumblr the name becomes the host's subdomain rather than a path
                        // segment, so a name "abc" opens the abc subdomain.
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://" + name + ".tumblr.com"));
                        startActivity(intent);
                    }
                });
            }
            break;
        case KIK:
            if(name != null && name.length() >= 1) {
                mKikButton.setVisibility(View.VISIBLE);
                mKikButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        flurryTrackSignificantEvent("ServiceIconClick", "type", "kik");
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://kik.com/u/open/" + name));
                        startActivity(intent);
                    }
                });
            }
            break;
        // Providers without a branch here get no button.
        default:
            break;
        }
    }


    /**
     * 投稿された画像の一覧をリストに表示します。
     */
    private void loadProfileBoard() {
        // Clears before adding, so every call rebuilds the list from mUserData instead of
        // appending to the previous rows.
        mAdapter.clearItems();
        int boardSize = 0;
        // A null manager leaves the list empty and boardSize at 0, so the footer and empty view
        // behave as for a user without boards.
        final ProfileBoardManager manager = mUserData.getProfileBoardContainers();
        if(manager != null) {
            // The count passed to the footer and empty view comes from getBoardCount, not from the
            // number of boards iterated below.
            boardSize = manager.getBoardCount();
            ArrayList<ProfileBoard> items = new ArrayList<ProfileBoard>();
            for(ProfileBoard item : manager.getBoards()) {
                items.add(item);
            }
            // Sorts by creation time ascending, so the oldest board is the first row.
            Collections.sort(items, new DateComparator());
            mAdapter.addItems(items);
        }
        // addItems does not notify the list, so this single notify covers both the clear and the
        // add.
        mAdapter.notifyDataSetChanged();

        setUpFooter(boardSize);

        setUpEmptyView(boardSize);
    }


    /**
     * True only when the first attached child is at ListView position 0, which is the header, and
     * its top sits exactly at the list's top padding; an empty list with no children returns
     * false.
     */
    public boolean isFragmentScrollTop() {
        boolean isTop = false;
        if(mListView != null && mListView.getRefreshableView() != null) {
            ListView listView = mListView.getRefreshableView();
            if(listView.getChildCount() > 0 && listView.getPositionForView(listView.getChildAt(0)) == 0) {
                isTop = listView.getChildAt(0).getTop() == listView.getPaddingTop();
            }
        }
        return isTop;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 初回のデータ取得
        SocialProfileActivity activity = (SocialProfileActivity)getActivity();
        // Takes whatever profile the activity already holds; if it is still null, the views stay
        // empty until setUserDataFromActivity delivers the user.
        mUserData = activity.getUserProfile();
        if (mUserData != null) {
            refreshViews();
        }
    }

    /**
     * 写真選択画面から戻った際の処理を行います。
     * 成功していれば画面をリフレッシュします。
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_PHOTO_PICKER_FOR_PROFILE_BOARD:
                // Only a successful pick reloads; a cancelled picker leaves the screen as it is.
                if(resultCode == Activity.RESULT_OK) {
                    // 画像を投稿後そのままリフレッシュを実行
                    onRefresh(null);
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so the viewer's own id is ready when mIsMyProfile is computed
        // there.
        mSharedPreferences = getActivity().getSharedPreferences("sylalix_pref", Context.MODE_PRIVATE);
        mMyUserId = mSharedPreferences.getString("social_service_id", null);
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		this.mInflater = inflater;
        View view = mInflater.inflate(R.layout.social_profile_board, container, false);

        mDisplayMetrics = getResources().getDisplayMetrics();
        final int profileBoardViewWidth = mDisplayMetrics.widthPixels;
        // A third of the screen width in pixels, rounded down: a 1080 px wide screen gives 360 px
        // rows, and 1000 px gives 333.
        mProfileBoardPhotorHeight = profileBoardViewWidth / 3;

        initView(view);

        Bundle args = getArguments();
        if(args != null) {
            mUserId = args.getString("user_id");
        }

        // The profile counts as the viewer's own only when the user_id argument equals the id
        // stored in preferences.
        mIsMyProfile = mUserId.equals(mMyUserId);

        return view;
	}

    /**
     * ユーザー情報を再取得して画面を更新します。
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {

        // Called by a pull gesture and, with a null view, after a photo pick, a delete or a
        // description edit. The user is reloaded by id and the first user in the result replaces
        // mUserData.
        new MeRequest().loadUser(getApplicationContext(), mUserId, new RestApiEventHandlerForFragment<MeRequest>(this) {
            @Override
            public void onSuccessInternal(MeRequest result) {

                // Every outcome (success, cancel, failure) ends the pull-to-refresh indicator;
                // only success with a result redraws the screen.
                mListView.onRefreshComplete();

                if (result != null) {
                    mUserData = (User) result.getUsers().get(0);
                    refreshViews();
                }
            }

            @Override
            public void onCancelledInternal() {

                mListView.onRefreshComplete();
            }

            @Override
            public void onFailureInternal(ApiException error) {

                mListView.onRefreshComplete();
            }

            @Override
            public void onPrepareInternal() {
                // empty
            }
        });
    }

    public void scrollToTop() {
        // Position 0 is the header view, so this jumps to the very top of the list.
        mListView.getRefreshableView().setSelection(0);
    }


    /**
     * データのデフォルトソート順として使用する日時を比較するクラスです。
     */
    static class DateComparator<T> implements Comparator<T> {

        @Override
        public int compare(T object1, T object2) {
            ProfileBoard board1 = (ProfileBoard)object1;
            ProfileBoard board2 = (ProfileBoard)object2;

            Date date1 = board1.getCreatedAt();
            Date date2 = board2.getCreatedAt();

            long time1 = date1.getTime();
            long time2 = date2.getTime();
            // Compares the raw millisecond values instead of subtracting them, which avoids an int
            // overflow from a long difference.
            return time1 < time2 ? -1 : (time1 == time2 ? 0 : 1);
        }
    }


    /**
     * ボードに投稿されている写真一覧を表示するためのアダプタです。
     */
    static class ProfileBoardAdapter extends BaseAdapter {

        private List<ProfileBoard> mItems;

        public ProfileBoardAdapter(SocialProfileBoardFragment fragment) {
            this(fragment, new ArrayList<ProfileBoard>());
        }


        public ProfileBoardAdapter(SocialProfileBoardFragment fragment, List<ProfileBoard> items) {
            super();
            this.fragment = fragment;
            mItems = items;
        }


        @Override
        public int getCount() {
            return mItems.size();
        }


        @Override
        public Object getItem(int position) {
            // Out-of-range positions return null instead of throwing.
            if(position < 0 || position >= mItems.size()) {
                return null;
            }
            return mItems.get(position);
        }


        @Override
        public long getItemId(int position) {
            // The position doubles as the item id, so ids are not stable across reloads.
            return position;
        }


        /**
         * 行のViewの一覧を作成します。
         * {@inheritDoc}
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each branch below sets both the visible and the hidden control's listener and
            // visibility, because a recycled row may carry state from a board shown in the other
            // mode.
            ProfileBoard item = (ProfileBoard)getItem(position);

            ViewHolder holder;
            if(convertView == null) {
                convertView = fragment.mInflater.inflate(R.layout.social_profile_board_item, null);

                holder = new ViewHolder(this);
                holder.mRootLayout = (FrameLayout) convertView.findViewById(R.id.social_profile_board_item_root);
                holder.mPhotoView = (ImageView) convertView.findViewById(R.id.social_profile_board_item_photo);
                holder.mPhotoFrame = (ImageView) convertView.findViewById(R.id.social_profile_board_item_frame);
                holder.mPhotoFrameWithoutGradient = (ImageView) convertView.findViewById(R.id.social_profile_board_item_frame_without_gradient);
                holder.mDeleteButton = (ImageButton) convertView.findViewById(R.id.social_profile_board_item_delete);
                holder.mDescriptionText = (TextView) convertView.findViewById(R.id.social_profile_board_item_title);

                // holderを行Viewへ登録
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            // The delete button's tag holds the board id, which DeleteButtonListener reads back
            // when clicked.
            if(fragment.mIsMyProfile) {
                holder.mDeleteButton.setVisibility(View.VISIBLE);
                holder.mDeleteButton.setTag(item.getId());
                holder.mDeleteButton.setOnClickListener(new DeleteButtonListener(this));
            } else {
                holder.mDeleteButton.setVisibility(View.GONE);
                holder.mDeleteButton.setOnClickListener(null);
            }

            String description = item.getDescription();
            // Owner mode: the description is always shown and editable, with a hint when empty; on
            // API 11 and later an empty description is drawn at half opacity so it reads as a
            // placeholder.
            if(fragment.mIsMyProfile) {
                holder.mDescriptionText.setVisibility(View.VISIBLE);
                holder.mDescriptionText.setHint(R.string.social_promotion_photo_description_hint);
                holder.mPhotoFrame.setVisibility(View.VISIBLE);
                holder.mPhotoFrame.setTag(item.getPhotoId());
                holder.mPhotoFrame.setOnClickListener(new PhotoClickListener(this));
                holder.mPhotoFrameWithoutGradient.setVisibility(View.GONE);
                holder.mPhotoFrameWithoutGradient.setOnClickListener(null);

                holder.mDescriptionText.setVisibility(View.VISIBLE);
                holder.mDescriptionText.setText(description);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    if(description != null && description.length() > 0) {
                        holder.mDescriptionText.setAlpha(1.0f);
                    } else {
                        holder.mDescriptionText.setAlpha(0.5f);
                    }
                }
            } else {
                // Visitor mode: a board with a description gets the gradient frame and the text;
                // one without gets the plain frame and no text. In each case the frame's tag holds
                // the photo id for PhotoClickListener.
                if(description != null && description.length() > 0) {
                    holder.mPhotoFrame.setVisibility(View.VISIBLE);
                    holder.mPhotoFrame.setTag(item.getPhotoId());
                    holder.mPhotoFrame.setOnClickListener(new PhotoClickListener(this));
                    holder.mPhotoFrameWithoutGradient.setVisibility(View.GONE);
                    holder.mPhotoFrameWithoutGradient.setOnClickListener(null);

                    holder.mDescriptionText.setVisibility(View.VISIBLE);
                    holder.mDescriptionText.setText(description);
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        holder.mDescriptionText.setAlpha(1.0f);
                    }
                } else {
                    holder.mPhotoFrame.setVisibility(View.GONE);
                    holder.mPhotoFrame.setOnClickListener(null);
                    holder.mPhotoFrameWithoutGradient.setVisibility(View.VISIBLE);
                    holder.mPhotoFrameWithoutGradient.setTag(item.getPhotoId());
                    holder.mPhotoFrameWithoutGradient.setOnClickListener(new PhotoClickListener(this));
                    holder.mDescriptionText.setVisibility(View.GONE);
                }
            }

            if(fragment.mIsMyProfile) {
                // The description text's tag is the board id, not the photo id, because editing
                // targets the board.
                holder.mDescriptionText.setTag(item.getId());
                holder.mDescriptionText.setOnClickListener(new DescriptionListener(this));
            } else {
                holder.mDescriptionText.setOnClickListener(null);
            }

            LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) holder.mRootLayout.getLayoutParams();
            // Every row is forced to the precomputed height, a third of the screen width.
            layoutParam.height = fragment.mProfileBoardPhotorHeight;
            holder.mRootLayout.setLayoutParams(layoutParam);

            Photo photo = item.getPhoto();
            if(photo != null) {
                File imageFile = photo.getImageFile(fragment.getApplicationContext(), PHOTO_SCALE);
                if(imageFile.exists()) {
                    // 写真があれば画像を表示する（バッドケースで画像データが壊れていることもあるので、その場合はダウンロードして表示する）
                    Bitmap bitmap = BitmapUtils.decodeFileWithFallback(imageFile);
                    // Setting the decoded bitmap even when it is null clears any image left from a
                    // recycled row before the download starts.
                    holder.mPhotoView.setImageBitmap(bitmap);
                    if(bitmap == null) {
                        // A cached file that fails to decode is deleted so the next download
                        // writes a fresh copy instead of reusing the broken one.
                        photo.deleteImageFile(fragment.getApplicationContext(), PHOTO_SCALE);
                        // 画像データをサーバーからダウンロードする
                        requestPhotoImage(photo, holder.mPhotoView);
                    }
                } else {
                    // ローカルに画像データが無いのでダウンロードしてセットする
                    requestPhotoImage(photo, holder.mPhotoView);
                }
            }

            return convertView;
        }


        /**
         * 写真をダウンロードするリクエストを発行します。
         * @param photo 対象の写真
         * @param imageView 設定先のImageView
         */
        private void requestPhotoImage(Photo photo, ImageView imageView) {

            // ImageViewを保持し続けないようWeakReferenceで参照する
            final WeakReference<ImageView> imageViewRef = new WeakReference<ImageView>(imageView);
            photo.downloadImage(fragment.getActivity(), PHOTO_SCALE, new RestApiEventHandlerForFragment<File>(fragment) {

                @Override
                public void onSuccessInternal(File imageFile) {
                    // A null result or a file that does not exist leaves the view unchanged.
                    if((imageFile != null) && (imageFile.exists())) {
                        ImageView imageView = imageViewRef.get();
                        if(imageView != null) {
                            imageView.setImageBitmap(BitmapUtils.decodeFileWithFallback(imageFile));
                        }
                    }
                }


                @Override
                public void onCancelledInternal() {
                    // empty
                }


                @Override
                public void onFailureInternal(ApiException error) {
                    ToastUtils.showToast(fragment.getApplicationContext(), error.getLocalizedMessage(), Toast.LENGTH_SHORT);
                }


                @Override
                public void onPrepareInternal() {
                    // empty
                }
            });
        }


        /**
         * タイトルを編集したときのダイアログを表示します。
         */
        static class DescriptionListener implements View.OnClickListener {

            final ProfileBoardAdapter adapter;

            DescriptionListener(ProfileBoardAdapter adapter) {
                this.adapter = adapter;
            }

            @Override
            public void onClick(View view) {
                // The view's tag is the board id set in getView; a null tag means the row was not
                // set up for editing and nothing happens.
                final String id = (String)view.getTag();
                // When the description is empty the TextView shows only its hint, so getText is
                // empty and the edit box starts blank rather than holding the hint.
                final String text = ((TextView)view).getText().toString();
                if(id != null) {
                    final EditText editText = new EditText(adapter.fragment.getApplicationContext());
                    boolean isEmpty = (text == null || text.length() <= 0);
                    if(!isEmpty) {
                        editText.setText(text);
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(adapter.fragment.getActivity());
                    builder.setCancelable(true);
                    builder.setTitle(R.string.social_promotion_photo_description_hint);
                    builder.setView(editText);
                    builder.setNegativeButton(R.string.social_promotion_descripiotn_dialog_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    });
                    builder.setPositiveButton(R.string.social_promotion_descripiotn_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // タイトル変更を実行
                            String value = editText.getText().toString();
                            if(value != null) {
                                adapter.updateDescription(id, value);
                            }
                        }
                    });
                    builder.create().show();
                }
            }
        }


        /**
         * 削除ボタンをクリックしたときのダイアログを表示します。
         */
        static class DeleteButtonListener implements View.OnClickListener {

            final ProfileBoardAdapter adapter;

            DeleteButtonListener(ProfileBoardAdapter adapter) {
                this.adapter = adapter;
            }

            @Override
            public void onClick(View view) {
                final String id = (String)view.getTag();
                if(id != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(adapter.fragment.getActivity());
                    builder.setTitle(R.string.social_promotion_remove_dialog_title);
                    builder.setMessage(R.string.social_promotion_remove_dialog_message);
                    builder.setCancelable(true);
                    builder.setNegativeButton(R.string.social_promotion_remove_dialog_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    });
                    builder.setPositiveButton(R.string.social_promotion_remove_dialog_remove, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 削除処理を呼び出す
                            adapter.deletePromotionPhoto(id);
                        }
                    });
                    builder.create().show();
                }
            }
        }


        /**
         * 写真をタップして詳細画面へ遷移するリスナーです。
         */
        static class PhotoClickListener implements View.OnClickListener {

            final ProfileBoardAdapter adapter;

            PhotoClickListener(ProfileBoardAdapter adapter) {
                this.adapter = adapter;
            }

            @Override
            public void onClick(View view) {

                final String photoId = (String)view.getTag();
                if(photoId != null) {
                    Intent intent = new Intent(adapter.fragment.getActivity(), SocialSharedPhotoActivity.class);
                    intent.putExtra("photo_id", photoId);
                    adapter.fragment.startActivity(intent);
                }
            }
        }


        /**
         * ボードビューに配置されるコンポーネントをグルーピングするクラスです。
         */
        static class ViewHolder {

            FrameLayout mRootLayout;
            ImageView mPhotoView;
            ImageView mPhotoFrame;
            ImageView mPhotoFrameWithoutGradient;
            ImageButton mDeleteButton;
            TextView mDescriptionText;

            final ProfileBoardAdapter adapter;

            ViewHolder(ProfileBoardAdapter adapter) {
                this.adapter = adapter;
            }
        }


        /**
         * 描画に使用するデータの更新を行います。
         * リストの更新は行いません。
         * @param items プロフィールのボードに投稿された写真の一覧
         */
        public void addItems(List<ProfileBoard> items) {
            mItems.addAll(items);
        }


        public void clearItems() {
            mItems.clear();
        }


        /**
         * The owning fragment, used for the inflater, the owner flag, row height, contexts and
         * reloads.
         */
        private final SocialProfileBoardFragment fragment;


        /**
         * 削除ボタンクリック時の処理を行います。
         * @param id 削除するボードのID
         */
        final void deletePromotionPhoto(final String id) {

            // Deletes on the server; only a successful delete reloads the user, which rebuilds the
            // list and footer count. A cancel or failure leaves the screen unchanged with no
            // message.
            new ProfileBoardManager().deleteBoard(fragment.getApplicationContext(), id, new RestApiEventHandlerForFragment<Void>(fragment) {
                @Override
                public void onSuccessInternal(Void result) {
                    fragment.onRefresh(null);
                }


				@Override
                public void onCancelledInternal() {
                    // empty
                }


				@Override
                public void onFailureInternal(ApiException error) {
                    // empty
                }


				@Override
                public void onPrepareInternal() {
                    // empty
                }
            });
        }


        /**
         * 画像のタイトルをサーバーへ保存します。
         * @param boardId 編集対象のボードのID
         * @param description 新しいタイトル
         */
        final void updateDescription(final String boardId, final String description) {

            // Saves the new description; on success the whole user is reloaded rather than
            // patching the one row, and a cancel or failure leaves the old text shown.
            new ProfileBoardManager().updateBoard(fragment.getApplicationContext(), boardId, description, new RestApiEventHandlerForFragment<ProfileBoard>(fragment) {
                @Override
                public void onSuccessInternal(ProfileBoard result) {
                    fragment.onRefresh(null);
                }

				@Override
                public void onCancelledInternal() {
                    // empty
                }

				@Override
                public void onFailureInternal(ApiException error) {
                    // empty
                }

				@Override
                public void onPrepareInternal() {
                    // empty
                }
            });
        }
    }
}
