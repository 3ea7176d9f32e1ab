/*
 * Holds the linked social accounts of one user, keyed by account id, and builds the API requests
 * that fetch, add, link, update or delete them. Each request method wraps a Request2 in an
 * ApiRequest from newRequest with the caller's callback, executes it and returns that ApiRequest
 * so the caller can track it. Most request types are constructed with this instance. The protected
 * methods parseAccounts, addAccount and removeAccount are the only code here that changes the map.
 */
package com.sylalix.social.api;

import android.content.Context;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sylalix.social.api.request.ApiRequest;
import com.sylalix.social.api.request.Request2;
import com.sylalix.social.api.request.ResponseCallback;

import ymst.android.sylalix.facebook.AuthProvider;

public class Accounts extends RequestManager {
	private String userId;
	/**
	 * LinkedHashMap keeps insertion order, so getAccount's first match and getAccounts iteration
	 * follow the order ids were first added. Re-adding an existing id replaces the value but keeps
	 * its original position.
	 */
	private Map<String, SocialAccount> accountsById = new LinkedHashMap<String, SocialAccount>();

	public Accounts(String userId) {
		this.userId = userId;
	}

	/**
	 * The copy gets its own map, so later changes to either instance's set of accounts do not show
	 * in the other.
	 */
	public Accounts(Accounts accounts) {
		this.copyFrom(accounts);
	}

	private void copyFrom(Accounts accounts) {
		this.userId = accounts.userId;
		for (SocialAccount acc : accounts.getAccounts()) {
			// Each account is rebuilt with this new instance as its first argument, keyed by the
			// source account's id.
			this.accountsById.put(acc.getId(), new SocialAccount(this, acc));
		}
	}

	/**
	 * Reload the account information for all accounts associated with the
	 * current user.
	 * 
	 * @return requests
	 */
	public ApiRequest<Accounts> fetchAccounts(Context context,
			ResponseCallback<Accounts> callback) {
		// The request is given this instance; the ApiRequest returned to the caller has already
		// been executed.
		Request2 request = new AccountListRequest(context, this);
		ApiRequest<Accounts> requests = newRequest(context, callback);
		requests.execute(request);
		return requests;
	}

	/**
	 * Update an account, using the id and provider of the given SocialAccount
	 */
	public ApiRequest<Accounts> updateAccount(Context context,
			SocialAccount account, Map<String, Object> params,
			ResponseCallback<Accounts> callback) {
		// Takes only the id and provider from the account, so a null account throws
		// NullPointerException before any request is built.
		return updateAccount(context, account.getId(), params, account.getProvider(),
				callback);
	}

	public ApiRequest<Accounts> deleteAccount(Context context, String accountId,
			ResponseCallback<Accounts> callback) {
		Request2 request = new AccountDeleteRequest(context, accountId, this);
		ApiRequest<Accounts> requests = newRequest(context, callback);
		requests.execute(request);
		return requests;
	}

	public ApiRequest<Accounts> updateAccount(Context context,
			String accountId, Map<String, Object> params, SocialProvider2 provider,
			ResponseCallback<Accounts> callback) {
		Request2 request = new AccountUpdateRequest(context, accountId, params, provider, this);
		ApiRequest<Accounts> requests = newRequest(context, callback);
		requests.execute(request);
		return requests;
	}

	/**
	 * Add/link new account
	 */
	public ApiRequest<Accounts> createAccount(Context context,
			Map<String, Object> params, SocialProvider2 provider,
			ResponseCallback<Accounts> callback) {
		Request2 request = new AccountAddRequest(context,
				provider, params, this);

		ApiRequest<Accounts> requests = newRequest(context, callback);
		requests.execute(request);

		return requests;
	}

	public ApiRequest<Accounts> linkAccount(Context context, AuthProvider authProvider,
			ResponseCallback<Accounts> callback) {
		// Unlike createAccount, linking is driven by an AuthProvider rather than a parameter map.
		Request2 request = new SocialAccountLinkRequest(context, authProvider, this);
		ApiRequest<Accounts> requests = newRequest(context, callback);
		requests.execute(request);

		return requests;
	}

	/**
	 * Get the account of a specific provider
	 * 
	 * @param provider
	 * @return the first matching account, or null
	 */
	public SocialAccount getAccount(SocialProvider2 provider) {
		// UNKNOWN returns null at once, even if a stored account reports UNKNOWN as its provider.
		// A null provider throws NullPointerException here.
		if (provider.equals(SocialProvider2.UNKNOWN)) {
			return null;
		}

		SocialAccount matchedAccount = null;
		if (this.accountsById.size() >= 1) {
			// Scans in insertion order and stops at the first provider match, so if two accounts
			// share a provider, the one added earlier wins.
			for (SocialAccount account : this.accountsById.values()) {
				if (provider == account.getProvider()) {
					matchedAccount = account;
					break;
				}
			}
		}

		return matchedAccount;
	}

	/**
	 * Get userId of current user
	 * 
	 * @return userId
	 */
	public String getUserId() {
		return this.userId;
	}

	// --------------------------------------
	// Account related methods

	protected void removeAccount(String accountId) {
		// Null ids are rejected explicitly; an id that is not in the map is simply a no-op.
		if (accountId == null) {
			throw new NullPointerException();
		}
		this.accountsById.remove(accountId);
	}

	protected void addAccount(JSONObject accountDict) throws JSONException {
		// An account whose parsed id is null is built but never stored. A repeated id replaces the
		// earlier entry.
		final SocialAccount account = new SocialAccount(this, accountDict);

		if (account.getId() != null) {
			this.accountsById.put(account.getId(), account);
		}
	}

	/**
	 * Let the server publish the user's activity to the linked Facebook account with this access
	 * token
	 */
	public ApiRequest<Void> publishToFacebook(
			Context context,
			String accessToken,
			ResponseCallback<Void> callback) {

		// Does not read or change the account map; the response type is Void.
		Request2 request = new FacebookPublishRequest(context, accessToken);
		ApiRequest<Void> apiRequest = newRequest(context, callback);
		apiRequest.execute(request);
		return apiRequest;
	}

	public Collection<SocialAccount> getAccounts() {
		// Read-only live view: callers cannot modify the map through it, but they see later
		// changes to it.
		return Collections.unmodifiableCollection(this.accountsById.values());
	}

	/**
	 * Entries are merged into the existing map without clearing it first, so accounts absent from
	 * the response stay unless clear() is called.
	 */
	protected void parseAccounts(JSONObject jsonObj) {
		try {
			// A missing or non-array "accounts" key throws JSONException here, before anything is
			// added.
			final JSONArray accountList = jsonObj.getJSONArray("accounts");
			for (int i = 0; i < accountList.length(); i++) {
				JSONObject accountDict = accountList.getJSONObject(i);
				if (accountDict != null) {
					addAccount(accountDict);
				}
			}
		} catch (JSONException e) {
			// The original JSONException escapes unwrapped and undeclared. Accounts added before
			// the failure remain in the map.
			throw sneakyThrow(e);
		}
	}

	public void clear() {
		this.accountsById.clear();
	}

	@Override
	public String toString() {
		// Reports only the account count, not the accounts themselves.
		return "Accounts [mUserId=" + userId + ", mAccounts size=" + accountsById.size() + "]";
	}

	// Rethrows the given exception unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast never fails, so the Throwable is thrown as-is. The RuntimeException
		// return type only lets callers write "throw sneakyThrow(e)".
		throw (T) thrown;
	}
}
