package com.sylalix.social.api;

import org.json.JSONException;
import org.json.JSONObject;

import ymst.android.sylalix.util.AppLog;

/**
 * Base class for configuration entities (for push notifications and e-mail newsletters).
 */
public abstract class NotificationEvents extends JsonEntity {

    /**
     * parseJson runs here, after this class's field defaults are set. Fields initialized in a
     * subclass would be assigned afterwards and overwrite parsed values.
     */
    public NotificationEvents(final JSONObject json) throws JSONException {
        this.parseJson(json);
    }

    public NotificationEvents() {}

    /**
     * Parses properties from received JSON message.
     * @param json Data object received from the API
     * @exception JSONException
     */
    protected void parseJson(final JSONObject json) throws JSONException {
        if (json == null) {
            throw new NullPointerException("json is null");
        }
        // Accepts either the wrapped form {"push_notification_events":{...}} or the bare flags
        // object, depending on the subclass key.
        JSONObject source = json;
        if (source.has(this.getJsonKey())) {
            source = source.getJSONObject(this.getJsonKey());
        }
        // Collects missing keys so each one is logged before a single exception is thrown.
        boolean isError = false;
        // A non-boolean value makes getBoolean throw a JSONException. That exception is not caught
        // here and leaves at once, so the keys after it are skipped.
        try {
            
            if (source.has("myself.followed")) {
                // A null value keeps the current flag, whether that is the default true or an
                // earlier value. Only an absent key is an error.
                if (source.isNull("myself.followed") != true) {
                    myselfFollowed = source.getBoolean("myself.followed");
                }
            } else {
                isError = true;
                AppLog.logWarning("key myself.followed not found");
            }

            if (source.has("connected_user.start_using_sylalix")) {
                if (source.isNull("connected_user.start_using_sylalix") != true) {
                    startUsingSylalix = source.getBoolean("connected_user.start_using_sylalix");
                }
            } else {
                isError = true;
                AppLog.logWarning("key connected_user.start_using_sylalix not found");
            }

            if (source.has("my_photo.favorited")) {
                if (source.isNull("my_photo.favorited") != true) {
                    myPhotoFavorited = source.getBoolean("my_photo.favorited");
                }
            } else {
                isError = true;
                AppLog.logWarning("key my_photo.favorited not found");
            }

            if (source.has("my_photo.commented")) {
                if (source.isNull("my_photo.commented") != true) {
                    myPhotoCommented = source.getBoolean("my_photo.commented");
                }
            } else {
                isError = true;
                AppLog.logWarning("key my_photo.commented not found");
            }
            
            // This key is optional. If it is absent, the flag keeps its value and no error is
            // recorded.
            if (source.has("following.post")) {
                if (source.isNull("following.post") != true) {
                followingPost = source.getBoolean("following.post");
                }
            }
            
            if (source.has("myself.become_popular")) {
                if (source.isNull("myself.become_popular") != true) {
                    myselfBecomePopular = source.getBoolean("myself.become_popular");
                }
            } else {
                isError = true;
                AppLog.logWarning("key myself.become_popular not found");
            }

            if (source.has("sylalix.information")) {
                if (source.isNull("sylalix.information") != true) {
                    sylalixInformation = source.getBoolean("sylalix.information");
                }
            } else {
                isError = true;
                AppLog.logWarning("key sylalix.information not found");
            }

            if (source.has("myself.reposted")) {
                if (source.isNull("myself.reposted") != true) {
                    myselfReposted = source.getBoolean("myself.reposted");
                }
            } else {
                isError = true;
                AppLog.logWarning("key myself.reposted not found");
            }

        } catch (IllegalArgumentException e) {
            AppLog.logError(e);
            isError = true;
        }
        
        // Raised only after all keys are checked. Flags parsed before this point keep their new
        // values.
        if (isError) {
            throw new JSONException("Invalid json data.");
        }
    }

    /**
     * Generates JSON object based on entity properties.
     * @return JSON object which can be used with the API request
     */
    @Override
    protected JSONObject toJson() throws JSONException {
        // Always writes all eight keys, including the optional "following.post", with no wrapper
        // key.
        JSONObject result = new JSONObject();

        result.put("myself.followed", myselfFollowed);
        result.put("connected_user.start_using_sylalix", startUsingSylalix);
        result.put("my_photo.favorited", myPhotoFavorited);
        result.put("my_photo.commented", myPhotoCommented);
        result.put("following.post", followingPost);
        result.put("myself.become_popular", myselfBecomePopular);
        result.put("sylalix.information", sylalixInformation);
        result.put("myself.reposted", myselfReposted);

        return result;
    }

    /**
     * @return Value of "followed" event.
     */
    public boolean isMyselfFollowed() {
        return myselfFollowed;
    }

    /**
     * Sets the value of "followed" event.
     */
    public void setMyselfFollowed(final boolean value) {
        myselfFollowed = value;
    }

    /**
     * Every flag defaults to true, and that value stays when the object is built without JSON or
     * the key holds null.
     */
    private boolean myselfFollowed = true;

    /**
     * @return Value of "start using sylalix" event.
     */
    public boolean isStartUsingSylalix() {
        return startUsingSylalix;
    }

    /**
     * Sets the value of "start using sylalix" event.
     */
    public void setStartUsingSylalix(final boolean value) {
        startUsingSylalix = value;
    }
    private boolean startUsingSylalix = true;

    /**
     * @return Value of "user's photo favorited" event.
     */
    public boolean isMyPhotoFavorited() {
        return myPhotoFavorited;
    }

    /**
     * Sets the value of "user's photo favorited" event.
     */
    public void setMyPhotoFavorited(final boolean value) {
        myPhotoFavorited = value;
    }
    private boolean myPhotoFavorited = true;

    /**
     * @return Value of "user's photo commented" event.
     */
    public boolean isMyPhotoCommented() {
        return myPhotoCommented;
    }

    /**
     * Sets the value of "user's photo commented" event.
     */
    public void setMyPhotoCommented(final boolean value) {
        myPhotoCommented = value;
    }
    private boolean myPhotoCommented = true;
    
    /**
     * @return Value of "user originated post" event.
     */
    public boolean isFollowingPost() {
        return followingPost;
    }
    
    /**
     * Sets the value of "user originated post" event.
     */
    public void setFollowingPost (final boolean value) {
        followingPost = value;
    }
    
    private boolean followingPost = true;
    
    /**
     * @return Value of "user becomes popular" event.
     */
    public boolean isMyselfBecomePopular() {
        return myselfBecomePopular;
    }

    /**
     * Sets the value of "user becomes popular" event.
     */
    public void setMyselfBecomePopular(final boolean value) {
        myselfBecomePopular = value;
    }
    private boolean myselfBecomePopular = true;

    /**
     * @return Value of "SylaLix information" event.
     */
    public boolean isSylalixInformation() {
        return sylalixInformation;
    }

    /**
     * Sets the value of "SylaLix information" event.
     */
    public void setSylalixInformation(final boolean value) {
        sylalixInformation = value;
    }
    private boolean sylalixInformation = true;

    /**
     * @return Value of "user's photo reposted" event.
     */
    public boolean isMyselfReposted() {
        return myselfReposted;
    }

    /**
     * Sets the value of "user's photo reposted" event.
     */
    public void setMyselfReposted(final boolean value) {
        myselfReposted = value;
    }
    private boolean myselfReposted = true;
}
