/*
 * Builds each grid row as a horizontal layout of columns image views and fills them from the
 * photos PhotoAdapter hands out for that row.
 */
package ymst.android.sylalix;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Rows of square thumbnails, columnWidth wide; a tap on one opens the photo in a viewer.
 */
class UploadedPhotoAdapter extends PhotoAdapter {
	final UploadedActivity activity;

	UploadedPhotoAdapter(UploadedActivity activity, int columns) {
		super(columns);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row = (LinearLayout) convertView;
		// A recycled row already has its columns cells, so they are made only for a new row.
		if (row == null) {
			row = new LinearLayout(activity);
			for (int i = 0; i < columns; i++) {
				ImageView image = new ImageView(activity);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				row.addView(image, new LinearLayout.LayoutParams(activity.columnWidth, activity.columnWidth));
			}
		}
		@SuppressWarnings("unchecked")
		List<UploadedPhoto> rowPhotos = (List<UploadedPhoto>) getItem(position);
		for (int i = 0; i < columns; i++) {
			ImageView image = (ImageView) row.getChildAt(i);
			if (i < rowPhotos.size()) {
				final UploadedPhoto photo = rowPhotos.get(i);
				image.setImageBitmap(photo.loadThumbnail());
				image.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						activity.openPhoto(photo);
					}
				});
			} else {
				// Cells past the row's photos are emptied and lose their listener, so a recycled
				// row shows nothing stale; e.g. with 3 columns and 2 photos left, the third cell
				// is cleared.
				image.setImageBitmap(null);
				image.setOnClickListener(null);
			}
		}
		return row;
	}
}
