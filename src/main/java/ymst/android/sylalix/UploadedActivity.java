/*
 * Lists the photos recorded in the "uploads" preferences in a four-column list, newest first.
 * loadPhotos turns each stored MediaStore image id and URI into an UploadedPhoto and drops ids the
 * media store no longer holds. It then sorts by date taken and hands the list to the adapter.
 * onCreate shows the empty-state text when nothing was loaded. openPhoto passes a photo's URI to
 * whichever app handles ACTION_VIEW.
 */
package ymst.android.sylalix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.Map.Entry;

import ymst.android.sylalix.util.AnalyticsUtils;
import ymst.android.sylalix.util.Logger;

public class UploadedActivity extends BaseActivity{

	private TextView backButton;
	private PhotoAdapter adapter;
	private TextView emptyView;

	int columnWidth;

    /**
     * 指定した写真をAndroidにビューアで表示する。
     */
    final void openPhoto(UploadedPhoto photo) {
    	Intent intent = new Intent(Intent.ACTION_VIEW, photo.getUri());
    	startActivity(intent);
    }

	/**
	 * 投稿済み写真をロードする
	 */
	private void loadPhotos() {
		ArrayList<UploadedPhoto> photoList =
			new ArrayList<UploadedPhoto>();

		final SharedPreferences prefs = getSharedPreferences("uploads", Context.MODE_PRIVATE);
		Map<String, ?> prefsmap = prefs.getAll();
		for (Entry<String, ?> key : prefsmap.entrySet()) {
			final String id = key.getKey();
			// Every stored value must be a String and every key a decimal number; otherwise this
			// cast or Long.valueOf below throws.
			final String string = (String) key.getValue();
			final Uri uri = Uri.parse(string);

			Logger.debug("SylaLix", "id:"+id);
			Logger.debug("SylaLix", "uri:"+uri);

			Cursor cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
					"_id=?", new String[]{id}, null);
			cursor.moveToFirst();
			// An id with no matching row, such as a photo deleted after upload, is skipped rather
			// than shown.
			if (cursor.getCount() > 0) {
				int index = cursor.getColumnIndexOrThrow("datetaken");
				final UploadedPhoto photo =
						new UploadedPhoto(getApplicationContext(), Long.valueOf(id), cursor.getString(index), uri);
				photoList.add(photo);
				Logger.debug("SylaLix", "taken:"+photo.getDateTaken().toLocaleString());
			}
		}
		// 撮影日時の新しい順に並べる
		Collections.sort(photoList, new Comparator<UploadedPhoto>() {
			@Override
			public int compare(UploadedPhoto arg0, UploadedPhoto arg1) {
				// The arguments are swapped so that later dates sort first.
				return arg1.getDateTaken().compareTo(arg0.getDateTaken());
			}}
		);
		adapter.setPhotos(photoList);
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gallery);

		this.backButton = (TextView) findViewById(R.id.gallery_backbutton);
		this.backButton.setOnClickListener(new OnClickListener() {
		    public void onClick(final View v) {
		    	AnalyticsUtils.trackEvent(UploadedActivity.this, "Clicks", "Button", "uploaded-back", null, 0);
		        finish();
		      }
		});
		this.emptyView = (TextView) findViewById(R.id.gallery_nocontent);

		// Example: a display 720 pixels wide gives columns of 180 pixels, matching the 4 columns
		// passed to the adapter.
		this.columnWidth = getWindowManager().getDefaultDisplay().getWidth() / 4;
		adapter = new UploadedPhotoAdapter(this, 4 );
		ListView listView = (ListView) findViewById(R.id.gallery_list);
		listView.setAdapter(adapter);

		loadPhotos();

        // Counted after loadPhotos so the empty view reflects what was actually found.
        int numOfPhoto = adapter.getCount();
    	Logger.debug("SylaLix", "numofphoto="+numOfPhoto);
        if (numOfPhoto > 0) {
			emptyView.setVisibility(View.GONE);
        } else {
        	// コンテンツが何もない場合は「投稿済み写真がありません」を表示
        	emptyView.setVisibility(View.VISIBLE);
        }
	}
}
