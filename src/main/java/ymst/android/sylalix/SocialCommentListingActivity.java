/*
 * Shows the comments on one photo in a pull-to-refresh list, fetches them twenty at a time, and
 * lets the user post a new comment or a reply to another user. onCreate reads the photo id from
 * the intent, builds the comment store and the views, then calls refresh, which empties the store
 * and calls loadComments. The ready, sending and endReached flags, the list and the store are
 * package-visible, so the listener and callback objects built here with this activity can reach
 * them. loadComments does nothing while a fetch or a post is in progress, or once the end has been
 * reached.
 */
package ymst.android.sylalix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sylalix.social.api.CommentList;
import com.sylalix.social.api.PhotoSize;
import com.sylalix.social.api.User;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Date;

import ymst.android.sylalix.util.NetworkUtils;

public class SocialCommentListingActivity extends FxBaseActivity implements View.OnClickListener {
	
	
	PullToRefreshListView listView;
	private LinearLayout loadingView;
	
	EditText commentEditText;
	private LinearLayout commentSendButton;
	String replyTarget;
	
	CommentAdapter commentAdapter;
	
	private String photoId;
	/**
	 * Holds the comments loaded so far; its count is the offset for the next page and the bound
	 * used by scrollToComment.
	 */
	CommentList commentStore;
	int commentIndex;

	/**
	 * Cleared at the start of every fetch; nothing in this class sets it back to true, so refresh
	 * and loadComments stay blocked until something else does.
	 */
	boolean ready = true;
	boolean sending = false;
	boolean endReached = false;
	/**
	 * Set to the current time by each refresh and passed unchanged to every page fetch until the
	 * next refresh.
	 */
	private Date sinceDate;
	
	String socialServiceId;
	static PhotoSize imageSize = PhotoSize.SQUARE120;
	
	
	/********    UI Reference    *********/
	TextView actionBarText;
	private LinearLayout actionBarHomeBlock;
	private LinearLayout noInternetView;

	/**
	 * Ignores indexes outside the loaded range, such as -1 when the store is empty. List positions
	 * count the header views first, so with 1 header view, comment 3 is selected at position 4.
	 */
	void scrollToComment(int commentIndex) {
		if (commentIndex >= 0 && commentStore.getCommentCount() > commentIndex) {
			int headerViewsCount = listView.getRefreshableView().getHeaderViewsCount();
			listView.getRefreshableView().setSelection(headerViewsCount + commentIndex);
		}
	}
	
	/**
	 * コメントを返信する相手をコメントテキストに埋め込んで、キーボードを開き、initialReplyTarget
	 * はコメント投稿時に、返信によるコメントかを判別するのに使う
	 * 
	 * @param initialReplyTarget コメントの返信先(存在しない場合はnull)
	 * @param initialReplyUser コメントの返信相手のユーザ
	 */
	void startReply(String initialReplyTarget, User initialReplyUser) {
		
		// The trailing space puts the cursor after the name, and setSelection moves the cursor to
		// the end of the text so typing continues from there.
		String username = initialReplyUser.getScreenName() + " ";
		commentEditText.setText(username);
		commentEditText.setSelection(username.length());
		
		// フォーカスを当てて、キーボードを出す
		commentEditText.requestFocus();
		// While this is non-null, sendComment posts a reply to this target instead of a plain
		// comment.
		this.replyTarget = initialReplyTarget;
		InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (manager != null) {
			manager.showSoftInput(commentEditText, InputMethodManager.SHOW_IMPLICIT);
		}
	}
	
	/**
	 * コメントリストをリロードする
	 * @param showLoading プログレスを表示するか
	 */
	void refresh(boolean showLoading) {
		// Ignored while a fetch is running, so a pull-to-refresh cannot clear the store under a
		// fetch that is still in flight.
		if (ready) {
			sinceDate = new Date();
			endReached = false;
			commentStore.clearComments();
			// The adapter is told about the cleared store before the fetch starts, so the old rows
			// disappear right away.
			commentAdapter.notifyDataSetChanged();
			loadComments(showLoading, false);
		}
	}
	
	void loadComments(boolean first, boolean isLastLoading) {
		if (endReached || !ready || sending) {
			// 既に最後のコメントまで来ている場合や、読み込み中、コメント送信中の場合
			// は、何もしない
			return;
		}
		// Set before the request so that scroll or refresh events arriving during the fetch are
		// dropped by the check above.
		ready = false;
		
		int loadCount = 20;
		// The offset is the number of comments already loaded. With 40 loaded, the next request
		// asks for comments 40 to 59.
		int offset = commentStore.getCommentCount();
		CommentListCallback c = new CommentListCallback(this, isLastLoading, first, offset);
		// A separate CommentList with the same photo id sends the request; the callback gets the
		// offset and both flags so it can tell a first load from a later page.
		CommentList list = new CommentList(commentStore.getPhotoId());
		list.fetchComments(this, commentStore.getCommentCount(), loadCount, sinceDate, c);
	}
	
	private void sendComment(String comment) {
		// A second tap while a post is pending is ignored; the flag also blocks loadComments until
		// the post finishes.
		if (!sending) {
			sending = true;
			PostCommentCallback c = new PostCommentCallback(this);
			CommentList list = new CommentList(photoId);
			if (replyTarget != null) {
				list.postReply(getApplicationContext(), replyTarget, c, comment);
			} else {
				list.postComment(getApplicationContext(), c, comment);
			}
		}
	}
	
	void setHeaderLoadingVisible(boolean visible) {
		ProgressBar pb = getHeaderLoadingView();
		pb.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	
	final void setLoadingVisible(boolean isVisible) {
		int v = isVisible ? View.VISIBLE : View.GONE;
		loadingView.setVisibility(v);
	}
	
	
	/**
	 * Viewを初期化
	 */
	private void initViews() {
		
			// ActionBar
				LinearLayout actionBarRoot = (LinearLayout) findViewById(R.id.social_comment_listing_action_bar);
				actionBarHomeBlock = (LinearLayout) actionBarRoot.findViewById(R.id.action_bar_home_block);
				actionBarHomeBlock.setVisibility(View.VISIBLE);
				actionBarHomeBlock.setOnClickListener(this);
				
				actionBarText = (TextView) actionBarRoot.findViewById(R.id.action_bar_text);
				actionBarText.setOnClickListener(this);
			
			loadingView = (LinearLayout) findViewById(R.id.social_comment_listing_loading_view);
			
			commentEditText = (EditText) findViewById(R.id.social_comment_listing_edittext);		
			commentEditText.setFocusableInTouchMode(true);
			commentEditText.requestFocus();
		
			commentSendButton = (LinearLayout) findViewById(R.id.social_comment_listing_comment_send_button);
			commentSendButton.setOnClickListener(this);
		
			listView = (PullToRefreshListView) findViewById(R.id.social_comment_listing_listview);
			
			commentAdapter = new CommentAdapter(this);
			
			listView.setOnRefreshListener(new PullRefreshListener(this));
			listView.setOnScrollListener(new LoadMoreScrollListener(this));
			listView.setAdapter(commentAdapter);
		
		// The header progress bar starts hidden; only the full loadingView is meant for the first
		// load.
		setHeaderLoadingVisible(false);
		
		// エラーハンドリング用noInternetViewの設定
			noInternetView = (LinearLayout) findViewById(R.id.social_comment_listing_empty_view_no_internet);
			((TextView) noInternetView.findViewById(R.id.empty_view_no_internet_reload)).setOnClickListener(new ReloadClickListener(this));
			
		// This is checked once when the views are built; retryIfConnected repeats the check on
		// reload and on resume.
		if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			// ネットワーク接続が可能っぽい場合は、noInternetViewを隠す
			noInternetView.setVisibility(View.GONE);
		} else {
			// ネットワークに接続していなさそうな場合は．noInternetViewを表示
			noInternetView.setVisibility(View.VISIBLE);
		}
	}
	
	final void retryIfConnected() {
		// ネットワーク接続が可能っぽい場合は、noInternetViewを隠す
		if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			noInternetView.setVisibility(View.GONE);
			refresh(true);
		} else {
			// ネットワークに接続していなさそうな場合は．noInternetViewを表示
			noInternetView.setVisibility(View.VISIBLE);
		}
	}
	
	private ProgressBar headerLoadingView;
	
	/**
	 * Looked up on first use and cached in headerLoadingView after that.
	 */
	private ProgressBar getHeaderLoadingView() {
		if (headerLoadingView == null) {
			headerLoadingView = (ProgressBar) findViewById(R.id.social_comment_listing_header_loading_view);
		}
		return headerLoadingView;
	}
	
	
	/**
	 * キーボードを隠す
	 */
	final void hideKeyboard() {
		InputMethodManager manager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
	}
	
	

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
			case R.id.action_bar_home_block:
				hideKeyboard();
				openLastSelectedRoot();
				break;
				
			case R.id.action_bar_text:
				// Tapping the title jumps to the newest loaded comment. With an empty store this
				// passes -1, which scrollToComment ignores.
				scrollToComment(commentStore.getCommentCount() - 1);
				break;
			
			case R.id.social_comment_listing_comment_send_button:
				// Input is trimmed, so text made only of whitespace is never sent.
				String comment = commentEditText.getText().toString().trim();
				if (comment.length() > 0) {
					hideKeyboard();
					sendComment(comment);
					logScreenEvent("Button-Comment", "from", getCallingShortClassName());
				}
				break;
				
			default:
				break;
		}
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		// Without an intent there is no photo id, so the screen closes at once.
		if (intent == null) {
			finish();
			return;
		}
		
		// commentStoreを設定
			photoId = intent.getStringExtra("photo_id");
			commentStore = new CommentList(photoId);
		
		commentIndex = 0;
		
		// キーボードを出さない場合は隠す
		if (!"open_keyboard".equals(intent.getAction())) {
			// The keyboard stays hidden unless the caller started this screen with the
			// "open_keyboard" action.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
		
		
		// socialServiceIdの取得
			SharedPreferences prefs = getSharedPreferences("sylalix_pref", Context.MODE_PRIVATE);
			socialServiceId = prefs.getString("social_service_id", "");
		
		// The layout must be set before initViews, because initViews looks up its views with
		// findViewById.
		setContentView(R.layout.social_comment_listing);
		
		setTrackingInfo(null, photoId);
		initViews();
		refresh(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only retries when the no-internet view is showing, so an ordinary resume does not reload
		// the list.
		if (noInternetView.getVisibility() == View.VISIBLE) {
			retryIfConnected();
		}
	}


	
}
