/*
 * Sends a repost of a photo to /v2/photos/{id}/repost, optionally with Facebook credentials, and
 * merges the returned photo into a collection. The response handler parses the post into target.
 * It then relinks every photo in target and in the calling store whose source has the same id to
 * the new source instance, so they share one up-to-date source object.
 */
package com.sylalix.social.api;

import android.content.Context;

import java.net.HttpURLConnection;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import com.sylalix.social.api.request.BaseRequest;
import ymst.android.sylalix.facebook.AuthProvider;
import ymst.android.sylalix.facebook.FacebookAuth;
import ymst.android.sylalix.util.AppLog;

public class RepostRequest extends BaseRequest {

	final PhotoCollection photoStore;
	
	private String photoId;
	private AuthProvider account;
	private PhotoCollection target;

	public RepostRequest(PhotoCollection photoStore, Context context, String photoId, AuthProvider account, PhotoCollection target) {
		super(context);
		this.photoStore = photoStore;
		this.photoId = photoId;
		this.account = account;
		// A null target means the response is merged into the calling store itself.
		if (target == null) {
			this.target = photoStore;
		} else {
			this.target = target;
		}
	}

	/**
	 * Returns null on a non-200 status or when the body lacks a photo key; otherwise it returns
	 * target after merging.
	 */
	public PhotoCollection parseRepost(int statusCode, JSONObject data) {
		try {
			AppLog.logInfo("StatusCode : " + statusCode + "\n" + (data == null ? data : data.toString(2)));
			
			if (statusCode != HttpURLConnection.HTTP_OK) {
				return null;
			}
			
			if (data != null && data.has("photo")) {
				target.parseSinglePhoto(data);
				
				// The id of the photo object locates the just-parsed post in target, and its
				// source_photo data is re-parsed below.
				JSONObject newPhotoData = data.optJSONObject("photo"); // new_photo
				
				if (newPhotoData.has("id")) {
					String newPhotoId = newPhotoData.optString("id");
					JSONObject sourcePhotoData = newPhotoData.optJSONObject("source_photo");
					Photo repostedPhoto = target.getPhoto(newPhotoId);
					Photo sourcePhoto = repostedPhoto.getSourcePhoto();
					if (sourcePhoto != null) {
						String sourcePhotoId = sourcePhoto.getId();
						// 対象が同じストアに存在する場合は、さらにソースをパースする
						if (target.getIds2() != null && target.getIds2().contains(sourcePhotoId)) {
							target.parsePhoto(sourcePhotoData, true);
						}
						// 同じソースを持つ写真の source_photo を差し替える
						for (String photoId : target.getIds2()) {
							// Pointing every match at one instance means later changes to the
							// source, such as favorite state, show through every repost of it.
							Photo photo = target.getPhoto(photoId);
							Photo tmpSource = photo.getSourcePhoto();
							if (tmpSource != null && sourcePhotoId.equals(tmpSource.getId())) {
								photo.setSourcePhoto(sourcePhoto);
							}
						}
						// 呼び出し元のストアにも同じ処理を行う
						if (target != this.photoStore && photoStore.getIds2() != null && photoStore.getIds2().contains(sourcePhotoId)) {
							photoStore.parsePhoto(sourcePhotoData, true);
						}
						for (String photoId : photoStore.getIds2()) {
							Photo photo = photoStore.getPhoto(photoId);
							Photo tmpSource = photo.getSourcePhoto();
							if (tmpSource != null && sourcePhotoId.equals(tmpSource.getId())) {
								// source_photo を付け替え
								photo.setSourcePhoto(sourcePhoto);
							}
						}
					}
				}
				return target;
			} else {
				return null;
			}
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	@Override
	public String getPath() {
		return String.format(Locale.US, "/v2/photos/%s/repost", photoId);
	}

	@Override
	public boolean isExpectedStatus(int statusCode) {
		if (statusCode == HttpURLConnection.HTTP_OK) {
			return true;
		} else {
			AppLog.logWarning("The statusCode other than 200 is treated as an error. HTTP RESPONSE exception will be thrown.");
			return false;
		}
	}

	@Override
	public Object parseResponse(int statusCode, JSONObject data) {
		return parseRepost(statusCode, data);
	}
	
	@Override
	public JSONObject getRequestBody() throws JSONException {
		JSONObject retval = new JSONObject();
		// Only Facebook accounts add credentials: the provider name "facebook" (the enum's
		// lowercase form) and the account token. Any other account, or a null one, sends an empty
		// JSON object.
		if (account != null && account instanceof FacebookAuth) {
			retval.put("account_provider", SocialProvider2.FACEBOOK.toString());
			retval.put("account_access_token", account.getAccessToken());
		}
		return retval;
	}

	// 検査例外をそのまま呼び出し元へ投げ直す
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// Erasure makes the cast a no-op, so the original throwable escapes unwrapped.
		throw (T) thrown;
	}
}
