/*
 * Downloads a user's cover picture or profile icon from the images base URL without signing the
 * request, and writes it to a local file that MeRequest picks from the user, size and revision. On
 * a 200 response the body is copied to that file, and the file is cached under its name if it then
 * exists; other statuses return null. getExtraParams sends a "rev" value derived from the
 * revision.
 */
package com.sylalix.social.api;

import android.content.Context;

import com.sylalix.api.v2.model.Files.MimeType;
import com.sylalix.social.api.request.BaseRequest;
import com.sylalix.social.api.request.Cache;
import com.sylalix.social.api.request.HttpMethod2;
import com.sylalix.social.api.request.ApiRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONObject;

import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.DateTimeUtils;
import ymst.android.sylalix.util.ImageFileUtils;

/**
 * アセットファイルデータ取得リクエストクラス
 *
 */
public class UserAssetFileRequest extends BaseRequest {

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
    public UserAssetFileRequest(MeRequest user, Context context, String userId, CoverPictureSize imageSize, String revision) {
        // This constructor leaves profileIconType null. getPath and parseResponse read only
        // the size field that matches pictureType.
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
    public UserAssetFileRequest(MeRequest user, Context context, String userId, PhotoSize profileIconType, String revision) {
        // The profile icon constructor leaves imageSize null, in the same way the cover
        // constructor leaves profileIconType null.
        super(context);
        this.user = user;
        this.userId = userId;
        this.profileIconType = profileIconType;
        this.pictureType = PictureType.PROFILE_ICON;
        this.revision = revision;
    }

    /**
     * AssetFileリクエストのレスポンスハンドラ
     *
     * @return 常にnull
     */
    @Override
    public File parseResponse(int statusCode, JSONObject response) {
        // JSON parsing is unused here; the file is produced by parseResponse(HttpResponse).
        return null;
    }

    /**
     * File型でのレスポンスハンドラ
     *
     * @param response {@inheritDoc}
     * @return アセットファイル
     */
    @Override
    public File parseResponse(HttpResponse response) {
        try {
            File file = null;
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == HttpStatus.SC_OK) {
                // getFirstHeader returns null when the response has no Content-type header, which
                // throws NullPointerException here; the catch below then rethrows it.
                String type = response.getFirstHeader("Content-type").getValue();
                for (MimeType mime: MimeType.values()) {
                    if (mime.toString().equals(type)) {
                        break;
                    }
                }
                // The target file is chosen before copying, so its name comes from MeRequest based
                // on userId, the size and the revision.
                switch (pictureType) {
                    case COVER_PICTURE:
                        file = user.getCoverPictureFile(userId, imageSize, revision);
                        break;
                    case PROFILE_ICON:
                        file = user.getProfileIconFile(userId, profileIconType, revision);
                        break;
                    default:
                        return file;
                }
                // 保存処理
                AppLog.logInfo("\nstatusCode " + getStatusCode());
                AppLog.logInfo("\nContent-type " + type);
                AppLog.logInfo("file " + file);
                AppLog.logInfo("response " + response);
                // file must be non-null here, and its toString gives the path that the body is
                // copied to.
                ImageFileUtils.copyStreamToFile(response.getEntity().getContent(), file.toString());
                // The file is cached under its bare name only if it exists on disk after the copy.
                if (file.exists()) {
                    Cache.put(file.getName(), file);
                }
            }

            // Returns null for any status other than 200. For 200 it returns the File object
            // whether or not the file exists on disk.
            return file;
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
                // For userId "u1" and KEEP240, the path ends in "_keep240", placed after the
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
            // no new rev is added. A value left in the field map by an earlier call stays in it.
            String rev = DateTimeUtils.iso8601ToMillisString(revision);
            extraParams.put("rev", rev);
        } catch (NullPointerException e) {
            AppLog.logError(e);
        }
        return extraParams;
    }

    @Override
    public String getBaseUrl() {
        // Asset files come from the images host and not from the API base URL.
        return ApiRequest.url(ApiRequest.IMAGES_BASE_URL);
    }

    /**
     * 署名しない
     */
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
