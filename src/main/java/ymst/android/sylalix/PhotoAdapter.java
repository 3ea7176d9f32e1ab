/*
 * Base for row-based photo grids: subclasses supply the row views, while this class turns a flat
 * photo list into rows of columns items each.
 */
package ymst.android.sylalix;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays photos out in rows of a fixed number of columns: each list item is one row.
 */
abstract class PhotoAdapter extends BaseAdapter {
	final int columns;
	final List<UploadedPhoto> photos = new ArrayList<UploadedPhoto>();

	/**
	 * columns must be above 0, or getCount divides by zero.
	 */
	PhotoAdapter(int columns) {
		this.columns = columns;
	}

	/**
	 * Copies the list's elements into its own list, so later changes to the caller's list don't
	 * alter the rows; the grid is then told to redraw.
	 */
	final void setPhotos(List<UploadedPhoto> photoList) {
		photos.clear();
		photos.addAll(photoList);
		notifyDataSetChanged();
	}

	/**
	 * The number of rows, e.g. 9 photos in 4 columns give 3.
	 */
	@Override
	public int getCount() {
		return (photos.size() + columns - 1) / columns;
	}

	/**
	 * The photos of the row.
	 */
	@Override
	public Object getItem(int position) {
		// A sublist view; e.g. row 2 of 9 photos in 4 columns spans indexes 8 to 9, so it holds
		// one photo, and a last row may hold fewer than columns.
		return photos.subList(position * columns, Math.min(photos.size(), (position + 1) * columns));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
