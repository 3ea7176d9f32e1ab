/*
 * Adds the photos an activity concerns to the subject-users entry. parseJson runs the parent
 * parsing first, then reads the photo count and either one photo or a photos array into a
 * PhotoCollection. trackRequest copies both values from another log of the same kind.
 */
package com.sylalix.social.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity of users on one or more photos. A count of 1 may come as a single "photo"; otherwise a
 * "photos" array is required.
 */
public class PhotoActivityLog extends SubjectUsersObject {
	private PhotoCollection photos;
	private int photosCount;

	public PhotoActivityLog() {}

	public PhotoActivityLog(final JSONObject json) throws JSONException {
		super(json);
	}

	@Override
	protected void trackRequest(final ActivityLog log) {
		super.trackRequest(log);
		// The cast throws ClassCastException for any other kind of ActivityLog; the collection is
		// shared, not copied.
		final PhotoActivityLog photoLog = (PhotoActivityLog) log;
		this.photos = photoLog.getPhotos();
		this.photosCount = photoLog.getPhotosCount();
	}

	@Override
	protected void parseJson(final JSONObject json) throws JSONException {
		super.parseJson(json);

		// The count defaults to 1. For example, {"photo":{…}} alone takes the single path and
		// {"photos_count":3,"photos":[…]} takes the array path. A count of 1 with only "photos"
		// also takes the array path.
		this.photosCount = json.optInt("photos_count", 1);
		if (this.photosCount == 1 && json.has("photo")) {
			this.photos = new PhotoCollection();
			this.photos.parsePhoto(json.getJSONObject("photo"), true);
		} else if (json.has("photos")) {
			final JSONArray array = json.getJSONArray("photos");
			this.photos = new PhotoCollection(array);
		} else {
			throw new JSONException("could not find photo and photos, count " + photosCount);
		}
	}

	/**
	 * The first photo, or null when there is none.
	 */
	public Photo getPhoto() {
		// photoIterator resets the collection's shared read position, so this call restarts any
		// hasNext/nextPhoto walk over it.
		return photos.getCount() > 0 ? photos.photoIterator().next() : null;
	}

	public PhotoCollection getPhotos() {
		return photos;
	}

	public int getPhotosCount() {
		return photosCount;
	}
}
