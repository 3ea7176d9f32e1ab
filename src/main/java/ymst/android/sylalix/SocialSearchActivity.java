/*
 * Searches users or public tags, depending on the selected tab, and shows the results in a
 * pull-to-refresh list paged 20 at a time. The Enter key, a tab switch and pull-to-refresh each
 * call resetSearch before loadResults, which dispatches on tabIndex to loadPeople or loadTags;
 * reaching the last item loads the next page without a reset. When the query is too short, a tab
 * switch shows recent entries from SearchHistory instead. A Facebook session is restored in
 * onCreate and saved in onSaveInstanceState, and its status callback is added in onStart and
 * removed in onStop.
 */
package ymst.android.sylalix;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sylalix.social.api.MeRequest;
import com.sylalix.social.api.PhotoSize;
import com.sylalix.social.api.Tag;
import com.sylalix.social.api.TagList;
import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ApiRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Date;
import java.util.HashMap;

import ymst.android.sylalix.facebook.FacebookAuth;
import ymst.android.sylalix.util.DateTimeUtils;
import ymst.android.sylalix.util.SearchHistory;
import ymst.android.sylalix.util.ToastUtils;

/**
 * Searches people or tags, depending on the selected tab.
 */
public class SocialSearchActivity extends FxBaseActivity implements View.OnClickListener, View.OnKeyListener, AbsListView.OnScrollListener, PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener<ListView> {

	static final PhotoSize defaultThumbSize = PhotoSize.SQUARE120;

	// -- services

	FacebookAuth socialService;

	/**
	 * Both loaders are kept so that cancelRequests can cancel whichever is unfinished.
	 */
	private ApiRequest<TagList> tagLoader;

	private ApiRequest<MeRequest> peopleLoader;

	/**
	 * Opened in private mode; it supplies the service id and backs both search histories.
	 */
	SharedPreferences prefs;

	/**
	 * The histories are created with 0 and 1, the same values tabIndex uses for people and tags.
	 */
	SearchHistory peopleHistory;

	SearchHistory tagHistory;

	// -- UI

	private EditText searchEditText;

	private ImageView closeButton;

	private LinearLayout tabBar;

	private LinearLayout peopleTab;

	private LinearLayout tagTab;

	/**
	 * A progress row added once as the list footer and hidden at start; setFooterVisible toggles
	 * it.
	 */
	private View footerView;

	private LinearLayout loadingView;

	/**
	 * loadTags shows this when a tag fails validation, and resetSearch hides it.
	 */
	LinearLayout emptyView;

	TextView emptyText;

	PullToRefreshListView resultListView;

	SocialSearchAdapter resultAdapter;

	// -- data

	String serviceId;

	/** 0 for the people tab, 1 for the tag tab. */
	int tabIndex;

	/**
	 * Set from the trimmed search text on Enter and on a tab switch.
	 */
	String keyword;

	/**
	 * Fixed at each reset so that every page of one search uses the same cutoff. It goes to
	 * searchUsers directly and to the tag search as created_at_lt.
	 */
	private Date lastSearchTime;

	/**
	 * Cleared when a people or tag request is issued; loads and refreshes are refused while it is
	 * false.
	 */
	boolean canLoad = true;

	boolean exhausted = false;

	/**
	 * Set by loadRecentPeople and cleared by resetSearch; the recent-people loop checks it before
	 * each lookup.
	 */
	boolean recentLoadActive = false;

	// -- paging

	int offset = 0;

	/**
	 * Holds the single created_at_lt entry, which each reset overwrites.
	 */
	private HashMap<String, String> queryParams = new HashMap<String, String>(1);

	/**
	 * Receives the first visible index and visible count from onScroll.
	 */
	VisibleRange scrollInfo = new VisibleRange(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.social_search);

		this.tabIndex = 0;
		this.prefs = getSharedPreferences("sylalix_pref", MODE_PRIVATE);
		// Falls back to an empty id when none is stored.
		this.serviceId = prefs.getString("social_service_id", "");

		socialService = new FacebookAuth(this);
		// savedInstanceState is null on first launch and holds the saved session after recreation.
		socialService.restoreSession(savedInstanceState);

		findViews();
		bindListeners();

		// resetSearch uses the adapter and empty view, so it must run after findViews and
		// bindListeners.
		resetSearch();

		// The histories must exist before loadRecentPeople reads the people history.
		this.peopleHistory = new SearchHistory(0, prefs);
		this.tagHistory = new SearchHistory(1, prefs);
		loadRecentPeople();
	}

	void setFooterVisible(boolean value) {
		int visibility = value ? View.VISIBLE : View.GONE;
		this.footerView.setVisibility(visibility);
	}

	void setLoadingVisible(boolean value) {
		int visibility = value ? View.VISIBLE : View.GONE;
		this.loadingView.setVisibility(visibility);
	}

	boolean isValidQuery(String query) {
		// "a" fails on the people tab, which needs 2 characters, but passes on the tag tab, which
		// needs 1.
		return query != null && query.length() >= minQueryLength();
	}

	private void findViews() {
		this.searchEditText = (EditText) findViewById(R.id.social_search_searchtext);
		this.closeButton = (ImageView) findViewById(R.id.social_search_close);

		this.tabBar = (LinearLayout) findViewById(R.id.social_search_tab);

		this.peopleTab = (LinearLayout) tabBar.findViewById(R.id.two_item_tab_bar_first_block);
		TextView first = (TextView) tabBar.findViewById(R.id.two_item_tab_bar_first_block_text);
		first.setText(R.string.social_search_tab_people);
		this.tagTab = (LinearLayout) tabBar.findViewById(R.id.two_item_tab_bar_second_block);
		TextView second = (TextView) tabBar.findViewById(R.id.two_item_tab_bar_second_block_text);
		second.setText(R.string.social_search_tab_tag);

		View shadow = tabBar.findViewById(R.id.two_item_tab_bar_shadow_action_bar);
		shadow.setVisibility(View.GONE);

		// tabIndex is already 0 here, so the people tab starts selected.
		updateTabSelection();

		this.emptyView = (LinearLayout) findViewById(R.id.social_search_empty_view);
		this.emptyText = (TextView) findViewById(R.id.social_search_empty_view_text);
		this.resultListView = (PullToRefreshListView) findViewById(R.id.social_search_listview);
		// The view is inflated against the list for layout params but not attached; addFooterView
		// attaches it.
		this.footerView = getLayoutInflater().inflate(R.layout.social_listview_item_progress, resultListView.getRefreshableView(), false);
		this.loadingView = (LinearLayout) findViewById(R.id.social_search_loading_view);

		resultListView.getRefreshableView().addFooterView(footerView);
		setFooterVisible(false);
	}

	private void bindListeners() {
		closeButton.setOnClickListener(this);

		searchEditText.setFocusableInTouchMode(true);
		// Focus goes to the search field as soon as the screen opens.
		searchEditText.requestFocus();
		searchEditText.setOnKeyListener(this);
		searchEditText.addTextChangedListener(new SearchTextWatcher(this));

		peopleTab.setOnClickListener(this);
		tagTab.setOnClickListener(this);

		resultListView.setOnScrollListener(this);
		resultListView.setOnRefreshListener(this);
		resultListView.setOnLastItemVisibleListener(this);

		resultAdapter = new SocialSearchAdapter(this);
		resultListView.setAdapter(resultAdapter);
	}

	private void updateTabSelection() {
		if (tabIndex == 0) {
			peopleTab.setSelected(true);
			tagTab.setSelected(false);
		} else {
			peopleTab.setSelected(false);
			tagTab.setSelected(true);
		}
	}

	private int minQueryLength() {
		return (tabIndex == 0) ? 2 : 1;
	}

	final void resetSearch() {
		// Clearing the flag stops a recent-people lookup loop and gives the new search a fresh
		// offset, exhaustion state and time cutoff.
		recentLoadActive = false;
		this.offset = 0;
		this.exhausted = false;
		this.lastSearchTime = new Date();

		queryParams.put("created_at_lt", DateTimeUtils.formatIso8601(lastSearchTime));

		// Unfinished requests for the previous query are cancelled before the list is emptied.
		cancelRequests();
		emptyView.setVisibility(View.GONE);
		resultAdapter.clear();
		resultAdapter.notifyDataSetChanged();
	}

	private void hideKeyboard() {
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
	}

	private void cancelRequests() {
		if (tagLoader != null && !tagLoader.isDone()) {
			tagLoader.cancelRequest();
		}
		if (peopleLoader != null && !peopleLoader.isDone()) {
			peopleLoader.cancelRequest();
		}
	}

	private void loadRecentTags() {
		final int numRecent = tagHistory.size();
		if (numRecent >= 1) {
			TagList template = new TagList();
			for (int i = 1; i <= numRecent; ++i) {
				// Reads history indexes from 4 downwards: a size of 3 reads 4, 3 and 2. Null or
				// empty entries are skipped, and each tag is built on a fresh TagList.
				String tagName = tagHistory.getEntry(5 - i);
				if (tagName != null && tagName.length() > 0) {
					final Tag tag = new Tag(template, tagName);
					resultAdapter.addTag(tag);
				}
			}
			// The adapter is notified once, after all recent tags are added.
			resultAdapter.notifyDataSetChanged();
		}
	}

	private void loadRecentPeople() {
		recentLoadActive = true;
		final int numRecent = peopleHistory.size();
		if (numRecent >= 1) {
			for (int i = 1; i <= numRecent; ++i) {
				// Same index order as the recent tags, from 4 downwards.
				String pid = peopleHistory.getEntry(5 - i);
				if (pid != null && pid.length() > 0) {
					// Show only when flag is still on
					if (!recentLoadActive) return;
					// Each lookup gets its own callback.
					UserSearchCallback lookupCallback = new UserSearchCallback(this);
					// Each lookup fills its own list, whose first user is the one looked up.
					new MeRequest().loadUser(getApplicationContext(), pid, lookupCallback);
				}
			}
		}
	}

	// -- events

	protected void loadResults(boolean fromUpdate, boolean completeFeature, boolean refreshLayout) {
		// A tabIndex other than 0 or 1 loads nothing.
		switch (tabIndex) {
		case 0:
			loadPeople(fromUpdate, completeFeature, refreshLayout);
			break;

		case 1:
			loadTags(fromUpdate, completeFeature, refreshLayout);
			break;
		}
	}

	protected void loadPeople(boolean teeestPull, boolean completeFeature, boolean refreshLayout) {
		// Only a non-empty keyword is required here; callers apply the per-tab minimum through
		// isValidQuery.
		if (keyword == null || keyword.length() < 1 || !canLoad || exhausted) {
			return;
		}

		canLoad = false;

		// The constructor takes completeFeature before teeestPull, the reverse of this method's
		// parameter order.
		UserPagedSearchCallback callback = new UserPagedSearchCallback(this, completeFeature, teeestPull, refreshLayout);

		MeRequest searchFormData = new MeRequest();
		// Requests 20 users from offset, limited by the reset-time cutoff.
		peopleLoader = searchFormData.searchUsers(getApplicationContext(), keyword, false, offset, 20, lastSearchTime, callback);
	}

	protected void loadTags(boolean teeestPull, boolean completeFeature, boolean refreshLayout) {
		if (keyword == null || keyword.length() < 1 || !canLoad || exhausted) {
			return;
		}

		try {
			// Validation runs before canLoad is cleared, so a rejected tag leaves loading allowed.
			// Its toast is skipped on a pull-to-refresh, and the empty view shows the tags message
			// instead.
			TagList.validateTag(getApplicationContext(), keyword);
		} catch (ApiException e) {
			if (!refreshLayout) {
				ToastUtils.showToast(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG);
			}
			this.emptyView.setVisibility(View.VISIBLE);
			this.emptyText.setText(R.string.social_search_empty_view_text_tags);
			return;
		}
		canLoad = false;

		TagPagedSearchCallback callback = new TagPagedSearchCallback(this, completeFeature, teeestPull, refreshLayout);

		TagList template = new TagList();
		// queryParams carries the created_at_lt cutoff for this search.
		tagLoader = template.searchPublicTags(getApplicationContext(), keyword, offset, 20, queryParams, callback);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 64206:
			// This request code is passed to the Facebook session, and any result other than OK
			// shows an auth-failed toast.
			socialService.onActivityResult(requestCode, resultCode, data);

			if (resultCode != RESULT_OK) {
				ToastUtils.showToast(getApplicationContext(), R.string.sharer_error_facebook_auth_failed, Toast.LENGTH_SHORT);
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.social_search_close:
			hideKeyboard();
			finish();
			break;

		case R.id.two_item_tab_bar_first_block:
			// Tapping the active tab scrolls to the top. Switching tabs resets, then searches the
			// current text if it is long enough or shows recent entries otherwise.
			if (tabIndex == 0) {
				resultListView.getRefreshableView().setSelection(0);
			} else {
				tabIndex = 0;
				updateTabSelection();
				resetSearch();
				keyword = searchEditText.getText().toString().trim();
				if (isValidQuery(keyword)) {
					loadResults(true, false, false);
				} else {
					loadRecentPeople();
				}
			}
			break;

		case R.id.two_item_tab_bar_second_block:
			if (tabIndex == 1) {
				resultListView.getRefreshableView().setSelection(0);
			} else {
				tabIndex = 1;
				updateTabSelection();
				resetSearch();
				keyword = searchEditText.getText().toString().trim();
				if (isValidQuery(keyword)) {
					loadResults(true, false, false);
				} else {
					loadRecentTags();
				}
			}
			break;
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// If the event is a key-down event on the "enter" button
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			// Enter on key-down always resets, which empties the list even when the query is too
			// short to search; the key-down is consumed, and other keys and key-ups are not.
			case KeyEvent.KEYCODE_ENTER:
				hideKeyboard();
				resetSearch();
				keyword = searchEditText.getText().toString().trim();
				if (isValidQuery(keyword)) {
					loadResults(true, false, false);
				}
				return true;
			}
		}
		return false;
	}

	@Override
	public void onLastItemVisible() {
		// Loads the next page without a reset, so offset and the time cutoff carry over.
		loadResults(false, true, false);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Refreshes only when idle with a non-empty keyword. Otherwise a RefreshCompleteRunnable
		// is posted to a new Handler so the pull indicator ends on a later pass of the loop.
		if (canLoad && keyword != null && keyword.length() > 0) {
			resetSearch();
			loadResults(false, false, true);
		} else {
			(new Handler()).post(new RefreshCompleteRunnable(this));
		}
	}

	// -- lifecycle

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the session that onCreate restores after recreation.
		socialService.saveSession(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with removeStatusCallback in onStop.
		socialService.addStatusCallback();
	}

	@Override
	protected void onStop() {
		socialService.removeStatusCallback();
		super.onStop();
	}

	// -- scrolling

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Only the first visible index and count are recorded; the total is ignored.
		scrollInfo.firstIndex = firstVisibleItem;
		scrollInfo.count = visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
