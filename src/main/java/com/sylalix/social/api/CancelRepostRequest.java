/*
 * Asks the server to cancel the repost of one photo, then refreshes the local photo collections
 * from the photo it returns. The response's photo is parsed into the target collection, which
 * falls back to the shared store when none is given. When that photo carries an id, it is also
 * re-parsed into target and store wherever they already hold it. In both collections, every photo
 * whose source photo has that id is re-pointed to a new Photo built from the response.
 */
package com.sylalix.social.api;

import android.content.Context;

import java.util.Locale;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

import com.sylalix.social.api.request.BaseRequest;
import ymst.android.sylalix.util.AppLog;

/**
 * フォトIDに紐づく写真の再投稿取り消し<br>
 */
public class CancelRepostRequest extends BaseRequest {
	private String photoId;
	private PhotoCollection target;

	final PhotoCollection store;

	public CancelRepostRequest(PhotoCollection store, Context context, String photoId, PhotoCollection target) {
		super(context);
		this.store = store;
		this.photoId = photoId;
		// A null target sends results into the store itself, so target == store later and the
		// second parsePhoto is skipped.
		if (target == null) this.target = store; else this.target = target;
	}

	@Override
	public String getPath() {
		return String.format(Locale.US, "/v2/photos/%s/cancel_repost", photoId);
	}

	public PhotoCollection handleResponse(int statusCode, JSONObject response) throws JSONException {
		String msg = null;
		try {
			msg = response == null ? null : response.toString(2);
		} catch (JSONException e) {
			throw sneakyThrow(e);
		}
		AppLog.logInfo("StatusCode : " + statusCode + "\n" + msg);

		// Non-200 replies and responses without a photo key yield null and leave both collections
		// untouched.
		if (statusCode != HttpStatus.SC_OK) {
			AppLog.logWarning("failed");
			return null;
		}

		if (response == null || !response.has("photo")) {
			return null;
		}

		// Store the single photo
		target.parseSinglePhoto(response);

		// Look for the photos whose source photo has to be updated
		JSONObject photoObject = response.optJSONObject("photo");
		if (photoObject.has("id")) {
			Photo repostedPhoto = new Photo(store, photoObject);
			// This local photoId shadows the field; it is the id the server returned, and all
			// matching below uses it.
			String photoId = photoObject.optString("id");
			if (target.getIds2() != null && target.getIds2().contains(photoId)) {
				target.parsePhoto(photoObject, true);
			}

			// Loop through all of the photos to attach the reposted photo to
			if (target.getIds2() != null)
			for (String anotherId : target.getIds2())
			{
				Photo relatedPhoto = target.getPhoto(anotherId);
				Photo relatedPhotoSourcePhoto = relatedPhoto.getSourcePhoto();
				if (relatedPhotoSourcePhoto != null)
				{
					// Example: if the returned id is 42 and photo 7 has a source photo with id 42,
					// photo 7 now points at repostedPhoto instead of its old source object.
					if (photoId.equals(relatedPhotoSourcePhoto.getId()))
					{
						// Replace the source photo for this photo
						relatedPhoto.setSourcePhoto(repostedPhoto);
					}
				}
			}

			if (target != store && store.getIds2() != null && store.getIds2().contains(photoId)) {
				store.parsePhoto(photoObject, true);
			}
			// Loop through all of the photos to attach the reposted photo to
			if (store.getIds2() != null)
			for (String anotherId : store.getIds2())
			{
				Photo relatedPhoto = store.getPhoto(anotherId);
				Photo relatedPhotoSourcePhoto = relatedPhoto.getSourcePhoto();
				if (relatedPhotoSourcePhoto != null)
				{
					if (photoId.equals(relatedPhotoSourcePhoto.getId()))
					{
						// Replace the source photo for this photo
						relatedPhoto.setSourcePhoto(repostedPhoto);
					}
				}
			}
		}

		return target;
	}

	@Override
	public boolean isExpectedStatus(int statusCode)
	{
		switch (statusCode)
		{
		case HttpStatus.SC_OK:
			return true;
		default:
			AppLog.logWarning("The statusCode other than 200 is treated as an error. HTTP RESPONSE exception will be thrown.");
			return false;
		}
	}

	@Override
	public Object parseResponse(int statusCode, JSONObject responseObj) throws JSONException {
		return handleResponse(statusCode, responseObj);
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
