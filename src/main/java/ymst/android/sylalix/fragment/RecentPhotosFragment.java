/*
 * Shows a three-column grid of the device's images, newest first. onResume starts a background
 * load of their file paths, and onPostExecute swaps them into photoPaths and refreshes the
 * adapter; each cell then decodes its file at about a third of the screen width. photoPaths is
 * shared by the adapter and onItemClick, so a tapped position maps to the path of the cell that
 * was shown, and the editor is started on that path.
 */
package ymst.android.sylalix.fragment;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.sylalix.darkroom.model.Dimension;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ymst.android.sylalix.PhotoEditorActivity;
import ymst.android.sylalix.util.BitmapUtils;

/**
 * 画像取り込みの「最近の写真」タブ. The newest images of the gallery in three columns; a tap opens
 * the editor on the picked file, as an import from the gallery does.
 */
public class RecentPhotosFragment extends AbstractBaseFragment implements AdapterView.OnItemClickListener {

	private GridView gridView;
	private int thumbnailSize;
	private final List<String> photoPaths = new ArrayList<String>();
	private final BaseAdapter adapter = new RecentPhotosAdapter();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Each cell is a square a third of the screen wide, e.g. 360 px on a 1080 px screen.
		thumbnailSize = getResources().getDisplayMetrics().widthPixels / 3;
		gridView = new GridView(getActivity());
		gridView.setNumColumns(3);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		return gridView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloaded on every resume, so photos taken meanwhile show up.
		new RecentPhotosLoadTask(getContentResolver()).execute();
	}

	public void scrollToTop() {
		if (gridView != null) {
			gridView.setSelection(0);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), PhotoEditorActivity.class);
		// The editor reads the picked photo's file path from this extra.
		intent.putExtra("URI_FROM_TAKEPICMAIN", photoPaths.get(position));
		intent.putExtra("after_share", true);
		// The profile-board action is forwarded so the editor handles the photo the same way.
		Intent hostIntent = getActivity().getIntent();
		if (hostIntent != null && "com.sylalix.action.ADD_PHOTO_TO_PROFILE_BOARD".equals(hostIntent.getAction())) {
			intent.setAction("com.sylalix.action.ADD_PHOTO_TO_PROFILE_BOARD");
		}
		startActivity(intent);
	}

	/**
	 * Decodes a file at about the given size, halving the sample until it fits.
	 */
	static Bitmap decodeThumbnail(File file, int size) {
		Dimension d = BitmapUtils.getImageDimension(file);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 takes two bytes a pixel instead of four and has no alpha channel.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inSampleSize = 1;
		// The sample doubles while the shorter side, divided by the next sample, still reaches
		// size, so the decoded short side stays at least size: a 4000x3000 file at size 360 goes
		// 1, 2, 4, 8 and stops because 3000 / 16 = 187 < 360, giving 375 px.
		while (Math.min(d.getWidth(), d.getHeight()) / (options.inSampleSize * 2) >= size) {
			options.inSampleSize *= 2;
		}
		return BitmapUtils.decodeFile(file, options);
	}

	/**
	 * Reads the paths of the gallery's images, newest first.
	 */
	class RecentPhotosLoadTask extends AsyncTask<Void, Void, List<String>> {
		final ContentResolver resolver;

		RecentPhotosLoadTask(ContentResolver resolver) {
			this.resolver = resolver;
		}

		@Override
		protected List<String> doInBackground(Void... params) {
			List<String> paths = new ArrayList<String>();
			// A null resolver gives no cursor and an empty list, which clears the grid once
			// posted.
			Cursor c = resolver == null ? null : resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					MediaStore.Images.Media.DATE_TAKEN + " DESC");
			if (c != null) {
				try {
					while (c.moveToNext()) {
						// Rows without a file path are skipped.
						if (c.getString(0) != null) {
							paths.add(c.getString(0));
						}
					}
				} finally {
					// Closed in finally, so a failure while reading doesn't leave the cursor open.
					c.close();
				}
			}
			return paths;
		}

		@Override
		protected void onPostExecute(List<String> paths) {
			// Runs on the main thread, so the list the adapter reads is only changed there.
			photoPaths.clear();
			photoPaths.addAll(paths);
			adapter.notifyDataSetChanged();
		}
	}

	class RecentPhotosAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return photoPaths.size();
		}

		@Override
		public Object getItem(int position) {
			return photoPaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView image = (ImageView) convertView;
			if (image == null) {
				image = new ImageView(parent.getContext());
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				image.setLayoutParams(new AbsListView.LayoutParams(thumbnailSize, thumbnailSize));
			}
			// Decoded on each bind with no cache, so scrolling back to a cell decodes its file
			// again.
			image.setImageBitmap(decodeThumbnail(new File(photoPaths.get(position)), thumbnailSize));
			return image;
		}
	}
}
