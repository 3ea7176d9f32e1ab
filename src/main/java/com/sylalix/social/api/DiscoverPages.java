/*
 * Loads the discover page through a DiscoverPagesRequest, which parses the reply into this object.
 * The popular photos and trending tags are kept as sections that each answer can replace
 * separately.
 */
package com.sylalix.social.api;

import android.content.Context;

import com.sylalix.social.api.request.ApiRequest;
import com.sylalix.social.api.request.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

import ymst.android.sylalix.util.AppLog;

/**
 * The discover page: popular and noteworthy photos and trending tags. An answer is parsed into
 * this instance, which the callback then gets.
 */
public class DiscoverPages extends RequestManager {
	private PhotoCollection popularPhotos;
	private TagList trendingTags;

	public ApiRequest<DiscoverPages> loadPages(Context context, int photoCount, int tagCount,
			ResponseCallback<DiscoverPages> callback) {
		return start(context, callback, new DiscoverPagesRequest(this, context, photoCount, tagCount));
	}

	/**
	 * A section missing from the answer keeps what an earlier answer gave.
	 */
	protected void parseJson(JSONObject json) throws JSONException {
		// Without "page" nothing changes and only a warning is logged; each section that is
		// present is rebuilt from its array.
		if (json.has("page")) {
			JSONObject page = json.getJSONObject("page");
			if (page.has("popular_and_noteworthy_photos")) {
				popularPhotos = new PhotoCollection(page.getJSONArray("popular_and_noteworthy_photos"));
			}
			if (page.has("trending_tags")) {
				trendingTags = new TagList(page.getJSONArray("trending_tags"));
			}
		} else {
			AppLog.logWarning("No page property");
		}
	}

	public PhotoCollection getPopularPhotos() {
		return popularPhotos;
	}

	public TagList getTrendingTags() {
		return trendingTags;
	}

	@Override
	public String toString() {
		// Either section may print as null until an answer has supplied it.
		return "DiscoverPages: " + popularPhotos + ", trending tags " + trendingTags;
	}
}
