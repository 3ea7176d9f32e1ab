/*
 * Holds one gallery photo and turns its id into a thumbnail through the content resolver of the
 * context it was given.
 */
package ymst.android.sylalix;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.Date;

/**
 * A photo of the "uploads" preferences: its MediaStore id, the time it was taken and its URI.
 */
class UploadedPhoto {
	/**
	 * Kept only for its content resolver, which loadThumbnail needs.
	 */
	private final Context context;
	private final long id;
	private final Date dateTaken;
	private final Uri uri;

	/**
	 * dateTaken is MediaStore's "datetaken" column, milliseconds since the epoch.
	 */
	UploadedPhoto(Context context, long id, String dateTaken, Uri uri) {
		this.context = context;
		this.id = id;
		// A null or non-numeric string throws NumberFormatException here, so no photo is built.
		this.dateTaken = new Date(Long.parseLong(dateTaken));
		this.uri = uri;
	}

	Uri getUri() {
		return uri;
	}

	Date getDateTaken() {
		return dateTaken;
	}

	/**
	 * MediaStore's small square thumbnail; null when it can't be made.
	 */
	Bitmap loadThumbnail() {
		// Nothing is kept between calls; each call asks MediaStore again.
		return MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), id,
				MediaStore.Images.Thumbnails.MICRO_KIND, null);
	}
}
