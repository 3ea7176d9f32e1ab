/*
 * Lets the user crop an image prepared by a thumbnail service and returns the chosen rectangle and
 * rotation to the caller. onCreate shows the loading view and binds ThumbnailManagerService;
 * onServiceConnected registers a listener, reads the scaled file from the service's edit state and
 * decodes it right away only when the service is not busy. decodeImage hides the loading view and
 * either hands the bitmap to the crop view and wires the buttons or cancels the activity. Clicks
 * change the aspect mode, rotate by 90 degrees, close, or confirm, which returns "rect" and
 * "orientation" extras with RESULT_OK. onDestroy removes the listener and unbinds once a service
 * was obtained.
 */
package ymst.android.sylalix;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.io.File;

import ymst.android.sylalix.service.ThumbnailBinder;
import ymst.android.sylalix.service.ThumbnailListener;
import ymst.android.sylalix.service.ThumbnailManagerService;
import ymst.android.sylalix.storage.EditState;
import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.view.ImageCropView;
import ymst.android.sylalix.view.ImageCropView.AspectMode;

public class PhotoCropperActivity extends FxBaseActivity implements ServiceConnection, View.OnClickListener {

	private LinearLayout backBlock;
	private ImageButton aspectSquareButton;
	private ImageButton aspect4to3Button;
	private ImageButton aspect3to4Button;
	private ImageButton nextButton;
	private ImageButton rotateButton;
	private LinearLayout loadingView;

	private Bitmap bitmap;
	private File imageFile;
	private ImageCropView cropView;

	private ThumbnailManagerService thumbnailService;
	/**
	 * Created with the activity and added to the service in onServiceConnected; onDestroy removes
	 * this same instance, so the field should keep one object for the activity's life.
	 */
	private ThumbnailListener thumbnailListener = new CropperCallbackAdapter(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.photo_cropper);

		Intent intent = getIntent();

		// With no intent the caller gets RESULT_CANCELED and no views or service are set up.
		if (intent == null) {
			setResult(RESULT_CANCELED);
			AppLog.logWarning("Intent is null.");
			finish();
			return;
		}

		bindViews();

		// The loading view stays until decodeImage has tried to decode the image.
		loadingView.setVisibility(View.VISIBLE);

		Intent serviceIntent = new Intent(this, ThumbnailManagerService.class);
		// BIND_AUTO_CREATE creates the service if it is not running; the rest of setup waits for
		// onServiceConnected.
		bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);
	}

	private void bindViews() {
		cropView = (ImageCropView)findViewById(R.id.photo_cropper_view);
		backBlock = (LinearLayout) findViewById(R.id.dark_action_bar_back_block);
		aspectSquareButton = (ImageButton) findViewById(R.id.photo_cropper_aspect_square);
		aspect4to3Button = (ImageButton) findViewById(R.id.photo_cropper_aspect_4_3);
		aspect3to4Button = (ImageButton) findViewById(R.id.photo_cropper_aspect_3_4);
		nextButton = (ImageButton) findViewById(R.id.dark_action_bar_next);
		rotateButton = (ImageButton) findViewById(R.id.photo_cropper_rotate);
		loadingView = (LinearLayout) findViewById(R.id.photo_cropper_loading);
	}

	/**
	 * Called only from decodeImage after a bitmap was decoded, so no button listener is attached
	 * while no image is available.
	 */
	private void setupViews() {
		// 初期化処理実行
		cropView.setImageBitmap(bitmap);
		// Highlights the button for the crop view's current mode.
		highlightAspectButton(cropView.getAspectMode());

		// イベント登録
		backBlock.setOnClickListener(this);
		aspectSquareButton.setOnClickListener(this);
		aspect4to3Button.setOnClickListener(this);
		aspect3to4Button.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		rotateButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view == null) {
			AppLog.logWarning("View is null.");
			return ;
		}

		switch (view.getId()) {
		case R.id.dark_action_bar_back_block:
			// 「閉じる」ボタンが押された
			closeActivity(view);
			break;
		case R.id.photo_cropper_aspect_square:
			// 「1:1」ボタンが押された
			selectSquare(view);
			break;
		case R.id.photo_cropper_aspect_4_3:
			// 「4:3」ボタンが押された
			select4to3(view);
			break;
		case R.id.photo_cropper_aspect_3_4:
			// 「3:4」ボタンが押された
			select3to4(view);
			break;
		case R.id.photo_cropper_rotate:
			// 「回転」ボタンが押された
			rotateImage(view);
			break;
		case R.id.dark_action_bar_next:
			// 「次へ」ボタンが押された
			confirmCrop(view);
			break;
		default:
			// 何もしない
			break;
		}
	}

	private void closeActivity(View view) {
		finish();
	}

	private void selectSquare(View view) {
		updateAspectButtons(view);
		cropView.setAspectMode(AspectMode.SQUARE);
	}

	private void select4to3(View view) {
		updateAspectButtons(view);
		cropView.setAspectMode(AspectMode.RECTANGLE_4_3);
	}

	private void select3to4(View view) {
		updateAspectButtons(view);
		cropView.setAspectMode(AspectMode.RECTANGLE_3_4);
	}

	private void rotateImage(View view) {
		// Each press adds 90 to the crop view's orientation; confirmCrop returns that value.
		cropView.addOrientation(90);
	}

	private void confirmCrop(View view) {
		// A null rect means there is no usable selection, so the caller gets RESULT_CANCELED.
		Rect rect = cropView.getSelectedRealRect();

		if (rect == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		Intent resultIntent = new Intent();

		// Packed as four ints in left, top, right, bottom order; Rect(10, 20, 310, 420) becomes
		// [10, 20, 310, 420].
		resultIntent.putExtra("rect", new int[] { rect.left, rect.top, rect.right, rect.bottom });
		resultIntent.putExtra("orientation", cropView.getOrientation());

		setResult(RESULT_OK, resultIntent);
		finish();
	}


	/**
	 * The selected drawable goes only to the button that matches selected; if selected is none of
	 * the three, all three show their normal drawable.
	 */
	private void updateAspectButtons(View selected) {
		if (selected == aspectSquareButton) {
			aspectSquareButton.setBackgroundResource(R.drawable.action_bar_button_image_aspect_ratio_square_selected);
		} else {
			aspectSquareButton.setBackgroundResource(R.drawable.action_bar_button_image_aspect_ratio_square);
		}

		if (selected == aspect4to3Button) {
			aspect4to3Button.setBackgroundResource(R.drawable.action_bar_button_image_aspect_ratio_rectangular_landscape_selected);
		} else {
			aspect4to3Button.setBackgroundResource(R.drawable.action_bar_button_image_aspect_ratio_rectangular_landscape);
		}

		if (selected == aspect3to4Button) {
			aspect3to4Button.setBackgroundResource(R.drawable.action_bar_button_image_aspect_ratio_rectangular_portrait_selected);
		} else {
			aspect3to4Button.setBackgroundResource(R.drawable.action_bar_button_image_aspect_ratio_rectangular_portrait);
		}
	}


	/* ------------------------------------------------------------------
	 *  Service methods
	 * ------------------------------------------------------------------ */

	@Override
	protected void onDestroy() {
		// thumbnailService is set in onServiceConnected and cleared in onServiceDisconnected, so
		// removing the listener and unbinding happen only while a service reference is held.
		if (thumbnailService != null) {
			thumbnailService.removeListener(thumbnailListener);
			unbindService(this);
		}

		super.onDestroy();
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// サービスと接続した時に呼び出されるメソッド
		ThumbnailBinder thumbnailBinder = (ThumbnailBinder)service;
		thumbnailService = thumbnailBinder.getService();

    	if (thumbnailService != null) {
    		thumbnailService.addListener(thumbnailListener);

    		EditState editState = thumbnailService.getSettings();

			// Without an edit state there is no file to crop, so the activity cancels and
			// finishes.
			if (editState == null) {
				AppLog.logWarning("processInfo is null");
				setResult(RESULT_CANCELED);
				finish();
				return ;
			}

			imageFile = editState.getScaledFile();

			// When the service is busy, decoding is skipped here and the loading view stays
			// visible.
			if (!thumbnailService.isBusy()) {
	    		decodeImage();
	    	}
    	}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		thumbnailService = null;
	}

	/**
	 * A missing or absent file leaves bitmap null, which leads to RESULT_CANCELED. On
	 * OutOfMemoryError it retries with inSampleSize 2, so a 4000x3000 image decodes at 2000x1500,
	 * a quarter of the pixels. Any other Throwable is logged and bitmap keeps its prior value.
	 */
	final void decodeImage() {
		if (imageFile != null && imageFile.exists()) {
			String imagePath = imageFile.getAbsolutePath();
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = 1;

			try {
				bitmap = BitmapFactory.decodeFile(imagePath, opts);
			} catch (OutOfMemoryError oome) {
				// Retry at half resolution.
				System.gc();
				opts.inSampleSize = 2;
				bitmap = BitmapFactory.decodeFile(imagePath, opts);
			} catch (Throwable e) {
				AppLog.logError(e);
			}
		}

		// Hidden on every path, whether decoding worked or not.
		loadingView.setVisibility(View.GONE);

		if (bitmap != null) {
			setupViews();
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	/**
	 * 縦横比に対応したボタンを選択状態にします。
	 *
	 * @param aspectMode 縦横比
	 */
	private void highlightAspectButton(AspectMode aspectMode) {
		// SQUARE and any unlisted mode both highlight the square button.
		switch (aspectMode) {
		case RECTANGLE_4_3:
			updateAspectButtons(aspect4to3Button);
			break;
		case RECTANGLE_3_4:
			updateAspectButtons(aspect3to4Button);
			break;
		case SQUARE :
		default:
			updateAspectButtons(aspectSquareButton);
			break;
		}
	}
}
