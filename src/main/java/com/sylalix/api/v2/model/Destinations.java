/*
 * Models the set of sharing destinations, with at most one Facebook and one Twitter entry, because
 * the map is keyed by the two-value DestinationType. Entries are added either from credentials
 * through the add methods or by parsing a "destinations" array from the server. toJson emits one
 * recipient object per entry, where "#facebook" or "#twitter" names the target. Destination holds
 * the id and status that the server reports. The two subclasses carry the credentials and produce
 * the request JSON.
 */
package com.sylalix.api.v2.model;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ymst.android.sylalix.util.Log;

public class Destinations extends BaseModel {
	
	public static final String JSON_KEY_SINGLE = "destination";
	public static final String JSON_KEY_PLURAL = "destinations";
	public static final String KEY_RECIPIENT 	= "recipient";
	public static final String KEY_ACCESS_TOKEN	= "access_token";
	public static final String KEY_OAUTH_TOKEN	= "oauth_token";
	public static final String KEY_OAUTH_TOKEN_SECRET	= "oauth_token_secret";
	public static final String KEY_ID		= "id";
	public static final String KEY_STATUS	= "status";
	
	
	public static enum DestinationType {
		FACEBOOK, TWITTER;
		@Override
		public String toString(){
			// The lowercase name is both matched against recipient values in parseJson and sent
			// with a "#" prefix in toJson.
			return this.name().toLowerCase(Locale.US);
		}
	}

	protected Map<DestinationType, Destination> mDestinationData = new HashMap<DestinationType, Destination>();
	
	public Destinations(){
		super();
	}
	
	/**
	 * Parses each object in turn. Because entries are keyed by type, a later object replaces an
	 * earlier destination of the same type.
	 */
	public Destinations(JSONObject... jsonObj) throws JSONException{
		super();
		for (JSONObject obj: jsonObj){
			parseJson(obj);
		}
	}
	
	/**
	 * Replaces any existing Facebook destination.
	 */
	public Destination addFacebookDestination(final String accessToken){
		mDestinationData.put(DestinationType.FACEBOOK, new FacebookDestination(accessToken));
		return mDestinationData.get(DestinationType.FACEBOOK);
	}
	
	public Destination addTwitterDestination(final String oauthToken, final String oauthTokenSecret){
		mDestinationData.put(DestinationType.TWITTER, new TwitterDestination(oauthToken, oauthTokenSecret));
		return mDestinationData.get(DestinationType.TWITTER);
	}

	@Override
	public int getDataSize() {
		return mDestinationData.size();
	}
	
	@Override
	public JSONArray toJson() throws JSONException {
		// The order of the entries follows the HashMap's iteration order, not the order in which
		// they were added.
		Collection<Destination> col = mDestinationData.values();
		Iterator<Destination> i = col.iterator();
		JSONArray json = new JSONArray();
		while (i.hasNext()){
			json.put(i.next().toJson());
		}
		return json;
	}
	
	@Override
	protected void parseJson(JSONObject obj) throws JSONException {
		// An object without a "destinations" key adds nothing. Items without a recipient, or whose
		// recipient ends in neither type name, are skipped. For example, "#twitter" ends with
		// "twitter" and becomes a TwitterDestination.
		if (obj.has(JSON_KEY_PLURAL)){
			JSONArray json = obj.getJSONArray(JSON_KEY_PLURAL);
			Log.i(json.toString(2));
			for (int i=0; i<json.length(); i++){
				JSONObject item = json.getJSONObject(i);
				if (item.has(KEY_RECIPIENT)){
					final String recipient = item.getString(KEY_RECIPIENT);
					if (recipient.endsWith(DestinationType.FACEBOOK.toString())){
						mDestinationData.put(DestinationType.FACEBOOK, new FacebookDestination(item));
					}
					else if (recipient.endsWith(DestinationType.TWITTER.toString())){
						mDestinationData.put(DestinationType.TWITTER, new TwitterDestination(item));
					}
				}
			}
		}
	}
	
	public Collection<Destination> getDestinationCollection(){
		return Collections.unmodifiableCollection(mDestinationData.values());
	}
	
	@Override
	public String toString() {
		String s = "";
		try {
			s = toJson().toString(2);
		} catch (JSONException e) {
			
		}
		return s;
	}
	
	
	public class Destination extends BaseModel {
		protected DestinationType mType;
		private String mId;
		private String mStatus;

		public DestinationType getType() {
			return mType;
		}

		private void setType(DestinationType mType) {
			this.mType = mType;
		}
		@Override
		protected int getDataSize() {
			return 1;
		}
		@Override
		protected Object toJson() throws JSONException {
			return null;
		}
		@Override
		protected void parseJson(JSONObject obj) throws JSONException {
			// optString yields an empty string rather than null when a key is absent.
			setId(obj.optString(KEY_ID));
			setStatus(obj.optString(KEY_STATUS));
		}
		
		@Override
		public String toString() {
			String s;
			try {
				s = toJson().toString();
			} catch (JSONException e) {
				Log.e(e);
				s = null;
			}
			return s;
		}

		public String getStatus() {
			return mStatus;
		}

		private void setStatus(String status) {
			this.mStatus = status;
		}

		public String getId() {
			return mId;
		}

		private void setId(String id) {
			this.mId = id;
		}
	}

	public class FacebookDestination extends Destination {
		private String mAccessToken;
		
		/**
		 * Reads only id and status from the JSON, so the access token stays null. org.json's put
		 * then leaves the access_token key out of toJson.
		 */
		public FacebookDestination(JSONObject jsonObj) throws JSONException {
			super();
			mType = DestinationType.FACEBOOK;
			parseJson(jsonObj);
		}
		
		protected FacebookDestination(final String accessToken){
			super();
			mType = DestinationType.FACEBOOK;
			mAccessToken = accessToken;
		}

		@Override
		protected JSONObject toJson() throws JSONException {
			JSONObject json = new JSONObject();
			json.put(KEY_RECIPIENT, "#" + mType.toString());
			json.put(KEY_ACCESS_TOKEN, mAccessToken);
			return json;
		}
	}
	
	public class TwitterDestination extends Destination {
		private String mOAuthToken;
		private String mOAuthSecret;
		
		/**
		 * As with Facebook, only id and status are parsed; both OAuth fields stay null.
		 */
		public TwitterDestination(JSONObject jsonObj) throws JSONException {
			super();
			mType = DestinationType.TWITTER;
			parseJson(jsonObj);
		}
		
		protected TwitterDestination(final String oauthToken, final String oauthTokenSecret){
			super();
			mType = DestinationType.TWITTER;
			mOAuthToken = oauthToken;
			mOAuthSecret = oauthTokenSecret;
		}

		@Override
		protected JSONObject toJson() throws JSONException {
			JSONObject json = new JSONObject();
			json.put(KEY_RECIPIENT, "#" + mType.toString());
			json.put(KEY_OAUTH_TOKEN, mOAuthToken);
			json.put(KEY_OAUTH_TOKEN_SECRET, mOAuthSecret);
			return json;
		}
	}
}
