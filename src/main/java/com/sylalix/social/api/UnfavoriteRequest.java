/*
 * Handles the response to an unfavorite call on /v2/photos/{id}/unfavorite by updating cached
 * favorite state in the store. On a 200 it clears the favorited flag of the photo with that id and
 * of every repost's source photo with that id. Counts are decremented only where the flag was set.
 */
package com.sylalix.social.api;

import android.content.Context;

import java.net.HttpURLConnection;

import org.json.JSONObject;

import com.sylalix.social.api.request.BaseRequest;
import ymst.android.sylalix.util.AppLog;

public class UnfavoriteRequest extends BaseRequest {

	final PhotoCollection photoStore;
	
	private String photoId;

	public UnfavoriteRequest(PhotoCollection photoStore, Context context, String photoId) {
		super(context);
		this.photoStore = photoStore;
		this.photoId = photoId;
	}

	@Override
	public String getPath() {
		return "/v2/photos/" + photoId + "/unfavorite";
	}

	public Void parseUnfavorite(int statusCode, JSONObject data) {
		if (statusCode != HttpURLConnection.HTTP_OK) {
			return null;
		}

		Photo targetPhoto = photoStore.getPhoto(photoId);
		
		if (targetPhoto != null) {
			if (targetPhoto.isFavorited()) {
				// Decrements only when the photo was favorited, clamping at 0: favorited with 3
				// gives 2, and favorited with 0 stays 0.
				int favoriteCount = targetPhoto.getFavoriteCount() - 1;
				targetPhoto.setFavoriteCount(favoriteCount < 0 ? 0 : favoriteCount);
			}
			targetPhoto.setFavorited(false);
		}
		
		// Reposts hold their own source objects, so each matching source is updated too. If a
		// source is the same instance as targetPhoto, its flag is already false and it isn't
		// decremented again.
		for (String otherPhotoId : photoStore.getIds2()) {
			Photo otherPhoto = photoStore.getPhoto(otherPhotoId);
			if (otherPhoto != null && otherPhoto.getPostType() == PostType.REPOST) {
				Photo source = otherPhoto.getSourcePhoto();
				if (source != null && source.getId().equals(photoId)) {
					if (source.isFavorited()) {
						int cnt = source.getFavoriteCount();
						cnt = cnt - 1;
						if (cnt < 0) {
							cnt = 0;
						}
						source.setFavoriteCount(cnt);
					}
					source.setFavorited(false);
				}
			}
		}
		
		return null;
	}

	@Override
	public boolean isExpectedStatus(int statusCode) {
		if (statusCode == HttpURLConnection.HTTP_OK) {
			return true;
		} else {
			AppLog.logWarning("statusCode " + statusCode + " is not expected");
			return false;
		}
	}

	@Override
	public Object parseResponse(int statusCode, JSONObject data) {
		return parseUnfavorite(statusCode, data);
	}
}
