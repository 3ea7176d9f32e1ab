/*
 * Keeps one user's linked external-service accounts in an insertion-ordered map keyed by account
 * id, and runs REST actions that create, add, update, delete and list them under that user's
 * accounts endpoint. Each public operation builds an action bound to this container, gets a task
 * from getActionTask and executes it. When the server answers with the status the action expects,
 * handleResponse changes this same container (adds or replaces an entry, removes one, or clears
 * and reparses all) and returns it. The inner Account parses one account object, and
 * AccountProvider maps provider strings to enum values.
 */
package com.sylalix.api.v2.model;

import android.content.Context;

import com.sylalix.api.v2.model.exception.RestApiException;
import com.sylalix.api.v2.model.task.RestApiActionInterface;
import com.sylalix.api.v2.model.task.RestApiActionTask;
import com.sylalix.api.v2.model.task.RestApiBaseAction;
import com.sylalix.api.v2.model.task.RestApiEventHandler;

import java.net.HttpURLConnection;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ymst.android.sylalix.R;
import ymst.android.sylalix.socialService.AccountProviderInterface;
import ymst.android.sylalix.socialService.FacebookService;
import ymst.android.sylalix.socialService.TwitterService;
import ymst.android.sylalix.util.Log;

public class Accounts extends BaseModel {
    /**
     * Path pieces joined by the actions: for user id "42" the collection path is
     * "/v2/users/42/accounts", and update or destroy append "/" plus the account id.
     */
    private static final String API_PREFIX = "/v2/users/";
    private static final String API_ACCOUNT_PREFIX = "/v2/accounts/";
    private static final String API_PARTS_ACCOUNTS = "/accounts";


    /**
     * Create, add and update responses wrap the single account under this key, while list
     * responses carry an array under the plural key that parseJson reads.
     */
    public static final String JSON_KEY_SINGLE = "account";
    public static final String JSON_KEY_PLURAL = "accounts";

    public static final String KEY_ID = "id";
    public static final String KEY_NAME = "name";
    public static final String KEY_ACCESS_TOKEN = "access_token";
    public static final String KEY_FACEBOOK_ACCESS_TOKEN = "facebook_access_token";
    // access token for API request at Twitter
    public static final String KEY_OAUTH_TOKEN = "oauth_token";
    /**
     * Secret paired with the oauth token; CreateAction sends both only when the provider is
     * Twitter.
     */
    public static final String KEY_OAUTH_TOKEN_SECRETE = "oauth_token_secret";
    /**
     * Update properties for Facebook, Twitter and Google must contain this key; when parsing, a
     * missing value defaults to false.
     */
    public static final String KEY_IS_PUBLIC = "is_public";
    public static final String KEY_UID = "uid";
    public static final String KEY_PROVIDER = "provider";
    public static final String KEY_URL = "url";

    private String mUserId;
    /**
     * Keyed by account id, so getAccounts and getAccount(provider) see accounts in the order they
     * were first added; putting an existing id again replaces the value but keeps its original
     * position.
     */
    private Map<String, Account> mAccounts = new LinkedHashMap<>();

    public Accounts(String userId) {
        mUserId = userId;
    }

    /**
     * Copies each Account into a new instance, so the new container and the source share no
     * Account objects.
     */
    public Accounts(Accounts source) {
        copy(source);
    }

    public String getUserId() {
        return mUserId;
    }

    /**
     * A repeated id overwrites the stored entry, which is how update responses refresh an account
     * in place; a missing id makes Account parsing throw JSONException before anything is stored.
     */
    protected void addAccount(JSONObject json) throws JSONException {
        Account newData = new Account(json);
        if (newData.getId() != null) {
            mAccounts.put(newData.getId(), newData);
        }
    }

    protected void deleteAccount(String accountId) {
        // A null id fails loudly here instead of being ignored by the map's remove.
        if (accountId == null) throw new NullPointerException();
        mAccounts.remove(accountId);
    }

    protected void deleteAccount(final Account account) {
        deleteAccount(account.getId());
    }

    public Collection<Account> getAccounts() {
        // A read-only view backed by the map, so accounts added or removed later show through it,
        // but callers cannot change the map through it.
        return Collections.unmodifiableCollection(mAccounts.values());
    }

    public Account getAccount(String accountId) {
        return mAccounts.get(accountId);
    }

    /**
     * Returns the first account in map order whose provider matches, or null when none matches.
     * Asking for UNKNOWN always returns null, even if some stored accounts have an unrecognised
     * provider. A null argument throws NullPointerException at the equals call.
     */
    public Account getAccount(AccountProvider providerName) {
        Account result = null;
        if (providerName.equals(AccountProvider.UNKNOWN)) {
            return result;
        }
        if (mAccounts.size() >= 1) {
            for (Account account: mAccounts.values()) {
                if (providerName == account.getProvider()) {
                    result = account;
                    break;
                }
            }
        }
        return result;
    }

    public int getAccountsCount() {
        return getDataSize();
    }

    public void clearAll() {
        mAccounts.clear();
    }

    /**
     * Adds to the current map without clearing it; the copy constructor is its only caller and
     * runs it on an empty map.
     */
    private void copy(Accounts source) {
        mUserId = source.mUserId;
        for (final Account account: source.getAccounts()) {
            mAccounts.put(account.getId(), new Account(account));
        }
    }

    /**
     * CreateAction rejects services other than Twitter and Facebook in its constructor, so that
     * IllegalArgumentException is thrown here, before any task is created.
     */
    public RestApiActionTask<Accounts> create(final Context context, final AccountProviderInterface service, final RestApiEventHandler<Accounts> callback) {
        CreateAction action = new CreateAction(context, service, this);
        RestApiActionTask<Accounts> task = getActionTask(context, callback);
        task.execute(action);
        return task;
    }

    /**
     * The provider and name checks run later, in AddAction.prepare, not in this method.
     */
    public RestApiActionTask<Accounts> addService(final Context context, final Map<String, Object> properties, final AccountProvider provider, final RestApiEventHandler<Accounts> callback) {
        AddAction action = new AddAction(context, provider, properties, this);
        RestApiActionTask<Accounts> task = getActionTask(context, callback);
        task.execute(action);
        return task;
    }

    /**
     * Forwards the account's id and provider; the provider decides which properties UpdateAction
     * requires and sends.
     */
    public RestApiActionTask<Accounts> update(final Context context, final Account account, final Map<String, Object> properties, final RestApiEventHandler<Accounts> callback) {
        return update(context, account.getId(), properties, account.getProvider(), callback);
    }

    public RestApiActionTask<Accounts> update(final Context context, final String accountId, final Map<String, Object> properties, final AccountProvider provider, final RestApiEventHandler<Accounts> callback) {
        UpdateAction action = new UpdateAction(context, accountId, properties, provider, this);
        RestApiActionTask<Accounts> task = getActionTask(context, callback);
        task.execute(action);
        return task;
    }

    public RestApiActionTask<Accounts> destroy(final Context context, final String accountId, final RestApiEventHandler<Accounts> callback) {
        DestroyAction action = new DestroyAction(context, accountId, this);
        RestApiActionTask<Accounts> task = getActionTask(context, callback);
        task.execute(action);
        return task;
    }

    /**
     * On success ListAction empties this container and refills it from the response, so the
     * contents end up as the server's list rather than being merged into it.
     */
    public RestApiActionTask<Accounts> list(final Context context, final RestApiEventHandler<Accounts> callback) {
        ListAction action = new ListAction(context, this);
        RestApiActionTask<Accounts> task = getActionTask(context, callback);
        task.execute(action);
        return task;
    }

    /**
     * Results land in a fresh Users object, not in this container, and the request carries this
     * container's user id together with the given account id.
     */
    public RestApiActionTask<Users> listConnections(final Context context, final String id, final int offset, final int limit,
                                                    AccountProviderInterface service, final boolean userIdOnly, final RestApiEventHandler<Users> callback) {

        Users tmpUser = new Users();
        return tmpUser.listConnections(context, getUserId(), id, offset, limit,
                service, userIdOnly, tmpUser, callback);
    }

    @Override
    protected int getDataSize() {
        return mAccounts.size();
    }

    @Override
    protected Object toJson() throws JSONException {
        return null;
    }

    @Override
    protected void parseJson(JSONObject json) throws JSONException {
        // getJSONArray throws JSONException when the "accounts" key is missing. This method only
        // adds entries, so accounts already stored stay unless the caller clears first, as
        // ListAction does.
        JSONArray accounts = json.getJSONArray(JSON_KEY_PLURAL);
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = accounts.getJSONObject(i);
            if (account != null) {
                addAccount(account);
            }
        }
    }

    /**
     * A non-static inner class, so destroy and listConnections can route back through the owning
     * Accounts; creating one needs an enclosing Accounts instance.
     */
    public class Account extends BaseModel {
        private String mId;
        private AccountProvider mProvider;
        private String mUid;
        private String mName;
        private String mUrl;
        private boolean mIsPublic;

        public Account(Account source) {
            // Starts as UNKNOWN; copy overwrites it, and parseJson leaves it unchanged when the
            // provider string is not recognised.
            mProvider = AccountProvider.UNKNOWN;
            copy(source);
        }

        public Account(JSONObject json) throws JSONException {
            mProvider = AccountProvider.UNKNOWN;
            parseJson(json);
        }

        public String getId() { return mId; }

        public AccountProvider getProvider() { return mProvider; }

        public String getUid() { return mUid; }

        public String getName() {
            return mName;
        }

        public String getUrl() {
            return mUrl;
        }

        public boolean isPublic() {
            return mIsPublic;
        }

        /**
         * Sends this account's id to the owner's destroy; on a 204 response the owner removes this
         * entry from its map.
         */
        public RestApiActionTask<Accounts> destroy(final Context context, final RestApiEventHandler<Accounts> callback) {
            return Accounts.this.destroy(context, mId, callback);
        }

        /**
         * Field-by-field copy; every field is a String, an enum or a primitive, so the copy holds
         * no mutable objects shared with the source.
         */
        private void copy(final Account source) {
            mId = source.mId;
            mProvider = source.mProvider;
            mUid = source.mUid;
            mName = source.mName;
            mUrl = source.mUrl;
            mIsPublic = source.mIsPublic;
        }

        public RestApiActionTask<Users> listConnections(final Context context, final int offset, final int limit,
                                                        AccountProviderInterface service, final boolean userIdOnly, final RestApiEventHandler<Users> callback) {
            // Passes this account's id as the connection source, with the owner's user id added by
            // the outer method.
            return Accounts.this.listConnections(context, mId, offset, limit,
                    service, userIdOnly, callback);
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
            // id, provider and name are required: getString throws JSONException when any of them
            // is missing, and the account is then never stored.
            mId = json.getString(KEY_ID);
            String rawProviderStr = json.getString(KEY_PROVIDER);

            try {
                // Upper-casing with Locale.US makes, for example, "twitter" map to TWITTER
                // whatever the device locale, which matters for letters such as "i" in Turkish.
                mProvider = AccountProvider.valueOf(rawProviderStr.toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                // After logging, mProvider keeps the UNKNOWN set by the constructor, and the uid
                // then falls to the optional branch below.
                Log.e("Unknown provider name : " + rawProviderStr);
            }

            // uid is required only at Facebook, Twitter and Google.
            switch (mProvider) {
                case FACEBOOK:
                case TWITTER:
                case GOOGLE:
                    mUid = json.getString(KEY_UID);
                    break;
                default:
                    // optString returns an empty string when uid is absent, so mUid is never null
                    // for these providers.
                    mUid = json.optString(KEY_UID);
                    break;
            }
            mName = json.getString(KEY_NAME);
            // An absent url becomes an empty string rather than null.
            mUrl = json.optString(KEY_URL);
            mIsPublic = json.optBoolean(KEY_IS_PUBLIC, false);
        }

        @Override
        public String toString() {
            // Produces, for example, "id : [7] provider : [tumblr] uid : [] name : [blog] url :
            // []"; the provider appears in lower case through AccountProvider.toString, and
            // is_public is not included.
            String stringRepresent = String.format(Locale.US,
                    "id : [%s] provider : [%s] uid : [%s] name : [%s] url : [%s]",
                    mId, mProvider, mUid, mName, mUrl);
            return stringRepresent;
        }

    }

    /**
     * Links a Facebook or Twitter account by sending the token held by the given service; the
     * provider is chosen from the service's runtime class.
     */
    public static class CreateAction extends RestApiBaseAction<Accounts> {
        private AccountProvider mProvider;
        private String mToken;
        private String mTokenSecret;
        private Accounts mTargetContainer;

        public CreateAction(final Context context, final AccountProviderInterface service, final Accounts targetContainer) {
            super(context);
            if (service instanceof TwitterService) {
                mProvider = AccountProvider.TWITTER;
            } else if (service instanceof FacebookService) {
                mProvider = AccountProvider.FACEBOOK;
            } else {
                // A null service also ends up here: it fails both instanceof tests, and then
                // getClass throws NullPointerException.
                throw new IllegalArgumentException("unsupported service : " + service.getClass().getSimpleName());
            }
            // The tokens are read once, at construction, so a token the service gets later is not
            // sent by this action.
            mToken = service.getAccessToken();
            mTokenSecret = service.getAccessTokenSecret();
            mTargetContainer = targetContainer;
        }

        @Override
        public String getApi() {
            return API_PREFIX + mTargetContainer.getUserId() + API_PARTS_ACCOUNTS;
        }

        @Override
        public JSONObject getRequestJson() throws JSONException {
            JSONObject jsonData = new JSONObject();
            // The provider is written in lower case through AccountProvider.toString, for example
            // "twitter".
            jsonData.put(KEY_PROVIDER, mProvider.toString());
            // Twitter sends the oauth token and its secret, while Facebook sends only
            // access_token.
            switch (mProvider) {
                case TWITTER:
                    jsonData.put(KEY_OAUTH_TOKEN, mToken);
                    jsonData.put(KEY_OAUTH_TOKEN_SECRETE, mTokenSecret);
                    break;
                case FACEBOOK:
                default:
                    jsonData.put(KEY_ACCESS_TOKEN, mToken);
                    break;
            }

            return jsonData;
        }

        @Override
        public boolean isSuccessStatusCode(int responseCode) {
            // Only 201 Created counts as success for this request.
            boolean isSuccess = false;
            switch (responseCode) {
                case HttpURLConnection.HTTP_CREATED:
                    isSuccess=true;
                    break;
                default:
                    break;
            }
            return isSuccess;
        }

        @Override
        public Accounts handleResponse(int responseCode, final JSONObject response) throws JSONException, RestApiException {
            Accounts result = null;
            switch (responseCode) {
                case HttpURLConnection.HTTP_CREATED:
                    if (mTargetContainer != null && response != null) {
                        // getJSONObject throws JSONException when the response has no "account"
                        // object; otherwise the account is stored under its id.
                        JSONObject account = response.getJSONObject(JSON_KEY_SINGLE);
                        if (account != null) {
                            mTargetContainer.addAccount(account);
                        }
                    }
                    // The container is returned on 201 even when the response body was null, and
                    // null is returned for any other code.
                    result = mTargetContainer;
                    break;
                default:
                    break;
            }

            return result;
        }
    }

    /**
     * Adds an account for a provider that is not linked by token, such as Tumblr, sending a name
     * and, for Tumblr, a url.
     */
    public static class AddAction extends RestApiBaseAction<Accounts> {
        /**
         * Kept so that prepare can look up the localized message for a blank name.
         */
        private Context mContext;
        private AccountProvider mProvider;
        private Map<String, Object> mProperties;
        private Accounts mContainer;


        public AddAction(final Context context, final AccountProvider provider, final Map<String, Object> properties, final Accounts container) {
            super(context);
            mContext = context;
            mProvider = provider;
            mProperties = properties;
            mContainer = container;
        }

        @Override
        public String getApi() {
            return API_PREFIX + mContainer.getUserId() + API_PARTS_ACCOUNTS;
        }

        @Override
        public ActionType getActionType() {
            return ActionType.POST;
        }

        /**
         * Facebook, Twitter and Google throw IllegalArgumentException because they are linked
         * through create. For every other provider the name property must be a non-empty String; a
         * missing or empty name throws RestApiException with a localized message before the base
         * prepare runs.
         */
        @Override
        public boolean prepare() throws RestApiException {
            // SNS providers cannot be added here
            switch (mProvider) {
                case FACEBOOK:
                case TWITTER:
                case GOOGLE:
                    throw new IllegalArgumentException("could not add this provider");
            }

            // require common property only
            if (! mProperties.containsKey(KEY_NAME) || ((String) mProperties.get(KEY_NAME)).length() < 1) {
                throw new RestApiException(mContext.getString(R.string.social_api_accounts_validate_name_blank_error));
            }

            return super.prepare();
        }

        @Override
        public JSONObject getRequestJson() throws JSONException {
            JSONObject jsonData = new JSONObject();
            jsonData.put(KEY_PROVIDER, mProvider.toString());
            // For example, Tumblr with a name and a url gives
            // {"provider":"tumblr","url":...,"name":...}, while Kik gives only the provider and
            // the name.
            switch (mProvider) {
                case TUMBLR:
                    if (mProperties.containsKey(KEY_URL)) {
                        jsonData.put(KEY_URL, (String) mProperties.get(KEY_URL));
                    }
                    if (mProperties.containsKey(KEY_NAME)) {
                        jsonData.put(KEY_NAME, (String) mProperties.get(KEY_NAME));
                    }
                    break;
                default:
                    if (mProperties.containsKey(KEY_NAME)) {
                        jsonData.put(KEY_NAME, (String) mProperties.get(KEY_NAME));
                    }
                    break;
            }
            return jsonData;
        }

        @Override
        public boolean isSuccessStatusCode(int responseCode) {
            boolean isSuccess = false;
            switch (responseCode) {
                // Only 201 Created counts as success, the same as CreateAction.
                case HttpURLConnection.HTTP_CREATED:
                    isSuccess=true;
                    break;
                default:
                    break;
            }
            return isSuccess;
        }

        @Override
        public Accounts handleResponse(int responseCode, final JSONObject response) throws JSONException, RestApiException {
            Accounts result = null;
            switch (responseCode) {
                case HttpURLConnection.HTTP_CREATED:
                    if (mContainer != null && response != null) {
                        JSONObject newAccount = response.getJSONObject(JSON_KEY_SINGLE);
                        if (newAccount != null) {
                            // The new account is stored under its id, so it shows up at the end of
                            // getAccounts.
                            mContainer.addAccount(newAccount);
                        }
                    }
                    result = mContainer;
                    break;
                default:
                    break;
            }

            return result;
        }
    }

    /**
     * PUTs changes to one account: for Facebook, Twitter and Google only the is_public flag is
     * sent, and other providers send a name, plus a url for Tumblr.
     */
    public static class UpdateAction extends RestApiBaseAction<Accounts> {
        private String mAccountId;
        private AccountProvider mProvider;
        private Map<String, Object> mProperties;
        private Accounts mContainer;
        private Context mContext;

        public UpdateAction(Context context, String accountId, Map<String, Object> properties,
                            AccountProvider provider, Accounts container) {
            super(context);
            mContext = context;
            mAccountId = accountId;
            mProvider = provider;
            mProperties = properties;
            mContainer = container;
        }

        @Override
        public String getApi() {
            return API_PREFIX + mContainer.getUserId() + API_PARTS_ACCOUNTS +
                    "/" + mAccountId;
        }

        @Override
        public ActionType getActionType() {
            return ActionType.PUT;
        }

        @Override
        public boolean prepare() throws RestApiException {

            // Linked providers must carry is_public, or IllegalArgumentException is thrown, while
            // the others need a non-empty String name, or RestApiException with a localized
            // message is thrown; the base prepare runs only after these checks pass.
            switch (mProvider) {
                case FACEBOOK:
                case TWITTER:
                case GOOGLE:
                    if (! mProperties.containsKey(KEY_IS_PUBLIC)) {
                        throw new IllegalArgumentException("need is_public property");
                    }
                    break;
                default:
                    if (! mProperties.containsKey(KEY_NAME) || ((String) mProperties.get(KEY_NAME)).length() < 1) {
                        throw new RestApiException(mContext.getString(R.string.social_api_accounts_validate_name_blank_error));
                    }
                    break;
            }

            return super.prepare();
        }

        @Override
        public JSONObject getRequestJson() throws JSONException {
            JSONObject jsonData = new JSONObject();
            // The provider is not included in the update body, unlike the create and add bodies.
            switch (mProvider) {
                case FACEBOOK: // fall through
                case TWITTER: // fall through
                case GOOGLE: // fall through
                    if (mProperties.containsKey(KEY_IS_PUBLIC)) {
                        // The cast unboxes, so the is_public value must be a Boolean; any other
                        // type throws ClassCastException.
                        jsonData.put(KEY_IS_PUBLIC, (boolean) mProperties.get(KEY_IS_PUBLIC));
                    }
                    break;
                case TUMBLR:
                    if (mProperties.containsKey(KEY_URL)) {
                        jsonData.put(KEY_URL, (String) mProperties.get(KEY_URL));
                    }
                    if (mProperties.containsKey(KEY_NAME)) {
                        jsonData.put(KEY_NAME, (String) mProperties.get(KEY_NAME));
                    }
                    break;
                default:
                    if (mProperties.containsKey(KEY_NAME)) {
                        jsonData.put(KEY_NAME, (String) mProperties.get(KEY_NAME));
                    }
                    break;
            }
            return jsonData;
        }

        @Override
        public boolean isSuccessStatusCode(int responseCode) {
            boolean isSuccess = false;
            switch (responseCode) {
                // Both 200 OK and 202 Accepted count as success and go through the same response
                // handling.
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_ACCEPTED:
                    isSuccess=true;
                    break;
            }
            return isSuccess;
        }

        @Override
        public Accounts handleResponse(int responseCode, final JSONObject response) throws JSONException, RestApiException {
            Accounts result = null;
            switch (responseCode) {
                case HttpURLConnection.HTTP_OK:
                    //fall through
                case HttpURLConnection.HTTP_ACCEPTED:
                    if (mContainer != null && response != null) {
                        JSONObject account = response.getJSONObject(JSON_KEY_SINGLE);
                        if (account != null) {
                            // Same id as the stored entry, so this replaces the stale account and
                            // keeps its position in the map.
                            mContainer.addAccount(account);
                        }
                    }
                    result = mContainer;
                    break;
                default:
                    break;
            }
            return result;
        }
    }

    /**
     * DELETEs one account by id and removes it from the container once the server confirms.
     */
    public static class DestroyAction extends RestApiBaseAction<Accounts> {
        private String mId;
        private Accounts mTargetContainer;

        public DestroyAction(final Context context, final String id, Accounts targetContainer) {
            super(context);
            mId = id;
            mTargetContainer = targetContainer;
        }

        @Override
        public String getApi() {
            return API_PREFIX + mTargetContainer.getUserId() + API_PARTS_ACCOUNTS +
                    "/" + mId;
        }

        @Override
        public ActionType getActionType() {
            return ActionType.DELETE;
        }

        @Override
        public boolean isSuccessStatusCode(int responseCode) {
            boolean isSuccess = false;
            switch (responseCode) {
                // Only 204 No Content counts as success, and handleResponse then removes the entry
                // without reading the body.
                case HttpURLConnection.HTTP_NO_CONTENT:
                    isSuccess=true;
                    break;
                default:
                    break;
            }
            return isSuccess;
        }

        @Override
        public Accounts handleResponse(int responseCode, JSONObject response) {
            Accounts result = null;
            switch (responseCode) {
                case HttpURLConnection.HTTP_NO_CONTENT:
                    // The null check keeps a null id away from deleteAccount, which would throw
                    // NullPointerException for it.
                    if (mTargetContainer != null && mId != null) {
                        mTargetContainer.deleteAccount(mId);
                    }
                    result = mTargetContainer;

                    break;
                default:
                    break;
            }
            return result;
        }
    }

    /**
     * GETs the user's full account list and makes this container hold exactly that list.
     */
    public static class ListAction extends RestApiBaseAction<Accounts> {
        private Accounts mTargetContainer;

        public ListAction(final Context context, final Accounts targetContainer) {
            super(context);
            mTargetContainer = targetContainer;
        }

        @Override
        public String getApi() {
            return API_PREFIX + mTargetContainer.getUserId() + API_PARTS_ACCOUNTS;
        }

        @Override
        public ActionType getActionType() {
            return ActionType.GET;
        }

        @Override
        public boolean isSuccessStatusCode(int responseCode) {
            boolean isSuccess = false;
            switch (responseCode) {
                case HttpURLConnection.HTTP_OK:
                    isSuccess=true;
                    break;
                default:
                    break;
            }
            return isSuccess;
        }

        @Override
        public Accounts handleResponse(int responseCode, JSONObject response) throws JSONException {
            Accounts result = null;
            switch (responseCode) {
                case HttpURLConnection.HTTP_OK:
                    if (mTargetContainer != null && response != null) {
                        // Clearing first removes accounts deleted on the server; if parseJson then
                        // throws, the container is left holding only the accounts parsed before
                        // the failure.
                        mTargetContainer.clearAll();
                        mTargetContainer.parseJson(response);
                    }
                    result = mTargetContainer;
                    break;
                default:
                    break;
            }
            return result;
        }
    }

    /**
     * toString gives the lower-case form used on the wire, for example TUMBLR becomes "tumblr".
     */
    public enum AccountProvider {
        FACEBOOK, TWITTER, GOOGLE, INSTAGRAM, KIK, TUMBLR, UNKNOWN;

        @Override
        public String toString() {
            return this.name().toLowerCase(Locale.US);
        }

        /**
         * Never returns null: a null, empty or unrecognised string gives UNKNOWN. For example,
         * "Tumblr" gives TUMBLR, "myspace" is logged and gives UNKNOWN, and "" gives UNKNOWN
         * without logging.
         */
        public static AccountProvider getAccountProvider(String rawString) {
            AccountProvider result = null;

            if (rawString != null && rawString.length() >= 1) {
                try {
                    result = AccountProvider.valueOf(rawString.toUpperCase(Locale.US));
                } catch (IllegalArgumentException e) {
                    Log.e("unknown provider name " + rawString);
                }
            }

            if (result == null) {
                result = AccountProvider.UNKNOWN;
            }
            return result;
        }
    }

    @Override
    public String toString() {
        // Reports only how many accounts are stored, not their contents.
        return "Accounts [mUserId=" + mUserId +
                ", mAccounts size=" + mAccounts.size() +
                "]";
    }
}
