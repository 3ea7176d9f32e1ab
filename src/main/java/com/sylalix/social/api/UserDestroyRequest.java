/*
 * Requests deletion of the signed-in account at "/v2/users/me/leave", proven either by a password
 * or by a Facebook or Twitter token. shouldValidate rejects a missing credential before the
 * request is sent, and getRequestBody builds the body for the chosen account type with an optional
 * comment. A 200 response logs the user out and clears MeRequest.currentUser, and handleError maps
 * a 400 error code to an OAuthErrorCode message when one matches.
 */
package com.sylalix.social.api;

import android.content.Context;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

import com.sylalix.social.error.ApiErrorType;
import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.BaseRequest;

import ymst.android.sylalix.R;
import ymst.android.sylalix.facebook.AuthProvider;
import ymst.android.sylalix.facebook.FacebookAuth;
import ymst.android.sylalix.facebook.TwitterAuth;
import ymst.android.sylalix.util.AppLog;

/**
 * ユーザー退会要求クラス
 */
public class UserDestroyRequest extends BaseRequest {

    /** アカウント情報 */
    private AuthProvider account;

    /** 退会理由 */
    private String comment;

    /** パスワード */
    private String password;

    /** 退会アカウント種別 */
    private AccountIdType accountType;

    /**
     * SylaLixIDで退会するためのContructor.
     *
     * @param context アプリケーションコンテクスト
     * @param password ログイン用パスワード
     * @param comment 退会理由
     */
    public UserDestroyRequest(Context context, String password, String comment) {
        super(context);
        // Whitespace at both ends is trimmed, so " secret " is sent as "secret". A password made
        // only of spaces becomes empty and fails shouldValidate.
        if (password != null) {
            this.password = password.trim();
        }
        this.comment = comment;
        this.accountType = AccountIdType.SYLALIX_ID;
    }

    /**
     * SNSアカウントで退会するためのConstructor
     *
     * @param context アプリケーションコンテクスト
     * @param account 退会するアカウント情報
     * @param comment 退会理由
     */
    public UserDestroyRequest(Context context, AuthProvider account, String comment) {
        super(context);
        this.account = account;
        this.comment = comment;
        this.accountType = AccountIdType.SNS_ID;
    }

    @Override
    public ApiException handleError(ApiException e) {
        // The base handling runs first; after it, this method changes only the message resource,
        // and only for HTTP error responses.
        super.handleError(e);
        // fxcamera独自のエラーハンドリング
        int stausCode = e.getStatusCode();
        ApiErrorType errorType = e.getErrorType();
        if (errorType == ApiErrorType.HTTP_ERROR_RESPONSE) {
            // The error code comes from this request's getErrorType(), not from the exception, and
            // is looked up by name in OAuthErrorCode.
            String errorCode = getErrorType();
            switch (stausCode) {
                case HttpStatus.SC_BAD_REQUEST:
                    /* 退会失敗 - SylaLixID, SNS ID 共通 */
                    OAuthErrorCode oauthError = OAuthErrorCode.fromName(errorCode);
                    // An unknown code leaves the exception's message as it was.
                    if (oauthError != null) {
                        e.setErrorMessageResource(context, oauthError.getMessageResId());
                    }
                    break;
                default:
                    break;
            }
        }
        return e;
    }

    @Override
    public String getPath() {
        return "/v2/users/me/leave";
    }

    /**
     * User退会リクエストのレスポンスハンドラ
     *
     * @return 常にnull
     */
    @Override
    public Void parseResponse(int statusCode, JSONObject response) {
        AppLog.logInfo("StatusCode " + statusCode + " " + response);

        // Session state is cleared only on 200; other statuses change nothing.
        switch (statusCode) {
            case HttpStatus.SC_OK:
                //ログアウト（ログイン状態の削除）
                SocialAccountManager.logout(context);

                //現在のユーザー情報の破棄
                MeRequest.currentUser = null;

                break;
            default:
                break;
        }

        return null;
    }

    @Override
    public boolean isExpectedStatus(int statusCode) {
        switch (statusCode) {
            case HttpStatus.SC_OK:
                return true;
            default:
                return false;
        }
    }

    /**
     * Throws ApiException with a message for the account type when its credential is missing,
     * otherwise returns true; an empty password "" has length 0 and fails.
     */
    @Override
    public boolean shouldValidate() throws ApiException {
        // 入力チェック
        switch (accountType) {
        case SYLALIX_ID:
            if (password == null || password.length() <= 0) {
                throw new ApiException(context,
                        R.string.social_api_users_destroy_error_invalid_password);
            }
            break;
        case SNS_ID:
            if (account == null) {
                throw new ApiException(context,
                        R.string.social_api_users_destroy_error_invalid_account_provider);
            }
            break;
        default:
            break;
        }
        return true;
    }

    @Override
    public JSONObject getRequestBody() throws JSONException {
        // The body starts with the optional comment, and putOpt leaves out the key when comment is
        // null.
        JSONObject requestBody = new JSONObject();

        // コメント
        requestBody.putOpt("comment", comment);

        switch (accountType) {
        case SYLALIX_ID:
            // パスワード
            if (password != null) {
                requestBody.put("password", password);
            } else {
                // A null body is returned when the credential is missing. That covers the cases
                // shouldValidate rejects, plus an AuthProvider that is neither Facebook nor
                // Twitter, which only this method turns into null.
                requestBody = null;
            }
            break;
        case SNS_ID:
            if (account != null) {
                // Facebook sends account_access_token, while Twitter sends account_oauth_token and
                // account_oauth_token_secret. The provider names here come from SocialProvider,
                // not SocialProvider2.
                if (account instanceof FacebookAuth) {
                    // アカウント種別
                    requestBody.put("account_provider", SocialProvider.FACEBOOK.toString());
                    // アクセストークン
                    requestBody.put("account_access_token", account.getAccessToken());
                } else if (account instanceof TwitterAuth) {
                    // アカウント種別
                    requestBody.put("account_provider", SocialProvider.TWITTER.toString());
                    // アクセストークン
                    requestBody.put("account_oauth_token", account.getAccessToken());
                    // シークレット
                    requestBody.put("account_oauth_token_secret", account.getTokenSecret());
                } else {
                    requestBody = null;
                }
            } else {
                requestBody = null;
            }
            break;
        default:
            break;
        }

        return requestBody;
    }

}
