/*
 * Runs the share screen for one photo: it shows a downsampled thumbnail, a caption box, preset and
 * free-form tags, and Twitter and Facebook switches. onCreate reads the photo and filter details
 * from the intent and wires the views in a fixed order. It then starts uploading the file right
 * away, so the upload may already be finished when the user presses Post. startUpload and
 * submitShare share uploadTask and uploadRequest, and an upload counts as done only when the task
 * has finished and the batch holds register keys. Request codes 4, 6 and 7 route results to the
 * sign-in, promotion, timeline or tagging screens. The caption and tags are saved to preferences
 * when the user leaves and restored on the next visit.
 */
package ymst.android.sylalix;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.json.JSONException;

import com.sylalix.social.api.ExternalImage;
import com.sylalix.social.api.ExternalImageCache;
import com.sylalix.social.api.MeRequest;
import com.sylalix.api.v2.model.Files.MimeType;
import com.sylalix.social.api.PhotoCollection;
import com.sylalix.social.api.ShareDestinations;
import com.sylalix.social.api.UploadBatch;
import com.sylalix.social.api.UploadFile;
import com.sylalix.social.api.UploadFileType;
import com.sylalix.social.api.UploadSource;
import com.sylalix.social.api.User;
import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ApiRequest;

import ymst.android.sylalix.facebook.FacebookAuth;
import ymst.android.sylalix.facebook.FacebookSessionState;
import ymst.android.sylalix.facebook.SessionStateListener;
import ymst.android.sylalix.facebook.TwitterAuth;
import ymst.android.sylalix.storage.FilterPrefs;
import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.DialogUtils;
import ymst.android.sylalix.util.FlurryUtils;
import ymst.android.sylalix.util.ImageFileUtils;
import ymst.android.sylalix.util.NetworkUtils;
import ymst.android.sylalix.util.StreamUtils;
import ymst.android.sylalix.util.TagCategory;
import ymst.android.sylalix.util.ToastUtils;
import ymst.android.sylalix.view.FlowLayout;

public class MultipleSharerActivity extends FxBaseActivity
		implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SessionStateListener {
	// Saved parameters
	private int mode;
	/**
	 * Parsed from the "url" extra in onCreate. When it is null, startUpload reports a
	 * photo-loading error instead of uploading.
	 */
	private Uri photoUri;
	private int effectId;
	/**
	 * Replaced by an empty string in onCreate when the extra is missing. It is sent with the
	 * upload and, with spaces turned to underscores, written into the post log string.
	 */
	private String filterName;
	/**
	 * Raw JSON passed to ExternalImageCache.parseImage in submitShare. A parse failure is logged
	 * and the share goes ahead without link or license fields.
	 */
	private String externalImageJson;
	private boolean fromCamera;
	private boolean isSquare;
	private boolean enableFrame;
	private boolean usesAutoAdjust;
	private boolean importMode;
	private boolean isFromOtherApps;
	private boolean afterShare;
	
	// Views
	private LinearLayout backBlock, tagsBlock;
	private TextView postButton;
	private TextView tagsHint;
	private TextView actionBarTitle;
	private EditText messageEdit;
	private ImageView thumbnailView;
	private FlowLayout tagsFlowLayout;
	
	/**
	 * Keyed by the literal names "twitter" and "facebook". setupConnectViews must fill it before
	 * initViews calls get(...).bindViews, or those calls would dereference null.
	 */
	HashMap<String, ToggleViews> connectViews = new HashMap<String, ToggleViews>();
	/**
	 * Holders for the nine preset tag posters, keyed by TagCategory name. They are toggled active
	 * or inactive rather than added to or removed from the flow layout.
	 */
	HashMap<String, TagHolder> tagViews = new HashMap<String, TagHolder>();
	
	/**
	 * Free-form tags keyed by their Locale.US lower-case name. Insertion order is kept, so the
	 * saved history, the tagging screen extra and the posted tag list all use the order in which
	 * tags were added.
	 */
	LinkedHashMap<String, TagButtonHolder> tags = new LinkedHashMap<String, TagButtonHolder>();
	
	final Handler handler = new ShareMessageHandler(this);
	
	FacebookAuth facebookSession;
	TwitterAuth twitterSession;

	User me;
	private AsyncTask<ApiRequest<UploadBatch>, Integer, HttpResponse[]> uploadTask;
	/**
	 * Its register keys decide whether the photo counts as uploaded. Both startUpload and
	 * submitShare treat null, a null key array or an empty one as "not uploaded".
	 */
	UploadBatch uploadRequest;
	/**
	 * Set by each photo-loading failure path in startUpload and uploadFile. submitShare shows its
	 * localized message as a long toast when posting cannot proceed.
	 */
	ApiException shareError;

	private LayoutInflater layoutInflater;
	private SharedPreferences prefs;
	Dialog postingDialog;
	Dialog loadingDialog;
	
	private com.sylalix.social.api.Accounts socialService;
	/**
	 * Checked in list order by getPromotionToShow, and the first condition that wants to show
	 * wins. onCreate adds a single RateAppPrompt.
	 */
	private ArrayList<PromptCondition> promotions = new ArrayList<PromptCondition>();
	
	/**
	 * The stored switch state defaults to true, so a destination that is logged in is used until
	 * the user turns its switch off.
	 */
	private boolean isTwitterCheckboxChecked() {
		return prefs.getBoolean("tw_checkbox", true);
	}
	
	private boolean isFacebookCheckboxChecked() {
		return prefs.getBoolean("fb_checkbox", true);
	}
	
	/**
	 * Both failure paths show the same no-connection toast: there is no network, or
	 * loginWithDefault returned false.
	 */
	private void checkFacebookConnection() {
		// check network
		Context context = getApplicationContext();
		if (NetworkUtils.isNetworkAvailable(context)) {
			
			// show facebook dialog
			if (!facebookSession.loginWithDefault()) {
				ToastUtils.showToast(this, R.string.sharer_error_noconnection, Toast.LENGTH_SHORT);
			}
		} else {
			ToastUtils.showToast(this, R.string.sharer_error_noconnection, Toast.LENGTH_SHORT);
		}
	}
	
	private void connectTwitter() {
		// ConnectionCheckTask runs on a new background thread, off the UI thread.
		Thread thread = new Thread(new ConnectionCheckTask(MultipleSharerActivity.this));
		thread.start();
	}
	
	private boolean isTwitterLoggedIn() {
		return twitterSession.isLoggedIn();
	}
	
	private boolean isFacebookLoggedIn() {
		return facebookSession.isLoggedIn();
	}
	
	/**
	 * The dialog is created once and reused. It is made non-cancelable so the user cannot dismiss
	 * it mid-post. submitShare dismisses it when posting cannot proceed, and onDestroy dismisses
	 * it as well.
	 */
	private void showLoadingDialog() {
		if (postingDialog == null) {
			postingDialog = DialogUtils.createWaitingDialog(this);
		}
		postingDialog.setCancelable(false);
		DialogUtils.showDialogSafely(postingDialog);
	}
	
	/**
	 * opens share completion UI.
	 */
	final void openShareFinished() {
		// Request code 4 makes onActivityResult choose the next screen: sign-in, a promotion or
		// the timeline.
		Intent intent = new Intent(this, ShareFinishedDialogActivity.class);
		startActivityForResult(intent, 4);
	}

	/**
	 * opens promotion.
	 * @param type promotion type.
	 */
	private void openPromotion(int type) {
		// Request code 6 makes onActivityResult open the timeline whatever result comes back.
		Intent promotionIntent = new Intent(this, SharerPromotionDialogActivity.class);
		promotionIntent.putExtra("promotion_type", type);
		startActivityForResult(promotionIntent, 6);
	}
	
	/**
	 * load thumbnail image to display.
	 * @param imageView target view.
	 * @param uri source image uri.
	 */
	private void loadThumbnail(ImageView imageView, Uri uri) {
		// Reads the image through the content resolver, so the same code path serves both file and
		// content URIs.
		final ContentResolver resolver = getContentResolver();
		if (resolver == null) {
			AppLog.logWarning("Failed to get content resolver.");
			return;
		}
		
		Bitmap bitmap = null;
		InputStream inputStream = null;
		
		try {
			inputStream = resolver.openInputStream(uri);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes at one quarter of the width and height, one sixteenth of the pixels. For
			// example, a 4000x3000 photo becomes a 1000x750 bitmap, which is enough for the
			// thumbnail and keeps memory use low.
			options.inSampleSize = 4;
			bitmap = BitmapFactory.decodeStream(inputStream, null, options);
		} catch (Throwable t) {
			AppLog.logError(t);
			System.gc();
		} finally {
			StreamUtils.autoClose(inputStream);
		}
		
		// if decode fails, do not update the view
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
	
	/**
	 * Apply list of tag names, clearing all existing ones.
	 * @param tagNames list of target tags.
	 */
	private void applyTagNames(ArrayList<String> tagNames) {

		// clear tags
		ArrayList<String> removeKeys = new ArrayList<String>(tags.keySet());
		// The keys are copied first because removeTag deletes from tags, and removing entries
		// while iterating the live key set would fail.
		for (String key : removeKeys) {
			removeTag(key);
		}
		
		// deactivate all buttons
		removeKeys = new ArrayList<String>(tagViews.keySet());
		for (String key : removeKeys) {
			tagViews.get(key).setActive(false);
		}

		// activate and create buttons
		for (String tagName : tagNames) {
			// A name that matches a preset category only activates that poster. Any other name
			// becomes a free-form tag through addTag, which lowercases it and ignores duplicates
			// and empty names.
			if (tagViews.containsKey(tagName)) {
				tagViews.get(tagName).setActive(true);
			} else {
				addTag(tagName);
			}
		}
	}
	
	private void setTwitterViewsActive(boolean active) {
		// Logs the stored checkbox value next to the login state, which helps when the switch
		// shown does not match the session.
		AppLog.logInfo("activateTwitterViews: isActive=" + active + ", getTwitterCheckBoxState=" + isTwitterCheckboxChecked());
		ToggleViews toggle = connectViews.get("twitter");
		toggle.activateViews(active, isTwitterCheckboxChecked());
	}
	
	/**
	 * Add a tag with specified name.
	 * @param tagName tag name to add.
	 */
	void addTag(String tagName) {
		if (tagName != null) {
			// Lowercasing with Locale.US makes "Food" and "food" the same key, so the second one
			// is ignored. A fixed locale keeps the key the same on every device language.
			String key = tagName.toLowerCase(Locale.US);
			if (key.length() > 0 && !tags.containsKey(key)) {
				tags.put(key, new TagButtonHolder(this));
				// The button is inflated with attachToRoot false and added explicitly afterwards,
				// once the holder has bound it to the key.
				LinearLayout tagLayout = (LinearLayout) layoutInflater.inflate(R.layout.social_tagging_tag_button, tagsFlowLayout, false);
				tags.get(key).bindTag(tagLayout, key);
				tagsFlowLayout.addView(tags.get(key).getTagLayout());
				updateTagHint();
			}
		}
	}
	
	private void setFacebookViewsActive(boolean active) {
		ToggleViews toggle = connectViews.get("facebook");
		toggle.activateViews(active, isFacebookCheckboxChecked());
	}
	
	/**
	 * Remove specified tag.
	 * @param s tag name to remove.
	 */
	final void removeTag(String s) {
		if (s != null) {
			// Lowercased the same way as in addTag, so a tag can be removed by any casing of its
			// name. Unknown names are ignored.
			String key = s.toLowerCase(Locale.US);
			if (key != null && tags.get(key) != null) {
				tagsFlowLayout.removeView(tags.get(key).getTagLayout());
				tags.remove(key);
				updateTagHint();
			}
		}
	}
	
	/**
	 * Log deprecated events.
	 * @param category suffix of the event action.
	 * @param value event label.
	 */
	@SuppressWarnings("deprecation")
	private void logClick(String category, String value) {
		// The event is logged under action "sharer-" plus the category, for example "sharer-post"
		// or "sharer-switch-tw", with a value of 0.
		FlurryUtils.logDeprecatedEvent(this, "Clicks", "Button", "sharer-" + category, value, 0);
	}
	
	/**
	 * updates the tag hint.
	 * Shows the hint if no tag present, otherwise hide.
	 */
	private void updateTagHint() {
		if (tags.size() > 0) {
			tagsHint.setVisibility(View.GONE);
		} else {
			tagsHint.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Bind views to their view IDs and apply initial options
	 */
	private void initViews() {
		
		LinearLayout actionBar = (LinearLayout) findViewById(R.id.sharer_action_bar);
		backBlock = (LinearLayout)actionBar.findViewById(R.id.action_bar_back_block);
		backBlock.setVisibility(View.VISIBLE);
		actionBarTitle = (TextView)actionBar.findViewById(R.id.action_bar_text);
		actionBarTitle.setText(R.string.sharer_multisharewith);
		postButton = (TextView)actionBar.findViewById(R.id.action_bar_post);
		postButton.setVisibility(View.VISIBLE);
		
		tagsBlock = (LinearLayout) findViewById(R.id.sharer_tags_block);
		tagsFlowLayout = (FlowLayout) findViewById(R.id.sharer_tags_flow_layout);
		tagsHint = (TextView) findViewById(R.id.sharer_tags_hint);
		
		messageEdit = (EditText) findViewById(R.id.edittext_message);
		thumbnailView = (ImageView) findViewById(R.id.sharer_thumbnail_img);
		
		// Loaded synchronously on the UI thread during onCreate. The sample size keeps this decode
		// small.
		loadThumbnail(thumbnailView, photoUri);
		
		// connect views and load setting values
		
		connectViews.get("twitter").bindViews(
				(Button) findViewById(R.id.sharer_connect_tw),
				(ToggleButton) findViewById(R.id.sharer_switch_tw)
		);
		connectViews.get("facebook").bindViews(
				(Button) findViewById(R.id.sharer_connect_fb),
				(ToggleButton) findViewById(R.id.sharer_switch_fb)
		);
		
		// Views are synced with the stored sessions only after bindViews, because activateViews
		// works on the bound button and toggle.
		activateFacebookViews();
		activateTwitterViewsFromToken();
		
		// Queued on the toggle's message queue, so TagWidthSyncTask runs after the current
		// onCreate work instead of immediately.
		connectViews.get("twitter").getToggle().post(new TagWidthSyncTask(MultipleSharerActivity.this));
		
		// Must run before restorePreferences, because applyTagNames looks up these holders to
		// reactivate preset tags.
		setupTagViews();

		loadingDialog = DialogUtils.createWaitingDialog(this);
		// Unlike postingDialog, this dialog can be cancelled. onNewIntent shows it while Twitter
		// returns, and linkTwitterAndRefresh dismisses it when there is nothing to link.
		loadingDialog.setCancelable(true);
	}
	
	/**
	 * attaches event listener for each view.
	 */
	private void setupListeners() {
		backBlock.setOnClickListener(this);
		postButton.setOnClickListener(this);
		tagsBlock.setOnClickListener(this);

		for (ToggleViews v: connectViews.values()) {
			// Toggles get a touch listener from TagTouchListener and no click listener here, so it
			// decides how a touch on a switch is handled.
			v.getToggle().setOnTouchListener(new TagTouchListener(MultipleSharerActivity.this, v));
		}
	}

	/**
	 * Setup holders for SNS views
	 */
	private void setupConnectViews() {
		connectViews.put("twitter", new ToggleViews(MultipleSharerActivity.this));
		connectViews.put("facebook", new ToggleViews(MultipleSharerActivity.this));
	}
	
	private void setupTagViews() {
		// The nine categories are registered in the map first and bound to their layout views and
		// resources below.
		tagViews.put(TagCategory.ANIMAL.getName(), new TagHolder(MultipleSharerActivity.this));
		tagViews.put(TagCategory.ART.getName(), new TagHolder(MultipleSharerActivity.this));
		tagViews.put(TagCategory.FASHION.getName(), new TagHolder(MultipleSharerActivity.this));
		tagViews.put(TagCategory.FOOD.getName(), new TagHolder(MultipleSharerActivity.this));
		tagViews.put(TagCategory.HOLIDAY.getName(), new TagHolder(MultipleSharerActivity.this));
		tagViews.put(TagCategory.FOLLOWME.getName(), new TagHolder(MultipleSharerActivity.this));
		tagViews.put(TagCategory.NATURE.getName(), new TagHolder(MultipleSharerActivity.this));
		tagViews.put(TagCategory.OUTDOOR.getName(), new TagHolder(MultipleSharerActivity.this));
		tagViews.put(TagCategory.TRAVEL.getName(), new TagHolder(MultipleSharerActivity.this));
		tagViews.get(TagCategory.ANIMAL.getName()).bind(
			(FrameLayout) findViewById(R.id.social_default_tag_animal),
			R.drawable.tag_poster_image_animal_drawable,
			R.drawable.tag_poster_frame_animal_drawable,
			R.color.preset_tag_animal_text_color,
			TagCategory.ANIMAL.getName()
		);
		tagViews.get(TagCategory.ART.getName()).bind(
			(FrameLayout) findViewById(R.id.social_default_tag_art),
			R.drawable.tag_poster_image_art_drawable,
			R.drawable.tag_poster_frame_art_drawable,
			R.color.preset_tag_art_text_color,
			TagCategory.ART.getName()
		);
		tagViews.get(TagCategory.FASHION.getName()).bind(
			(FrameLayout) findViewById(R.id.social_default_tag_fashion),
			R.drawable.tag_poster_image_fashion_drawable,
			R.drawable.tag_poster_frame_fashion_drawable,
			R.color.preset_tag_fashion_text_color,
			TagCategory.FASHION.getName()
		);
		tagViews.get(TagCategory.FOOD.getName()).bind(
			(FrameLayout) findViewById(R.id.social_default_tag_food),
			R.drawable.tag_poster_image_food_drawable,
			R.drawable.tag_poster_frame_food_drawable,
			R.color.preset_tag_food_text_color,
			TagCategory.FOOD.getName()
		);
		tagViews.get(TagCategory.HOLIDAY.getName()).bind(
			(FrameLayout) findViewById(R.id.social_default_tag_holiday),
			R.drawable.tag_poster_image_holiday_drawable,
			R.drawable.tag_poster_frame_holiday_drawable,
			R.color.preset_tag_holiday_text_color,
			TagCategory.HOLIDAY.getName()
		);
		tagViews.get(TagCategory.FOLLOWME.getName()).bind(
			(FrameLayout) findViewById(R.id.social_default_tag_me),
			R.drawable.tag_poster_image_me_drawable,
			R.drawable.tag_poster_frame_me_drawable,
			R.color.preset_tag_me_text_color,
			TagCategory.FOLLOWME.getName()
		);
		tagViews.get(TagCategory.NATURE.getName()).bind(
			(FrameLayout) findViewById(R.id.social_default_tag_nature),
			R.drawable.tag_poster_image_nature_drawable,
			R.drawable.tag_poster_frame_nature_drawable,
			R.color.preset_tag_nature_text_color,
			TagCategory.NATURE.getName()
		);
		tagViews.get(TagCategory.OUTDOOR.getName()).bind(
				(FrameLayout) findViewById(R.id.social_default_tag_outdoor),
				R.drawable.tag_poster_image_outdoor_drawable,
				R.drawable.tag_poster_frame_outdoor_drawable,
				R.color.preset_tag_outdoor_text_color,
				TagCategory.OUTDOOR.getName()
		);
		tagViews.get(TagCategory.TRAVEL.getName()).bind(
				(FrameLayout) findViewById(R.id.social_default_tag_travel),
				R.drawable.tag_poster_image_travel_drawable,
				R.drawable.tag_poster_frame_travel_drawable,
				R.color.preset_tag_travel_text_color,
				TagCategory.TRAVEL.getName()
		);
	}
	
	/**
	 * Restores settings from storage.
	 */
	private void restorePreferences() {
		// restore message
		if (prefs.contains("sharer_caption_history")) {
			// The caption is restored only when non-empty. The key is then removed so the text is
			// used once, and saveAndFinish writes it again the next time the user leaves.
			final String previousCaption = prefs.getString("sharer_caption_history", "");
			if (previousCaption != null && previousCaption.length() > 0) {
				messageEdit.setText(previousCaption);
			}
			// clear state because we have the previous state as a default text already
			prefs.edit().remove("sharer_caption_history").commit();
		}

		// restore tags
		if (prefs.contains("sharer_tags_history")) {
			final String previousTags = prefs.getString("sharer_tags_history", "");
			
			// The stored value is an ArrayList.toString() such as "[cat, food]". A length of 2 or
			// less ("[]" or shorter) holds no tags.
			if (previousTags != null && previousTags.length() > 2) {
				// Strips the brackets and every space. For example, "[cat, food]" becomes
				// "cat,food", which split(",+") turns into ["cat", "food"]. Spaces inside a tag
				// name are removed too.
				final String trimmed = previousTags.substring(1, previousTags.length() - 1).replaceAll(" +", "");
				final String[] tagNames = trimmed.split(",+");
				final ArrayList<String> tagNamesArray = new ArrayList<String>(Arrays.asList(tagNames));
				
				if (tagNamesArray != null) {
					applyTagNames(tagNamesArray);
				}
			}
			// clear state
			prefs.edit().remove("sharer_tags_history").commit();
		}
	}

	/**
	 * Refreshes the social service API session.
	 */
	final void linkTwitterAndRefresh() {
		// The refresh task is wrapped in a Thread but only its run() is called below, so it
		// executes on whichever thread invokes it.
		final Runnable delayedRefresh = new Thread(new DelayedRefreshTask(this));
		// When Twitter is logged in, the refresh runs from the link callback after linkAccount
		// completes. Otherwise the loading dialog shown in onNewIntent is closed and the refresh
		// runs at once.
		if (twitterSession.isLoggedIn() && socialService != null) {
			RunAfterCallback callback = new RunAfterCallback(this, delayedRefresh);
			socialService.linkAccount(getApplicationContext(), twitterSession, callback);
		} else {
			DialogUtils.dismissDialogSafely(loadingDialog);
			delayedRefresh.run();
		}
	}
	
	/**
	 * Obtains the source of the share.
	 * @return UploadSource
	 */
	private UploadSource getShareSource() {
		// The checks run in priority order: an image from other apps wins over afterShare, which
		// wins over camera. If none is set the source is NULL.
		UploadSource src = UploadSource.NULL;
		
		if (isFromOtherApps) {
			src = UploadSource.EXTERNAL_IMAGE_PICKER;
		} else if (afterShare) {
			src = UploadSource.INTERNAL_IMAGE_PICKER;
		} else if (fromCamera) {
			src = UploadSource.CAMERA;
		}
		return src;
	}

	/**
	 * Post photo to selected SNS services.
	 */
	private void startPosting() {
		AppLog.flush();
		
		// Checked before the keyboard is hidden or the dialog shown, so an offline tap leaves the
		// screen unchanged apart from the toast.
		if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			ToastUtils.showToast(this, R.string.sharer_error_noconnection, Toast.LENGTH_SHORT);
			return;
		}
		
		final InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
		showLoadingDialog();
		// startUpload does nothing while an upload is pending or running, so pressing Post during
		// the background upload does not start a second one.
		startUpload();
		// upload begin message
		handler.sendEmptyMessage(100);
	}
	
	private void openSocialTimeline() {
		Intent openIntent = new Intent(this, SocialTimelineActivity.class);
		openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		openIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(openIntent);
		finish();
	}
	
	
	private int getPromotionToShow() {
		// check if within 14 days
    	SharedPreferences prefs = getSharedPreferences("sylalix_pref", MODE_PRIVATE);
    	
    	// The date is stored in the same "sylalix_pref" file as the field prefs. A value of 0
    	// means no promotion has been shown yet.
    	long previousTime = prefs.getLong("last_promotion_date", 0);
    	
    	Calendar now = Calendar.getInstance();
    	
    	if (previousTime != 0) {
        	Calendar previous = Calendar.getInstance();
        	previous.setTimeInMillis(previousTime);
        	// A promotion is suppressed for 14 days after the last one. For example, if one was
        	// shown on the 1st, checks before the 15th return 0.
        	previous.add(Calendar.DAY_OF_MONTH, 14);
        	
        	if (now.before(previous)) {
        		return 0;
        	}
    	}
    	
    	int promotionToShow = 0;
    	
    	for (PromptCondition pc : promotions) {
    		if (pc.shouldShow()) {
    			// The timestamp is written only when a promotion is actually chosen, so a run
    			// where no condition fires does not restart the 14-day wait.
    			prefs.edit().putLong("last_promotion_date", now.getTimeInMillis()).commit();
    			promotionToShow = pc.getKind();
    			break;
    		}
    	}
    	// 0 means no promotion, and callers rely on that value to go to the timeline or to save
    	// and finish instead.
    	return promotionToShow;
	}
	
	private void openSocialSignIn() {
		Intent openIntent = new Intent(this, SocialSignInActivity.class);
		openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		openIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(openIntent);
		finish();
	}
	
	/**
	 * Save tags and caption, then finish activity
	 */
	private void saveAndFinish() {
		final String caption = messageEdit.getText().toString();
		// An empty caption writes nothing. restorePreferences has already removed any older value,
		// so an empty caption is simply not restored next time.
		if (caption != null && caption.length() > 0) {
			prefs.edit().putString("sharer_caption_history", caption).commit();
		}
		
		if (tags != null && tags.size() > 0) {
			final ArrayList<String> tagNames = new ArrayList<String>(tags.keySet());
			
			if (tagNames != null && tagNames.size() > 0) {
				// Stored with ArrayList.toString(), the "[a, b]" form that restorePreferences
				// parses. Preset posters that are only toggled active are not part of tags and so
				// are not saved here.
				prefs.edit().putString("sharer_tags_history", tagNames.toString()).commit();
			}
		}
		
		finish();
	}

	/**
	 * Upload photo to service.
	 */
	final void startUpload() {
		AppLog.flush();
		
		// Message 102 is sent on every photo-loading failure in this class, and shareError carries
		// the text to show.
		if (photoUri == null) {
			AppLog.logWarning("no photo specified");
			shareError = new ApiException(
					getApplicationContext(),
					R.string.sharer_error_loading_photo_failed
			);
			// upload error message
			handler.sendEmptyMessage(102);
			return;
		}
		
		AsyncTask.Status status = null; 
		if (uploadTask != null) {
			status = uploadTask.getStatus();
		}
		
		// A null status means no upload has been started yet in this activity.
		if (status == null) {
			uploadFile();
		} else {
			AppLog.logInfo("status " + status);
			
			switch (status) {
			case PENDING:
			case RUNNING:
				// still uploading so we don't have to take any action
				AppLog.logInfo("upload is ongoing");
				break;
			// A finished task without register keys means the earlier upload produced no usable
			// key, so the file is sent again.
			case FINISHED:
				// check if uploadRequest still holds the key
				if (uploadRequest == null
						|| uploadRequest.getRegisterKeys() == null
						|| uploadRequest.getRegisterKeys().length <= 0) {
					
					// need to upload
					uploadFile();
				} else {
					// already uploaded, so we can call submitShare()
					AppLog.logInfo("file key is already available");
				}
				break;
			}
		}
	}
	
	/**
	 * Submit request to upload the file to the API server.
	 */
	final void uploadFile() {
		// A single-element array. Only files[0] is read, and it is null when the URI cannot be
		// resolved to a file.
		final File[] files = new File[] { ImageFileUtils.resolveFile(getApplicationContext(), photoUri) };
		
		if (files[0] == null) {
			AppLog.logWarning("file is null " + photoUri);
			shareError = new ApiException(
					getApplicationContext(),
					R.string.sharer_error_loading_photo_failed
			);
			handler.sendEmptyMessage(102);
		} else {
			// The format is detected from the file contents at its path. A null result is treated
			// like a missing file and reported as a loading failure.
			final MimeType fileType = ImageFileUtils.detectImageFormat(files[0].getAbsolutePath());
			if (fileType == null) {
				AppLog.logWarning("mimeType is null");
				shareError = new ApiException(
						getApplicationContext(),
						R.string.sharer_error_loading_photo_failed
				);
				handler.sendEmptyMessage(102);
			} else {
				final UploadBatch batch = new UploadBatch(files[0], UploadFileType.SYLALIX_PHOTO, fileType);
				
				// instance is not used further
				new FilterPrefs();
				// The frame flag becomes the string "alternative" or null, and getShareSource tags
				// the upload with where the photo came from.
				batch.updateWithCallback(files[0], filterName, enableFrame ? "alternative" : null, getShareSource());
				FileKeyCallback callback = new FileKeyCallback(
						MultipleSharerActivity.this
				);
				// Keeping the returned task lets startUpload and submitShare check its status
				// later.
				uploadTask = batch.send(getApplicationContext(), callback);
			}
		}
	}
	
	/**
	 * Fetches the current user's information through the API in background.
	 */
	final void fetchUserInfo() {
		// The request is made only once. When me is already set, nothing is fetched.
		if (me == null) {
			UserInfoCallback callback = new UserInfoCallback(
					MultipleSharerActivity.this
			);
			new MeRequest().loadMe(getApplicationContext(), callback);
		}
	}
	
	/**
	 * Logs data about post in limited form for key "post"
	 */
	private void logPostClick() {
		int fon = connectViews.get("facebook").isOn() ? 1 : 0;
		int ton = connectViews.get("twitter").isOn() ? 1 : 0;
		String effectName = filterName;
		
        // Example: Facebook on, Twitter off, effectId 5, filter "Soft Light", taken with the
        // camera, not from other apps gives "f-1-t-0-m-0--5-Soft_Light-0-1-0". The last two flags
        // are 1 when the photo is not from the camera and not from other apps.
        String arg = String.format(
        		Locale.US,
        		"f-%d-t-%d-m-" +
        		"0-" +
        		"-%d-" +
        		"%s-%d-%d-" +
        		"0",
        		fon, ton,
        		effectId,
        		effectName.replaceAll(" ", "_"), fromCamera == false ? 1 : 0, isFromOtherApps == false ? 1 : 0
        );
        AppLog.logWarning("arg " + arg);
        logClick("post", arg);
	}
	
	/**
	 * Synchronize twitter views with the session state.
	 */
	final void activateTwitterViewsFromToken() {
		AppLog.logInfo("activateTwitterViews: hasToken=" + isTwitterLoggedIn());
		setTwitterViewsActive(isTwitterLoggedIn());
	}
	
	/**
	 * Synchronize facebook views with the session state.
	 */
	final void activateFacebookViews() {
		setFacebookViewsActive(isFacebookLoggedIn());
	}

	@Override
	public void onSessionStateChanged(FacebookSessionState sessionState) {
		// One callback is created for each state change, whether or not it ends up being used.
		final ShareCallback sessionCallback = new ShareCallback(
				MultipleSharerActivity.this
		);
		
		// On any state other than opened, only the views are refreshed below.
		if (sessionState == FacebookSessionState.SESSION_OPENED) {

			// update social service session
			if (socialService != null) {
				socialService.linkAccount(getApplicationContext(), facebookSession, sessionCallback);
			}

			// fetch the user name in background if it is not saved yet
			if (facebookSession.getSavedUserName() == null) {
				// The name is fetched on a background thread only when none is saved yet.
				Thread thread = new Thread(new ServiceCallTask(MultipleSharerActivity.this));
	            thread.start();
			}
		}

		// Runs for every state, so the connect button and switch follow the session whether it
		// opened or closed.
		activateFacebookViews();
	}

	protected void submitShare() {
		AppLog.logWarning("upload status " + uploadTask.getStatus());
		
		final UploadCallback sessionCallback = new UploadCallback(MultipleSharerActivity.this);
		
		ShareDestinations dests = new ShareDestinations();

		// A destination is added only when its session is logged in and its stored checkbox is on.
		// With both off, dests stays empty.
		if (isFacebookLoggedIn() && isFacebookCheckboxChecked()) {
			AppLog.logInfo("fb");
			dests.addFacebook(facebookSession.getAccessToken());
		}
		if (isTwitterLoggedIn() && isTwitterCheckboxChecked()) {
			AppLog.logInfo("twitter");
			dests.addTwitter(twitterSession.getAccessToken(), twitterSession.getTokenSecret());
		}
		
		// Posting needs a finished upload task and a batch with at least one register key.
		// Otherwise the dialog is closed and any stored error is shown as a toast.
		if (uploadTask == null || uploadTask.getStatus() != AsyncTask.Status.FINISHED
				|| uploadRequest == null
				|| uploadRequest.getRegisterKeys() == null
				|| uploadRequest.getRegisterKeys().length <= 0) {
			
			DialogUtils.dismissDialogSafely(postingDialog);
			if (shareError != null) {
				ToastUtils.showToast(getApplicationContext(), shareError.getLocalizedMessage(), Toast.LENGTH_LONG);
			} else {
				AppLog.logWarning("Posting filaed due to unknown reason");
			}
			return;
		}
		
		PhotoCollection collection = new PhotoCollection();
		
		// attach caption and external image info to each file
		final String text;
		// An empty caption becomes null, so no caption is set on the files.
		if (messageEdit.getText() != null && messageEdit.getText().toString().length() > 0) {
			text = messageEdit.getText().toString();
		} else {
			text = null;
		}
		
		final ExternalImageCache imgCache = new ExternalImageCache();
		
		ExternalImage extImg = null;
		try {
			extImg = imgCache.parseImage(externalImageJson);
		} catch (JSONException e) {
			AppLog.logError(e);
		}
		
		Iterator<UploadFile> iter = uploadRequest.iterator2();
		
		// When there is neither a caption nor an external image, the loop is skipped entirely.
		// Otherwise each file in the batch gets the same caption and link or license fields.
		while ((text != null || extImg != null) && iter.hasNext()) {
			UploadFile uf = iter.next();
			
			if (text != null) {
				uploadRequest.setCaption(uf.getFile(), text);
			}
			
			if (extImg != null) {
				uploadRequest.updateFields(
						uf.getFile(),
						extImg.getLinkUrl(),
						extImg.getLinkText(),
						extImg.getLicenseType(),
						extImg.getLicenseName(),
						extImg.getLicenseUrl()
				);
			}
		}
		
		ArrayList<String> tagNames = null;
		
		// With no free-form tags, null is passed rather than an empty list.
		if (tags != null && tags.size() > 0) {
			final Set<String> tagSet = tags.keySet();
			tagNames = new ArrayList<String>(tagSet);
		}
		
		// request to perform posting
		collection.startActionsIfAny(
				getApplicationContext(),
				uploadRequest,
				collection,
				false,
				dests, 
				tagNames,
				sessionCallback);

		// Logged after the request is handed off, whether or not the post later succeeds.
		logPostClick();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		AppLog.logInfo("onActivityResult: reqCode=" + requestCode + ", resultCode=" + resultCode);

		// result of the Facebook login activity
		if (requestCode == 64206) {
			facebookSession.onActivityResult(requestCode, resultCode, data);
		}

		// Codes 4, 6 and 7 match the startActivityForResult calls in openShareFinished,
		// openPromotion and the tags block click. Other codes are ignored here.
		switch(requestCode) {
		case 4:
			// determine where to transition
			
			if (socialService == null) {
				// returns to sign in page
				openSocialSignIn();
			} else {
				// After the finish dialog, a promotion opens with code 6 and then leads to the
				// timeline. Without a promotion, the timeline opens directly.
				int promotionKind = getPromotionToShow();
				if (promotionKind != 0) {
					openPromotion(promotionKind);
				} else {
					openSocialTimeline();
				}
			}
			
			break;
		case 6:
			openSocialTimeline();
			break;
		case 7:
			ArrayList<String> tagNames = null; 
			if (data != null) {
				// The tagging screen returns the full list, and applyTagNames replaces every
				// current tag with it. A missing extra leaves the tags unchanged.
				tagNames = data.getStringArrayListExtra("tag_names");
			}
			if (tagNames != null) {
				applyTagNames(tagNames);
			}
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		AppLog.flush();
		
		switch (buttonView.getId()) {
		case R.id.sharer_switch_tw:
	        if (isChecked) {
	        	// Turning a switch on starts the upload if none has succeeded yet. The switch
	        	// state is saved whether it is turned on or off.
	        	startUpload();
	        }
			prefs.edit().putBoolean("tw_checkbox", isChecked).commit();
			logClick("switch-tw", isChecked ? "on" : "off");
			break;
		case R.id.sharer_switch_fb:
	        if (isChecked) {
	        	startUpload();
	        }
			prefs.edit().putBoolean("fb_checkbox", isChecked).commit();
			logClick("switch-fb", isChecked ? "on" : "off");
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.action_bar_post:
			startPosting();
			break;
		case R.id.sharer_tags_block:
			Intent intent = new Intent(this, SocialTaggingActivity.class);
			
			// The current tags are passed only when there is at least one, and the tagging
			// screen's answer comes back under request code 7.
			if (tags != null && tags.size() > 0) {
				final ArrayList<String> tagNames = new ArrayList<String>(tags.keySet());
				if (tagNames != null && tagNames.size() > 0) {
					intent.putStringArrayListExtra("tag_names", tagNames);
				}
			}
			
			startActivityForResult(intent, 7);
			break;
		case R.id.sharer_connect_tw:
			logClick("login", "tw");
			connectTwitter();
			break;
		case R.id.sharer_connect_fb:
			logClick("login", "fb");
			checkFacebookConnection();
			break;
		case R.id.action_bar_back_block:
			logClick("backtoeditor", String.format(Locale.US, "f-%d-t-%d", isFacebookLoggedIn() ? 1 : 0, isTwitterLoggedIn() ? 1 : 0));
			// Offline, the promotion check is skipped. Once a promotion is opened, code 6 leads to
			// the timeline without saveAndFinish, so the caption and tags are not saved on that
			// path.
			if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
				int promoToShow = getPromotionToShow();
				if (promoToShow != 0) {
					// CASE A. show share promo
					openPromotion(promoToShow);
				} else {
					// CASE B. save state and leave
					saveAndFinish();
				}
			} else {
				saveAndFinish();
			}
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		prefs = getSharedPreferences("sylalix_pref", MODE_PRIVATE);
		
		// initialize social module
		final String serviceId = prefs.getString("social_service_id", null);
		// Without a stored service id, socialService stays null, and a non-null intent then sends
		// the user to the top screen below.
		if (serviceId != null && serviceId.length() > 0) {
			socialService = new com.sylalix.social.api.Accounts(serviceId);
		}
		
		layoutInflater = getLayoutInflater();

		// keep the soft keyboard hidden
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		final Intent intent = getIntent();
		if (intent != null) {
			// mode, importMode, isSquare and usesAutoAdjust are read into fields here.
			mode = intent.getIntExtra("MODE", 0);
			afterShare = intent.getBooleanExtra("after_share", false);
			importMode = intent.getBooleanExtra("import_mode", false);
			isFromOtherApps = intent.getBooleanExtra("is_from_otherapps", false);
			String url = intent.getStringExtra("url");
			if (url != null) {
				AppLog.logInfo("URL: " + url);
				photoUri = Uri.parse(url);
			}
			
			effectId = intent.getIntExtra("effect_id", 0);
			filterName = intent.getStringExtra("filter_name");
			if (filterName == null) {
				filterName = "";
			}
			fromCamera = intent.getBooleanExtra("from_camera", false);
			isSquare = intent.getBooleanExtra("is_square", false);
			usesAutoAdjust = intent.getBooleanExtra("uses_autoadjust", false);
			enableFrame = intent.getBooleanExtra("is_enable_frame", false);
			externalImageJson = intent.getStringExtra("external_image_json");
			
			if (socialService == null) {
				// service is not available, so go back to the top screen
				Intent signInIntent = new Intent(this, SylaLixTopActivity.class);
				signInIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				signInIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(signInIntent);
				finish();
				return;
			}
		} else {
			finish();
		}

		setContentView(R.layout.sharer_main);

		// instantiate social SDKs
		facebookSession = new FacebookAuth(this);
        facebookSession.setStateListener(this);
        // Restores any Facebook session written by onSaveInstanceState. The state listener is set
        // first so it is registered before restoreSession runs.
        facebookSession.restoreSession(savedInstanceState);
        
		twitterSession = new TwitterAuth(this);
				
        // onNewIntent recognises the return from Twitter by this "fxcameratw" scheme, so the two
        // must match.
        twitterSession.setCallbackUrl("fxcameratw://callback");
        
        // attach promotion conditions
        promotions.add(new RateAppPrompt(this, getApplicationContext()));
        
        // Order matters: the connect holders must exist before initViews binds them, listeners
        // need the bound views, and restorePreferences needs messageEdit and the tag holders.
        setupConnectViews();
		initViews();
		setupListeners();
		
		restorePreferences();
		
		if (socialService != null) {
			// The upload starts as soon as the screen is built, before the user presses Post.
			startUpload();
		}
	}

	@Override
	protected void onDestroy() {
		if (thumbnailView != null) {
			// Drops the thumbnail bitmap reference so it is not held after the activity is
			// destroyed.
			thumbnailView.setImageDrawable(null);
		}
		
		DialogUtils.dismissDialogSafely(postingDialog);
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Consuming the key-down stops the default back handling from finishing the activity, so
		// onKeyUp can save first.
		case KeyEvent.KEYCODE_BACK:
			// back is handled in onKeyUp
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Hardware back always saves and finishes. Unlike the action bar back, it never checks
			// for a promotion.
			logClick("back-hard", String.format(Locale.US, "f-%d-t-%d", isFacebookLoggedIn() ? 1 : 0, isTwitterLoggedIn() ? 1 : 0));
			
			// save state and leave
			saveAndFinish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		if (intent != null) {
			final String scheme = intent.getScheme();
			
			// Only intents with the Twitter callback scheme are handled. IntentHandlingTask runs
			// on a background thread while loadingDialog is shown.
			if ("fxcameratw".equals(scheme)) {
				// show progress dialog
				DialogUtils.showDialogSafely(loadingDialog);
				
				// returns from Twitter with "fxcameratw:" scheme
				Thread thread = new Thread(new IntentHandlingTask(MultipleSharerActivity.this, intent));
	            thread.start();
			}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        // Saves what restoreSession reads back in onCreate after the activity is recreated.
        facebookSession.saveSession(outState);
	}
	
	@Override
	protected void onStart() {
	    super.onStart();
	    if (facebookSession != null) {
	    	// Added in onStart and removed in onStop, so Facebook status callbacks reach this
	    	// activity only while it is started.
	    	facebookSession.addStatusCallback();
	    }
	}

	@Override
	protected void onStop() {
	    if (facebookSession != null) {
	    	facebookSession.removeStatusCallback();
	    }
		super.onStop();
	}
}
