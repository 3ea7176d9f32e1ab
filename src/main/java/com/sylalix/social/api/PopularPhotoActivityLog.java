package com.sylalix.social.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A photo that became popular: it names no acting user, only the photos in "photos".
 */
public class PopularPhotoActivityLog extends ActivityLog {
	private PhotoCollection photos;

	@Override
	protected void trackRequest(final ActivityLog log) {
		super.trackRequest(log);
		this.photos = ((PopularPhotoActivityLog) log).photos;
	}

	@Override
	protected void parseJson(final JSONObject json) throws JSONException {
		super.parseJson(json);
		this.photos = new PhotoCollection(json.getJSONArray("photos"));
	}

	/**
	 * The first photo of the log, or null when there is none.
	 */
	public Photo getFirstPhotoComment() {
		return photos.getCount() > 0 ? photos.photoIterator().next() : null;
	}

	/**
	 * The owner of the first photo.
	 */
	public User getFirstUserEntry() {
		final Photo photo = getFirstPhotoComment();
		return photo != null ? photo.getOwner() : null;
	}
}
