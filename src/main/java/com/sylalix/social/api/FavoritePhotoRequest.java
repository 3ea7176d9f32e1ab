/*
 * Favorites one photo on the server and, on status 200, mirrors the change in the shared photo
 * store. Two kinds of photo are marked favorited: the photo stored under the id, and the source
 * photo of each repost in the store whose source id matches. Each one's count rises by one only if
 * it was not favorited yet. The request body carries the Facebook provider and access token only
 * for a FacebookAuth account, plus tracking parameters.
 */
package com.sylalix.social.api;

import android.content.Context;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

import com.sylalix.social.api.request.BaseRequest;
import ymst.android.sylalix.facebook.AuthProvider;
import ymst.android.sylalix.facebook.FacebookAuth;
import ymst.android.sylalix.util.AppLog;

public class FavoritePhotoRequest extends BaseRequest {
	private String photoId;
	private AuthProvider account;

	final PhotoCollection store;

	public FavoritePhotoRequest(PhotoCollection store, Context context, String photoId, AuthProvider account) {
		super(context);
		this.store = store;
		this.photoId = photoId;
		this.account = account;
	}

	@Override
	public String getPath() {
		return "/v2/photos/" + photoId + "/favorite";
	}

	public Void applyFavorite(int statusCode, JSONObject response) {
		if (statusCode == HttpStatus.SC_OK)
		{
			//Mark the photo itself as favorited and increment its favorite count
			Photo currentPhoto = store.getPhoto(photoId);
			if (currentPhoto != null) {
				// Example: a count of 5 that is not yet favorited becomes 6 and favorited; a
				// second success leaves it at 6.
				if (!currentPhoto.isFavorited())
				{
					currentPhoto.setFavoriteCount(currentPhoto.getFavoriteCount() + 1);
				}
				currentPhoto.setFavorited(true);
			}
			//Loop through all of the reposts of this photo and increment the favorite count of their source photo
			for (String anotherId : store.getIds2())
			{
				Photo anotherPhoto = store.getPhoto(anotherId);
				if (anotherPhoto !=  null)
				{
					// Photos that are not reposts are skipped, even if they hold a source photo.
					if (anotherPhoto.getPostType() == PostType.REPOST)
					{
						Photo anotherSourcePhoto = anotherPhoto.getSourcePhoto();
						if (anotherSourcePhoto != null && anotherSourcePhoto.getId().equals(photoId))
						{
							if (!anotherSourcePhoto.isFavorited())
							{
								anotherSourcePhoto.setFavoriteCount(anotherSourcePhoto.getFavoriteCount() + 1);
							}
							anotherSourcePhoto.setFavorited(true);
						}
					}
				}
			}
		}

		// Always null: the result lives in the store, not in the return value.
		return null;
	}

	@Override
	public boolean isExpectedStatus(int statusCode)
	{
		switch (statusCode)
		{
		case HttpStatus.SC_OK:
			return true;
		default:
			AppLog.logWarning("statusCode " + statusCode + " is not expected");
			return false;
		}
	}

	@Override
	public Object parseResponse(int statusCode, JSONObject responseObj) {
		return applyFavorite(statusCode, responseObj);
	}

	@Override
	public JSONObject getRequestBody() throws JSONException {
		JSONObject jsonObj = new JSONObject();
		// instanceof is false for null, so a non-Facebook or absent account sends only the
		// tracking parameters.
		if(account != null && account instanceof FacebookAuth)
		{
			jsonObj.put("account_provider", SocialProvider2.FACEBOOK.toString());
			jsonObj.put("account_access_token", account.getAccessToken());
		}
		addTrackingParams(jsonObj);
		return jsonObj;
	}

}
