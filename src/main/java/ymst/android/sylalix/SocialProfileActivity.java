/*
 * Shows a user's profile: a header with names, location, counts, follow buttons, avatar and cover,
 * over a three-page pager (board, photos, followers). onCreate picks the user from a URI "id"
 * parameter or from intent extras, builds the views, starts a MeRequest load and installs the
 * pager adapter. The response callbacks are built in the constructor around this activity and are
 * handed to each request and download. Tapping the avatar grows an enlarged copy to fill the
 * screen, and the back key shrinks it again. The Facebook session is restored in onCreate, its
 * status callback is added in onStart and removed in onStop, and it is saved with the instance
 * state.
 */
package ymst.android.sylalix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.animation.AnimatorProxy;

import java.io.File;

import com.sylalix.social.api.CoverPictureSize;
import com.sylalix.social.api.MeRequest;
import com.sylalix.social.api.PhotoCollection;
import com.sylalix.social.api.PhotoSize;
import com.sylalix.social.api.User;
import com.sylalix.social.api.request.ApiRequest;
import com.sylalix.social.api.request.ResponseCallback;
import com.sylalix.social.api.request.ThumbnailDownloadManager;
import ymst.android.sylalix.facebook.FacebookAuth;
import ymst.android.sylalix.fragment.AbstractBaseFragment;
import ymst.android.sylalix.fragment.FragmentScrollInfo;
import ymst.android.sylalix.fragment.SocialPhotoListingFragment;
import ymst.android.sylalix.fragment.SocialProfileBoardFragment;
import ymst.android.sylalix.fragment.SocialUserListingFragment;
import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.BitmapUtils;
import ymst.android.sylalix.util.NetworkUtils;
import ymst.android.sylalix.util.StringUtils;
import ymst.android.sylalix.util.ToastUtils;
import ymst.android.sylalix.view.UnderlinePageIndicator;

public class SocialProfileActivity extends FxBaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, FragmentScrollInfo {
	private TextView usernameText;
	private TextView displayNameText;
	private TextView locationText;
	private LinearLayout boardTab;
	private LinearLayout photosCountTab;
	private LinearLayout followersTab;
	private TextView photosCountText;
	private TextView followersCountText;
	private LinearLayout followButton;
	private LinearLayout unfollowButton;
	private View userInfoRoot;
	private LinearLayout loadingView;
	private LinearLayout noInternetView;
	
	private MeRequest profileRequest;
	User userProfile;
	private ApiRequest<PhotoCollection> followRequest;
	private ApiRequest<MeRequest> profileLoadRequest;
	
	SocialPhotoListingFragment photosFragment;
	SocialProfileBoardFragment boardFragment;
	SocialUserListingFragment followersFragment;
	
    private SharedPreferences prefs;
	private FacebookAuth facebookSession;
	
	boolean isMe;
	String userId;
	
	/**
	 * Set in onCreate from a dimension resource and used there when computing pagerOffset.
	 */
	int followersHeight;
	int coverBlurRadius;
	/**
	 * Pager height minus cover height plus followersHeight; for example 600 - 300 + 48 = 348 px.
	 */
	int pagerOffset;
	private ViewPager pager;
	private UnderlinePageIndicator pageIndicator;

	private LinearLayout actionBar;
	private LinearLayout actionHomeBlock;
	private TextView actionTitleText;
	private ImageButton settingButton;
	private ImageButton cameraButton;
	
	View largeAvatarBackground;
	ImageView coverPhoto;
	ImageView blurredCoverPhoto;
	ImageView avatarImage;
	private ImageView avatarFrame;
	ImageView largeAvatarImage;
	/**
	 * Decoded in onClick as a quick preview when the avatar is tapped; it stays null until
	 * something assigns it.
	 */
	File avatarFile = null;
	/**
	 * When false, tapping the avatar only replays the enlarge animation, with no new bitmap and no
	 * download.
	 */
	boolean avatarZoomable = true;
	FrameLayout largeAvatarLayout = null;
	
	/**
	 * Set when Config is opened, so that the next onResume reloads the profile once.
	 */
	private boolean settingsOpened = false;
	private ThumbnailDownloadManager thumbnailManager = new ThumbnailDownloadManager();
	
	protected ResponseCallback<File> avatarLoadCallback;
	protected ResponseCallback<File> largeAvatarCallback;
	protected ResponseCallback<File> coverCallback;
	ResponseCallback<MeRequest> refreshCallback;
	ResponseCallback<MeRequest> cachedCallback;
	
	/**
	 * Each callback is made once per activity and receives the activity itself. The two MeRequest
	 * callbacks are chosen by requestProfile's isTryRefresh flag, and the three file callbacks go
	 * to the 240 px icon, 480 px icon and cover downloads.
	 */
	public SocialProfileActivity() {
		this.avatarLoadCallback = new ProfileCoverCallback(this);
		this.largeAvatarCallback = new ProfileAvatarCallback(this);
		this.coverCallback = new ProfileBannerCallback(this);
		this.refreshCallback = new ProfileRequestDelegate(this);
		this.cachedCallback = new ProfileInfoCallback(this);
	}
	
	/**
	 * Negative counts are ignored and leave the previous text in place.
	 */
	private void setPhotosCount(int count) {
		if (count >= 0)
			photosCountText.setText(StringUtils.formatCount(count));
	}
	
	void animateLargeAvatar(Bitmap image, boolean enter) {
		// Nothing happens before initViews has run, or while the avatar frame is not clickable, so
		// taps and back presses made in that state are ignored.
		if (largeAvatarImage == null || !avatarFrame.isClickable()) return;
		
		// A null image keeps the bitmap already shown; the back-key path uses this when it shrinks
		// the avatar.
		if (image != null) largeAvatarImage.setImageBitmap(image);
		largeAvatarLayout.setVisibility(View.VISIBLE);

		Display display = getWindowManager().getDefaultDisplay();
		
		int[] avatarPosition = new int[2];
		int[] backgroundPosition = new int[2];
		
		largeAvatarBackground.getLocationOnScreen(backgroundPosition);
		avatarImage.getLocationOnScreen(avatarPosition);

		ViewGroup.MarginLayoutParams avatarParams = (ViewGroup.MarginLayoutParams) avatarImage.getLayoutParams();
		
		// Scale is the avatar's inner width over the screen's shorter side. For example, a 240 px
		// avatar with 20 px margins on a 1080x1920 portrait screen gives 200 / 1080 ≈ 0.185.
		float scale;
		if (display.getWidth() <= display.getHeight()) {
			scale = (avatarImage.getWidth() - avatarParams.leftMargin - avatarParams.rightMargin) / (float) display.getWidth();
		} else {
			scale = (avatarImage.getWidth() - avatarParams.topMargin - avatarParams.bottomMargin) / (float) display.getHeight();
		}

		// Centres an avatar-sized box on the display, shifted by half the background's on-screen
		// offset. The translations are the distance from that box to the small avatar. Example:
		// (1920 - 240 + 50) / 2 = 865, so an avatar at y = 300 gives translationY = -565.
		int screenTop = (display.getHeight() - avatarImage.getHeight() + backgroundPosition[1]) / 2;
		int screenLeft = (display.getWidth() - avatarImage.getWidth() + backgroundPosition[0]) / 2;
		
		float translationX = (float) (avatarPosition[0] - screenLeft);
		float translationY = (float) (avatarPosition[1] - screenTop);
		
		// A centre pivot makes the scaling keep the image centred while it moves.
		AnimatorProxy.wrap(largeAvatarImage).setPivotX(largeAvatarImage.getWidth() / 2);
		AnimatorProxy.wrap(largeAvatarImage).setPivotY(largeAvatarImage.getHeight() / 2);
		
		ObjectAnimator avatarScaleX, avatarScaleY, avatarTranslationX, avatarTranslationY, backgroundAlpha;
		
		// On enter, the image goes from the small avatar's size and place to full size while the
		// background fades in. On exit, each animator gets only an end value, so it starts from
		// the current state and shrinks back as the background fades out.
		if (enter) {
			avatarScaleX = ObjectAnimator.ofFloat(largeAvatarImage, "scaleX", scale, 1f);
			avatarScaleY = ObjectAnimator.ofFloat(largeAvatarImage, "scaleY", scale, 1f);
			avatarTranslationX = ObjectAnimator.ofFloat(largeAvatarImage, "translationX", translationX, 0f);
			avatarTranslationY = ObjectAnimator.ofFloat(largeAvatarImage, "translationY", translationY, 1f);
			backgroundAlpha = ObjectAnimator.ofFloat(largeAvatarLayout, "alpha", 0f, 1f);
		} else {
			avatarScaleX = ObjectAnimator.ofFloat(largeAvatarImage, "scaleX", scale);
			avatarScaleY = ObjectAnimator.ofFloat(largeAvatarImage, "scaleY", scale);
			avatarTranslationX = ObjectAnimator.ofFloat(largeAvatarImage, "translationX", translationX);
			avatarTranslationY = ObjectAnimator.ofFloat(largeAvatarImage, "translationY", translationY);
			backgroundAlpha = ObjectAnimator.ofFloat(largeAvatarLayout, "alpha", 0f);
		}
		
		AnimatorSet animSet = new AnimatorSet();
		animSet.playTogether(avatarScaleX, avatarScaleY, avatarTranslationX, avatarTranslationY, backgroundAlpha);
		animSet.setDuration(250);
		animSet.setInterpolator(new AccelerateDecelerateInterpolator());
		animSet.addListener(new ProfileFadeAnimationListener(this, enter));
		animSet.start();
	}

	/**
	 * Loads through the refresh callback rather than the cached one.
	 */
	private void loadProfile(boolean isCurrentUser) {
		requestProfile(isCurrentUser, true);
	}
	
	private void requestProfile(boolean isCurrentUser, boolean isTryRefresh) {
		// Only start a new request when no earlier one is still running
		if (profileLoadRequest == null || profileLoadRequest.isDone()) {
			// A new load also waits while a follow request stored in followRequest is still
			// running.
			if (followRequest == null || followRequest.isDone()) {
				profileRequest = new MeRequest();
				
				ResponseCallback<MeRequest> callback;
				if (isTryRefresh) callback = refreshCallback;
				else callback = cachedCallback;

				// For the current user loadMe is used; for anyone else loadUser gets userId, which
				// comes from the URI or the intent extras in onCreate.
				if (isCurrentUser)
					profileLoadRequest = profileRequest.loadMe(getApplicationContext(), callback);
				else
					profileLoadRequest = profileRequest.loadUser(getApplicationContext(), userId, callback);
			}
		}
	}
	
	/**
	 * Must run after setContentView. The settings button is shown and wired only for the current
	 * user.
	 */
	private void initViews(boolean isCurrentUser) {
		actionBar = (LinearLayout) findViewById(R.id.social_profile_action_bar);
		actionHomeBlock = (LinearLayout) actionBar.findViewById(R.id.action_bar_home_block);
		actionHomeBlock.setOnClickListener(this);
		actionHomeBlock.setVisibility(View.VISIBLE);
		actionTitleText = (TextView) actionBar.findViewById(R.id.action_bar_text);
		actionTitleText.setOnClickListener(this);
		settingButton = (ImageButton) actionBar.findViewById(R.id.action_bar_setting);
		if (isCurrentUser) {
			settingButton.setVisibility(View.VISIBLE);
			settingButton.setOnClickListener(this);
		} else {
			settingButton.setVisibility(View.GONE);

		}
				
		loadingView = (LinearLayout) findViewById(R.id.social_profile_loading_view);
		cameraButton = (ImageButton) findViewById(R.id.social_profile_camera_button);
		cameraButton.setOnClickListener(this);
		pager = (ViewPager) findViewById(R.id.social_profile_fragment_pager);
		userInfoRoot = findViewById(R.id.social_profile_user_info_root);
		
		boardTab = (LinearLayout) userInfoRoot.findViewById(R.id.social_profile_board_view);
		// The board tab starts selected, matching page 0 of the pager.
		boardTab.setSelected(true);
		boardTab.setOnClickListener(this);
		photosCountTab = (LinearLayout) userInfoRoot.findViewById(R.id.social_profile_photos_count_view);
		photosCountTab.setOnClickListener(this);
		photosCountText = (TextView) userInfoRoot.findViewById(R.id.social_profile_photos_count_text);
		followersCountText = (TextView) userInfoRoot.findViewById(R.id.social_profile_followers_count_text);

		followersTab = (LinearLayout) userInfoRoot.findViewById(R.id.social_profile_followers_count_view);
		followersTab.setOnClickListener(this);

		coverPhoto = (ImageView) userInfoRoot.findViewById(R.id.social_profile_cover_photo);
		blurredCoverPhoto = (ImageView) userInfoRoot.findViewById(R.id.profile_photos_blurred_image);
		avatarImage = (ImageView) userInfoRoot.findViewById(R.id.social_profile_avatar);
		// A circular default avatar, cropped to 200, stays in place until bindProfile finds or
		// downloads the real icon.
		avatarImage.setImageBitmap(BitmapUtils.cropToCircle(BitmapUtils.loadDefaultAvatar(getApplicationContext()), 200));
		
		avatarFrame = (ImageView) userInfoRoot.findViewById(R.id.social_profile_avatar_frame);
		avatarFrame.setOnClickListener(this);
		
		usernameText = (TextView) userInfoRoot.findViewById(R.id.social_profile_username);
		displayNameText = (TextView) userInfoRoot.findViewById(R.id.social_profile_displayname);
		locationText = (TextView) userInfoRoot.findViewById(R.id.social_profile_location);
		// View.setAlpha exists only from API 11, so older devices show the location at full
		// opacity.
		if (Build.VERSION.SDK_INT >= 11)
			locationText.setAlpha(0.5f);
		
		followButton = (LinearLayout) userInfoRoot.findViewById(R.id.social_profile_follow_button);
		followButton.setOnClickListener(this);
		unfollowButton = (LinearLayout) userInfoRoot.findViewById(R.id.social_profile_unfollow_button);
		unfollowButton.setOnClickListener(this);
		
		pageIndicator = (UnderlinePageIndicator) userInfoRoot.findViewById(R.id.social_profile_fragment_indicator);
		noInternetView = (LinearLayout) findViewById(R.id.social_profile_empty_view_no_internet);
		((TextView) noInternetView.findViewById(R.id.empty_view_no_internet_reload)).setOnClickListener(new ProfileButtonClickListener(this));
		
		// The no-internet view is set up front; onResume later uses its visibility to decide
		// whether to retry.
		if (NetworkUtils.isNetworkAvailable(getApplicationContext()))
			noInternetView.setVisibility(View.GONE);
		else
			noInternetView.setVisibility(View.VISIBLE);

		largeAvatarLayout = (FrameLayout) findViewById(R.id.social_profile_large_avatar_layout);
		largeAvatarBackground = findViewById(R.id.social_profile_large_avatar_background);
		largeAvatarImage = (ImageView) findViewById(R.id.social_profile_large_avatar_image);
		largeAvatarImage.setOnClickListener(new ProfileActionClickListener(this));
	}
	
	/**
	 * Toggles all five avatar views together, and does nothing before initViews has found them.
	 */
	final void setAvatarClickable(boolean clickable) {
		if (largeAvatarImage != null) {
			largeAvatarImage.setClickable(clickable);
			largeAvatarBackground.setClickable(clickable);
			largeAvatarLayout.setClickable(clickable);
			avatarImage.setClickable(clickable);
			avatarFrame.setClickable(clickable);			
		}
	}
	
	/**
	 * Does nothing until a profile has loaded. The screen name fills both the action bar title and
	 * the username field.
	 */
	final void bindProfile() {
		if (userProfile != null) {
			actionTitleText.setText(userProfile.getScreenName());
			usernameText.setText(userProfile.getScreenName());
			
			String displayName = userProfile.getDisplayName();
			if (displayName != null && displayName.length() > 0) {
				displayNameText.setText(displayName);
				displayNameText.setVisibility(View.VISIBLE);
			} else {
				displayNameText.setVisibility(View.GONE);
			}
			
			String location = userProfile.getLocation();
			if (location != null && location.length() > 0) {
				locationText.setText(location);
				locationText.setVisibility(View.VISIBLE);
			} else {
				locationText.setVisibility(View.GONE);
			}
			
			setPhotosCount(userProfile.getPhotosCount());
			followersCountText.setText(StringUtils.formatCount(userProfile.getFollowersCount()));
			
			// FOLLOWING shows only the unfollow button, NONE shows only the follow button, and any
			// other status hides both.
			switch (userProfile.getRelationshipStatus()) {
			case FOLLOWING:
				followButton.setVisibility(View.GONE);
				unfollowButton.setVisibility(View.VISIBLE);
				break;
				
			case NONE:
				followButton.setVisibility(View.VISIBLE);
				unfollowButton.setVisibility(View.GONE);
				break;
				
			default:
				followButton.setVisibility(View.GONE);
				unfollowButton.setVisibility(View.GONE);
				break;
			}
			
			// A cached 240 px icon is decoded and shown. If decoding fails, the cache entry is
			// cleared and the icon is downloaded again; a missing file is downloaded straight
			// away.
			if (userProfile.hasProfileIconUpdatedAt()) {
				File iconFile = userProfile.getPictureFile(PhotoSize.SQUARE240);
				boolean shouldDownload;
				if (iconFile != null && iconFile.exists()) {
					Bitmap image = BitmapUtils.decodeFile(iconFile);
					avatarImage.setImageBitmap(BitmapUtils.cropToCircle(image, 200));
					shouldDownload = (image == null);
					// Cached file could not be decoded: clear it before downloading again
					if (shouldDownload)
						userProfile.clearPictureCache(PhotoSize.SQUARE240);
				} else {
					shouldDownload = true;
				}
				
				if (shouldDownload) {
					userProfile.downloadProfileIcon(this, PhotoSize.SQUARE240, avatarLoadCallback);
				}
			}
			
			// The cover follows the same cache-or-download rule at KEEP640. Without a cover, the
			// default drawable is used, and the blur is redone after every cover change.
			if (userProfile.hasCoverPictureUpdatedAt()) {
				File coverFile = userProfile.getCoverPictureFile(CoverPictureSize.KEEP640);
				boolean shouldDownload;
				if (coverFile != null && coverFile.exists()) {
					Bitmap image = BitmapUtils.decodeFileWithFallback(coverFile);
					coverPhoto.setImageBitmap(image);
					updateCoverBlur();

					shouldDownload = (image == null);
					if (shouldDownload)
						userProfile.clearCoverPictureCache(CoverPictureSize.KEEP640);
				} else {
					shouldDownload = true;
				}
				
				if (shouldDownload) {
					userProfile.downloadCoverPicture(this, CoverPictureSize.KEEP640, coverCallback);
				}
			} else {
				coverPhoto.setImageResource(R.drawable.default_cover_640px);
				updateCoverBlur();
			}
		}
	}
	
	/**
	 * Takes the cover view's drawing cache as the source and hands it to BlurBackgroundTask on a
	 * new thread, so the blur runs off the UI thread.
	 */
	final void updateCoverBlur() {
		coverPhoto.setDrawingCacheEnabled(true);
		Bitmap drawingCache  = coverPhoto.getDrawingCache();

		BlurBackgroundTask t = new BlurBackgroundTask(this, drawingCache);
		(new Thread(t)).start();
	}
	
	/**
	 * Checks the network again. When online, it hides the offline view and forces a refresh; when
	 * offline, it keeps the view shown. The photos fragment refreshes its own empty view in both
	 * cases.
	 */
	final void onNetworkRestored() {
		if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			noInternetView.setVisibility(View.GONE);
			requestProfile(isMe, true);
		} else {
			noInternetView.setVisibility(View.VISIBLE);
		}
		
		if (photosFragment != null) {
			photosFragment.refreshNoInternetEmptyView();
		}
	}
	
	/**
	 * Pages 0, 1 and 2 are board, photos and followers; a fragment that has not been created yet
	 * is skipped.
	 */
	private void scrollCurrentToTop() {
		switch (pager.getCurrentItem()) {
		case 0:
			if (boardFragment != null)
				boardFragment.scrollToTop();
			break;
			
		case 1:
			if (photosFragment != null)
				photosFragment.scrollToTop();
			break;
			
		case 2:
			if (followersFragment != null)
				followersFragment.scrollToTop();
			break;
		}
	}
	
	/**
	 * The preference defaults to true, so publishing happens whenever a Facebook session is logged
	 * in, unless the user has turned it off.
	 */
	private boolean shouldPublishToFacebook() {
    	final boolean shouldPublish = prefs.getBoolean("publish_facebook_timeline_enable", true);
		return (facebookSession != null && facebookSession.isLoggedIn() && shouldPublish);
	}
	
	final void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
	}
	
	final void hideLoading() {
		loadingView.setVisibility(View.GONE);
	}
    
	/**
	 * A back key-up while the enlarged avatar is visible shrinks it and consumes the event (ret
	 * stays true). Every other event, including the back key-down, goes to the superclass.
	 */
	@Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        boolean ret = true;
        int action = keyEvent.getAction();
        int keyCode = keyEvent.getKeyCode();
        
        if (action == KeyEvent.ACTION_UP) {
            switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            	if (largeAvatarLayout != null && largeAvatarLayout.getVisibility() == View.VISIBLE) {
            		animateLargeAvatar(null, false);
            	} else {
            		ret = super.dispatchKeyEvent(keyEvent);
            	}
                break;
            	
            default:
            	ret = super.dispatchKeyEvent(keyEvent);
            	break;
            }
        }
        else
        	ret = super.dispatchKeyEvent(keyEvent);
        
        return ret;
    }
	
	public User getUserProfile() {
		return userProfile;
	}
	
	public void selectPhotosTab() {
		pager.setCurrentItem(1, true);
	}
	
	/**
	 * Returns false when the current page's fragment does not exist yet or the page index is not 0
	 * to 2.
	 */
	@Override
	public boolean isFragmentScrollTop() {
		switch (pager.getCurrentItem()) {
		case 0:
			if (boardFragment != null)
				return boardFragment.isFragmentScrollTop();
			break;
			
		case 1:
			if (photosFragment != null)
				return photosFragment.isFragmentScrollTop();
			break;
			
		case 2:
			if (followersFragment != null)
				return followersFragment.isFragmentScrollTop();
			break;
		}
		
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request codes 3 to 5 reload the profile. Code 64206 is handed to the Facebook session,
		// and any result other than RESULT_OK shows an auth-failure toast.
		switch (requestCode) {
		case 3:
		case 4:
		case 5:
			
			requestProfile(isMe, true);
			break;
			
		case 64206:
			facebookSession.onActivityResult(requestCode, resultCode, data);
			if (resultCode != RESULT_OK)
				ToastUtils.showToast(getApplicationContext(), R.string.sharer_error_facebook_auth_failed, Toast.LENGTH_SHORT);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_home_block:
			openLastSelectedRoot();
			break;
			
		case R.id.action_bar_text:
			scrollCurrentToTop();
			break;
			
		case R.id.action_bar_setting:
			settingsOpened = true;
			startActivity(new Intent(this, Config.class));
			break;
			
		case R.id.social_profile_camera_button:
			startActivity(new Intent(this, TakePictureMain.class));
			break;

		// Needs a loaded profile. With an icon, avatarFile is shown as a preview while the 480 px
		// icon downloads; without one, the default avatar is enlarged and the download is still
		// requested.
		case R.id.social_profile_avatar_frame:
			if (userProfile != null) {
				if (!avatarZoomable) {
					animateLargeAvatar(null, true);
				}else if (userProfile.hasProfileIconUpdatedAt()) {
					Bitmap miniPicture = BitmapUtils.decodeFile(avatarFile);
					animateLargeAvatar(miniPicture, true);
					userProfile.downloadProfileIcon(this, PhotoSize.SQUARE480, largeAvatarCallback);
				} else {
					animateLargeAvatar(BitmapUtils.loadDefaultAvatar(getApplicationContext()), true);
					userProfile.downloadProfileIcon(this, PhotoSize.SQUARE480, largeAvatarCallback);
				}
			}
			break;
			
		// Tapping the tab of the current page scrolls it to the top; tapping any other tab
		// switches pages with animation.
		case R.id.social_profile_board_view:
			if (pager.getCurrentItem() == 0)
				scrollCurrentToTop();
			else
				pager.setCurrentItem(0, true);
			break;
			
		case R.id.social_profile_photos_count_view:
			if (pager.getCurrentItem() == 1)
				scrollCurrentToTop();
			else
				pager.setCurrentItem(1, true);
			break;
			
		case R.id.social_profile_followers_count_view:
			if (pager.getCurrentItem() == 2)
				scrollCurrentToTop();
			else
				pager.setCurrentItem(2, true);
			break;
			
		// The buttons are swapped before any result arrives, and the request goes out only when a
		// profile is loaded. The session-aware call is used when publishing to Facebook.
		case R.id.social_profile_follow_button:
			followButton.setVisibility(View.GONE);
			unfollowButton.setVisibility(View.VISIBLE);

			logScreenEvent("Button-Follow", "from", getCallingShortClassName());
			ProfileFollowCallback callback = new ProfileFollowCallback(this);
			
			if (userProfile != null) {
				if (shouldPublishToFacebook()) {
					userProfile.followWith(getApplicationContext(), facebookSession, callback);
				} else
					userProfile.follow(getApplicationContext(), callback);
			}
			break;
			
		case R.id.social_profile_unfollow_button:
			followButton.setVisibility(View.VISIBLE);
			unfollowButton.setVisibility(View.GONE);

			// Unfollow always goes through unfollowWith, with a null session when not publishing.
			UnfollowCallback unfollowCallback = new UnfollowCallback(this);
			if (userProfile != null) {
				if (shouldPublishToFacebook()) {
					userProfile.unfollowWith(getApplicationContext(), facebookSession, unfollowCallback);
				} else
					userProfile.unfollowWith(getApplicationContext(), null, unfollowCallback);
			}
			break;
		}
	}
	
	/**
	 * The Facebook session is restored before the layout is set. A missing intent, or a URI
	 * without an "id", finishes the activity. A URI id always means another user. Otherwise
	 * "is_me" chooses between the stored service id and the "user_id" extra.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        prefs = this.getSharedPreferences("sylalix_pref", Context.MODE_PRIVATE);
		facebookSession = new FacebookAuth(this);
		facebookSession.restoreSession(savedInstanceState);
		
		setContentView(R.layout.social_profile);

		Intent intent = getIntent();
		if (intent == null) {
			finish();
			return;
		} else {
			followersHeight = getResources().getDimensionPixelSize(R.dimen.profile_photos_followers_height);
			coverBlurRadius = getResources().getDimensionPixelSize(R.dimen.profile_cover_photo_blur_radius);
			
	    	String notifType = intent.getStringExtra("pending_intent_type");
	    	if (notifType != null && notifType.length() > 0) {
	    		logEvent("OpenFromNotification-" + notifType);
	    	}
			
			Uri uri = intent.getData();
			if (uri != null) {
				String id = uri.getQueryParameter("id");
				if (id != null && id.length() > 0) {
					AppLog.logInfo("id = " + id);
					isMe = false;
					userId = id;
				} else {
					finish();
					return;
				}
			} else {
				isMe = intent.getBooleanExtra("is_me", false);
				
				if (isMe) {
					// Retrieve current user's service ID
					userId = prefs.getString("social_service_id", null);
				} else {
					userId = intent.getStringExtra("user_id");
				}
			}

			setTrackingInfo((String)null, userId);
			// The views must exist before loadProfile, since the load's callbacks fill them.
			initViews(isMe);
			loadProfile(isMe);
			
			// A limit of 2 keeps all three pages alive, so the fragments are not recreated while
			// the user swipes between them.
			pager.setOffscreenPageLimit(2);
			FragmentManager manager = getSupportFragmentManager();
			ProfilePagerAdapter pagerAdapter = new ProfilePagerAdapter(this, manager);
			pager.setAdapter(pagerAdapter);
			
			pagerOffset = pager.getLayoutParams().height - getResources().getDimensionPixelSize(R.dimen.profile_cover_photo_height) + followersHeight;
			// The indicator is bound to the pager and forwards page changes to this activity's
			// onPageSelected.
			pageIndicator.setViewPager(pager);
			pageIndicator.setOnPageChangeListener(this);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Do nothing
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Do nothing
	}

	/**
	 * Marks the tab for the selected page. Tracking is updated from that page's fragment, or
	 * cleared when the fragment or its tracking data is missing.
	 */
	@Override
	public void onPageSelected(int position) {
		AbstractBaseFragment fragment = null;

		switch (position) {
		case 0:
			boardTab.setSelected(true);
			photosCountTab.setSelected(false);
			followersTab.setSelected(false);
			fragment = boardFragment;
			break;

		case 1:
			boardTab.setSelected(false);
			photosCountTab.setSelected(true);
			followersTab.setSelected(false);
			fragment = photosFragment;
			break;

		case 2:
			boardTab.setSelected(false);
			photosCountTab.setSelected(false);
			followersTab.setSelected(true);
			fragment = followersFragment;
			break;
		}
		
		if (fragment != null && fragment.getTrackingMode() != null && fragment.getTrackingObjectId() != null)
			updateTracking(fragment.getTrackingMode(), fragment.getTrackingObjectId());
		else
			clearTracking();
	}

	/**
	 * Retries loading when the offline view is showing; otherwise reloads once after returning
	 * from settings.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (noInternetView.getVisibility() == View.VISIBLE) {
			onNetworkRestored();
		} else if (settingsOpened) {
			settingsOpened = false;
			loadProfile(isMe);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		facebookSession.saveSession(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		facebookSession.addStatusCallback();
	}

	/**
	 * Removes the Facebook status callback and cancels pending thumbnail downloads before
	 * stopping.
	 */
	@Override
	protected void onStop() {
		facebookSession.removeStatusCallback();
		thumbnailManager.cancelAll();
		super.onStop();
	}
}
