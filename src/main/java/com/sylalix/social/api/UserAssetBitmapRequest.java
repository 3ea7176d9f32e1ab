/*
 * Downloads a user's cover picture or profile icon as a Bitmap from the images base URL, without
 * signing the request. The constructor chosen fixes pictureType and sets only the matching size
 * field, which getPath reads to build "/user_assets/{userId}/{type}_{size}". getExtraParams adds a
 * "rev" parameter derived from the revision. parseResponse(HttpResponse) decodes the body on a 200
 * response, while the JSON variant always returns null.
 */
package com.sylalix.social.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sylalix.social.api.request.BaseRequest;
import com.sylalix.social.api.request.HttpMethod2;
import com.sylalix.social.api.request.ApiRequest;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONObject;

import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.DateTimeUtils;

public class UserAssetBitmapRequest extends BaseRequest {

    final MeRequest user;

    /** ユーザーID */
    private String userId;

    /** 写真画像の種別 */
    private PictureType pictureType;

    /** カバーピクチャの画像サイズ */
    private CoverPictureSize imageSize;

    /** プロフィールアイコンのサイズ */
    private PhotoSize profileIconType;

    /** アセットリソースのapi-rev */
    private String revision;

    /** 追加パラメータ */
    private Map<String, String> extraParams = new HashMap<String, String>();

    /**
     * カバーピクチャの取得Constructor
     *
     * @param context アプリケーションコンテクスト
     * @param userId ユーザーID
     * @param imageSize サイズ指定
     * @param revision カバーピクチャのアップデート日時を表すリビジョン情報
     */
    public UserAssetBitmapRequest(MeRequest user, Context context, String userId, CoverPictureSize imageSize, String revision) {
        // The cover constructor leaves profileIconType null, and getPath reads only imageSize for
        // this type.
        super(context);
        this.user = user;
        this.userId = userId;
        this.imageSize = imageSize;
        this.pictureType = PictureType.COVER_PICTURE;
        this.revision = revision;
    }

    /**
     * プロフィールアイコンの取得Constructor
     *
     * @param context アプリケーションコンテクスト
     * @param userId ユーザーID
     * @param profileIconType サイズ指定
     * @param revision プロフィールアイコンのアップデート日時を表すリビジョン情報
     */
    public UserAssetBitmapRequest(MeRequest user, Context context, String userId, PhotoSize profileIconType, String revision) {
        // The profile icon constructor leaves imageSize null; a null profileIconType would throw
        // NullPointerException in getPath.
        super(context);
        this.user = user;
        this.userId = userId;
        this.profileIconType = profileIconType;
        this.pictureType = PictureType.PROFILE_ICON;
        this.revision = revision;
    }

    /**
     * JSONデータ形式ではないため、nullを返す
     */
    @Override
    public Bitmap parseResponse(int statusCode, JSONObject response) {
        return null;
    }

    @Override
    public Bitmap parseResponse(HttpResponse response) {
        try {
            int statusCode = response.getStatusLine().getStatusCode();
            Bitmap bitmap = null;
            // Any status other than 200 returns null instead of throwing, so callers must handle a
            // null bitmap.
            if (statusCode != HttpStatus.SC_OK) {
                return bitmap;
            } else {
                AppLog.logInfo("\nstatusCode " + getStatusCode());
                // Bitmap変換
                bitmap = BitmapFactory.decodeStream(response.getEntity().getContent());
            }
            return bitmap;
        } catch (Exception e) {
            // IOException を宣言せずにそのまま投げる
            throw sneakyThrow(e);
        }
    }

    @Override
    public String getPath() {
        String path = null;
        switch (pictureType) {
            case COVER_PICTURE:
                // For userId "u1" and KEEP640, the path ends in "_keep640", placed after the
                // string form of the picture type.
                path = "/user_assets/" + userId + "/" + pictureType.toString() + "_" + imageSize.toString();
                break;
            case PROFILE_ICON:
                path = "/user_assets/" + userId + "/" + pictureType.toString() + "_" + profileIconType.toString();
                break;
        }
        return path;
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

    @Override
    public HttpMethod2 getMethod() {
        return HttpMethod2.GET;
    }

    @Override
    public Map<String, String> getExtraParams() {
        // リビジョンの取得
        try {
            // If converting the revision throws NullPointerException, the error is only logged and
            // no new rev is added. extraParams is a field, so a value put by an earlier call stays
            // in the map.
            String rev = DateTimeUtils.iso8601ToMillisString(revision);
            extraParams.put("rev", rev);
        } catch (NullPointerException e) {
            AppLog.logError(e);
        }
        return extraParams;
    }

    @Override
    public String getBaseUrl() {
        // Image requests go to the separate images host, and isSignable below keeps them unsigned.
        return ApiRequest.url(ApiRequest.IMAGES_BASE_URL);
    }

    @Override
    public boolean isSignable() {
        return false;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Rethrows the caught exception, checked or not, without declaring it; the return type
        // exists only so that callers can write throw.
        throw (T) thrown;
    }

}
