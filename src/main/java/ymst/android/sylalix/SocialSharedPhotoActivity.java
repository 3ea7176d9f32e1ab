/*
 * Displays one shared photo, fetched by an id taken from a deep-link query parameter or an intent
 * extra, with its like, comment and repost state, a short comment preview and ad handling.
 * onCreate reads preferences and the id, then initViews wires the views, initGestureAndAnimation
 * sets up the double-tap detector and heart animation, and loadPhoto asks PhotoCollection for the
 * photo through a PhotoLoadCallback. Pull-to-refresh, the reload link, coming back online and
 * returning from the comment screen all call loadPhoto again. The update methods redraw from the
 * shared sharedPhoto and originalPhoto fields. Like and repost requests use the Facebook helper
 * only when it is logged in and the timeline preference is on.
 */
package ymst.android.sylalix;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nineoldandroids.animation.AnimatorSet;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

import com.sylalix.social.api.AdEventType;
import com.sylalix.social.api.AdInfo;
import com.sylalix.social.api.AdPageName;
import com.sylalix.social.api.AdReporter;
import com.sylalix.social.api.Comment;
import com.sylalix.social.api.CommentList;
import com.sylalix.social.api.ImageSize2;
import com.sylalix.social.api.Photo;
import com.sylalix.social.api.PhotoCollection;
import com.sylalix.social.api.PhotoSize;
import com.sylalix.social.api.PostType;
import com.sylalix.social.api.User;
import ymst.android.sylalix.facebook.FacebookAuth;
import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.AdUtils;
import ymst.android.sylalix.util.NetworkUtils;
import ymst.android.sylalix.util.StringUtils;
import ymst.android.sylalix.util.ToastUtils;
import ymst.android.sylalix.util.ViewAnimations;
import ymst.android.sylalix.view.AspectRatioImageView;
import ymst.android.sylalix.view.FlowLayout;

/**
 * Shows one shared photo by id and reloads it on pull-to-refresh. Most actions use originalPhoto,
 * which comes from sharedPhoto.getOriginal(), not sharedPhoto itself.
 */
public class SocialSharedPhotoActivity extends FxBaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ScrollView> {
	/**
	 * Set once in onCreate from the deep link or the extra, and reused by every loadPhoto call.
	 */
	String photoId;
	/**
	 * Created first in onCreate; its session is restored there and saved in onSaveInstanceState,
	 * and its status callback exists only between onStart and onStop.
	 */
	private FacebookAuth facebookHelper;

	PullToRefreshScrollView scrollView;
	LinearLayout loadingView;
	private LinearLayout noInternetView;
	private LinearLayout actionBarHomeBlock;
	TextView actionBarText;
	ImageButton actionBarOverflowButton;
	private ImageButton cameraButton;

	private LinearLayout adInstallNowView;
	private FrameLayout imageFrame;
	ImageView userIcon, userIconFrame;
	TextView username;
	AspectRatioImageView photoImage;
	ImageView overlayHeart;
	ImageButton likeButton, unlikeButton;
	ImageButton commentButton;
	private LinearLayout repostUsersView;
	private View repostDivider;
	ImageButton unrepostButton;
	ImageButton repostButton;
	private ImageButton overflowButton;
	private TextView likeCountText;
	private TextView commentCountText;
	private TextView seeAllCommentsText;
	LinearLayout likeCountView, commentCountView;
	FlowLayout tagsLayout;
	TextView captionText, captionTime;
	private ViewGroup commentListView;
	private View divider, footer;
	private View commentDivider;

	LinearLayout linkLicenseBlock;
	TextView linkText, licenseText;

	/**
	 * sharedPhoto is the post fetched by photoId. originalPhoto is reassigned from
	 * sharedPhoto.getOriginal() in updateRepostState, and likes, ads, counts and onClick all read
	 * it, so it stays null until a photo has been applied.
	 */
	Photo sharedPhoto, originalPhoto;
	/**
	 * Holds the double-tap detector from initGestureAndAnimation, or the ad gesture listener once
	 * updateAdView has seen an ad post.
	 */
	GestureDetector gestureDetector;
	private AnimatorSet likeAnimator;

	/**
	 * These sizes are passed to downloadProfileIcon and downloadImage in the two loader methods.
	 */
	static final PhotoSize thumbnailSize = PhotoSize.SQUARE120;
	static final ImageSize2 imageResizeMode = ImageSize2.KEEP640;

	private int likeCount, commentCount;
	String screenName;
	/**
	 * False until the first loadPhoto; every later call uses it to end the pull-to-refresh
	 * indicator before fetching again.
	 */
	boolean loadStarted = false;
	/**
	 * Read with "" as default and compared with currentUser's id to decide whether the shown photo
	 * is the user's own.
	 */
	String socialServiceId;
	User currentUser;
	private SharedPreferences preferences6;

	/**
	 * Index n-1 holds the template for n named reposters, so buildRepostUsersText picks an entry
	 * by list size; the five entries cover one to five names.
	 */
	private ArrayList<Integer> repostedUserStringIds = new ArrayList<Integer>(Arrays.asList(
			R.string.social_shared_photo_reposted_users_one, 
			R.string.social_shared_photo_reposted_users_two, 
			R.string.social_shared_photo_reposted_users_three,
			R.string.social_shared_photo_reposted_users_four, 
			R.string.social_shared_photo_reposted_users_five));

	/**
	 * Request code 0 makes onActivityResult reload the photo when the comment screen returns, so
	 * new comments and counts show. The "open_keyboard" action is set only when the comment button
	 * was tapped.
	 */
	private void openCommentListing(String photoId, boolean withKeyboard) {
		Intent intent = new Intent(this, SocialCommentListingActivity.class);
		intent.putExtra("photo_id", photoId);
		if (withKeyboard) {
			intent.setAction("open_keyboard");
		}
		startActivityForResult(intent, 0);
	}

	/**
	 * Returns null when the original has no reposts or no repost user list. Otherwise it returns
	 * linked text, which stays empty when no branch fits: reCount 7 with no listed users skips all
	 * templates and returns "".
	 */
	private CharSequence buildRepostUsersText(Photo sharedPhoto) {
		Photo originalPhoto = sharedPhoto.getOriginal();
		int reCount = originalPhoto.getRepostCount();
		// result
		CharSequence text = null;
		String template = "";
		if (reCount > 0 && originalPhoto.getRepostUsers() != null) {
			text = "";
			ArrayList<CharSequence> values = new ArrayList<>();
			for (User user : originalPhoto.getRepostUsers().getUsers()) {
				CharSequence name = StringUtils.buildUserLink(user);
				values.add(name);
			}
			// Cases 1 to 4 go by how many users were listed, not by reCount, so reCount 10 with
			// two listed users still uses the two-name template.
			switch (values.size()) {
				case 1:
				case 2:
				case 3:
				case 4:
					template = getString(repostedUserStringIds.get(values.size()-1));
					text = TextUtils.expandTemplate(template, values.toArray(new CharSequence[values.size()]));
					break;
				default:
					// Exactly five reposts with at least five listed users uses the fifth
					// template.
					if (reCount == 5 && values.size() >= 5) {
						template = getString(repostedUserStringIds.get(reCount-1));
						text = TextUtils.expandTemplate(template, values.toArray(new CharSequence[reCount]));
					} else if (reCount > 5 && values.size() >= 3) {
						SpannableStringBuilder sb = StringUtils.createLinkSpan(
								getString(R.string.social_shared_photo_reposted_users_more_than_five_others_substring, reCount - 3),
								StringUtils.getPhotoUserListingUrl(originalPhoto.getId()));
						template = getString(R.string.social_shared_photo_reposted_users_more_than_five);
						text = TextUtils.expandTemplate(template, 
								values.get(0), 
								values.get(1), 
								values.get(2), 
								sb);
					}
					break;
			}
		}
		return text;
	}
	
	/**
	 * Passes type 2 with the photo id; onClick opens this from the like count view.
	 */
	private void openRepostUserListing(String photoId) {
		Intent intent = new Intent(this, SocialUserListingActivity.class);
		intent.putExtra("type", 2);
		intent.putExtra("photo_id", photoId);
		startActivity(intent);
	}
	
	/**
	 * True hides and disables the repost button while a request runs; false makes both buttons
	 * clickable again. With a photo present, visibility then follows owner, repost flag and post
	 * type: an own photo or an ad hides repost, a reposted original shows unrepost, otherwise
	 * repost shows. INVISIBLE keeps the button's space, so the row does not shift.
	 */
	private void updateRepostState(boolean isRepostInProcess) {
		if (sharedPhoto == null || isRepostInProcess) {
			repostButton.setVisibility(View.INVISIBLE);
			repostButton.setEnabled(false);
			repostButton.setClickable(false);
			unrepostButton.setVisibility(View.GONE);
		} else {
			repostButton.setEnabled(true);
			repostButton.setClickable(true);
			unrepostButton.setEnabled(true);
			unrepostButton.setClickable(true);
		}
		if (sharedPhoto != null) {
			// Refreshing originalPhoto here means every later reader sees the original of the
			// latest sharedPhoto.
			originalPhoto = sharedPhoto.getOriginal();
			if (socialServiceId.equals(currentUser.getUserId())) {
				// shared photo of mine
				repostButton.setVisibility(View.INVISIBLE);
				unrepostButton.setVisibility(View.GONE);
			} else {
				if (originalPhoto.isReposted()) {
					// reposted
					repostButton.setVisibility(View.GONE);
					unrepostButton.setVisibility(View.VISIBLE);
				} else if (originalPhoto.getPostType() == PostType.AD) {
					// Ad
					repostButton.setVisibility(View.INVISIBLE);
					unrepostButton.setVisibility(View.GONE);
				} else {
					// not reposted
					repostButton.setVisibility(View.VISIBLE);
					unrepostButton.setVisibility(View.GONE);
				}
			}

			// Uses the same test as buildRepostUsersText, so the text set below is never null.
			if (originalPhoto.getRepostCount() > 0 && originalPhoto.getRepostUsers() != null) {
				repostUsersView.setVisibility(View.VISIBLE);
				repostDivider.setVisibility(View.VISIBLE);
				TextView repostUsers = (TextView) repostUsersView.findViewById(R.id.social_shared_photo_item_repost_users);
				repostUsers.setText(buildRepostUsersText(sharedPhoto));
				// Without LinkMovementMethod the user-link spans would not respond to taps.
				repostUsers.setMovementMethod(LinkMovementMethod.getInstance());
			} else {
				repostUsersView.setVisibility(View.GONE);
				repostDivider.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Does nothing on null, as when initViews calls it before any load. A zero count gets the
	 * supplemental colour and no listener, so tapping an empty count opens nothing.
	 */
	final void updateLikeAndCommentCounts(Photo photo) {
		if (photo != null)  {
			likeCount = photo.getFavoriteCount();
			likeCountText.setText(getResources().getQuantityString(R.plurals.social_shared_photo_like_count, likeCount, likeCount));
			if (likeCount > 0) {
				// click to open
				likeCountView.setOnClickListener(this);
				likeCountView.setClickable(true);
				likeCountText.setTextColor(getResources().getColorStateList(R.color.explicit_interactive_text_color_color));
			} else {
				likeCountView.setOnClickListener(null);
				likeCountView.setClickable(false);
				likeCountText.setTextColor(getResources().getColor(R.color.social_text_supplemental));					
			}
			commentCount = photo.getCommentCount();
			commentCountText.setText(getResources().getQuantityString(R.plurals.social_shared_photo_comment_count, commentCount, commentCount));
			if (commentCount > 0) {
				// click to open
				commentCountView.setOnClickListener(this);
				commentCountView.setClickable(true);
				commentCountText.setTextColor(getResources().getColorStateList(R.color.explicit_interactive_text_color_color));
			} else {
				commentCountView.setOnClickListener(null);
				commentCountView.setClickable(false);
				commentCountText.setTextColor(getResources().getColor(R.color.social_text_supplemental));					
			}
			// "See all" appears only above three comments: 5 comments shows it with the number 5,
			// while 3 hides it.
			if (commentCount > 3) {
				seeAllCommentsText.setOnClickListener(this);
				seeAllCommentsText.setClickable(true);
				seeAllCommentsText.setText(getString(R.string.social_timeline_see_all_comments, commentCount));
				seeAllCommentsText.setVisibility(View.VISIBLE);
			} else {
				seeAllCommentsText.setVisibility(View.GONE);				
			}
		}
	}
	
	/**
	 * Clears the preview first so repeated loads do not stack rows, then inflates at most four
	 * comment rows. A row whose user is missing or whose link is empty keeps its text hidden but
	 * is still added.
	 */
	final void updateCommentPreview(Photo photo) {
		commentListView.removeAllViews();
		if (photo != null) {
			CommentList commentList = photo.getComments();
			if (commentList == null || commentList.getCommentCount() < 1) {
				commentDivider.setVisibility(View.GONE);
				commentListView.setVisibility(View.GONE);
			} else {
				commentDivider.setVisibility(View.VISIBLE);
				commentListView.setVisibility(View.VISIBLE);
				LayoutInflater inflater = getLayoutInflater();
				for (int i = 0; i < 4 && i < commentList.getCommentCount(); ++i) {
					Comment comment = (Comment) commentList.getComments().get(i);
					View layout = inflater.inflate(R.layout.social_shared_photo_comment_listing_item, commentListView, false);
					TextView commentText = (TextView) layout.findViewById(R.id.social_shared_photo_comment_listing_item_text);
					commentText.setVisibility(View.GONE);
					User user = comment.getFirstUserEntry();
					if (user != null) {
						CharSequence username = StringUtils.buildUserLink(user);
						if (username != null && username.length() > 0) {
							CharSequence text = TextUtils.concat(username, " ", comment.getText());
							if (text != null) {
								commentText.setText(text);
								commentText.setMovementMethod(LinkMovementMethod.getInstance());
								commentText.setVisibility(View.VISIBLE);
							}
						}
					}
					commentListView.addView(layout);
				}
			}
		}
	}

	/**
	 * Acts only on ad posts; other posts leave the views as they are. For an ad it removes the
	 * image frame's bottom margin, shows the install-now view, hides comment, repost and overflow
	 * controls and labels the time as sponsored. An impression is reported on every call that
	 * finds campaign info, so each reload of an ad reports again.
	 */
	final void updateAdView(Photo adPhoto) {
		if (adPhoto.getPostType() == PostType.AD) {
			// Ad post
			ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams)imageFrame.getLayoutParams();
			mp.bottomMargin = 0;
			imageFrame.setLayoutParams(mp);
			adInstallNowView.setVisibility(View.VISIBLE);
			actionBarOverflowButton.setVisibility(View.INVISIBLE);
			commentButton.setVisibility(View.INVISIBLE);
			commentListView.setVisibility(View.GONE);
			commentCountView.setVisibility(View.GONE);
			commentCountText.setVisibility(View.GONE);
			repostButton.setVisibility(View.INVISIBLE);
			repostUsersView.setVisibility(View.GONE);
			overflowButton.setVisibility(View.INVISIBLE);
			captionTime.setText(R.string.ad_campaigns_sponsored);
			AdInfo adInfo = adPhoto.getAdCampaign();
			if (adInfo != null) {
				AdReporter.report(getApplicationContext(), adInfo.getId(), AdEventType.IMP, AdPageName.SHARED_PHOTO);
				PhotoItemClickListener l = new PhotoItemClickListener(this, adPhoto);
				// Replaces the double-tap detector, so touches on an ad image go to the ad gesture
				// listener instead of liking.
				gestureDetector = new GestureDetector(this, new SharedPhotoGestureListener(this));
				adInstallNowView.setOnClickListener(l);
				userIconFrame.setOnClickListener(l);
				username.setOnClickListener(l);
			}
		}
	}

	/**
	 * Toggles the repost of the original: an already reposted photo goes through fetchPhoto,
	 * otherwise shareAndFetch, both with a TimelinePostsCallback. Both buttons stay unclickable
	 * until updateRepostState(false) runs, which blocks double submits.
	 */
	final void repost(final Photo sharedPhoto) {
		if (sharedPhoto == null) {
			return;
		}
		TimelinePostsCallback callback = new TimelinePostsCallback(this);

		Photo photo = sharedPhoto.getOriginal();

		// Defaults to true, so Facebook sharing is on until the preference is turned off.
		boolean isFacebookTimelineEnabled = preferences6.getBoolean("publish_facebook_timeline_enable", true);

		if (photo.isReposted()) {
			unrepostButton.setClickable(false);
			repostButton.setClickable(false);
			photo.fetchPhoto(getApplicationContext(), new PhotoCollection(), callback);
		} else {
			unrepostButton.setClickable(false);
			repostButton.setClickable(false);
			if (this.facebookHelper != null && this.facebookHelper.isLoggedIn() && isFacebookTimelineEnabled) {
				photo.shareAndFetch(getApplicationContext(), facebookHelper, new PhotoCollection(), callback);
			} else {
				photo.shareAndFetch(getApplicationContext(), null, new PhotoCollection(), callback);
			}
		}
	}

	/**
	 * Requires setContentView first. originalPhoto and sharedPhoto are still null here, so the
	 * like, repost and count updates called below only put the views in their empty state.
	 */
	private void initViews() {
		// Photo views
		imageFrame = (FrameLayout)findViewById(R.id.social_shared_photo_item_image_framelayout);

		adInstallNowView = (LinearLayout)findViewById(R.id.social_shared_photo_item_ad_campaigns_install_now);
		adInstallNowView.setVisibility(View.GONE);
		// actionbar
		LinearLayout actionBar = (LinearLayout)findViewById(R.id.social_shared_photo_action_bar);
		actionBarHomeBlock = (LinearLayout)actionBar.findViewById(R.id.action_bar_home_block);
		actionBarHomeBlock.setOnClickListener(this);
		actionBarHomeBlock.setVisibility(View.VISIBLE);
		actionBarText = (TextView)actionBar.findViewById(R.id.action_bar_text);
		actionBarText.setOnClickListener(this);
		actionBarOverflowButton = (ImageButton)actionBar.findViewById(R.id.action_bar_overflow);
		actionBarOverflowButton.setVisibility(View.INVISIBLE);
		actionBarOverflowButton.setOnClickListener(this);
		cameraButton = (ImageButton)findViewById(R.id.social_shared_photo_camera_button);
		cameraButton.setOnClickListener(this);
		userIcon = (ImageView)findViewById(R.id.social_shared_photo_item_user_icon);
		userIconFrame = (ImageView)findViewById(R.id.social_shared_photo_item_user_icon_frame);
		username = (TextView)findViewById(R.id.social_shared_photo_item_username);
		photoImage = (AspectRatioImageView)findViewById(R.id.social_shared_photo_item_image);
		photoImage.setOnTouchListener(new PhotoTouchListener(this));
		overlayHeart = (ImageView)findViewById(R.id.social_shared_photo_item_overlay_heart);
		likeButton = (ImageButton)findViewById(R.id.social_shared_photo_item_like_button);
		likeButton.setOnClickListener(new FavButtonClickListener(this));
		unlikeButton = (ImageButton)findViewById(R.id.social_shared_photo_item_unlike_button);
		unlikeButton.setOnClickListener(new UnfavButtonClickListener(this));
		// With no current user both like buttons are hidden.
		updateLikeButtons();
		commentButton = (ImageButton)findViewById(R.id.social_shared_photo_item_comment_button);
		commentButton.setOnClickListener(this);
		commentButton.setVisibility(View.INVISIBLE);
		repostDivider = findViewById(R.id.social_shared_photo_item_repost_divider);
		repostUsersView = (LinearLayout) findViewById(R.id.social_shared_photo_item_repost_users_view);
		unrepostButton = (ImageButton) findViewById(R.id.social_shared_photo_item_unrepost_button);
		unrepostButton.setOnClickListener(new ShareTabClickListener(this));
		repostButton = (ImageButton) findViewById(R.id.social_shared_photo_item_repost_button);
		repostButton.setOnClickListener(new RepostTabClickListener(this));
		// sharedPhoto is still null, so this only hides and disables the repost buttons until a
		// photo arrives.
		refreshRepostButtons();
		overflowButton = (ImageButton) findViewById(R.id.social_shared_photo_item_overflow_button);
		overflowButton.setVisibility(View.INVISIBLE);
		likeCountText = (TextView)findViewById(R.id.social_shared_photo_item_like_count);
		// Shows the zero counts that onCreate set, before any photo is fetched.
		likeCountText.setText(getResources().getQuantityString(R.plurals.social_shared_photo_like_count, likeCount, likeCount));
		likeCountView = (LinearLayout)findViewById(R.id.social_shared_photo_item_like_count_view);
		likeCountView.setVisibility(View.INVISIBLE);
		commentCountText = (TextView)findViewById(R.id.social_shared_photo_item_comment_count);
		commentCountText.setText(getResources().getQuantityString(R.plurals.social_shared_photo_comment_count, commentCount, commentCount));
		commentCountView = (LinearLayout)findViewById(R.id.social_shared_photo_item_comment_count_view);
		commentCountView.setVisibility(View.INVISIBLE);
		seeAllCommentsText = (TextView)findViewById(R.id.social_shared_photo_item_see_all_comments);
		updateLikeAndCommentCounts(originalPhoto);
		tagsLayout = (FlowLayout)findViewById(R.id.social_shared_photo_item_tags_layout);
		captionText = (TextView)findViewById(R.id.social_shared_photo_item_caption_text);
		captionTime = (TextView)findViewById(R.id.social_shared_photo_item_caption_time);
		commentListView = (ViewGroup)findViewById(R.id.social_shared_photo_item_comment_list);
		divider = findViewById(R.id.social_shared_photo_item_divider);
		divider.setVisibility(View.GONE);
		footer = findViewById(R.id.social_shared_photo_item_footer);
		footer.setVisibility(View.VISIBLE);
		commentDivider = findViewById(R.id.social_shared_photo_item_comment_divider);
		scrollView = (PullToRefreshScrollView)findViewById(R.id.social_shared_photo_scrollview);
		scrollView.setOnRefreshListener(this);
		loadingView = (LinearLayout)findViewById(R.id.social_shared_photo_loading_view);
		noInternetView = (LinearLayout)findViewById(R.id.social_shared_photo_empty_view_no_internet);
		TextView reloadView = (TextView)noInternetView.findViewById(R.id.empty_view_no_internet_reload);
		reloadView.setOnClickListener(new ReloadClickListener2(this));
		// no internet connection
		if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			noInternetView.setVisibility(View.GONE);
		} else {
			noInternetView.setVisibility(View.VISIBLE);						
		}
		linkLicenseBlock = (LinearLayout)findViewById(R.id.social_shared_photo_item_link_license_block);
		linkText = (TextView)findViewById(R.id.social_shared_photo_item_link_text);
		licenseText = (TextView)findViewById(R.id.social_shared_photo_item_license_text);
	}

	/**
	 * Reloads as an initial load only when the network is back; otherwise the no-internet view
	 * stays shown.
	 */
	final void refreshIfOnline() {
		if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			noInternetView.setVisibility(View.GONE);
			loadPhoto(true);
		} else {
			noInternetView.setVisibility(View.VISIBLE);				
		}
	}

	/**
	 * Must run after initViews, because the bounce animation targets overlayHeart.
	 */
	private void initGestureAndAnimation() {
		gestureDetector = new GestureDetector(this, new DoubleTapListener(this));
		likeAnimator = ViewAnimations.bounceIcon(overlayHeart);
		likeAnimator.addListener(new FadeAnimatorListener(this));
	}

	/**
	 * When currentUser is set, originalPhoto must be non-null, since its favorited flag chooses
	 * which button shows.
	 */
	final void updateLikeButtons() {
		if (currentUser == null) {
			likeButton.setVisibility(View.INVISIBLE);
			unlikeButton.setVisibility(View.GONE);
		} else if (originalPhoto.isFavorited()) {
			likeButton.setVisibility(View.GONE);
			unlikeButton.setVisibility(View.VISIBLE);
		} else {
			likeButton.setVisibility(View.VISIBLE);
			unlikeButton.setVisibility(View.GONE);
		}
	}


	final void refreshRepostButtons() {
		this.updateRepostState(false);
	}

	/**
	 * Opens the campaign landing page. The last-click record is written only after startActivity
	 * succeeds; any exception, such as no app handling the URI, is logged instead.
	 */
	final void openAdLink() {
		AdInfo adInfo = originalPhoto.getAdCampaign();
		if (adInfo != null) {
			String click_url = adInfo.getLandingPageUrl();
			if (click_url != null) {
				Uri uri = Uri.parse(click_url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(intent);
					AdUtils.editLastClickParameter(getApplicationContext(), adInfo.getId(), AdPageName.SHARED_PHOTO, adInfo.getAppPackageName());
				} 
				catch (Exception e) {
					AppLog.logWarning(uri.toString() + " is wrong as uri");
				}
			}
		}
	}

	/**
	 * The hint toast shows only while "fav_by_double_tapping" is false, then the flag is stored
	 * true, so it appears once. Buttons swap before the request finishes, a double tap never
	 * unlikes, and the heart plays on each tap unless it is already running.
	 */
	final void onDoubleTapLike() {
		boolean isFirstRun = preferences6.getBoolean("fav_by_double_tapping", false);
		if (!isFirstRun) {
			ToastUtils.showToast(this, getString(R.string.social_timeline_toast_double_tap), Toast.LENGTH_LONG);
			preferences6.edit().putBoolean("fav_by_double_tapping", true).commit();
		}

		if (originalPhoto != null) {
			if (!originalPhoto.isFavorited()) {
				likeButton.setVisibility(View.GONE);
				unlikeButton.setVisibility(View.VISIBLE);
				logScreenEvent("DoubleTap-Fav", "from", getCallingShortClassName());
				likePhoto(originalPhoto);
			}
			if (!likeAnimator.isStarted()) {
				likeAnimator.start();
			}
		}
	}


	/**
	 * Does nothing on null. A favorited photo is unfavorited; otherwise share goes through the
	 * Facebook helper when it is logged in and the preference is on, else repost is used.
	 */
	public void likePhoto(Photo photo) {
		if (photo == null) {
			return;
		}
		PostActionCallback callback = new PostActionCallback(this);

		if (photo.isFavorited()) {
			photo.unfavorite(getApplicationContext(), callback);
		} else {
			boolean isFacebookTimelineEnabled = preferences6.getBoolean("publish_facebook_timeline_enable", true);
			if (this.facebookHelper != null && this.facebookHelper.isLoggedIn() && isFacebookTimelineEnabled) {
				photo.share(getApplicationContext(), facebookHelper, callback);
			} else {
				photo.repost(getApplicationContext(), callback);
			}
		}
	}


	/**
	 * The weak reference lets the view be collected if the activity goes away before the download
	 * completes.
	 */
	public void loadPhotoImage(Photo photo, AspectRatioImageView imageView) {
		AppLog.flush();
		WeakReference<AspectRatioImageView> ref = new WeakReference<>(imageView);		
		AspectImageLoadCallback callback = new AspectImageLoadCallback(this, ref);
		photo.downloadImage(this, imageResizeMode, callback);
	}

	public void loadUserIcon(User user, ImageView imageView) {
		AppLog.flush();
		WeakReference<ImageView> ref = new WeakReference<>(imageView);		
		ImageLoadCallback3 callback = new ImageLoadCallback3(this, ref);
		user.downloadProfileIcon(this, thumbnailSize, callback);
	}

	/**
	 * isInitialLoading is passed to PhotoLoadCallback. On any call after the first,
	 * onRefreshComplete runs before the new fetch.
	 */
	protected void loadPhoto(boolean isInitialLoading) {
		if (loadStarted) {
			scrollView.onRefreshComplete();
		}
		loadStarted = true;
		PhotoLoadCallback callback = new PhotoLoadCallback(this, isInitialLoading);
		new PhotoCollection().fetchPhotoInfo(getApplicationContext(), photoId, callback);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 64206:
				this.facebookHelper.onActivityResult(requestCode, resultCode, data);
				if (resultCode != RESULT_OK) {
					ToastUtils.showToast(getApplicationContext(), R.string.sharer_error_facebook_auth_failed, Toast.LENGTH_SHORT);
				}
				break;
			case 0:
				loadPhoto(false);
				break;
			case 1:
				actionBarOverflowButton.setSelected(false);
				if (resultCode == 1) {
					finish();
				}
				break;
		}
	}

	@Override
	public void onClick(final View v) {
		int id = v.getId();
		switch (id) {
			case R.id.social_shared_photo_camera_button:
				startActivity(new Intent(this, TakePictureMain.class));
				break;
			case R.id.action_bar_home_block:
				openLastSelectedRoot();
				break;
			default:
				if (originalPhoto == null) {
					String errorMessage = "mOriginalPhoto null";
					AppLog.logWarning(errorMessage);
					return;
				}
				String photoId = originalPhoto.getId();
				switch (id) {
					case R.id.action_bar_text:
						scrollView.getRefreshableView().scrollTo(0, 0);
						break;
					case R.id.social_shared_photo_item_comment_button:
						openCommentListing(photoId, true);
						break;
					case R.id.social_shared_photo_item_see_all_comments:
					case R.id.social_shared_photo_item_comment_count_view:
						openCommentListing(photoId, false);
						break;
					case R.id.social_shared_photo_item_like_count_view:
						openRepostUserListing(photoId);
						break;
					case R.id.action_bar_overflow:
						// The menu needs both the shared photo and a user, and it gets
						// sharedPhoto's id rather than the original's. is_on_my_profile_board is
						// added only for an own photo with a non-empty container id.
						if (sharedPhoto == null) {
							return;
						}
						if (currentUser == null) {
							return;
						}
						actionBarOverflowButton.setSelected(true);
						boolean isMyPhoto = socialServiceId.equals(currentUser.getUserId());
						Intent intent = new Intent(this, OverflowMenuActivity.class);
						intent.putExtra("type", 0);
						intent.putExtra("is_myphoto", isMyPhoto);
						intent.putExtra("user_id", currentUser.getUserId());
						intent.putExtra("photo_id", sharedPhoto.getId());
						if (isMyPhoto) {
							String folderId = sharedPhoto.getProfileBoardContainerId();
							if (folderId != null && folderId.length() > 0) {
								intent.putExtra("is_on_my_profile_board", true);
							}
						}
						startActivityForResult(intent, 1);
						break;
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		facebookHelper = new FacebookAuth(this);
		facebookHelper.restoreSession(savedInstanceState);
		preferences6 = getSharedPreferences("sylalix_pref", 0);
		socialServiceId = preferences6.getString("social_service_id", "");
		screenName = "";
		likeCount = 0;
		commentCount = 0;
		// Intent
		Intent intent = getIntent();
		if (intent == null) {
			finish();
			return;
		}
		Uri uri = intent.getData();
		if (uri != null) {
			// on deep link
			photoId = uri.getQueryParameter("photo_id");
		} else {
			photoId = intent.getStringExtra("photo_id");
		}
		if (photoId == null || photoId.length() < 1) {
			String errorMessage = "photo id is empty";
			AppLog.logWarning(errorMessage);
			finish();
			return;
		}
		setTrackingInfo(null, photoId);
		setContentView(R.layout.social_shared_photo);
		initViews();
		initGestureAndAnimation();
		loadPhoto(true);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		loadPhoto(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (noInternetView.getVisibility() == View.VISIBLE) {
			refreshIfOnline();
		}
		AdUtils.checkAppInstalledAfterClick(getApplicationContext());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the Facebook session alongside the activity state so onCreate can restore it.
		facebookHelper.saveSession(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with removeStatusCallback in onStop, so the callback is registered only while the
		// activity is started.
		facebookHelper.addStatusCallback();
	}

	@Override
	protected void onStop() {
		// The callback is removed before super.onStop runs.
		facebookHelper.removeStatusCallback();
		super.onStop();
	}
}
