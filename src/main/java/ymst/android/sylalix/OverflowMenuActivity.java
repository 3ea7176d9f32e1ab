/*
 * Shows a small popup menu of actions for one photo, driven by intent extras naming the user and
 * photo and saying whether the photo is the viewer's own. onCreate checks the extras and finishes
 * early when either id is missing, then inflates the layout, binds the views and picks which rows
 * appear and what each click does from isMyPhoto and isOnMyProfileBoard. A global layout listener
 * is added to the item container, and showMenu, given a height, places that container under the
 * action bar or beside the touch point. showMenu records the anchor edge so hideMenu can play the
 * matching exit animation. Other helpers show a waiting dialog, call favorite on a photo, open the
 * viewer's profile and launch a chooser to send text.
 */
package ymst.android.sylalix;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import com.sylalix.social.api.Photo;
import ymst.android.sylalix.util.DialogUtils;

public class OverflowMenuActivity extends FxBaseActivity {

	/**
	 * Default for the "type" extra; any other value makes showMenu place the menu relative to
	 * touchY instead of under the action bar.
	 */
	private static final int TYPE_ACTION_BAR = 0;

	/**
	 * Edge the menu grows from; set in showMenu and read in hideMenu so the exit animation mirrors
	 * the entry one.
	 */
	private static final int ANCHOR_TOP = 0;
	private static final int ANCHOR_BOTTOM = 1;

	private LinearLayout root;
	LinearLayout itemRoot;
	private LinearLayout headBlock;
	private LinearLayout middleBlock;
	private LinearLayout tailBlock;
	private TextView headText;
	private TextView middleText;
	private TextView tailText;

	private int type;
	String userId;
	String photoId;
	private boolean isMyPhoto;
	private boolean isOnMyProfileBoard;
	Dialog dialog;
	private int touchX;
	private int touchY;
	private int menuAnchor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

		// Finishing here returns before setContentView, so no view fields are ever bound.
		if (intent == null) {
			finish();
			return;
		}

		type = intent.getIntExtra("type", TYPE_ACTION_BAR);
		userId = intent.getStringExtra("user_id");
		photoId = intent.getStringExtra("photo_id");

		// Both ids must be non-empty; if not, the activity finishes before the layout exists, so
		// nothing below runs.
		if (userId == null || userId.length() < 1 || photoId == null || photoId.length() < 1) {
			finish();
			return;
		}

		isMyPhoto = intent.getBooleanExtra("is_myphoto", false);
		isOnMyProfileBoard = intent.getBooleanExtra("is_on_my_profile_board", false);

		// Only touchY is read later, to choose which half of the screen the menu opens from.
		touchX = intent.getIntExtra("x", 0);
		touchY = intent.getIntExtra("y", 0);

		setContentView(R.layout.overflow_menu);
		bindViews();
		setupListeners();
	}

	private void bindViews() {
		root = (LinearLayout) findViewById(R.id.overflow_menu_root);
		itemRoot = (LinearLayout) findViewById(R.id.overflow_menu_item_root);
		headBlock = (LinearLayout) findViewById(R.id.overflow_menu_head_block);
		headText = (TextView) findViewById(R.id.overflow_menu_head_text);
		middleBlock = (LinearLayout) findViewById(R.id.overflow_menu_middle_block);
		middleText = (TextView) findViewById(R.id.overflow_menu_middle_text);
		tailBlock = (LinearLayout) findViewById(R.id.overflow_menu_tail_block);
		tailText = (TextView) findViewById(R.id.overflow_menu_tail_text);
	}

	private void setupListeners() {
		root.setOnClickListener(new OverflowMenuListener(this));
		// The listener gets this activity and is attached to the item container, whose layout pass
		// is still to come at this point.
		itemRoot.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutHeightListener(this));

		// Own photo: head shares the link, tail deletes, and the middle row promotes the photo
		// unless on the own profile board. Other people's photos: head reports, tail shares the
		// link, middle is hidden.
		if (isMyPhoto) {
			headBlock.setVisibility(View.VISIBLE);
			tailBlock.setVisibility(View.VISIBLE);
			headText.setText(R.string.dialog_share_link_title);
			tailText.setText(R.string.social_shared_photo_dialog_delete_photo_title);

			headBlock.setOnClickListener(new ShareLinkClickListener(this));
			tailBlock.setOnClickListener(new DeletePhotoClickListener(this));

			if (isOnMyProfileBoard) {
				middleBlock.setVisibility(View.GONE);
			} else {
				middleBlock.setVisibility(View.VISIBLE);
				middleText.setText(R.string.social_shared_photo_dialog_promote_my_photo_title);
				middleBlock.setOnClickListener(new ShareClickListener(this));
			}
		} else {
			headBlock.setVisibility(View.VISIBLE);
			middleBlock.setVisibility(View.GONE);
			tailBlock.setVisibility(View.VISIBLE);
			headText.setText(R.string.social_shared_photo_dialog_inappropriate_photo_title);
			tailText.setText(R.string.dialog_share_link_title);

			headBlock.setOnClickListener(new ReportPhotoClickListener(this));
			tailBlock.setOnClickListener(new ShareLinkClickListener(this));
		}
	}

	void showMenu(int height) {
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) itemRoot.getLayoutParams();
		int marginTop;

		if (type == TYPE_ACTION_BAR) {
			menuAnchor = ANCHOR_TOP;
			marginTop = getResources().getDimensionPixelSize(R.dimen.overflow_menu_action_bar_top_margin);
			layoutParams.setMargins(0, marginTop, 0, 0);
		} else {
			int displayHeight = getResources().getDisplayMetrics().heightPixels;

			// Example with a 1920 px display: touchY 600 is below 960, so the menu anchors at the
			// top with margin 600 minus the button top margin; touchY 1500 anchors at the bottom
			// and also subtracts height so the menu ends above the touch.
			if (touchY < displayHeight/2) {
				menuAnchor = ANCHOR_TOP;
				marginTop = touchY - getResources().getDimensionPixelSize(R.dimen.overflow_menu_timeline_button_top_margin);
			} else {
				menuAnchor = ANCHOR_BOTTOM;
				marginTop = touchY - getResources().getDimensionPixelSize(R.dimen.overflow_menu_timeline_button_bottom_margin) - height;
			}

			layoutParams.setMargins(0, marginTop, 0, 0);
		}

		// The margins only take effect once the params are set back on the view.
		itemRoot.setLayoutParams(layoutParams);

		// The entry animation is chosen from the anchor so the menu appears to grow from the edge
		// nearest the touch.
		Animation inAnimation = AnimationUtils.loadAnimation(this, menuAnchor == ANCHOR_TOP ? R.anim.overflow_in_top : R.anim.overflow_in_bottom);
		inAnimation.setAnimationListener(new ClearAnimationListener(this));
		itemRoot.startAnimation(inAnimation);
	}

	void setMenuVisible(boolean visible) {
		if (visible) {
			itemRoot.setVisibility(View.VISIBLE);
		} else {
			itemRoot.setVisibility(View.GONE);
		}
	}

	/**
	 * Calls favorite on the given photo, with a callback that holds this activity.
	 */
	void fetchData(Photo photo) {
		FinishResultCallback callback = new FinishResultCallback(this);
		photo.favorite(getApplicationContext(), callback);
	}

	/*package*/void showLoadingDialog() {
		// Created once and reused on later calls.
		if (dialog == null) {
			dialog = DialogUtils.createWaitingDialog(this);
		}

    	// Not cancelable, so the back key does not close it while waiting.
    	dialog.setCancelable(false);
		DialogUtils.showDialogSafely(dialog);
	}

	/*package*/void hideMenu() {
		Animation outAnimation = AnimationUtils.loadAnimation(this, menuAnchor == ANCHOR_TOP ? R.anim.overflow_out_top : R.anim.overflow_out_bottom);
		outAnimation.setAnimationListener(new AnimationClickLock(this));
		itemRoot.startAnimation(outAnimation);
	}

	@Override
	protected void onDestroy() {
		// Dismissed here so the dialog does not outlive the activity's window.
		DialogUtils.dismissDialogSafely(dialog);

		super.onDestroy();
	}

	protected void openOwnProfile() {
		// Launch own profile.
		Intent intent = new Intent(this, SocialProfileActivity.class);
		intent.putExtra("is_me", true);
		startActivity(intent);

		// Skips finish when the activity is already finishing.
		if (!isFinishing()) {
			finish();
		}
	}

	/**
	 * Builds the shared text as text, a blank line, then title, or title alone when text is null
	 * or empty: text "Nice", title "T" gives "Nice\n\nT". It then opens
	 * CustomApplicationChooserActivity with a plain-text ACTION_SEND whose "app_to_exclude" list
	 * holds this app's package.
	 */
	final void logGaEvent(String title, String text) {
		String content = (text != null && text.length() > 0) ? text + "\n\n" + title : title;
	    Intent intent = new Intent(this, CustomApplicationChooserActivity.class);
	    ArrayList<String> excludePackages = new ArrayList<String>();
	    excludePackages.add("ymst.android.sylalix");

	    intent.setAction(Intent.ACTION_SEND);
	    intent.setType("text/plain");
	    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.sharer_default_subject_for_send_link_to));
	    intent.putExtra(Intent.EXTRA_TEXT, content);
	    intent.putExtra("title", getString(R.string.dialog_share_link_chooser));
	    intent.putStringArrayListExtra("app_to_exclude", excludePackages);
	    startActivity(intent);
	}

}
