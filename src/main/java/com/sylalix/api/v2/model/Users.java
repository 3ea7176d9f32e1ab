/*
 * Builds lists of user models from API JSON and runs two REST actions against the users endpoint.
 * A Users instance either parses one response itself, through its constructors, parseJson or
 * addUsers, or is passed as targetContainer to listConnections, whose ListConnectionsAction
 * appends each 200 page into it. updateMyProfile is static: UpdateMyProfileAction sends the params
 * map as a PUT body to the "me" path and wraps a 200 response in a new Users. Both entry points
 * build their action, get a task from the BaseModel helpers, execute it at once and return that
 * running task.
 */
package com.sylalix.api.v2.model;

import android.content.Context;

import com.sylalix.api.v2.model.task.RestApiActionTask;
import com.sylalix.api.v2.model.task.RestApiBaseAction;
import com.sylalix.api.v2.model.task.RestApiEventHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ymst.android.sylalix.socialService.AccountProviderInterface;
import ymst.android.sylalix.socialService.AccountProviderTokenType;
import ymst.android.sylalix.util.Log;

/**
 * A list of users, as a photo's owner, its favoriting and reposting users, a comment's author or
 * the connections of a linked account carry it. Its static members update my profile.
 */
public class Users extends BaseModel {

    /**
     * JSON keys read by the parsers below: SINGULAR_FORM wraps one user, PLURAL_FORM a list of
     * users, KEY_USER_IDS a list of bare id strings, and KEY_ID is the id inside each user object.
     */
    public static final String SINGULAR_FORM = "user";
    public static final String PLURAL_FORM = "users";
    public static final String KEY_USER_IDS = "user_ids";
    public static final String KEY_ID = "id";

    /**
     * Path pieces joined in getApi; API_PREFIX ends with a slash, so the user id or "me" follows
     * it directly.
     */
    private static final String API_PREFIX = "/v2/users/";
    private static final String API_ME_USER_ID = "me";
    private static final String API_PARTS_ACCOUNTS = "/accounts/";

    /**
     * Where profile icons and cover pictures are kept; set once by FileCacheManager.init.
     */
    private static File mUserAssetsFileCacheDirectory;

    /**
     * Never null; every parse path appends to it and nothing in this class clears it, so a reused
     * container keeps collecting users across calls.
     */
    private List<UserDataModel> mUsers = new ArrayList<UserDataModel>();

    public Users() {
    }

    /**
     * One user object, bare or, unless bare is true, wrapped in "user".
     */
    public Users(JSONObject json, boolean bare) throws JSONException {
        // With bare true the object itself is the user; otherwise parseJson(JSONObject) reads it
        // from under "user".
        if (bare) {
            mUsers.add(new UserDataModel(json));
        } else {
            parseJson(json);
        }
    }

    public static void setUserAssetsFileCacheDirectory(File folder) {
        mUserAssetsFileCacheDirectory = folder;
        // A null folder is still stored; the call only logs an error.
        if (mUserAssetsFileCacheDirectory == null) {
            Log.e("cache folder set to null");
        }
    }

    public List<UserDataModel> getUsers() {
        return mUsers;
    }

    /**
     * The value under key is a user object or an array of them; either is appended.
     */
    public void parseJson(String key, JSONObject json) throws JSONException {
        // optJSONArray returns null when the value is missing or is not an array, so that case
        // falls to getJSONObject, which throws JSONException if the key is absent or holds
        // something else.
        JSONArray array = json.optJSONArray(key);
        if (array == null) {
            mUsers.add(new UserDataModel(json.getJSONObject(key)));
        } else {
            for (int i = 0; i < array.length(); i++) {
                mUsers.add(new UserDataModel(array.getJSONObject(i)));
            }
        }
    }

    /**
     * Appends the "users" of a list response, or its "user_ids" as users that hold only an id.
     */
    public void addUsers(JSONObject json) throws JSONException {
        // A null response is logged and leaves the list unchanged instead of throwing.
        if (json == null) {
            Log.e("json is null");
        } else if (json.has(PLURAL_FORM)) {
            parseJson(PLURAL_FORM, json);
        } else if (json.has(KEY_USER_IDS)) {
            JSONArray ids = json.getJSONArray(KEY_USER_IDS);
            for (int i = 0; i < ids.length(); i++) {
                // Each id string becomes a UserDataModel that holds only that id.
                mUsers.add(new UserDataModel(ids.getString(i)));
            }
        }
    }

    /**
     * Lists the user's connections on a linked account into targetContainer; the account's token
     * goes with the query.
     */
    public RestApiActionTask<Users> listConnections(Context context, String userId, String accountId, int offset, int limit,
            AccountProviderInterface service, boolean userIdOnly, Users targetContainer, RestApiEventHandler<Users> handler) {
        // The action gets targetContainer, not this instance, so results land in whichever list
        // the caller passed; the offset and limit checks run in this constructor and throw before
        // any task is created.
        ListConnectionsAction action = new ListConnectionsAction(context, userId, accountId, offset, limit, service,
                userIdOnly, targetContainer);
        RestApiActionTask<Users> task = getActionTask(context, handler);
        task.execute(action);
        return task;
    }

    /**
     * Changes my profile with the given keys; handler may be null.
     */
    public static RestApiActionTask<Users> updateMyProfile(Context context, Map<String, Object> params,
            RestApiEventHandler<Users> handler) {
        UpdateMyProfileAction action = new UpdateMyProfileAction(context, params);
        // A static method has no instance, so the static helper supplies the task.
        RestApiActionTask<Users> task = getActionTaskInStaticMethod(context, handler);
        task.execute(action);
        return task;
    }

    @Override
    protected int getDataSize() {
        // Counts every user held, id-only ones included.
        return mUsers.size();
    }

    @Override
    protected Object toJson() throws JSONException {
        return null;
    }

    @Override
    protected void parseJson(JSONObject json) throws JSONException {
        // Reads the single-user wrapping {"user": {...}}; an array under "user" is also accepted
        // by parseJson(String, JSONObject).
        parseJson(SINGULAR_FORM, json);
    }

    @Override
    public String toString() {
        return mUsers.size() + " users";
    }

    /**
     * One user; a list of ids only fills the id.
     */
    public static class UserDataModel extends BaseModel {
        /**
         * Null until parseJson or the id constructor sets it.
         */
        private String mId;

        public UserDataModel(JSONObject json) throws JSONException {
            parseJson(json);
        }

        public UserDataModel(String id) {
            mId = id;
        }

        public String getId() {
            return mId;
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
        protected void parseJson(JSONObject json) throws JSONException {
            // getString throws JSONException when "id" is missing, so one user without an id stops
            // a list parse at that element; the users before it are already added.
            mId = json.getString(KEY_ID);
        }

        @Override
        public String toString() {
            return SINGULAR_FORM + ": <id: " + mId + ">";
        }
    }

    /**
     * Builds the connections query once in the constructor and answers the RestApiBaseAction hooks
     * from those fields.
     */
    protected static class ListConnectionsAction extends RestApiBaseAction<Users> {
        private String mUserId;
        private String mAccountId;
        private boolean mUserIdOnly;
        private Users mContainer;
        private Map<String, String> mQuery = new HashMap<String, String>();

        public ListConnectionsAction(Context context, String userId, String accountId, int offset, int limit,
                AccountProviderInterface service, boolean userIdOnly, Users targetContainer) {
            super(context);
            // An offset of 0 is allowed but a limit of 0 is not; either violation throws before
            // anything is stored.
            if (offset < 0) throw new IllegalArgumentException("Illegal offset number " + offset);
            if (limit <= 0) throw new IllegalArgumentException("Illegal count number " + limit);
            mUserId = userId;
            mAccountId = accountId;
            mUserIdOnly = userIdOnly;
            mContainer = targetContainer;
            mQuery.put(KEY_REQUEST_OFFSET, String.valueOf(offset));
            mQuery.put(KEY_REQUEST_COUNT, String.valueOf(limit));
            // Access-token providers send one token; the others send an OAuth token together with
            // its secret, both taken from service.
            if (service.getTokenType() == AccountProviderTokenType.ACESSS_TOKEN) {
                mQuery.put(OAuth.ACCOUNT_ACCESS_TOKEN_KEY, service.getAccessToken());
            } else {
                mQuery.put(OAuth.ACCOUNT_OAUTH_TOKEN_KEY, service.getAccessToken());
                mQuery.put(OAuth.ACCOUNT_OAUTH_TOKEN_SECRET_KEY, service.getAccessTokenSecret());
            }
        }

        @Override
        public String getApi() {
            // For user "42" and account "7": "/v2/users/42/accounts/7/connections".
            return API_PREFIX + mUserId + API_PARTS_ACCOUNTS + mAccountId
                    + (mUserIdOnly ? "/connection_ids" : "/connections");
        }

        @Override
        public ActionType getActionType() {
            return ActionType.GET;
        }

        @Override
        public Map<String, String> getApiParameter() {
            return mQuery;
        }

        @Override
        public Users handleResponse(int statusCode, JSONObject json) throws JSONException {
            // Only 200 fills the container; any other status gives null and leaves the container
            // untouched.
            if (statusCode == 200) {
                mContainer.addUsers(json);
                return mContainer;
            }
            return null;
        }
    }

    protected static class UpdateMyProfileAction extends RestApiBaseAction<Users> {
        private Map<String, Object> mParams;

        public UpdateMyProfileAction(Context context, Map<String, Object> params) {
            super(context);
            mParams = params;
        }

        @Override
        public String getApi() {
            return API_PREFIX + API_ME_USER_ID;
        }

        @Override
        public ActionType getActionType() {
            return ActionType.PUT;
        }

        @Override
        public JSONObject getRequestJson() throws JSONException {
            return new JSONObject(mParams);
        }

        @Override
        public Users handleResponse(int statusCode, JSONObject json) throws JSONException {
            // A 200 with no body also gives null; the profile is read from under "user".
            if (statusCode == 200 && json != null) {
                return new Users(json, false);
            }
            return null;
        }
    }
}
