/*
 * Holds one user's notification and social-sharing settings, loads them with show and sends them
 * with update. Each call runs a one-action task against /v2/users/<id>/preferences. The nested
 * Preference base class wraps a settings group under its name. NotificationEvents holds eight
 * flags that default to true and is shared by the push and mail subclasses, which differ only in
 * that name. On status 200, ShowAction and UpdateAction parse the response back into the
 * Preferences object that created them, so the caller's instance changes in place. parseJson
 * requires the "preferences" wrapper and every group and flag, and throws JSONException when any
 * of them is missing.
 */
package com.sylalix.api.v2.model;

import android.content.Context;

import com.sylalix.api.v2.model.exception.RestApiException;
import com.sylalix.api.v2.model.task.RestApiActionInterface;
import com.sylalix.api.v2.model.task.RestApiActionTask;
import com.sylalix.api.v2.model.task.RestApiBaseAction;
import com.sylalix.api.v2.model.task.RestApiEventHandler;

import org.json.JSONException;
import org.json.JSONObject;

import ymst.android.sylalix.util.Log;

public class Preferences extends BaseModel implements Cloneable {

    public static final String FACEBOOK_PUBLISH_ACTIONS = "facebook_publish_actions";
    public static final String VISIBLE_TO_FACEBOOK_FRIENDS = "visible_to_facebook_friends";
    public static final String MAIL_NOTIFICATION_EVENTS = "mail_notification_events";
    public static final String PUSH_NOTIFICATION_EVENTS = "push_notification_events";
    /**
     * Both groups start as non-null defaults, with every flag true. A parse replaces them with new
     * objects.
     */
    private PushNotificationEvents mPushNotificationEvents = new PushNotificationEvents();
    private MailNotificationEvents mMailNotificationEvents = new MailNotificationEvents();
    private boolean mFacebookPublishActions = true;
    private boolean mVisibleToFacebookFriends = true;
    private String mUserId;
    public static final String NAME = "preferences";
    public static final String API_PREFIX = "/v2/users/";

    /**
     * Base for a named settings group. Subclasses supply the key through getName and the flat body
     * through toSimpleJson, and this class combines the two.
     */
    public static abstract class Preference extends BaseModel implements Cloneable {

        protected abstract String getName();

        protected abstract JSONObject toSimpleJson() throws JSONException;

        @Override
        protected int getDataSize() {
            return 1;
        }

        @Override
        protected Object toJson() throws JSONException {
            // Wraps the body under the group's name, for example {"push_notification_events":
            // {...eight flags...}}.
            return new JSONObject().put(getName(), toSimpleJson());
        }

        @Override
        public Preference clone() {
            try {
                // Every state field in the shown subclasses is a primitive boolean, so the field
                // copy from super.clone gives an independent copy.
                Preference p = (Preference) super.clone();
                return p;
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException("clone() not supported");
            }
        }

        @Override
        public String toString() {
            try {
                // If serializing fails, only the name is printed, so toString itself never throws
                // JSONException.
                return getName()+": "+toSimpleJson().toString();
            } catch (JSONException e) {
                return getName();
            }
        }
    }
    /**
     * The eight flags default to true, so any flag that is missing or null in the input keeps its
     * current value.
     */
    public abstract static class NotificationEvents extends Preference {
        public static final String MYSELF_REPOSTED = "myself.reposted";
        public static final String SYLALIX_INFORMATION = "sylalix.information";
        public static final String MYSELF_PHOTO_BECOME_POPULAR = "myself.become_popular";
        public static final String FOLLOWINGS_POSTS_PHOTO = "following.post";
        public static final String MY_PHOTO_COMMENTED = "my_photo.commented";
        public static final String MY_PHOTO_FAVORITED = "my_photo.favorited";
        public static final String CONNECTED_USER_START_USING_SYLALIX = "connected_user.start_using_sylalix";
        public static final String MY_SELF_FOLLOWED = "myself.followed";
        private boolean mMySelfFollowed = true;
        private boolean mConnectedUserStartUsingSylaLix = true;
        private boolean mMyPhotoFavorited = true;
        private boolean mMyPhotoCommented = true;
        private boolean mSylaLixInformation = true;
        private boolean mMyPhotoBecomePopular = true;
        private boolean mFollowingPostsPhoto = true;
        private boolean mMySelfReposted = true;

        public NotificationEvents() {}

        /**
         * parseJson runs during construction and calls getName before the subclass is initialized.
         * This works only because both subclasses return constants.
         */
        public NotificationEvents(JSONObject json) throws JSONException {
            parseJson(json);
        }

        @Override
        protected JSONObject toSimpleJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put(MY_SELF_FOLLOWED, mMySelfFollowed);
            json.put(CONNECTED_USER_START_USING_SYLALIX, mConnectedUserStartUsingSylaLix);
            json.put(MY_PHOTO_FAVORITED, mMyPhotoFavorited);
            json.put(MY_PHOTO_COMMENTED, mMyPhotoCommented);
            json.put(FOLLOWINGS_POSTS_PHOTO, mFollowingPostsPhoto);
            json.put(MYSELF_PHOTO_BECOME_POPULAR, mMyPhotoBecomePopular);
            json.put(SYLALIX_INFORMATION, mSylaLixInformation);
            json.put(MYSELF_REPOSTED, mMySelfReposted);
            return json;
        }

        @Override
        protected void parseJson(JSONObject json) throws JSONException {
            if (json == null) {
                // Null input is rejected with NullPointerException, not JSONException, so callers
                // that only catch JSONException will not catch it.
                throw new NullPointerException("json is null");
            }
            // Accepts either the wrapped form {name: {...}} or the bare flag object.
            // Preferences.parseJson passes the bare object.
            if (json.has(getName())) {
                json = json.getJSONObject(getName());
            }
            // Parsing goes on after a missing key so every present flag still gets applied. The
            // error is raised only at the end, which leaves this object partly updated.
            boolean error = false;
            try {
                if (json.has(MY_SELF_FOLLOWED)) {
                    // An explicit JSON null is not an error here. The flag simply keeps its
                    // current value.
                    if (!json.isNull(MY_SELF_FOLLOWED)) {
                        // A value that is not a boolean makes getBoolean throw JSONException. That
                        // exception is not caught below, so it ends parsing at once.
                        mMySelfFollowed = json.getBoolean(MY_SELF_FOLLOWED);
                    }
                } else {
                    Log.e("key "+MY_SELF_FOLLOWED+" not found");
                    error = true;
                }
                if (json.has(CONNECTED_USER_START_USING_SYLALIX)) {
                    if (!json.isNull(CONNECTED_USER_START_USING_SYLALIX)) {
                        mConnectedUserStartUsingSylaLix = json.getBoolean(CONNECTED_USER_START_USING_SYLALIX);
                    }
                } else {
                    Log.e("key "+CONNECTED_USER_START_USING_SYLALIX+" not found");
                    error = true;
                }
                if (json.has(MY_PHOTO_FAVORITED)) {
                    if (!json.isNull(MY_PHOTO_FAVORITED))
                        mMyPhotoFavorited = json.getBoolean(MY_PHOTO_FAVORITED);
                } else {
                    Log.e("key "+MY_PHOTO_FAVORITED+" not found");
                    error = true;
                }
                if (json.has(MY_PHOTO_COMMENTED)) {
                    if (!json.isNull(MY_PHOTO_COMMENTED))
                        mMyPhotoCommented = json.getBoolean(MY_PHOTO_COMMENTED);
                } else {
                    Log.e("key "+MY_PHOTO_COMMENTED+" not found");
                    error = true;
                }
                // following.post is optional, so a missing key is not an error.
                if (json.has(FOLLOWINGS_POSTS_PHOTO)) {
                    if (!json.isNull(FOLLOWINGS_POSTS_PHOTO))
                        mFollowingPostsPhoto = json.getBoolean(FOLLOWINGS_POSTS_PHOTO);
                }

                if (json.has(MYSELF_PHOTO_BECOME_POPULAR)) {
                    if (!json.isNull(MYSELF_PHOTO_BECOME_POPULAR))
                        mMyPhotoBecomePopular = json.getBoolean(MYSELF_PHOTO_BECOME_POPULAR);
                } else {
                    Log.e("key "+MYSELF_PHOTO_BECOME_POPULAR+" not found");
                    error = true;
                }

                if (json.has(SYLALIX_INFORMATION)) {
                    if (!json.isNull(SYLALIX_INFORMATION))
                        mSylaLixInformation = json.getBoolean(SYLALIX_INFORMATION);
                } else {
                    Log.e("key "+SYLALIX_INFORMATION+" not found");
                    error = true;
                }

                if (json.has(MYSELF_REPOSTED)) {
                    if (!json.isNull(MYSELF_REPOSTED))
                        mMySelfReposted = json.getBoolean(MYSELF_REPOSTED);
                } else {
                    Log.e("key "+MYSELF_REPOSTED+" not found");
                    error = true;
                }

            } catch (IllegalArgumentException e) {
                Log.e(e);
                error = true;
            }
            if (error) {
                throw new JSONException("Invalid json data.");
            }
        }

        public boolean isMySelfFollowed() {
            return mMySelfFollowed;
        }

        public void setMySelfFollowed(boolean mySelfFollowed) {
            this.mMySelfFollowed = mySelfFollowed;
        }

        public boolean isConnectedUserStartUsingSylaLix() {
            return mConnectedUserStartUsingSylaLix;
        }

        public void setConnectedUserStartUsingSylaLix(boolean connectedUserStartUsingSylaLix) {
            this.mConnectedUserStartUsingSylaLix = connectedUserStartUsingSylaLix;
        }

        public boolean isMyPhotoFavorited() {
            return mMyPhotoFavorited;
        }

        public void setMyPhotoFavorited(boolean myPhotoFavorited) {
            this.mMyPhotoFavorited = myPhotoFavorited;
        }

        public boolean isMyPhotoCommented() {
            return mMyPhotoCommented;
        }

        public void setMyPhotoCommented(boolean myPhotoCommented) {
            this.mMyPhotoCommented = myPhotoCommented;
        }

        public boolean isSylaLixInformation() {
            return mSylaLixInformation;
        }

        public void setFollowingPostsPhoto(boolean followingPostsPhoto) {
            this.mFollowingPostsPhoto = followingPostsPhoto;
        }

        /**
         * Getter and setter names for this flag and for the popular-photo flag do not follow the
         * pattern of the other flags. They still read and write the fields named in the code.
         */
        public boolean isEnableFollowingPostsPhoto() {
            return mFollowingPostsPhoto;
        }

        public void setMyPhotoBecomePopular(boolean mEnableMyPhotoPopular) {
            this.mMyPhotoBecomePopular = mEnableMyPhotoPopular;
        }

        public boolean isEnableMyPhotoBecomePopular() {
            return mMyPhotoBecomePopular;
        }

        public void setSylaLixInformation(boolean sylaLixInformation) {
            this.mSylaLixInformation = sylaLixInformation;
        }

        public boolean isMySelfReposted() {
            return mMySelfReposted;
        }

        public void setMySelfReposted(boolean myselfReposted) {
            this.mMySelfReposted = myselfReposted;
        }

    }


    /**
     * Only the name differs from the mail variant. It selects the "push_notification_events" key
     * when wrapping and when unwrapping.
     */
    public static class PushNotificationEvents extends NotificationEvents {

        public PushNotificationEvents() {}

        public PushNotificationEvents(JSONObject json) throws JSONException {
            super(json);
        }

        @Override
        protected String getName() {
            return PUSH_NOTIFICATION_EVENTS;
        }
    }

    public static class MailNotificationEvents extends NotificationEvents {
        public MailNotificationEvents() {
        }

        public MailNotificationEvents(JSONObject json) throws JSONException {
            super(json);
        }

        @Override
        protected String getName() {
            return MAIL_NOTIFICATION_EVENTS;
        }
    }

    /**
     * Loads the settings. The response is parsed into the Preferences instance passed in, and that
     * instance is returned.
     */
    private static class ShowAction extends RestApiBaseAction<Preferences> {
        private Preferences mPreferences;
        private String mUserId;

        private ShowAction(Context context, Preferences target, String userId) {
            super(context);
            mPreferences = target;
            mUserId = userId;

        }

        @Override
        public String getApi() {
            // For user id "42" this gives "/v2/users/42/preferences". A null id becomes the
            // literal text "null" in the path.
            return Preferences.getApi(mUserId);
        }
        @Override
        public Preferences handleResponse(int statusCode, JSONObject response)
                throws JSONException, RestApiException {
            // On any status other than 200, the target is returned unchanged. A parse failure on a
            // 200 propagates as an exception.
            if (statusCode == 200) {
                mPreferences.parseJson(response);
            }
            return mPreferences;
        }
        @Override
        public boolean isSuccessStatusCode(int statusCode) {
            return (statusCode == 200);
        }
    }

    /**
     * Sends the current settings and then re-reads the server's reply into the same object.
     */
    private static class UpdateAction extends RestApiBaseAction<Preferences> {
        private Preferences mPreferences;
        private String mUserId;
        private UpdateAction(Context context, Preferences value, String userId) {
            super(context);
            mPreferences = value;
            mUserId = userId;
        }
        @Override
        public String getApi() {
            return Preferences.getApi(mUserId);
        }
        @Override
        public JSONObject getRequestJson() {
            // The body is the unwrapped form, with no "preferences" key, while the reply is
            // expected to carry that wrapper. If serialization fails, the error is logged and null
            // is returned as the body.
            JSONObject json = null;
            try {
                json = mPreferences.toSimpleJson();
            } catch (JSONException e) {
                Log.e(e);
            }
            return json;
        }
        @Override
        public Preferences handleResponse(int statusCode, JSONObject response)
                throws JSONException , RestApiException {
            if (statusCode == 200) {
                mPreferences.parseJson(response);
            }

            return mPreferences;
        }
        @Override
        public boolean isSuccessStatusCode(int statusCode) {
            return (statusCode == 200);
        }
    }

    private static String getApi(String userId) {
        return API_PREFIX + userId + "/" + NAME;
    }

    /**
     * The user id is stored as given. It only takes effect when show or update builds the request
     * path.
     */
    public Preferences(String userId) {
        mUserId = userId;
    }

    /**
     * Starts a load whose result is written into this instance. Changes made to this object before
     * the response arrives may be overwritten.
     */
    public RestApiActionTask<Preferences> show(Context context, RestApiEventHandler<Preferences> handler) {
        ShowAction action = new ShowAction(context, this, getUserId());
        RestApiActionTask<Preferences> task = getActionTask(context, handler);
        task.execute(new RestApiActionInterface[]{action});
        return task;
    }

    /**
     * Sends the state of this object as it is when getRequestJson runs, then overwrites it with
     * the parsed 200 reply.
     */
    public RestApiActionTask<Preferences> update(Context context, RestApiEventHandler<Preferences> handler) {
        UpdateAction action = new UpdateAction(context, this, getUserId());
        RestApiActionTask<Preferences> task = getActionTask(context, handler);
        task.execute(new RestApiActionInterface[]{action});
        return task;
    }

    public String getUserId() {
        return mUserId;
    }

    @Override
    protected int getDataSize() {
        return 1;
    }

    @Override
    protected Object toJson() throws JSONException {
        return new JSONObject().put(NAME, toSimpleJson());
    }

    protected JSONObject toSimpleJson() throws JSONException {
        // The result looks like
        // {"push_notification_events":{...},"mail_notification_events":{...},"facebook_publish_actions":true,"visible_to_facebook_friends":true}.
        // A null group is left out.
        JSONObject json = new JSONObject();
        if (mPushNotificationEvents != null) {
            json.put(PUSH_NOTIFICATION_EVENTS, mPushNotificationEvents.toSimpleJson());
        }
        if (mMailNotificationEvents != null) {
            json.put(MAIL_NOTIFICATION_EVENTS, mMailNotificationEvents.toSimpleJson());
        }
        json.put(FACEBOOK_PUBLISH_ACTIONS, mFacebookPublishActions);
        json.put(VISIBLE_TO_FACEBOOK_FRIENDS, mVisibleToFacebookFriends);
        return json;
    }

    @Override
    protected void parseJson(JSONObject settings) throws JSONException {
        // As with the groups, null input gives NullPointerException, not JSONException.
        if (settings == null) {
            throw new NullPointerException("Json is null");
        }
        boolean error = false;
        if (settings.has(NAME)) {
            // getJSONObject throws when the value is not an object. Every field read below comes
            // from inside this wrapper.
            settings = settings.getJSONObject(NAME);

            if (settings.has(PUSH_NOTIFICATION_EVENTS)) {
                // A new group object replaces the old one, so a reference taken earlier from
                // getPushNotificationEvents no longer reflects later loads.
                mPushNotificationEvents = new PushNotificationEvents(
                        settings.getJSONObject(PUSH_NOTIFICATION_EVENTS));
            } else {
                Log.e("key "+PUSH_NOTIFICATION_EVENTS+" not found");
                error = true;
            }
            if (settings.has(MAIL_NOTIFICATION_EVENTS)) {
                mMailNotificationEvents =
                        new MailNotificationEvents(settings.getJSONObject(MAIL_NOTIFICATION_EVENTS));
            } else {
                Log.e("key "+MAIL_NOTIFICATION_EVENTS+" not found");
                error = true;
            }
            // A missing key is an error, but a JSON null keeps the current flag.
            if (settings.has(FACEBOOK_PUBLISH_ACTIONS)) {
                if (!settings.isNull(FACEBOOK_PUBLISH_ACTIONS)) {
                    mFacebookPublishActions = settings.getBoolean(FACEBOOK_PUBLISH_ACTIONS);
                }
            } else {
                Log.e("key "+FACEBOOK_PUBLISH_ACTIONS+" not found");
                error = true;
            }
            if (settings.has(VISIBLE_TO_FACEBOOK_FRIENDS)) {
                if (!settings.isNull(VISIBLE_TO_FACEBOOK_FRIENDS)) {
                    mVisibleToFacebookFriends = settings.getBoolean(VISIBLE_TO_FACEBOOK_FRIENDS);
                }
            } else {
                Log.e("key "+VISIBLE_TO_FACEBOOK_FRIENDS+" not found");
                error = true;
            }
        } else {
            Log.e("key preferences not found");
            error = true;
        }
        if (error) {
            throw new JSONException("Invalid json data.");
        }
    }

    public PushNotificationEvents getPushNotificationEvents() {
        return mPushNotificationEvents;
    }

    /**
     * Private, and used only by clone. It rejects null so the copy never loses a group.
     */
    private void setPushNotificatoinEvents(PushNotificationEvents pushNotificatoinEvents) {
        if (pushNotificatoinEvents == null) {
            throw new NullPointerException("PushNotificationEvents is null");
        }
        this.mPushNotificationEvents = pushNotificatoinEvents;
    }

    public MailNotificationEvents getMailNotificationEvents() {
        return mMailNotificationEvents;
    }

    private void setMailNotificationEvents(MailNotificationEvents mailNotificatoinEvents) {
        if (mailNotificatoinEvents == null) {
            throw new NullPointerException("MailNotificationEvents is null");
        }
        this.mMailNotificationEvents = mailNotificatoinEvents;
    }

    public boolean isFacebookPublishActions() {
        return mFacebookPublishActions;
    }

    public void setFaceBookPublishActions(boolean mEnablePost) {
        this.mFacebookPublishActions = mEnablePost;
    }

    public boolean isVisibleToFacebookFriends() {
        return mVisibleToFacebookFriends;
    }

    public void setVisibleToFacebookFriends(boolean visibleToFacebookFriends) {
        this.mVisibleToFacebookFriends = visibleToFacebookFriends;
    }

    @Override
    public Preferences clone() {
        Preferences p = null;
        try {
            // The field copy would share the two mutable group objects with the original, so they
            // are replaced with clones below. The user id string is shared.
            p = (Preferences) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException("clone() not supported");
        }
        p.setMailNotificationEvents((MailNotificationEvents) mMailNotificationEvents.clone());
        p.setPushNotificatoinEvents((PushNotificationEvents) mPushNotificationEvents.clone());
        return p;
    }

    @Override
    public String toString() {
        // This assumes both groups are non-null, which holds for the shown code because the
        // initializers, parseJson and the setters never assign null.
        StringBuilder sb = new StringBuilder("Preferences: \n");
        sb.append("PushNotificationEvents: ");
        sb.append(mPushNotificationEvents.toString());
        sb.append("\nMailNotificationEvents: ");
        sb.append(mMailNotificationEvents.toString());
        sb.append("\nFacebookPublishActions: ");
        sb.append(Boolean.toString(mFacebookPublishActions));
        sb.append("\nVisibleToFacebookFriends: ");
        sb.append(Boolean.toString(mVisibleToFacebookFriends));
        return sb.toString();
    }

}
