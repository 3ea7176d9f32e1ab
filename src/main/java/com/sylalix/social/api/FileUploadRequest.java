/*
 * Prepares and interprets one file upload to the files server for an UploadBatch. shouldValidate
 * checks the local file against the rules for its upload type and caps image size. It rejects
 * large PNG and GIF images and downscales large JPEGs to a temp file, then enforces a 1 MiB limit,
 * computes a SHA-1 digest header and wraps the file as the body. getHeaders and getBody only
 * return what shouldValidate stored, so it must run first. On HTTP 200, parseResponse copies the
 * server's register key and hashes into the batch's entry for this file.
 */
package com.sylalix.social.api;

import android.content.Context;

import com.sylalix.api.v2.model.Files.MimeType;
import com.sylalix.darkroom.ImageOperations;
import com.sylalix.darkroom.model.Dimension;
import com.sylalix.social.error.ApiErrorType;
import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ApiRequest;
import com.sylalix.social.api.request.BaseRequest;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.FileEntity;
import org.json.JSONException;
import org.json.JSONObject;

import ymst.android.sylalix.R;
import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.BitmapUtils;
import ymst.android.sylalix.util.DigestUtils;
import ymst.android.sylalix.util.TempFileUtils;

public class FileUploadRequest extends BaseRequest {
  protected UploadFile uploadFile;
  /**
   * Starts empty and is filled by shouldValidate with the digest header, so getHeaders returns an
   * empty map before validation.
   */
  protected Map<String, String> headers;
  /**
   * Null until shouldValidate reaches its end; it then points at the resized temp file when a JPEG
   * was downscaled.
   */
  protected HttpEntity entity;

  protected String digest;

  /**
   * Batch whose entries map receives the register info in parseResponse.
   */
  final UploadBatch uploader;

  public FileUploadRequest(UploadBatch uploader, Context context, UploadFile uploadFile) {
    super(context);
    this.uploader = uploader;
    this.uploadFile = uploadFile;
    this.headers = new LinkedHashMap<String, String>();
  }


  @Override
  public ApiException handleError(ApiException e) {
    super.handleError(e);

    // Only HTTP error responses get a server-specific message; other error types keep whatever
    // super.handleError left.
    if (e.getErrorType() == ApiErrorType.HTTP_ERROR_RESPONSE) {
      // A name that none of the enums below knows leaves the message unchanged.
      String error = getErrorType();
      int code = e.getStatusCode();

      // サーバのエラー種別に対応するメッセージを設定
      if (400 <= code && code < 500) {
        // Within 4xx only 400 and 404 are mapped, so for example a 403 keeps its default message.
        switch (code) {
          case 400:
            BadRequestError err400 = BadRequestError.fromName(error);
            if (err400 != null) {
              e.setErrorMessageResource(context, err400.getMessageResId());
            }
            break;
          case 404:
            NotFoundError err404 = NotFoundError.fromName(error);
            if (err404 != null) {
              e.setErrorMessageResource(context, err404.getMessageResId());
            }
            break;
        }
      } else if (500 <= code && code < 600) {
        // Every 5xx code, e.g. 503, goes through the same ServerErrorCode lookup.
        ServerErrorCode err500 = ServerErrorCode.fromName(error);
        if (err500 != null) {
          e.setErrorMessageResource(context, err500.getMessageResId());
        }
      }
    }
    AppLog.logInfo(e.getLocalizedMessage());

    return e;
  }

  /**
   * Returns the batch on 200 and null for any other status; on 200 the JSON must hold a "file"
   * object with all three string keys, or JSONException is thrown.
   */
  public UploadBatch parseResponse(final int statusCode, final JSONObject json) throws JSONException {
    String registerKey;
    String hashString;
    String hashArgo;
    UploadFile f;

    // A null json is printed as "null" instead of being formatted with an indent of 2.
    AppLog.logInfo("StatusCode : " + statusCode + " " + (json == null ? json : json.toString(2)));

    switch(statusCode) {
      case HttpURLConnection.HTTP_OK:
        JSONObject file = json.getJSONObject("file");
        registerKey = file.getString("file_register_key");
        hashString = file.getString("hash_string");
        hashArgo = file.getString("hash_argo");
        // Looked up by uploadFile.file, the original file, even when shouldValidate sent a resized
        // temp copy.
        f = uploader.entries.get(uploadFile.file);
        AppLog.logInfo("mFileSet size : "+uploader.entries.size());
        f.setRegisterInfo(registerKey, hashString, hashArgo);
        return uploader;
      default:
        return null;
    }

  }


  @Override
  public Map<String, String> getHeaders() {
    return getExtraHeaders();
  }

  @Override
  public String getPath() {
    return "/upload/" + uploadFile.fileType.toString();
  }

  @Override
  public String getBaseUrl() {
    return ApiRequest.url(ApiRequest.FILES_BASE_URL);
  }

  @Override
  public Map<String, String> getExtraHeaders() {
    return headers;
  }

  @Override
  public HttpEntity getBody() {
    return entity;
  }

  @Override
  public boolean requiresAuth() {
    return false;
  }



  /**
   * Returns true only when body and digest header are ready. It throws ApiException for a missing
   * file, a rejected format, an oversized PNG/GIF or a bad length, and returns false when hashing
   * fails or the MIME type is null.
   */
  @Override
  public boolean shouldValidate() throws ApiException {
    AppLog.flush();
    // This local may be replaced by a resized copy below, while uploadFile.file stays the
    // original.
    File f = uploadFile.getFile();
    UploadFileType fileType = uploadFile.getFileType();
    MimeType mimeType = uploadFile.getMimeType();

    if (f == null || !f.exists()) {
      throw new ApiException(context, R.string.social_api_files_error_local_file_not_exists);
    }

    // ファイル種別ごとに受け付けるフォーマットを確認
    switch(fileType) {
      // Cover pictures accept JPEG or PNG, judged by the declared MIME type.
      case SYLALIX_COVER_PICTURE:
        if (!UploadBatch.isJpegOrPng(mimeType)) {
          throw new ApiException(context, R.string.dialog_imgpick_unsupported_format);
        }
        break;

      // Photos accept JPEG only.
      case SYLALIX_PHOTO:
        if (!UploadBatch.isJpeg(mimeType)) {
          throw new ApiException(context, R.string.dialog_imgpick_unsupported_format);
        }
        break;

      // Profile icons are judged on the file itself rather than on the declared MIME type.
      case SYLALIX_PROFILE_ICON:
        if (!UploadBatch.isValidImage(f)) {
          throw new ApiException(context, R.string.dialog_imgpick_unsupported_format);
        }
        break;

      case SYLALIX_AUDIO:
        // audio/mp4のみ受け付ける
        if (mimeType != MimeType.AUDIO_MP4) {
          throw new ApiException(context, R.string.dialog_imgpick_unsupported_format);
        }
        break;
    }



    // This second pass switches on MIME type whatever the upload type; a null MIME type skips all
    // size handling.
    if (mimeType != null) switch(mimeType) {
      case IMAGE_PNG:
      case IMAGE_GIF:
        Dimension dim = BitmapUtils.getImageDimension(f);
        // PNG and GIF are never resized: 1025x800 is rejected, while 1024x1024 passes.
        if (dim.getHeight() > 1024 || dim.getWidth() > 1024) {
          throw new ApiException(context, R.string.social_api_files_error_400_content_too_many_pixels);
        }
        break;

      case IMAGE_JPEG:
        File dest = TempFileUtils.createTempImageFile();

        dim = BitmapUtils.getImageDimension(f);
        float scale;

        // The scale maps the longer side to 1024: 3000x2000 gives 1024/3000, about 0.341, so
        // roughly 1024x683, while 800x600 gives 1 and no resize. Square images take the height
        // branch with the same result.
        if (dim.getWidth() > dim.getHeight()) {
          // landscape
          scale = dim.getWidth() > 1024? 1024.0F/dim.getWidth(): 1;
        } else {
          // portraito
          scale = dim.getHeight() > 1024? 1024.0F/dim.getHeight(): 1;
        }
        if (scale < 1) {
          ImageOperations.resizeWithScale(f, dest, scale, 32*1024, 95);
          // If the resize wrote no file, the original is kept and is then measured against the
          // length limit.
          f = dest.exists()? dest: f;
        }

        break;
    }

    // Length must be 1 to 1,048,576 bytes, so an empty file also fails; it is checked after
    // resizing, so a downscaled JPEG is measured.
    if (!(f.length() > 0 && f.length() <= 1024*1024)) {
      throw new ApiException(context, R.string.social_api_files_error_400_content_too_large);
    }


    try {
      // The digest covers the file actually sent, which is the resized copy when one was made.
      digest = DigestUtils.getSha1(f);
    } catch (NoSuchAlgorithmException e) {
      AppLog.logError(e);
      return false;
    } catch (IOException e) {
      AppLog.logError(e);
      return false;
    }
    // The header is stored before the MIME type check below, so a false return from that check
    // still leaves it in the map.
    headers.put("X-Cellar-Digest", "SHA=".concat(digest));

    if (uploadFile.mimeType == null) {
      AppLog.logWarning("mimeType is null");
      return false;
    }

    // The body streams f with the MIME type string as its content type.
    entity = new FileEntity(f, uploadFile.mimeType.toString());




    return true;
  }




  /**
   * Returns the batch on 200 or null otherwise, as parseResponse decides.
   */
  public Object handleJson(int statusCode, JSONObject json) throws JSONException {
    return parseResponse(statusCode, json);
  }


}
