/*
 * Shows a paged, pull-to-refresh list of social activity entries in one of two modes: the user's
 * own notifications (LastSeenType.ME) or the activity of followed users (LastSeenType.FOLLOWING),
 * chosen from the fragment arguments. The lifecycle must run in order: onCreate reads the stored
 * account and builds the adapter, onCreateView inflates and wires the list, and onActivityCreated
 * calls start, which resets paging and loads the first page. getActivityLogs appends later pages
 * when the last row comes into view, while refreshActivityLogs reloads from offset 0 on a pull, a
 * reconnect or a mode switch. mEnableLoading is cleared when a request is prepared and set again
 * when it ends, so loads and refreshes are skipped while another is running. ActivityLogsAdapter
 * picks one of three row layouts and builds linked messages, and row images come from cached files
 * or downloads that are applied only if the row is still on screen.
 */
package ymst.android.sylalix.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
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

import com.sylalix.social.api.ActivityLog;
import com.sylalix.social.api.ActivityLogCategory;
import com.sylalix.social.api.ActivityLogList;
import com.sylalix.social.api.FollowActivityLog;
import com.sylalix.social.api.ImageSize2;
import com.sylalix.social.api.InformationActivityLog;
import com.sylalix.social.api.LastSeenType;
import com.sylalix.social.api.MeRequest;
import com.sylalix.social.api.Photo;
import com.sylalix.social.api.PhotoActivityLog;
import com.sylalix.social.api.PhotoCollection;
import com.sylalix.social.api.PhotoSize;
import com.sylalix.social.api.PopularPhotoActivityLog;
import com.sylalix.social.api.SubjectUsersObject;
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
import java.util.List;
import java.util.Locale;

import ymst.android.sylalix.R;
import ymst.android.sylalix.SocialProfileActivity;
import ymst.android.sylalix.SocialSharedPhotoActivity;
import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.BitmapUtils;
import ymst.android.sylalix.util.DateTimeUtils;
import ymst.android.sylalix.util.NetworkUtils;
import ymst.android.sylalix.util.PushNotifier;
import ymst.android.sylalix.util.StringUtils;
import ymst.android.sylalix.util.ToastUtils;
import ymst.android.sylalix.view.InnerGridView;

/**
 * All list state is kept in package-visible fields so that the static nested adapter and holder
 * classes can read and change it through their fragment reference.
 */
public class SocialActivityFragment extends AbstractBaseFragment {
    /**
     * Argument key read in onCreateView. LIST_TYPE_NOTIFICATION (0) selects LastSeenType.ME; any
     * other value, or a missing key, selects LastSeenType.FOLLOWING.
     */
    public static final String KEY_LIST_TYPE = "list_type";
    public static final int LIST_TYPE_ACTIVITY = 1;
    public static final int LIST_TYPE_NOTIFICATION = 0;
    /**
     * Used to divide the screen width into thumbnail cells. For example, a 1080 px wide display
     * gives mPhotoGridThumbnailWidth = 1080 / 4 = 270 px.
     */
    private static final int PHOTO_GRID_COLUMN_NUM = 4;
    /**
     * Icon and photo size variants. Cache lookup, cache deletion and download must use the same
     * variant so that they refer to the same cached file.
     */
    static final PhotoSize sIconScale = PhotoSize.SQUARE120;
    static final ImageSize2 sSmallPhotoScale = ImageSize2.SQUARE120;
    /**
     * Milliseconds to wait after a failed page load before mEnableLoading is set again. Without
     * the wait, the last-item listener could fire a new request right away.
     */
    static int DELAY_TIME = 2000;

    private View mActionBarShadow;
    LinearLayout mEmptyView;
    TextView mEmptyViewText;
    private View mFooter;
    private LinearLayout mFullScreenLoadingView;
    PullToRefreshListView mListView;
    private LayoutInflater mInflater;
    private LinearLayout mNoInternetEmptyView;
    ActivityLogsAdapter mAdapter;
    ActivityLogList mActivityLogs;
    Handler mHandler;
    /**
     * Date passed to every page request of one session. start and a successful refresh set it, so
     * that later pages query against the same fixed time.
     */
    Date mQueryDate;
    /**
     * Creation time of the first row when it was last saved. getView compares rows against it to
     * place the unread divider in ME mode.
     */
    Date mLastReadDate;
    LastSeenType mRequestType = LastSeenType.ME;
    private SharedPreferences mSharedPreferences;
    String mMyId;
    String mMyScreenName;
    /**
     * Default thumbnail height used until onCreate computes it from the display width.
     */
    int mPhotoGridThumbnailWidth = 80;

    /**
     * mEnableLoading is false while a request is in flight. mHasMore turns false once
     * getActivityLogs sees the end marker or a shrinking list.
     */
    boolean mEnableLoading = true;
    boolean mHasMore = true;
    /**
     * Page size sent with every request. It is also the step added to mOffset when the server
     * gives no usable next offset.
     */
    public static final int LOG_COUNT = 20;

    /**
     * Offset of the next page to request. It is 0 for the first page and advances in the success
     * handlers.
     */
    int mOffset = 0;

    /**
     * Updated by the scroll listener in initView and read by the image download callbacks.
     */
    VisibleItems mVisibleItems = new VisibleItems(this);

    /**
     * Holds the scroll window last reported by onScroll. Its positions count header views as list
     * positions, unlike adapter positions.
     */
    static class VisibleItems {
        final SocialActivityFragment fragment;
        public int mFirstPosition;
        public int mVisibleCount;

        VisibleItems(SocialActivityFragment fragment) {
            this.fragment = fragment;
            mFirstPosition = 0;
            mVisibleCount = 0;
        }

        /**
         * Turns an adapter position into a list position by adding the header count, then checks
         * it against the recorded window. For example, with 1 header, mFirstPosition 3 and
         * mVisibleCount 5, list positions 3 to 7 are on screen: adapter position 4 becomes 5 and
         * is visible, while adapter position 7 becomes 8 and is not.
         */
        public boolean isVisible(int position) {
            final int targetPosition =
                    ((ListView)fragment.mListView.getRefreshableView()).getHeaderViewsCount() +
                    position;
            return (this.mFirstPosition <= targetPosition &&
                    targetPosition < this.mFirstPosition + this.mVisibleCount);
       }
    };

    /**
     * The footer is inflated once and then reused, so showing or hiding it only toggles
     * visibility. It needs mInflater, which onCreateView sets before calling initView. It is
     * inflated against the list but not attached, so it gets the right layout params and
     * addFooterView adds it.
     */
    private View getProgressFooter() {
        if (mFooter == null) {
            mFooter = mInflater.inflate(
                    R.layout.social_activity_listview_item_progress,
                    mListView.getRefreshableView(),
                    false);
        }
        return mFooter;
    }

	/**
	 * Looks up the views and wires the list listeners. The footer is added before setAdapter,
	 * because older platform ListViews reject footer views added after an adapter is set.
	 */
	private void initView(View view) {
        mActionBarShadow = view.findViewById(R.id.social_activity_shadow_action_bar);

        mEmptyView = (LinearLayout)view.findViewById(R.id.social_activity_empty_view);
        mEmptyViewText = (TextView)view.findViewById(R.id.social_activity_empty_view_text);

        mFullScreenLoadingView = (LinearLayout)view.findViewById(R.id.social_activity_loading_view);

		mListView = (PullToRefreshListView)view
				.findViewById(R.id.social_activity_listview);
        mListView.getRefreshableView().addFooterView(getProgressFooter());
		// A pull refresh reloads from the start. It passes false because the pull indicator
		// already shows progress, so the full-screen loader is not needed.
		mListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshActivityLogs(mRequestType, false);
			}
		});
        // Reaching the last row asks for the next page and shows the footer spinner.
        // getActivityLogs itself ignores the call while loading or when no more pages exist.
        mListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

           @Override
           public void onLastItemVisible() {
               getActivityLogs(false, true);
           }
        });
        mListView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // Recorded so that download callbacks can tell whether their row is still on
                // screen.
                mVisibleItems.mFirstPosition = firstVisibleItem;
                mVisibleItems.mVisibleCount = visibleItemCount;
            }
        });
		// mAdapter comes from onCreate. When onCreate returned early because no account id was
		// stored, mAdapter is null here and getActivityLogs does nothing.
		mListView.setAdapter(mAdapter);

        mNoInternetEmptyView = (LinearLayout)view.findViewById(R.id.social_activity_empty_view_no_internet);
        TextView retrieve = (TextView)mNoInternetEmptyView.findViewById(R.id.empty_view_no_internet_reload);
        retrieve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshNoInternetEmptyView();
            }
        });
        // The no-internet panel covers the list when the view is created offline. The reload
        // button and onResume check again later.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            mNoInternetEmptyView.setVisibility(View.GONE);
        } else {
            mNoInternetEmptyView.setVisibility(View.VISIBLE);
        }
	}

    /**
     * Returns true only when the file exists, decodes to a non-null bitmap and a target view is
     * given. Callers that find an existing file but get false treat the cached file as unusable,
     * delete it and download again.
     */
    final boolean loadBitmap(final File imageFile, final ImageView imageView) {
        if (imageFile != null && imageFile.exists()) {
            final Bitmap bitmap = BitmapUtils.decodeFile(imageFile);
            if (bitmap != null && imageView != null) {
                imageView.setImageBitmap(bitmap);
                return true;
            }
        }
        return false;
    }

    /**
     * Once the network is back, hides the panel and reloads from offset 0 with the full-screen
     * loader. While still offline, the panel stays visible and nothing is requested.
     */
    final void refreshNoInternetEmptyView() {
        Context context = getApplicationContext();
        if (NetworkUtils.isNetworkAvailable(context)) {
            mNoInternetEmptyView.setVisibility(View.GONE);
            refreshActivityLogs(mRequestType, true);
        } else {
            mNoInternetEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Saves the creation time of the first row under a key chosen from the current mRequestType,
     * so the two modes track read state separately. It must run before mRequestType changes, as
     * toggleType does. mLastReadDate is updated even when topDate is null, which turns the unread
     * divider off. commit writes to storage before returning.
     */
    private void saveLastReadDate() {
        if (mAdapter != null && mAdapter.getCount() >= 1) {
            ActivityLog top = (ActivityLog)mAdapter.getItem(0);
            Date topDate = top.getCreatedAt();
            if (topDate != null) {
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                String keyName = mRequestType == LastSeenType.ME ?
                        "notification_last_read_date" :
                        "activity_last_read_date";
                editor.putLong(keyName, topDate.getTime()).commit();
            }
            mLastReadDate = topDate;
        }
    }

    /**
     * Shows or hides the full-screen loader. GONE is used rather than INVISIBLE so the hidden view
     * takes no space.
     */
    final void setFullScreenLoadingViewVisible(final boolean newValue) {
        final int visibility = newValue ? View.VISIBLE : View.GONE;
        mFullScreenLoadingView.setVisibility(visibility);
    }

    /**
     * Shows or hides the progress footer, inflating it first if it does not exist yet.
     */
    final void setProgressFooterVisible(final boolean newValue) {
        final int visibility = newValue ? View.VISIBLE : View.GONE;
        getProgressFooter().setVisibility(visibility);
    }

    /**
     * Resets all paging state for the current mode and loads the first page with the full-screen
     * loader. A last-read date that was never saved reads as 0, which is the epoch, so every row
     * counts as unread. The action bar shadow is shown only in ME mode.
     */
    private void start() {
        if (mRequestType == LastSeenType.ME) {
            mActionBarShadow.setVisibility(View.VISIBLE);
            mLastReadDate = new Date(mSharedPreferences.getLong("notification_last_read_date", 0));
        } else {
            mActionBarShadow.setVisibility(View.GONE);
            mLastReadDate = new Date(mSharedPreferences.getLong("activity_last_read_date", 0));
        }
        mQueryDate = new Date();
        mActivityLogs = new ActivityLogList();
        mEnableLoading = true;
        mOffset = 0;
        mHasMore = true;
        getActivityLogs(true, false);
    }

    /**
     * Loads the page at mOffset and hands it to the shared list the adapter reads. It runs only
     * when no request is in flight, more pages exist, the fragment is attached and the adapter
     * exists. savedCount records the row count before the request, so success can tell whether the
     * list shrank.
     */
    public void getActivityLogs(final boolean fullScreenLoadingView, final boolean progressFooter) {
		if (mEnableLoading && mHasMore && isAdded() && mAdapter != null) {
            final int savedCount = mAdapter.getCount();
			RestApiEventHandlerForFragment<ActivityLogList> requestListener =
			        new RestApiEventHandlerForFragment<ActivityLogList>(this){

				// On a cancelled request, loading is allowed again at once and both progress views
				// are hidden.
				@Override
				public void onCancelledInternal() {
                    setProgressFooterVisible(false);
                    setFullScreenLoadingViewVisible(false);
					mEnableLoading = true;
					mListView.onRefreshComplete();
				}

				@Override
				public void onFailureInternal(ApiException exception) {
					AppLog.logError(exception);

					mListView.onRefreshComplete();
                    setProgressFooterVisible(false);
                    setFullScreenLoadingViewVisible(false);
					ToastUtils.showToast(getApplicationContext(), exception.getLocalizedMessage(), Toast.LENGTH_LONG);
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mEnableLoading = true;
						}
					}, SocialActivityFragment.DELAY_TIME);
				}

				@Override
				public void onPrepareInternal() {
					mEnableLoading = false;
                    mEmptyView.setVisibility(View.GONE);
                    setProgressFooterVisible(progressFooter);
                    setFullScreenLoadingViewVisible(fullScreenLoadingView);
				}

				@Override
				public void onSuccessInternal(ActivityLogList results) {
                    if (results != null) {
                        mActivityLogs.copyFrom(results);
                    }

                    // The empty message appears only for the first page (mOffset 0) and only when
                    // the adapter still has no rows.
                    if (results != null && mOffset == 0 &&
                            (mAdapter.getCount() == 0)) {
                        mEmptyView.setVisibility(View.VISIBLE);
                        String emptyViewText = getApplicationContext().getString(R.string.social_activity_empty_view_text);
                        mEmptyViewText.setText(emptyViewText);
                    }

                    mListView.onRefreshComplete();
					mAdapter.notifyDataSetChanged();
                    setProgressFooterVisible(false);
                    setFullScreenLoadingViewVisible(false);
					// A next offset of -2, or a row count lower than before, ends paging.
					// Otherwise the server's next offset is used when it is non-negative, and when
					// it is negative the offset steps by LOG_COUNT. For example, with mOffset 20
					// and next offset -1, the next request uses 40; with next offset 35, it uses
					// 35.
					if (mActivityLogs.getNextOffset() == -2 ||
					    (mAdapter.getCount() - savedCount) < 0) {
						mHasMore = false;
					} else {
						mHasMore = true;
						if (mActivityLogs.getNextOffset() < 0) {
							mOffset = mOffset + LOG_COUNT;
						} else {
							mOffset = mActivityLogs.getNextOffset();
						}
					}
					mEnableLoading = true;

                    // After a successful load, any pending notifications of the social-activity
                    // category are cancelled.
                    PushNotifier.cancelNotificationsOfCategory(
                            getApplicationContext(),
                            ActivityLogCategory.SOCIAL_ACTIVITY);
				}
			};

            // A fresh ActivityLogList serves only as the request object. Results arrive through
            // requestListener, and mQueryDate keeps every page of this session anchored to the
            // same time.
            final ActivityLogList logs = new ActivityLogList();
            logs.loadLogsSince(getApplicationContext(), mRequestType, mOffset, LOG_COUNT, mQueryDate,
                    false, requestListener);
		}
	}

    /**
     * start runs here rather than in onCreate because it needs the views from onCreateView and the
     * mRequestType chosen there.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        start();
    }

    /**
     * Creates the Handler on the calling main thread; the failure handlers use it to delay
     * resetting mEnableLoading.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();

        mSharedPreferences = getActivity().getSharedPreferences("sylalix_pref", Context.MODE_PRIVATE);
        mMyId = mSharedPreferences.getString("social_service_id", "");
        mMyScreenName = mSharedPreferences.getString("social_screen_name", "");
        // Without a stored account id the fragment finishes and returns before mAdapter is
        // created, so the later loading calls do nothing.
        if (mMyId == null || mMyId.length() < 1) {
            finish();
            return;
        }

        // The grid row has four thumbnail columns, so each thumbnail is sized to a quarter of the
        // screen width.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        mPhotoGridThumbnailWidth = displayMetrics.widthPixels / PHOTO_GRID_COLUMN_NUM;

        mAdapter = new ActivityLogsAdapter(this);
    }

    /**
     * mInflater is stored before initView because getProgressFooter needs it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mInflater = inflater;

        View view = inflater.inflate(R.layout.social_activity_fragment, container, false);
        initView(view);

        Bundle args = getArguments();
        // FOLLOWING is the default when no arguments are given. The switch overrides it only for
        // LIST_TYPE_NOTIFICATION.
        this.mRequestType = LastSeenType.FOLLOWING;
        if (args != null) {
            int ordinal = args.getInt(KEY_LIST_TYPE, LIST_TYPE_ACTIVITY);
            switch (ordinal) {
            case LIST_TYPE_NOTIFICATION:
                this.mRequestType = LastSeenType.ME;
                break;
                case LIST_TYPE_ACTIVITY:
            default:
                this.mRequestType = LastSeenType.FOLLOWING;
                break;
            }
        }

        return view;
    }

    /**
     * When the fragment comes back while the no-internet panel is showing, checks the network
     * again so the list can reload on its own.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mNoInternetEmptyView.getVisibility() == View.VISIBLE) {
            refreshNoInternetEmptyView();
        }
    }

    /**
     * Saves the read position on every stop, so the next start draws the unread divider from the
     * newest row seen.
     */
    @Override
    public void onStop() {
        saveLastReadDate();
        super.onStop();
    }

	/**
	 * Reloads the first page of the given type. The pull indicator is closed at once when a
	 * request is already running, so it does not keep spinning. queryDate is captured now but
	 * becomes mQueryDate only on success, so a failed refresh keeps the previous paging anchor.
	 */
	public void refreshActivityLogs(final LastSeenType type, final boolean fullScreenLoadingView) {
		if (!mEnableLoading) {
			mListView.onRefreshComplete();
		} else {
		    final Date queryDate = new Date();
		    final ActivityLogList logs = new ActivityLogList();

	        // Saved before onPrepareInternal clears the list, while the first row still reflects
	        // what the user has seen.
	        saveLastReadDate();

			RestApiEventHandlerForFragment<ActivityLogList> requestListener =
			        new RestApiEventHandlerForFragment<ActivityLogList>(this){
				// On a cancelled refresh, loading is allowed again and both the full-screen loader
				// and the pull indicator are closed.
				@Override
				public void onCancelledInternal() {
					mEnableLoading = true;
					setFullScreenLoadingViewVisible(false);
					mListView.onRefreshComplete();
				}

				@Override
				public void onFailureInternal(ApiException exception) {
					mListView.onRefreshComplete();
                    setFullScreenLoadingViewVisible(false);
					ToastUtils.showToast(getApplicationContext(), exception.getLocalizedMessage(), Toast.LENGTH_LONG);

					if (mListView.getRefreshableView().getFooterViewsCount() > 1) {
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								mEnableLoading = true;
							}
						}, SocialActivityFragment.DELAY_TIME);
					}
				}

				@Override
				public void onPrepareInternal() {
					mEnableLoading = false;
                    mEmptyView.setVisibility(View.GONE);
					mActivityLogs.clear();
					mAdapter.notifyDataSetChanged();
					setFullScreenLoadingViewVisible(fullScreenLoadingView);
				}

                @Override
                public void onSuccessInternal(ActivityLogList results) {
                    if (results != null &&
                            mOffset == 0 &&
                            (results.getLogs() == null || results.getLogs().size() == 0) &&
                            (mAdapter.getCount() == 0)) {
                        mEmptyView.setVisibility(View.VISIBLE);
                        String emptyViewText = getApplicationContext().getString(R.string.social_activity_empty_view_text);
                        mEmptyViewText.setText(emptyViewText);
                    }

                    mQueryDate = queryDate;
                    mActivityLogs.copyFrom(results);

                    // A refresh always fetched offset 0, so with rows present the next page starts
                    // at the server's offset or, if that is negative, at LOG_COUNT (20). With no
                    // rows, paging stops until the next refresh.
                    if (mAdapter.getCount() > 0) {
                        mHasMore = true;
                        if (mActivityLogs.getNextOffset() < 0) {
                            mOffset = SocialActivityFragment.LOG_COUNT;
                        } else {
                            mOffset = mActivityLogs.getNextOffset();
                        }
                    } else {
                        mOffset = 0;
                        mHasMore = false;
                    }
                    mEnableLoading = true;
                    mAdapter.notifyDataSetChanged();
                    setFullScreenLoadingViewVisible(false);
                    mListView.onRefreshComplete();

                    return;
                }

			};

	        logs.loadLogsSince(getApplicationContext(), type, 0, LOG_COUNT, queryDate,
	                false, requestListener);
		}
	}

    /**
     * The ImageView is held weakly so a pending download does not keep a discarded row alive. The
     * result is applied only if the row at position is still on screen. For grid thumbnails,
     * position is the outer list row, not the grid cell.
     */
    public void requestPhotoImage(
            final Photo photo,
            final ImageSize2 imageSize,
            final int position,
            final ImageView photoThumbnailView) {
        AppLog.flush();
        final WeakReference<ImageView> weakRef = new WeakReference<ImageView>(photoThumbnailView);
        RestApiEventHandlerForFragment<File> downloaderListener =
                new RestApiEventHandlerForFragment<File>(this) {

            @Override
            public void onCancelledInternal() {
            }

            // Failures and cancellations are ignored, and the thumbnail stays blank until the row
            // is bound again.
            @Override
            public void onFailureInternal(ApiException exception) {
            }

            @Override
            public void onPrepareInternal() {
            }

            @Override
            public void onSuccessInternal(File imageFile) {
                if (imageFile != null && imageFile.exists()) {
                    final ImageView imageView = weakRef.get();
                    if (imageView != null && mVisibleItems.isVisible(position)) {
                        loadBitmap(imageFile, imageView);
                    }
                }
            }
        };
        photo.downloadImage(getActivity(), imageSize, downloaderListener);
    }

    /**
     * Works like requestPhotoImage but downloads the user's profile icon at sIconScale, applying
     * it only if the row is still visible.
     */
    public void requestProfileIcon(
            final User user,
            final int position,
            final ImageView userIconView) {
        AppLog.flush();
        final WeakReference<ImageView> weakRef = new WeakReference<ImageView>(userIconView);
        RestApiEventHandlerForFragment<File> downloaderListener =
                new RestApiEventHandlerForFragment<File>(this) {

            @Override
            public void onCancelledInternal() {
            }

            @Override
            public void onFailureInternal(ApiException exception) {
            }

            @Override
            public void onPrepareInternal() {
            }

            @Override
            public void onSuccessInternal(File imageFile) {
                if (imageFile != null && imageFile.exists()) {
                    final ImageView imageView = weakRef.get();
                    if (imageView != null && mVisibleItems.isVisible(position)) {
                        loadBitmap(imageFile, imageView);
                    }
                }
            }
        };
        // The listener above receives the downloaded file and decodes it on success.
        user.downloadProfileIcon(getActivity(), sIconScale, downloaderListener);
    }

    /**
     * Selecting position 0 moves the list to its first item, the pull-to-refresh header included.
     */
    public void scrollToTop() {
        mListView.getRefreshableView().setSelection(0);
    }

    /**
     * Returns true only when the mode actually changes and a refresh starts. Asking for the
     * current mode scrolls to the top and returns false. A switch is refused while the no-internet
     * panel is showing or a request is running.
     */
    public boolean toggleType(final LastSeenType type) {
        if (mNoInternetEmptyView.getVisibility() == View.VISIBLE) return false;

        if (this.mRequestType == type) {
            mListView.getRefreshableView().setSelection(0);
        } else {
            if (!mEnableLoading) return false;

            // Saved before mRequestType changes, because saveLastReadDate picks its preference key
            // from the current type.
            saveLastReadDate();
            mActivityLogs.clear();
            mAdapter.notifyDataSetChanged();
            this.mRequestType = type;
            // Loads the read position saved for the new mode, defaulting to the epoch when none
            // was saved.
            mLastReadDate = new Date(mSharedPreferences.getLong(type == LastSeenType.ME ?
                    "notification_last_read_date" : "activity_last_read_date", 0));
            refreshActivityLogs(this.mRequestType, true);
            return true;
        }

        return false;
    }

    /**
     * Caches the views of the default row layout in the row's tag. mSpacerForNoUserIcon is shown
     * instead of the icon for grouped entries.
     */
    static class ViewHolder {
        View mRootContainerView;
        FrameLayout mUserIconLayout;
        ImageView mUserIconView;
        ImageView mUserIconFrame;
        TextView mMessageView;
        FrameLayout mImageViewBlock;
        ImageView mImageView;
        TextView mTimeView;
        View mSpacerForNoUserIcon;

        public ViewHolder(View view) {
            mRootContainerView = view.findViewById(R.id.social_activity_item_root);
            mUserIconLayout = (FrameLayout)view.findViewById(R.id.social_activity_item_user_icon_layout);
            mUserIconView = (ImageView)view.findViewById(R.id.social_activity_item_user_icon);
            mUserIconFrame = (ImageView)view.findViewById(R.id.social_activity_item_user_icon_frame);
            mMessageView = (TextView)view.findViewById(R.id.social_activity_item_message);
            mImageViewBlock = (FrameLayout)view.findViewById(R.id.social_activity_item_photo_block);
            mImageView = (ImageView)view.findViewById(R.id.social_activity_item_photo);
            mTimeView = (TextView)view.findViewById(R.id.social_activity_item_time);
            mSpacerForNoUserIcon = view.findViewById(R.id.social_activity_item_spacer_no_user_icon);
        }
    }

    /**
     * Caches the views of the multiple-avatar row, whose avatar container is refilled on every
     * bind.
     */
    static class MultipleAvatarViewHolder {
        View mRootContainerView;
        TextView mMessageView;
        LinearLayout mAvatarListView;

        public MultipleAvatarViewHolder(View view) {
            mRootContainerView = view.findViewById(R.id.social_activity_item_root);
            mMessageView = (TextView)view.findViewById(R.id.social_activity_item_message);
            mAvatarListView = (LinearLayout)view.findViewById(R.id.social_activity_item_avatars_container);
        }
    }

    /**
     * Caches the views of the photo-grid row. Each bind installs a new PhotoGridAdapter on
     * mGridView.
     */
    static class PhotoGridViewHolder {
        View mRootContainerView;
        FrameLayout mUserIconLayout;
        ImageView mUserIconView;
        ImageView mUserIconFrame;
        TextView mMessageView;
        TextView mTimeView;
        InnerGridView mGridView;

        public PhotoGridViewHolder(View view) {
            mRootContainerView = view.findViewById(R.id.social_activity_item_root);
            mUserIconLayout = (FrameLayout)view.findViewById(R.id.social_activity_item_user_icon_layout);
            mUserIconView = (ImageView)view.findViewById(R.id.social_activity_item_user_icon);
            mUserIconFrame = (ImageView)view.findViewById(R.id.social_activity_item_user_icon_frame);
            mMessageView = (TextView)view.findViewById(R.id.social_activity_item_message);
            mTimeView = (TextView)view.findViewById(R.id.social_activity_item_time);
            mGridView = (InnerGridView)view.findViewById(R.id.social_activity_item_grid_photos);
        }
    }

    /**
     * Supplies the thumbnails of one grid row. mParentPosition is the outer list position, passed
     * to requestPhotoImage so that a download is applied only while the whole row is visible.
     */
    static class PhotoGridAdapter extends BaseAdapter {
        private static final int MAX_PHOTO_COUNT = 8;
        final SocialActivityFragment fragment;
        private Context mContext;
        private LayoutInflater mInflater;

        private List<Photo> mPhotoList = new ArrayList<Photo>();
        private int mParentPosition;

        public PhotoGridAdapter(
                final SocialActivityFragment fragment,
                Context context,
                PhotoCollection photoCollection,
                int parentPosition) {
            super();
            this.fragment = fragment;
            mContext = context;
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (photoCollection != null && photoCollection.getPhotos() != null) {
                for (Photo photo: photoCollection.getPhotos()) {
                    // Keeps at most MAX_PHOTO_COUNT photos; for example, a collection of 12 shows
                    // the first 8. A null collection or photo list gives an empty grid.
                    if (this.mPhotoList.size() < MAX_PHOTO_COUNT) {
                        this.mPhotoList.add(photo);
                    } else {
                        break;
                    }
                }
            }
            mParentPosition = parentPosition;
        }

        @Override
        public int getCount() {
            return this.mPhotoList.size();
        }

        /**
         * Cells are not selectable; taps are handled by the click listener set on each cell's
         * root.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public Object getItem(int position) {
            return this.mPhotoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * A recycled cell is emptied and dropped, and a fresh layout is inflated every time, so no
         * state carries over between photos.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView != null) {
                ViewGroup vg = (ViewGroup)convertView;
                vg.removeAllViews();
                convertView.setTag(null);
            }

            convertView = mInflater.inflate(R.layout.social_activity_item_grid_photo, parent, false);
            PhotoGridItemViewHolder holder = new PhotoGridItemViewHolder(convertView);
            convertView.setTag(holder);

            // Height is set to the computed quarter-screen width, so thumbnails line up as a row
            // of equal cells.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.height = fragment.mPhotoGridThumbnailWidth;
            holder.mPhotoImageView.setLayoutParams(lp);
            holder.mPhotoImageView.setImageDrawable(null);
            holder.mRootContainerView.setOnClickListener(null);

            final Photo photo = (Photo)getItem(position);
            // Uses the cached file when it decodes. An existing file that fails to decode is
            // deleted and downloaded again, and a missing file is downloaded.
            final File imageFile = photo.getImageFile(mContext, fragment.sSmallPhotoScale);
            if (imageFile.exists()) {
                final boolean loaded = fragment.loadBitmap(imageFile,
                        holder.mPhotoImageView);
                if (!loaded) {
                    photo.deleteImageFile(mContext, fragment.sSmallPhotoScale);
                    fragment.requestPhotoImage(photo, fragment.sSmallPhotoScale,
                            this.mParentPosition, holder.mPhotoImageView);
                }
            } else {
                fragment.requestPhotoImage(photo, fragment.sSmallPhotoScale,
                        this.mParentPosition, holder.mPhotoImageView);
            }
            // The photo id travels in the tag, so the click listener opens the shared-photo screen
            // for the photo this cell shows.
            holder.mRootContainerView.setTag(photo.getId());
            holder.mRootContainerView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String targetPhotoId = (String)v.getTag();
                    if (targetPhotoId != null) {
                        Intent intent = new Intent(fragment.getActivity(), SocialSharedPhotoActivity.class);
                        intent.putExtra("photo_id", targetPhotoId);
                        fragment.startActivity(intent);
                    }
                }
            });


            return convertView;
        }
    }

    /**
     * Caches the root and image views of one grid cell.
     */
    static class PhotoGridItemViewHolder {
        FrameLayout mRootContainerView;
        ImageView mPhotoImageView;
        public PhotoGridItemViewHolder(View view) {
            mRootContainerView = (FrameLayout)view.findViewById(R.id.social_activity_item_grid_photo_root);
            mPhotoImageView = (ImageView)view.findViewById(R.id.social_activity_item_grid_photo_image);
        }
    }

    /**
     * Builds the list rows from fragment.mActivityLogs. getViewTypeCount must stay equal to the
     * number of row kinds, so that the ListView only hands back a recycled view of the same kind
     * and the getTag casts in each getXView hold.
     */
    static class ActivityLogsAdapter extends BaseAdapter {
        private static final int DEFAULT_VIEW = 0;
        private static final int PHOTO_GRID_VIEW = 1;
        private static final int AVATAR_LIST_VIEW = 2;

        private static final int VIEW_TYPE_COUNT = 3;

        final SocialActivityFragment fragment;
        private Context mContext;
        private LayoutInflater mInflater;

        /**
         * Takes its context from fragment.getActivity(), so the adapter can only be built once the
         * fragment is attached, as it is in onCreate.
         */
        public ActivityLogsAdapter(SocialActivityFragment fragment) {
            super();
            this.fragment = fragment;

            this.mContext = fragment.getActivity();
            this.mInflater = (LayoutInflater)this.mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getViewTypeCount() {
            return VIEW_TYPE_COUNT;
        }

        /**
         * A favorite of more than one photo uses the grid row, and a follow by more than one user
         * uses the avatar row. Every other entry, including a single-photo favorite or a single
         * follower, uses the default row. For example, a FOLLOWINGS_FAVORITES_PHOTO entry with 1
         * photo is rendered by makePhotoView.
         */
        @Override
        public int getItemViewType(int position) {
            ActivityLog log = (ActivityLog)getItem(position);
            switch (log.getType()) {
            case FOLLOWINGS_FAVORITES_PHOTO:
                if (((PhotoActivityLog)log).getPhotosCount() > 1) {
                    return PHOTO_GRID_VIEW;
                }
                break;
            case MYSELF_FOLLOWED:
                if (((SubjectUsersObject)log).getSubjectUsersCount() > 1) {
                    return AVATAR_LIST_VIEW;
                }
                break;
            default:
                break;
            }

            return DEFAULT_VIEW;
        }

        /**
         * Rows are not selectable; only the links and views inside them react to taps.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }


        /**
         * Reuses the holder when a view is recycled. Only FOLLOWINGS_FAVORITES_PHOTO is filled in
         * here; any other type is logged and the view is returned unchanged.
         */
        private View getPhotoGridView(int position, View convertView, ViewGroup parent) {
            PhotoGridViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.social_activity_item_multiple_photos, parent, false);
                holder = new PhotoGridViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (PhotoGridViewHolder)convertView.getTag();
            }

            PhotoActivityLog log = (PhotoActivityLog)getItem(position);
            switch (log.getType()) {
            case FOLLOWINGS_FAVORITES_PHOTO:
                makePhotoGridView(convertView, position, log);
                break;
            default:
                AppLog.logWarning("unknown type " + log.getType().toString());
                break;
            }

            return convertView;
        }

        /**
         * Same pattern as getPhotoGridView, filling the row only for MYSELF_FOLLOWED.
         */
        private View getMultipleAvatarView(int position, View convertView, ViewGroup parent) {
            MultipleAvatarViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.social_activity_item_multiple_avatars, parent, false);
                holder = new MultipleAvatarViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (MultipleAvatarViewHolder)convertView.getTag();
            }

            SubjectUsersObject log = (SubjectUsersObject)getItem(position);
            switch (log.getType()) {
            case MYSELF_FOLLOWED:
                makeMultipleAvatarView(convertView, position, log);
                break;
            default:
                AppLog.logWarning("unknown type " + log.getType().toString());
                break;
            }

            return convertView;
        }

        /**
         * Sends each entry type to the builder that knows its casts and message templates. Unknown
         * types are logged and their rows hidden.
         */
        private View getDefalutTypeView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.social_activity_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            ActivityLog log = (ActivityLog)getItem(position);
            switch (log.getType()) {
            case MYSELF_FOLLOWED:
            case FOLLOWINGS_ADD_PHOTO_TO_PROFILE_BOARD:
            case FOLLOWINGS_FOLLOWS:
            case CONNECTED_USER_START_USING_SYLALIX:
                makeUserActionView(convertView, position, log);
                break;
            case MYSELF_PHOTO_BECOME_POPULAR:
            case FOLLOWINGS_PHOTO_BECOME_POPULAR:
                makePopularView(convertView, position, log);
                break;
            case MYSELF_REPLYIED:
            case MYSELF_REPOSTED:
            case MY_PHOTO_COMMENTED:
            case MY_PHOTO_FAVORITED:
            case FOLLOWINGS_COMMENTS_PHOTO:
            case FOLLOWINGS_FAVORITES_PHOTO:
                makePhotoView(convertView, position, log);
                break;
            case SYLALIX_INFORMATION:
                makeInformationView(convertView, position, log);
                break;
            default:
                AppLog.logWarning("unknown type " + log.getType().toString());
                makeUnknownActionView(convertView, position, log);
                break;
            }

            return convertView;
        }

        /**
         * Picks the row builder from getItemViewType, then sets the unread divider.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            switch (getItemViewType(position)) {
            case AVATAR_LIST_VIEW:
                view = getMultipleAvatarView(position, convertView, parent);
                break;
            case PHOTO_GRID_VIEW:
                view = getPhotoGridView(position, convertView, parent);
                break;
            default:
                view = getDefalutTypeView(position, convertView, parent);
                break;
            }

            // The divider is hidden first because a recycled row may still show it from an earlier
            // position.
            LinearLayout unreadDivider = (LinearLayout)view.findViewById(R.id.social_activity_item_unread_divider);
            unreadDivider.setVisibility(View.GONE);
            if (fragment.mRequestType == LastSeenType.ME) {
                // In ME mode, the divider appears under the last row newer than mLastReadDate. For
                // example, with the last read at 10:00, a row at 10:05 followed by one at 9:50
                // gives current > 0 and next <= 0, so the divider shows under the 10:05 row. The
                // final row never gets one, because it has no next item.
                if (fragment.mLastReadDate != null && (getCount() > (position + 1))) {
                    ActivityLog currentItem = (ActivityLog)getItem(position);
                    ActivityLog nextItem = (ActivityLog)getItem(position + 1);
                    long current = currentItem.getCreatedAt().getTime() - fragment.mLastReadDate.getTime();
                    long next = nextItem.getCreatedAt().getTime() - fragment.mLastReadDate.getTime();
                    if (current > 0 && next <= 0) {
                        unreadDivider.setVisibility(View.VISIBLE);
                    }
                }
                // Binding the first row in ME mode marks all entries as read, and this repeats
                // each time row 0 is bound again.
                if (position == 0) {
                    fragment.mActivityLogs.markAllAsRead(fragment.getApplicationContext(), LastSeenType.ME, null);
                }
            }
            return view;
        }

        /**
         * The message combines a link to the user with the photo count. A new grid adapter is
         * created on each bind and given this row's position for its visibility checks.
         */
        private void makePhotoGridView(View convertView, int position, PhotoActivityLog activityLog) {
            PhotoGridViewHolder holder = (PhotoGridViewHolder)convertView.getTag();

            holder.mRootContainerView.setVisibility(View.VISIBLE);
            holder.mUserIconFrame.setVisibility(View.VISIBLE);

            User user = activityLog.getSubjectUser();

            String fmt = fragment.getApplicationContext().getString(R.string.social_activity_someone_liked_photos);
            CharSequence message = TextUtils.expandTemplate(
                    fmt,
                    StringUtils.createUserLink(user),
                    String.valueOf(activityLog.getPhotosCount()));

            PhotoCollection photos = activityLog.getPhotos();

            if (message != null) {
                holder.mMessageView.setText(message);
                holder.mMessageView.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                holder.mMessageView.setText("");
            }

            PhotoGridAdapter adapter = new PhotoGridAdapter(fragment, mContext, photos, position);
            holder.mGridView.setAdapter(adapter);

            updateTimeView(holder.mTimeView, activityLog);

            updateUserIcon(holder.mUserIconLayout, holder.mUserIconView, position, user);

            holder.mRootContainerView.setOnClickListener(null);
        }

        /**
         * Summarized entries hide the time. Otherwise the time is shown relative to now, and it is
         * blank when there is no creation date or no string comes back.
         */
        private void updateTimeView(TextView timeView, ActivityLog activityLog) {
            if (activityLog.isSummarized()) {
                timeView.setVisibility(View.GONE);
            } else {
                timeView.setVisibility(View.VISIBLE);
                String timeString = null;
                if (activityLog.getCreatedAt() != null) {
                    timeString = DateTimeUtils.getRelativeTimeString(fragment.getApplicationContext(), new Date(),
                            activityLog.getCreatedAt(), true);
                }
                if (timeString != null) {
                    timeView.setText(timeString);
                } else {
                    timeView.setText("");
                }
            }
        }

        /**
         * Clears the image, click listener and tag first because row views are recycled. A null
         * user therefore leaves a blank icon that does nothing on tap. A user with an icon
         * timestamp gets the cached or downloaded icon; one without gets the default avatar.
         */
        private void updateUserIcon(FrameLayout userIconLayout, ImageView imageView, int position, User user) {
            imageView.setImageDrawable(null);
            userIconLayout.setOnClickListener(null);
            userIconLayout.setTag(null);
            if (user != null) {
                final File imageFile;
                if (user.hasProfileIconUpdatedAt()) {
                    imageFile = user.getPictureFile(fragment.sIconScale);
                    if (imageFile.exists()) {
                        final boolean loaded = fragment.loadBitmap(imageFile, imageView);
                        // A cached icon that exists but will not decode is cleared from the cache
                        // and fetched again.
                        if (!loaded) {
                            user.clearPictureCache(fragment.sIconScale);
                            fragment.requestProfileIcon(user, position, imageView);
                        }
                    } else {
                        fragment.requestProfileIcon(user, position, imageView);
                    }
                } else {
                    Bitmap bmp = BitmapUtils.loadDefaultAvatar(fragment.getApplicationContext());
                    imageView.setImageBitmap(bmp);
                }
                userIconLayout.setTag(user.getUserId());
                userIconLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String targetUserId = (String)v.getTag();
                        if (targetUserId != null) {
                            AppLog.logInfo("launch profile : user id " + targetUserId);
                            Intent intent = new Intent(fragment.getActivity(), SocialProfileActivity.class);
                            intent.putExtra("user_id", targetUserId);
                            // "is_me" is added only when the tapped user is the signed-in account.
                            if (fragment.mMyId.equals(targetUserId)) {
                                intent.putExtra("is_me", true);
                            }
                            fragment.startActivity(intent);
                        }
                    }
                });
            }
        }

        /**
         * Builds the "several users followed you" message, then one avatar per subject user. It
         * throws when there are no subject users. With 2 or 3 users every name is shown. With 4 or
         * more, two names are shown plus an "others" phrase; for example, 5 users give two names
         * and "3 others". That phrase links to the signed-in user's own user listing only when
         * both the id and screen name are known.
         */
        private void makeMultipleAvatarView(View convertView, int position, SubjectUsersObject subjectUsersObject) {
            ArrayList<CharSequence> list = new ArrayList<CharSequence>();

            MultipleAvatarViewHolder holder = (MultipleAvatarViewHolder)convertView.getTag();

            holder.mRootContainerView.setVisibility(View.VISIBLE);
            holder.mAvatarListView.removeAllViews();

            MeRequest subjectUsers = subjectUsersObject.getSubjectUsers();
            if (subjectUsers == null || subjectUsers.getUserCount() < 1) {throw new NullPointerException("subject users is null or empty");}

            int subjectUsersCount = subjectUsersObject.getSubjectUsersCount();
            CharSequence message = null;

            // restart reading the users from the first one
            subjectUsers.iterator();
            // This row type is used only when there are more than one subject user, so a count
            // below 4 here means 2 or 3, and anything other than 2 uses the three-name template.
            if (subjectUsersCount < 4) {
                for (int i = 0; i < subjectUsersCount; i++) {
                    final User user = subjectUsers.nextUser();
                    CharSequence pair = StringUtils.createUserLink(user);
                    list.add(pair);
                }
                int msgId = (subjectUsersCount == 2) ? R.string.social_activity_two_follow_you :
                    R.string.social_activity_three_follow_you;
                String fmt = fragment.getApplicationContext().getString(msgId);
                message = TextUtils.expandTemplate(fmt,
                        list.toArray(new CharSequence[list.size()]));
            } else {
                for (int i = 0; i < 2; i++) {
                    final User user = subjectUsers.nextUser();
                    CharSequence pair = StringUtils.createUserLink(user);
                    list.add(pair);
                }
                // The "others" count excludes the two users named in the message.
                String otherFmt = fragment.getApplicationContext().getString(R.string.social_activity_others_substring, (subjectUsersCount - 2));
                CharSequence otherPhrase;
                if (fragment.mMyId == null || fragment.mMyId.length() <= 0 ||
                        fragment.mMyScreenName == null || fragment.mMyScreenName.length() <= 0) {
                    otherPhrase = otherFmt;
                } else {
                    String otherLinkUrl = String.format(Locale.US,
                            "sylalix://SocialUserListing?user_id=%1$s&screen_name=%2$s&type=0&internal=true",
                            fragment.mMyId,
                            fragment.mMyScreenName);
                    otherPhrase = StringUtils.createLink(otherFmt, otherLinkUrl);
                }
                String fmt = fragment.getApplicationContext().getString(R.string.social_activity_more_than_three_follow_you);
                message = TextUtils.expandTemplate(fmt,
                        list.get(0),
                        list.get(1),
                        otherPhrase);
            }

            if (message != null) {
                holder.mMessageView.setText(message);
                holder.mMessageView.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                holder.mMessageView.setText("");
            }

            // Rewinds the user cursor again, because the message loop above left it partway
            // through. The avatar pass then covers every subject user, not just the named ones.
            subjectUsers.iterator();
            while (subjectUsers.hasNext()) {
                User user = subjectUsers.nextUser();

                View v = mInflater.inflate(R.layout.social_activity_item_avatar_item, holder.mAvatarListView, false);
                FrameLayout container = (FrameLayout)v.findViewById(R.id.social_activity_item_avatar_layout);
                ImageView userIcon =  (ImageView)v.findViewById(R.id.social_activity_item_avatar_user_icon);
                updateUserIcon(container, userIcon, position, user);
                holder.mAvatarListView.addView(v);
            }
        }

        /**
         * Shows an information notice with the app icon, its message body, no photo and plain
         * text. When the entry has a location, tapping the row opens it through ACTION_VIEW, and
         * any failure to start it, such as no app handling the URI, is logged instead of thrown.
         */
        private void makeInformationView(View convertView, int position,
                ActivityLog log) {
            ViewHolder holder = (ViewHolder)convertView.getTag();

            holder.mRootContainerView.setVisibility(View.VISIBLE);

            final InformationActivityLog informationLog = (InformationActivityLog)log;
            final Bitmap appIcon = BitmapFactory.decodeResource(
                    fragment.getResources(), R.drawable.icon);
            holder.mUserIconView.setImageBitmap(appIcon);
            holder.mUserIconLayout.setOnClickListener(null);
            holder.mUserIconLayout.setVisibility(View.VISIBLE);
            holder.mSpacerForNoUserIcon.setVisibility(View.GONE);

            if (informationLog.getMessageBody() != null) {
                holder.mMessageView.setText(informationLog.getMessageBody());
            } else {
                holder.mMessageView.setText("");
            }

            // Clears any link handling a recycled row kept from an earlier bind, since this
            // message is plain text.
            holder.mMessageView.setMovementMethod(null);

            holder.mImageViewBlock.setVisibility(View.GONE);
            holder.mImageView.setImageDrawable(null);

            updateTimeView(holder.mTimeView, log);

            // The listener is cleared first so a recycled row does not keep a tap target from an
            // earlier entry.
            holder.mRootContainerView.setOnClickListener(null);
            if (informationLog.getLocation() != null) {
                holder.mRootContainerView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(informationLog.getLocation()));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            fragment.startActivity(intent);
                        } catch (Exception e) {
                            AppLog.logWarning("could not launch " + informationLog.getLocation());
                            AppLog.logError(e);
                        }
                    }
                });
            }
        }

        /**
         * Builds photo-related rows. The actor comes from the entry and the owner is the first
         * user of the photo. When more than one user acted, the names are grouped and the actor
         * icon is replaced by a spacer. For 2 or 3 users every name is listed; for 4 or more, two
         * names are followed by an "others" link. Templates about someone else's photo take the
         * owner link as their final argument.
         */
        private void makePhotoView(View convertView, int position,
                ActivityLog activityLog) {
            CharSequence message = null;
            boolean needsIcon = true;
            ViewHolder holder = (ViewHolder)convertView.getTag();

            holder.mRootContainerView.setVisibility(View.VISIBLE);
            holder.mUserIconFrame.setVisibility(View.VISIBLE);

            User subjectUser = ((SubjectUsersObject)activityLog).getSubjectUser();

            Photo photo = ((PhotoActivityLog)activityLog).getPhoto();
            User photoOwner = (User)photo.getUser().iterator().next();

            switch (activityLog.getType()) {
            case MYSELF_REPLYIED:
                message = TextUtils.expandTemplate(
                        fragment.getApplicationContext().getString(R.string.social_activity_reply_comment),
                        StringUtils.createUserLink(subjectUser));
                break;
            case MYSELF_REPOSTED:
                // Grouped reposts link the "others" phrase to the listing for the photo's original
                // id.
                if (((PhotoActivityLog)activityLog).getSubjectUsersCount() > 1) {
                    message = null;
                    MeRequest activesUsers = ((PhotoActivityLog)activityLog).getSubjectUsers();
                    int activeUserCount = ((PhotoActivityLog)activityLog).getSubjectUsersCount();
                    ArrayList<CharSequence> list = new ArrayList<CharSequence>();
                    activesUsers.iterator();
                    if (activeUserCount < 4) {
                        for (int i = 0; i < activeUserCount; i++) {
                            final User user = activesUsers.nextUser();
                            CharSequence pair = StringUtils.createUserLink(user);
                            list.add(pair);
                        }
                        int msgId = (activeUserCount == 2) ? R.string.social_activity_two_reposted_your_photo :
                            R.string.social_activity_three_reposted_your_photo;
                        String fmt = fragment.getApplicationContext().getString(msgId);
                        message = TextUtils.expandTemplate(fmt,
                                list.toArray(new CharSequence[list.size()]));
                    } else {
                        for (int i = 0; i < 2; i++) {
                            final User user = activesUsers.nextUser();
                            CharSequence pair = StringUtils.createUserLink(user);
                            list.add(pair);
                        }
                        String otherFmt = fragment.getApplicationContext().getString(R.string.social_activity_others_substring, (activeUserCount - 2));
                        String fmt = fragment.getApplicationContext().getString(R.string.social_activity_more_than_three_reposted_your_photo);
                        String otherLinkUrl = StringUtils.getPhotoUserListingUrl(photo.getOriginalId());
                        message = TextUtils.expandTemplate(fmt,
                                list.get(0),
                                list.get(1),
                                StringUtils.createLink(otherFmt, otherLinkUrl));
                    }
                    needsIcon = false;
                } else {
                    String fmt = fragment.getApplicationContext().getString(R.string.social_activity_reposted_your_photo);
                    message = TextUtils.expandTemplate(fmt,
                            StringUtils.createUserLink(subjectUser),
                            StringUtils.createUserLink(photoOwner));
                }
                break;
            case FOLLOWINGS_COMMENTS_PHOTO:
                if (((PhotoActivityLog)activityLog).getSubjectUsersCount() > 1) {
                    message = null;
                    MeRequest activeUsers = ((PhotoActivityLog)activityLog).getSubjectUsers();
                    int activeUserCount = ((PhotoActivityLog)activityLog).getSubjectUsersCount();
                    ArrayList<CharSequence> list = new ArrayList<CharSequence>();
                    activeUsers.iterator();
                    if (activeUserCount < 4) {
                        for (int i = 0; i < activeUserCount; i++) {
                            final User user = activeUsers.nextUser();
                            CharSequence pair = StringUtils.createUserLink(user);
                            list.add(pair);
                        }
                        // For 2 or 3 commenters, the owner link follows the names, giving 3 or 4
                        // template arguments; for example, 3 commenters give [a, b, c, owner].
                        list.add(StringUtils.createUserLink(photoOwner));
                        int msgId = (activeUserCount == 2) ? R.string.social_activity_two_commented_someones_photo :
                            R.string.social_activity_three_commented_someones_photo;
                        String fmt = fragment.getApplicationContext().getString(msgId);
                        message = TextUtils.expandTemplate(fmt,
                                list.toArray(new CharSequence[list.size()]));
                    } else {
                        for (int i = 0; i < 2; i++) {
                            final User user = activeUsers.nextUser();
                            CharSequence pair = StringUtils.createUserLink(user);
                            list.add(pair);
                        }
                        String otherFmt = fragment.getApplicationContext().getString(R.string.social_activity_others_substring, (activeUserCount - 2));
                        // The "others" phrase for grouped comments opens the shared-photo screen
                        // for this photo.
                        String otherLinkUrl = String.format(Locale.US,
                                "sylalix://SocialSharedPhoto?photo_id=%1$s&internal=true",
                                photo.getId());
                        String fmt = fragment.getApplicationContext().getString(R.string.social_activity_more_than_three_commented_someones_photo);
                        message = TextUtils.expandTemplate(fmt,
                                list.get(0),
                                list.get(1),
                                StringUtils.createLink(otherFmt, otherLinkUrl),
                                StringUtils.createUserLink(photoOwner));
                    }
                    needsIcon = false;
                } else {
                    String fmt = fragment.getApplicationContext().getString(R.string.social_activity_commented_someones_photo);
                    message = TextUtils.expandTemplate(fmt,
                        StringUtils.createUserLink(subjectUser),
                        StringUtils.createUserLink(photoOwner));
                }
                break;
            case FOLLOWINGS_FAVORITES_PHOTO:
                if (((PhotoActivityLog)activityLog).getSubjectUsersCount() > 1) {
                    message = null;
                    MeRequest activeUsers = ((PhotoActivityLog)activityLog).getSubjectUsers();
                    int activeUserCount = ((PhotoActivityLog)activityLog).getSubjectUsersCount();
                    ArrayList<CharSequence> list = new ArrayList<CharSequence>();
                    activeUsers.iterator();
                    if (activeUserCount < 4) {
                        for (int i = 0; i < activeUserCount; i++) {
                            final User user = activeUsers.nextUser();
                            CharSequence pair = StringUtils.createUserLink(user);
                            list.add(pair);
                        }
                        list.add(StringUtils.createUserLink(photoOwner));
                        int msgId = (activeUserCount == 2) ? R.string.social_activity_two_liked_someones_photo :
                            R.string.social_activity_three_liked_someones_photo;
                        String fmt = fragment.getApplicationContext().getString(msgId);
                        message = TextUtils.expandTemplate(fmt,
                            list.toArray(new CharSequence[list.size()]));
                    } else {
                        for (int i = 0; i < 2; i++) {
                            final User user = activeUsers.nextUser();
                            CharSequence pair = StringUtils.createUserLink(user);
                            list.add(pair);
                        }
                        String otherFmt = fragment.getApplicationContext().getString(R.string.social_activity_others_substring, (activeUserCount - 2));
                        // The "others" phrase for grouped likes opens the user listing for this
                        // photo with type 2.
                        String otherLinkUrl = String.format(Locale.US,
                                "sylalix://SocialUserListing?photo_id=%1$s&type=2&internal=true",
                                photo.getId());
                        String fmt = fragment.getApplicationContext().getString(R.string.social_activity_more_than_three_liked_someones_photo);
                        message = TextUtils.expandTemplate(fmt,
                                list.get(0),
                                list.get(1),
                                StringUtils.createLink(otherFmt, otherLinkUrl),
                                StringUtils.createUserLink(photoOwner));
                    }
                    needsIcon = false;
                } else {
                    String fmt = fragment.getApplicationContext().getString(R.string.social_activity_liked_someones_photo);
                    message = TextUtils.expandTemplate(fmt,
                        StringUtils.createUserLink(subjectUser),
                        StringUtils.createUserLink(photoOwner));
                }
                break;
            case MY_PHOTO_FAVORITED:
                if (((PhotoActivityLog)activityLog).getSubjectUsersCount() > 1) {
                    message = null;
                    MeRequest activeUsers = ((PhotoActivityLog)activityLog).getSubjectUsers();
                    int activeUserCount = ((PhotoActivityLog)activityLog).getSubjectUsersCount();
                    ArrayList<CharSequence> list = new ArrayList<CharSequence>();
                    activeUsers.iterator();
                    if (activeUserCount < 4) {
                        for (int i = 0; i < activeUserCount; i++) {
                            final User user = activeUsers.nextUser();
                            CharSequence pair = StringUtils.createUserLink(user);
                            list.add(pair);
                        }
                        int msgId = (activeUserCount == 2) ? R.string.social_activity_two_liked_your_photo :
                            R.string.social_activity_three_liked_your_photo;
                        String fmt = fragment.getApplicationContext().getString(msgId);
                        message = TextUtils.expandTemplate(fmt,
                            list.toArray(new CharSequence[list.size()]));
                    } else {
                        for (int i = 0; i < 2; i++) {
                            final User user = activeUsers.nextUser();
                            CharSequence pair = StringUtils.createUserLink(user);
                            list.add(pair);
                        }
                        String otherFmt = fragment.getApplicationContext().getString(R.string.social_activity_others_substring, (activeUserCount - 2));
                        String otherLinkUrl = String.format(Locale.US,
                                "sylalix://SocialUserListing?photo_id=%1$s&type=2&internal=true",
                                photo.getId());
                        String fmt = fragment.getApplicationContext().getString(R.string.social_activity_more_than_three_liked_your_photo);
                        message = TextUtils.expandTemplate(fmt,
                            list.get(0),
                            list.get(1),
                            StringUtils.createLink(otherFmt, otherLinkUrl));
                    }
                    needsIcon = false;
                } else {
                    // A single like of the user's own photo names only the liker, because the
                    // owner is the reader.
                    String fmt = fragment.getApplicationContext().getString(R.string.social_activity_liked_your_photo);
                    message = TextUtils.expandTemplate(fmt,
                            StringUtils.createUserLink(subjectUser));
                }
                break;
            case MY_PHOTO_COMMENTED:
                if (((PhotoActivityLog)activityLog).getSubjectUsersCount() > 1) {
                    message = null;
                    MeRequest activeUsers = ((PhotoActivityLog)activityLog).getSubjectUsers();
                    int activeUserCount = ((PhotoActivityLog)activityLog).getSubjectUsersCount();
                    ArrayList<CharSequence> list = new ArrayList<CharSequence>();
                    activeUsers.iterator();
                    if (activeUserCount < 4) {
                        for (int i = 0; i < activeUserCount; i++) {
                            final User user = activeUsers.nextUser();
                            CharSequence pair = StringUtils.createUserLink(user);
                            list.add(pair);
                        }
                        int msgId = (activeUserCount == 2) ? R.string.social_activity_two_commented_your_photo :
                            R.string.social_activity_three_commented_your_photo;
                        String fmt = fragment.getApplicationContext().getString(msgId);
                        message = TextUtils.expandTemplate(fmt,
                            list.toArray(new CharSequence[list.size()]));
                    } else {
                        for (int i = 0; i < 2; i++) {
                            final User user = activeUsers.nextUser();
                            CharSequence pair = StringUtils.createUserLink(user);
                            list.add(pair);
                        }
                        String otherFmt = fragment.getApplicationContext().getString(R.string.social_activity_others_substring, (activeUserCount - 2));
                        String otherLinkUrl = String.format(Locale.US,
                                "sylalix://SocialSharedPhoto?photo_id=%1$s&internal=true",
                                photo.getId());
                        String fmt = fragment.getApplicationContext().getString(R.string.social_activity_more_than_three_commented_your_photo);
                        message = TextUtils.expandTemplate(fmt,
                            list.get(0),
                            list.get(1),
                            StringUtils.createLink(otherFmt, otherLinkUrl));
                    }
                    needsIcon = false;
                } else {
                    String fmt = fragment.getApplicationContext().getString(R.string.social_activity_commented_your_photo);
                    message = TextUtils.expandTemplate(fmt,
                            StringUtils.createUserLink(subjectUser));
                }
                break;
            default:
                break;
            }

            if (message != null) {
                holder.mMessageView.setText(message);
                holder.mMessageView.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                holder.mMessageView.setText("");
            }

            // The photo block is always shown for these entries. Its image is loaded from cache
            // when it decodes and downloaded otherwise, and the photo id in its tag drives the
            // click.
            holder.mImageViewBlock.setVisibility(View.VISIBLE);
            final File imageFile = photo.getImageFile(mContext, fragment.sSmallPhotoScale);
            holder.mImageView.setImageDrawable(null);
            if (imageFile.exists()) {
                final boolean loaded = fragment.loadBitmap(imageFile, holder.mImageView);
                if (!loaded) {
                    photo.deleteImageFile(mContext, fragment.sSmallPhotoScale);
                    fragment.requestPhotoImage(photo, fragment.sSmallPhotoScale,
                            position, holder.mImageView);
                }
            } else {
                fragment.requestPhotoImage(photo, fragment.sSmallPhotoScale,
                        position, holder.mImageView);
            }
            holder.mImageViewBlock.setTag(photo.getId());
            holder.mImageViewBlock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String targetPhotoId = (String)v.getTag();
                    if (targetPhotoId != null) {
                        Intent intent = new Intent(fragment.getActivity(),
                                SocialSharedPhotoActivity.class);
                        intent.putExtra("photo_id", targetPhotoId);
                        fragment.startActivity(intent);
                    }
                }
            });

            updateTimeView(holder.mTimeView, activityLog);

            // needsIcon is false only for grouped entries, where several actors share one row and
            // no single icon fits.
            if (needsIcon) {
                holder.mUserIconLayout.setVisibility(View.VISIBLE);
                holder.mSpacerForNoUserIcon.setVisibility(View.GONE);
                updateUserIcon(holder.mUserIconLayout, holder.mUserIconView, position, subjectUser);
            } else {
                holder.mUserIconLayout.setVisibility(View.GONE);
                holder.mUserIconView.setImageDrawable(null);
                holder.mSpacerForNoUserIcon.setVisibility(View.VISIBLE);
            }

            holder.mRootContainerView.setOnClickListener(null);
        }

        /**
         * Builds the "photo became popular" row from the first user and first photo of the entry.
         * When the first user is null in the FOLLOWINGS case, the message stays empty and
         * updateUserIcon leaves the icon blank.
         */
        private void makePopularView(View convertView, int position,
                ActivityLog activityLog) {
            CharSequence message = null;
            ViewHolder holder = (ViewHolder)convertView.getTag();

            holder.mRootContainerView.setVisibility(View.VISIBLE);
            holder.mUserIconFrame.setVisibility(View.VISIBLE);
            // Cleared first so that an unmatched type leaves an empty message instead of recycled
            // text.
            holder.mMessageView.setText("");

            User uesr = ((PopularPhotoActivityLog)activityLog).getFirstUserEntry();
            switch (activityLog.getType()) {
            case MYSELF_PHOTO_BECOME_POPULAR:
                holder.mMessageView.setText(R.string.social_activity_your_photo_on_popular);
                break;
            case FOLLOWINGS_PHOTO_BECOME_POPULAR:
                if (uesr != null) {
                    String fmt = fragment.getApplicationContext().getString(R.string.social_activity_following_photo_on_popular);
                    message = TextUtils.expandTemplate(fmt, StringUtils.createUserLink(uesr));
                    holder.mMessageView.setText(message);
                    holder.mMessageView.setMovementMethod(LinkMovementMethod.getInstance());
                }
                break;
            default:
                break;
            }

            // The photo block is shown for both popular types and loads its thumbnail from cache
            // or by download.
            Photo firstPhoto = ((PopularPhotoActivityLog)activityLog).getFirstPhotoComment();

            holder.mImageViewBlock.setVisibility(View.VISIBLE);
            final File imageFile = firstPhoto.getImageFile(mContext, fragment.sSmallPhotoScale);
            holder.mImageView.setImageDrawable(null);
            if (imageFile.exists()) {
                final boolean loaded = fragment.loadBitmap(imageFile, holder.mImageView);
                if (!loaded) {
                    firstPhoto.deleteImageFile(mContext, fragment.sSmallPhotoScale);
                    fragment.requestPhotoImage(firstPhoto, fragment.sSmallPhotoScale,
                            position, holder.mImageView);
                }
            } else {
                fragment.requestPhotoImage(firstPhoto, fragment.sSmallPhotoScale,
                        position, holder.mImageView);
            }
            holder.mImageViewBlock.setTag(firstPhoto.getId());
            holder.mImageViewBlock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String targetPhotoId = (String)v.getTag();
                    if (targetPhotoId != null) {
                        Intent intent = new Intent(fragment.getActivity(),
                                SocialSharedPhotoActivity.class);
                        intent.putExtra("photo_id", targetPhotoId);
                        fragment.startActivity(intent);
                    }
                }
            });

            updateTimeView(holder.mTimeView, activityLog);

            holder.mUserIconLayout.setVisibility(View.VISIBLE);
            holder.mSpacerForNoUserIcon.setVisibility(View.GONE);
            updateUserIcon(holder.mUserIconLayout, holder.mUserIconView, position, uesr);

            holder.mRootContainerView.setOnClickListener(null);
        }

        /**
         * Hides the whole row and drops its images, so an unknown entry takes no visible space.
         */
        private void makeUnknownActionView(View convertView, int position,
                ActivityLog activityLog) {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.mRootContainerView.setVisibility(View.GONE);
            holder.mUserIconView.setImageDrawable(null);
            holder.mImageView.setImageDrawable(null);
        }

        /**
         * Builds follow and join rows. MYSELF_FOLLOWED here has one follower, since larger groups
         * use the avatar row. Summarized FOLLOWINGS_FOLLOWS entries go one of two ways. Several
         * actors who followed one user are grouped as in makePhotoView, without an icon. One actor
         * who followed several users lists them using followType.
         */
        private void makeUserActionView(View convertView, int position,
                ActivityLog activityLog) {
            CharSequence message = null;
            boolean needsIcon = true;
            ViewHolder holder = (ViewHolder)convertView.getTag();

            holder.mRootContainerView.setVisibility(View.VISIBLE);

            holder.mImageViewBlock.setVisibility(View.GONE);

            holder.mUserIconFrame.setVisibility(View.VISIBLE);
            User subjectUser = null;

            switch (activityLog.getType()) {
            case MYSELF_FOLLOWED:
                subjectUser = ((SubjectUsersObject)activityLog).getSubjectUser();
                message = TextUtils.expandTemplate(
                        fragment.getApplicationContext().getString(R.string.social_activity_follow_you),
                        StringUtils.createUserLink(subjectUser));
                break;
            case FOLLOWINGS_ADD_PHOTO_TO_PROFILE_BOARD:
                subjectUser = ((SubjectUsersObject)activityLog).getSubjectUser();
                message = TextUtils.expandTemplate(
                        fragment.getApplicationContext().getString(R.string.social_activity_followings_add_photo_to_profile_board),
                        StringUtils.createUserLink(subjectUser));
                break;
                case FOLLOWINGS_FOLLOWS: {
                ArrayList<CharSequence> list = new ArrayList<CharSequence>();
                int followType;
                if (activityLog.isSummarized()) {
                    ActivityLog log = (ActivityLog)activityLog;
                    int msgId;
                    int otherFmtId;
                    String otherLinkUrl;
                    int activeUserCount = ((FollowActivityLog)log).getSubjectUsersCount();
                    if (activeUserCount > 1) {
                        message = null;
                        MeRequest activeUsers = ((FollowActivityLog)log).getSubjectUsers();
                        // Grouped follows require at least one actor and an object user, and the
                        // row fails with an exception otherwise.
                        if (activeUsers == null || activeUsers.getUserCount() < 1) {throw new NullPointerException("subject users is null or empty");}
                        User objectUser = ((FollowActivityLog)log).getObjectUser();
                        if (objectUser == null) {throw new NullPointerException("object user is null or empty");}
                        activeUsers.iterator();
                        if (activeUserCount < 4) {
                            for (int i = 0; i < activeUserCount; i++) {
                                final User user = activeUsers.nextUser();
                                CharSequence pair = StringUtils.createUserLink(user);
                                list.add(pair);
                            }
                            list.add(StringUtils.createUserLink(objectUser));
                            msgId = (activeUserCount == 2) ? R.string.social_activity_follow_two_on_someone :
                                R.string.social_activity_follow_three_on_someone;
                            String fmt = fragment.getApplicationContext().getString(msgId);
                            message = TextUtils.expandTemplate(fmt,
                                    list.toArray(new CharSequence[list.size()]));
                        } else {
                            for (int i = 0; i < 2; i++) {
                                final User user = activeUsers.nextUser();
                                CharSequence pair = StringUtils.createUserLink(user);
                                list.add(pair);
                            }
                            otherFmtId = R.string.social_activity_others_substring;
                            // The "others" link opens the user listing of the followed user, type
                            // 0.
                            otherLinkUrl = String.format("sylalix://SocialUserListing?user_id=%1$s&screen_name=%2$s&type=0&internal=true",
                                    objectUser.getUserId(),
                                    objectUser.getScreenName());
                            String otherFmt = fragment.getApplicationContext().getString(otherFmtId, (activeUserCount - 2));
                            String fmt = fragment.getApplicationContext().getString(R.string.social_activity_follow_more_than_three_on_someone);
                            message = TextUtils.expandTemplate(fmt,
                                    list.get(0),
                                    list.get(1),
                                    StringUtils.createLink(otherFmt, otherLinkUrl),
                                    StringUtils.createUserLink(objectUser));
                        }
                        needsIcon = false;
                    } else {
                        subjectUser = ((FollowActivityLog)log).getSubjectUser();
                        if (subjectUser == null) {throw new NullPointerException("subject user is null or empty");}
                        followType = ((FollowActivityLog)log).getFollowType();
                        MeRequest objectUsers = ((FollowActivityLog)log).getObjectUsers();
                        if (objectUsers == null || objectUsers.getUserCount() < 1) {throw new NullPointerException("object users is null or empty");}
                        list.add(StringUtils.createUserLink(subjectUser));
                        for (User user : objectUsers.getUsers()) {
                            CharSequence pair = StringUtils.createUserLink(user);
                            list.add(pair);
                        }
                        // followType 1 to 3 selects a template that names every collected user.
                        // Any other value shows the actor and two object users, plus "others"
                        // equal to followType minus 2; for example, followType 5 gives three names
                        // and "3 others", linked to the actor's user listing with type 1.
                        switch (followType) {
                        case 1:
                            message = TextUtils.expandTemplate(
                                    fragment.getApplicationContext().getString(
                                            R.string.social_activity_follow_someone),
                                    list.toArray(new CharSequence[list.size()]));
                            break;
                        case 2:
                            message = TextUtils.expandTemplate(
                                    fragment.getApplicationContext().getString(
                                            R.string.social_activity_follow_someone_two),
                                    list.toArray(new CharSequence[list.size()]));
                            break;
                        case 3:
                            message = TextUtils.expandTemplate(
                                    fragment.getApplicationContext().getString(
                                            R.string.social_activity_follow_someone_three),
                                    list.toArray(new CharSequence[list.size()]));
                            break;
                        default:
                            msgId = R.string.social_activity_follow_someone_more_than_three;
                            otherFmtId = R.string.social_activity_others_substring;
                            otherLinkUrl = String.format("sylalix://SocialUserListing?user_id=%1$s&screen_name=%2$s&type=1&internal=true",
                                    subjectUser.getUserId(),
                                    subjectUser.getScreenName());
                            String otherFmt = fragment.getApplicationContext().getString(otherFmtId, (followType - 2));
                            String fmt = fragment.getApplicationContext().getString(msgId);
                            message = TextUtils.expandTemplate(fmt,
                                    list.get(0),
                                    list.get(1),
                                    list.get(2),
                                    StringUtils.createLink(otherFmt, otherLinkUrl));
                            break;
                        }
                    }
                } else {
                    // An unsummarized follow names the actor and the followed user. Without an
                    // object user, the message is left empty.
                    subjectUser = ((SubjectUsersObject)activityLog).getSubjectUser();
                    User objectUser = ((FollowActivityLog)activityLog).getObjectUser();
                    if (objectUser != null) {
                        message = TextUtils.expandTemplate(
                                fragment.getApplicationContext().getString(
                                        R.string.social_activity_follow_someone),
                                StringUtils.createUserLink(subjectUser),
                                StringUtils.createUserLink(objectUser));
                    }
                }
                }
                break;
            case CONNECTED_USER_START_USING_SYLALIX:
                subjectUser = ((SubjectUsersObject)activityLog).getSubjectUser();
                message = TextUtils.expandTemplate(
                        fragment.getApplicationContext().getString(R.string.social_activity_start_sylalix),
                        StringUtils.createUserLink(subjectUser));
                break;
            default:
                break;
            }

            if (message != null) {
                holder.mMessageView.setText(message);
                holder.mMessageView.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                holder.mMessageView.setText("");
            }

            updateTimeView(holder.mTimeView, activityLog);

            // For grouped follows the icon is swapped for a spacer; otherwise the actor's icon is
            // shown and opens their profile on tap.
            if (needsIcon) {
                holder.mUserIconLayout.setVisibility(View.VISIBLE);
                holder.mSpacerForNoUserIcon.setVisibility(View.GONE);
                updateUserIcon(holder.mUserIconLayout, holder.mUserIconView, position, subjectUser);
            } else {
                holder.mUserIconLayout.setVisibility(View.GONE);
                holder.mUserIconView.setImageDrawable(null);
                holder.mSpacerForNoUserIcon.setVisibility(View.VISIBLE);
            }

            holder.mRootContainerView.setOnClickListener(null);
        }

        /**
         * Reports 0 until start has created the shared list.
         */
        @Override
        public int getCount() {
            return (fragment.mActivityLogs == null) ? 0 : fragment.mActivityLogs.getLogs().size();
        }

        /**
         * An out-of-range position is logged and returns null instead of throwing.
         */
        @Override
        public Object getItem(int position) {
            Object item = null;

            if (fragment.mActivityLogs != null) {
                if (fragment.mActivityLogs.getLogs().size() <= position) {
                    AppLog.logWarning("Illegal position");
                } else {
                    item = fragment.mActivityLogs.getLogs().get(position);
                }
            }

            return item;
        }

        /**
         * Every item returns 0. BaseAdapter does not report stable ids by default, so the list
         * does not rely on these values.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

    }
}
