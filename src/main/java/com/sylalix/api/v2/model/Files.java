/*
 * Keeps a set of local files, each described by a FileDataModel with its upload type, MIME type
 * and photo metadata, and uploads each file in its own request through UploadAction. Before
 * sending, UploadAction.prepare checks that the file exists and that its format suits its
 * FileType. It then enforces the pixel limits, shrinking JPEGs where needed, checks the byte size,
 * and attaches a SHA-1 digest header and the file body. After a 200 response, UploadAction writes
 * the returned register key, hash and algorithm back into the matching model, and toJson then
 * reports the keys collected so far. DownloadAction separately fetches a URI with GET and stores
 * the body in a temporary file in the app cache directory, while the outer object also serves as
 * its own iterator over the models.
 */
package com.sylalix.api.v2.model;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.sylalix.api.v2.model.exception.RestApiException;
import com.sylalix.api.v2.model.task.ParallelTask;
import com.sylalix.api.v2.model.task.RestApiActionInterface;
import com.sylalix.api.v2.model.task.RestApiActionTask;
import com.sylalix.api.v2.model.task.RestApiBaseAction;
import com.sylalix.api.v2.model.task.RestApiEventHandler;
import com.sylalix.darkroom.ImageOperations;
import com.sylalix.darkroom.model.Dimension;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.FileEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ymst.android.sylalix.R;
import ymst.android.sylalix.util.BitmapUtils;
import ymst.android.sylalix.util.DigestUtils;
import ymst.android.sylalix.util.FileUtils;
import ymst.android.sylalix.util.Log;
import ymst.android.sylalix.util.TemporaryFileManager;

/**
 * Iteration state lives in the single field mIterator, which iterator(), hasNext(), next() and
 * remove() all share, so two loops over one Files object at the same time advance the same cursor.
 */
public class Files extends BaseModel implements Iterator<Files.FileDataModel> {
	/**
	 * These limits are applied in UploadAction.prepare: 1024 px on each side, and 1048576 bytes,
	 * which is 1 MiB, for the file that is finally sent.
	 */
	public static final int MAX_IMAGE_WIDTH_LIMIT_PX = 1024;
	public static final int MAX_FILE_SIZE_1M_LIMIT = 1048576;
	public static final int MAX_IMAGE_HEIGHT_LIMIT_PX = 1024;
	/**
	 * toString yields the MIME string, which is used both as the upload entity's content type and
	 * for the exact match against a downloaded Content-type header.
	 */
	public static enum MimeType {
		IMAGE_ANY("image/*"),
		IMAGE_JPEG("image/jpeg"),
		IMAGE_PNG("image/png"),
		IMAGE_GIF("image/gif"),
		AUDIO_MP4("audio/mp4"),
		;
		private final String mMimeString;
		private MimeType(String s) {
			mMimeString = s;
		}
		@Override
		public String toString() {
			return mMimeString;
		}
		/**
		 * The extension is returned without a dot; IMAGE_ANY yields an empty string, which
		 * DownloadAction treats as no suffix.
		 */
		public String getFileExtension() {
			switch (this) {
			case IMAGE_PNG:
                 return "png";
			case IMAGE_JPEG:
				return "jpg";
			case IMAGE_GIF:
                 return "gif";
			case AUDIO_MP4:
				return "m4a";
			case IMAGE_ANY:
			default:
				return "";
			}
		}
	}
	
	/**
	 * The lower-case name is built with Locale.US so the text stays the same on any device locale,
	 * e.g. INTERNAL_IMAGE_PICKER becomes "internal_image_picker".
	 */
	public static enum ImageSourceType {
		CAMERA,
		INTERNAL_IMAGE_PICKER,
		EXTERNAL_IMAGE_PICKER,
		NULL,
		;
		public String toString() {
			return name().toLowerCase(Locale.US);
		}
	}
	
	/**
	 * The lower-case name is the last path segment of the upload API, so renaming a constant
	 * changes the endpoint it posts to.
	 */
	public static enum FileType {
		SYLALIX_PHOTO,
		SYLALIX_AUDIO,
		SYLALIX_PROFILE_ICON,
		SYLALIX_COVER_PICTURE,
		;
		public String toString() {
			return name().toLowerCase(Locale.US);
		}
	}
	/**
	 * Maps the error string in a 5xx response body to a string resource, comparing it without
	 * regard to case against the lower-case constant name, such as "backend_exception".
	 */
	public static enum Error500 {
		INTERNAL_ERROR(R.string.social_api_common_error_500_internal_server_error),
		BACKEND_EXCEPTION(R.string.social_api_files_error_500_backend_exception),
		;
		private int mResId;
		private Error500 (int resId) {
			mResId = resId;
		}
		@Override
		public String toString() {
			return name().toLowerCase(Locale.US);
		}
		
		/**
		 * Returns null both for a null value and for a string that matches no constant;
		 * handleException then leaves the exception's message as it was.
		 */
		public static Error500 getErrorType(String value) {
			if (value != null) {
				for (Error500 e : Error500.values()) {
					if (value.equalsIgnoreCase(e.toString())) {
						return e;
					}
				}
				return null;
			} else {
				return null;
			}
		}
		
		public int getStringId() {
			return mResId;
		}

	}
	/**
	 * Same lookup pattern as Error500, applied only to responses with status 404.
	 */
	public static enum Error404 {
		WORK_FLOW_NOT_FOUND(R.string.social_api_files_error_404_work_flow_not_found),
		NO_ROUTE(R.string.social_api_common_error_404_no_route),
		;
		private int mResId;
		private Error404 (int resId) {
			mResId = resId;
		}
		@Override
		public String toString() {
			return name().toLowerCase(Locale.US);
		}
		
		public static Error404 getErrorType(String value) {
			if (value != null) {
				for (Error404 e : Error404.values()) {
					if (value.equalsIgnoreCase(e.toString())) {
						return e;
					}
				}
				return null;
			} else {
				return null;
			}
		}
		
		public int getStringId() {
			return mResId;
		}

	}
	/**
	 * Same lookup pattern as Error500, applied only to responses with status 400.
	 */
	public static enum Error400 {
		/**
		 * content-lengthヘッダが確認できない
		 */
		INVALID_CONTENT_LENGTH(R.string.social_api_files_error_400_invalid_content_length),
		/**
		 * content-digestヘッダが確認できない、もしくは、digest値が壊れている
		 */
		INVALID_DIGEST(R.string.social_api_files_error_400_invalid_digest),
		/**
		 * ファイルサイズ上限値を超える
		 */
		CONTENT_TOO_LARGE(R.string.social_api_files_error_400_content_too_large),
		/**
		 * 画像のピクセル数が上限値を超える
		 */
		CONTENT_TOO_MANY_PIXELS(R.string.social_api_files_error_400_content_too_many_pixels),
		/**
		 * サポートされていないファイルタイプのリクエスト
		 */
		UNSUPPORTED_FILE_TYPE(R.string.social_api_files_error_400_unsupported_file_type),
		;
		private int mResId;
		private Error400 (int resId) {
			mResId = resId;
		}
		@Override
		public String toString() {
			return name().toLowerCase(Locale.US);
		}
		
		public static Error400 getErrorType(String value) {
			if (value != null) {
				for (Error400 e : Error400.values()) {
					if (value.equalsIgnoreCase(e.toString())) {
						return e;
					}
				}
				return null;
			} else {
				return null;
			}
		}
		
		public int getStringId() {
			return mResId;
		}
	}
	
	/**
	 * JSON keys and the header name shared by toJson, UploadAction.handleResponse and
	 * UploadAction.prepare.
	 */
	protected static final String API_UPLOAD_PREFIX = "/upload/";
	protected static final String FILE = "file";
	protected static final String FILE_REGISTER_KEYS = "file_register_keys";
	protected static final String FILE_REGISTER_KEY = "file_register_key";
	protected static final String FILE_HASH_STRING ="hash_string";
	protected static final String FILE_HASH_ALGORITHM ="hash_argo";
	protected static final String DESCRIPTION = "description";
	protected static final String X_CELLAR_DIGEST = "X-Cellar-Digest";
	protected static final String ERROR = "error";
	/**
	 * Stays null until one of the iteration methods first creates it; iterator() replaces it with
	 * a fresh cursor that starts at the first model.
	 */
	private Iterator<FileDataModel> mIterator;

	/**
	 * A LinkedHashMap, so uploads and the keys from getFileRegisterKeys follow the order in which
	 * files were added; because it is keyed by File, a File given twice keeps only its latest
	 * model.
	 */
	protected Map<File, FileDataModel> mFileSet = new LinkedHashMap<File, FileDataModel>();
	
	/**
	 * Rebuilt on each generateUploadActions call, so it only ever holds the actions from the
	 * latest call.
	 */
	protected Map<FileDataModel, UploadAction> mUploadActions;
	
	/**
	 * An inner, non-static class, so each model belongs to one Files object; the register key,
	 * hash and algorithm stay null until a successful upload response fills them.
	 */
	public class FileDataModel {
		private File mFile;
		private FileType mFileType;
		private MimeType mMimeType;
		private String mFileRegisterKey;
		private String mFileHashString;
		private String mFileHashAlgorithm;
		private ImageSourceType mImageSourceType;
		private String mFilterName;
		private String mFrameName;
		private String mLinkUrl;
		private String mLinkText;
		private String mLicenseType;
		private String mLicenseName;
		private String mLicenseUrl;
		private String mDescription;
		public File getFile() {
			return mFile;
		}
		public String getFileRegisterKey() {
			return mFileRegisterKey;
		}
		public String getFileHashString() {
			return mFileHashString;
		}
		public String getFileHashAlgorithm() {
			return mFileHashAlgorithm;
		}
		public FileType getFileType() {
			return mFileType;
		}
		public MimeType getMimeType() {
			return mMimeType;
		}
		public String getDescription() {
			return mDescription;
		}
		public void setDescription(String description) {
			mDescription = description;
		}
		public FileDataModel(File file, FileType fileType, MimeType mimeType) {
			mFile = file;
			mFileType = fileType;
			mMimeType = mimeType;
		}
		/**
		 * Private, so the key info is written only through the outer class, by
		 * UploadAction.handleResponse or by setFileKeyInfo(File, ...).
		 */
		private void setFileKeyInfo(String fileRegisterKey, String fileHashString, String fileHashAlgorithm) {
			mFileRegisterKey = fileRegisterKey;
			mFileHashString = fileHashString;
			mFileHashAlgorithm = fileHashAlgorithm;
		}
		protected void setCameraProperties(String filterName, String frameName, ImageSourceType imageSourceType) {
			mFilterName = filterName;
			mFrameName = frameName;
			mImageSourceType = imageSourceType;
		}
		public String getFilterName() {
			return mFilterName;
		}
		public String getFrameName() {
			return mFrameName;
		}
		public ImageSourceType getImageSource() {
			return mImageSourceType;
		}
		/**
		 * Overwrites all five external-image fields at once; a null argument clears the matching
		 * field.
		 */
		public void setExternalImageProperties(String linkUrl, String text, String licenseType, String licenseName, String licenseUrl) {
			setExternalImageLinkUrl(linkUrl);
			setExternalImageLinkText(text);
			setExternalImageLicenseType(licenseType);
			setExternalImageLicenseName(licenseName);
			setExternalImageLicenseUrl(licenseUrl);
		}
		public String getExternalImageLinkUrl() {
			return mLinkUrl;
		}
		public void setExternalImageLinkUrl(String linkUrl) {
			this.mLinkUrl = linkUrl;
		}
		public String getExternalImageLinkText() {
			return mLinkText;
		}
		public void setExternalImageLinkText(String linkText) {
			this.mLinkText = linkText;
		}
		public String getExternalImageLicenseType() {
			return mLicenseType;
		}
		public void setExternalImageLicenseType(String licenseType) {
			this.mLicenseType = licenseType;
		}
		public String getExternalImageLicenseName() {
			return mLicenseName;
		}
		public void setExternalImageLicenseName(String licenseName) {
			this.mLicenseName = licenseName;
		}
		public String getExternalImageLicenseUrl() {
			return mLicenseUrl;
		}
		public void setExternalImageLicenseUrl(String licenseUrl) {
			this.mLicenseUrl = licenseUrl;
		}
	}


	/**
	 * Starts with an empty file set, for which getFileRegisterKeys returns null and toJson returns
	 * null.
	 */
	public Files() {
		super();
		mUploadActions = new LinkedHashMap<FileDataModel, UploadAction>();
	}
	
	public Files(File file, FileType fileType, MimeType mimeType) {
		super();
		mFileSet.put(file, new FileDataModel(file, fileType, mimeType));
		mUploadActions = new LinkedHashMap<FileDataModel, UploadAction>();
	}
	
	/**
	 * Every file gets the same FileType and MimeType; an empty array leaves the set empty.
	 */
	public Files(File[] fileArray, FileType fileType, MimeType mimeType) {
		super();
		mUploadActions = new LinkedHashMap<FileDataModel, UploadAction>();
		for (File f : fileArray) {
			mFileSet.put(f, new FileDataModel(f, fileType, mimeType));
		}
	}
	
	// 画像をアップロードする.
	public RestApiActionTask<Files> upload(Context context, RestApiEventHandler<Files> handler) {
		// Builds the task through BaseModel.getActionTask and runs it with one UploadAction per
		// file, then returns the task that was started.
		RestApiActionTask<Files> ret = getActionTask(context, handler);
		ret.execute(generateUploadActions(context));
		return ret;
	}
	
	public UploadAction[] generateUploadActions(Context context) {
		// Passes a snapshot of all models in insertion order.
		return generateUploadActions(context, mFileSet.values().toArray(new FileDataModel[mFileSet.size()]));
	}
	
	//mFileSetのうち、fileDataに当てはまるものだけをアップロードするようにUploadActionを生成する
	public UploadAction[] generateUploadActions(Context context, FileDataModel[] fileData) {
		// Clearing drops actions from any earlier call. A model passed twice keeps one action in
		// its first position, since put replaces the value but keeps the key's position.
		mUploadActions.clear();
		for (FileDataModel f : fileData) {
			mUploadActions.put(f, new UploadAction(context, f));
		}
		return mUploadActions.values().toArray(new UploadAction[mUploadActions.size()]);
	}
	
	/**
	 * file registerのWebServiceを叩いてファイルをダウンロードする
	 * @deprecated
	 * @param context
	 * @param uriStr
	 * @param query
	 * @param filePrefix
	 * @param handler
	 */
	@Deprecated
	public RestApiActionTask<File> download(Context context, String uriStr, Map<String, String> query,
			String filePrefix, RestApiEventHandler<File> handler) {
		// This older overload runs on a RestApiActionTask built from a Context; the Activity
		// overload below uses a ParallelTask instead.
		DownloadAction action = new DownloadAction(context, uriStr, filePrefix, query);
		RestApiActionTask<File> task = getActionTask(context, handler);
		task.execute(action);
		return task;
	}
	
	/**
	 * file registerのWebServiceを叩いてファイルをダウンロードする
	 * @param activity
	 * @param uriStr
	 * @param query
	 * @param filePrefix
	 * @param handler
	 */
	public ParallelTask<File> download(Activity activity, String uriStr, Map<String, String> query, 
			String filePrefix, RestApiEventHandler<File> handler) {
		DownloadAction action = new DownloadAction(activity, uriStr, filePrefix, query);
		// The task is bound to the activity and started through BaseModel.executeParallelTask,
		// whose return value is passed back.
		ParallelTask<File> task = new ParallelTask<File>(activity, action, handler);
		return executeParallelTask(activity, task);
	}
	
	@Override
	protected JSONObject toJson() {
		// The result is null when no file has a key yet, a single string under file_register_key
		// for exactly one key, and an array under file_register_keys for two or more. For example,
		// three files with two uploaded give an array of those two keys. A JSONException is
		// logged, and the JSON built up to that point is returned.
		JSONObject json = new JSONObject();
		String[] fileRegisterKeyArray = getFileRegisterKeys();
		if (fileRegisterKeyArray == null || fileRegisterKeyArray.length < 1) {
			json = null;
		} else {
			try {
				if (fileRegisterKeyArray.length == 1) {
					json.putOpt(FILE_REGISTER_KEY, fileRegisterKeyArray[0]);
				} else if (fileRegisterKeyArray.length > 1) {
					JSONArray array = new JSONArray();
					for (String s : fileRegisterKeyArray) {
						array.put(s);
					}
					json.put(FILE_REGISTER_KEYS, array);
				}
			} catch (JSONException e) {
				Log.e(e);
			}
		}
		return json;
	}
	
	/**
	 * String.valueOf turns a null JSON into the text "null".
	 */
	public String toString() {
		return String.valueOf(toJson());
	};
	
	/**
	 * Does nothing; upload results are written by UploadAction.handleResponse instead.
	 */
	@Override
	protected void parseJson(JSONObject response) {
	}
	
	/**
	 * The file must be a key in mFileSet, otherwise get returns null and the call throws
	 * NullPointerException.
	 */
	protected void setFileKeyInfo(File f, String fileRegisterKey, String fileHashString, String fileHashAlgorithm) {
		mFileSet.get(f).setFileKeyInfo(fileRegisterKey, fileHashString, fileHashAlgorithm);
	}
	
	/**
	 * Skips models without a register key, such as files not yet uploaded, and returns null rather
	 * than an empty array when no keys exist. Keys come in mFileSet order.
	 */
	public String[] getFileRegisterKeys() {
		String[] ret = null;
		if (mFileSet.size() == 0) {
			ret = null;
		} else {
			FileDataModel[] fileDataArray = mFileSet.values().toArray(new FileDataModel[mFileSet.size()]);
			ArrayList<String> temporaryList = new ArrayList<String>();
			for (FileDataModel fileData : fileDataArray) {
				String key = fileData.mFileRegisterKey;
				if (key != null) {
					temporaryList.add(key);
				}
			}
			ret = temporaryList.toArray(new String[temporaryList.size()]);
			if (ret.length == 0) {
				ret = null;
			}
		}
		return ret;
	}

	public int getDataSize() {
		return mFileSet.size();
	}
	
	/**
	 * Throws NullPointerException for a file not in the set, whereas getFileData simply returns
	 * null.
	 */
	public String getFileRegisterKey(File file) {
		return mFileSet.get(file).mFileRegisterKey;
	}
	
	public FileDataModel getFileData(File file) {
		return mFileSet.get(file);
	}
	
	/**
	 * 写真のメタデータを設定する.
	 * タイムラインに投稿する以外のFileTypeで呼び出しても意味はない
	 * @param file
	 * @param filterName
	 * @param frameName
	 * @param imageSource
	 *            nullでも構わない
	 */
	public void setPhotoProperties(File file, String filterName, String frameName, ImageSourceType imageSource) {
		// Only SYLALIX_PHOTO entries take these properties; other types are ignored without
		// notice.
		if (mFileSet.get(file).mFileType == FileType.SYLALIX_PHOTO) {
			mFileSet.get(file).setCameraProperties(filterName, frameName, imageSource);
		}
	}
	
	/**
	 * Like setPhotoProperties, this applies only to SYLALIX_PHOTO entries, and a file not in the
	 * set throws NullPointerException.
	 */
	public void setExternalImageProperties(File file, String linkUrl, String linkText, String licenseType, String licenseName, String licenseUrl) {
		if (mFileSet.get(file).mFileType == FileType.SYLALIX_PHOTO) {
			mFileSet.get(file).setExternalImageProperties(linkUrl, linkText, licenseType, licenseName, licenseUrl);
		}
	}
	
	/**
	 * Unlike the two setters above, a file not in the set is ignored here; non-photo entries are
	 * ignored as well.
	 */
	public void setPhotoDesription(File file, String description) {
		if (mFileSet.get(file) != null) {
			if (mFileSet.get(file).mFileType == FileType.SYLALIX_PHOTO) {
				mFileSet.get(file).setDescription(description);
			}
		}
	}
	
	/**
	 * Returns null for an unknown file, a non-photo entry, or a photo without a description.
	 */
	public String getPhotoDesription(File file) {
		String desc = null;
		if (mFileSet.get(file) != null) {
			if (mFileSet.get(file).mFileType == FileType.SYLALIX_PHOTO) {
				desc = mFileSet.get(file).getDescription();
			}
		}
		return desc;
	}
	
	/**
	 * The cursor runs over the live values view, so remove() deletes the entry from mFileSet
	 * itself.
	 */
	public Iterator<FileDataModel> iterator() {
		mIterator = mFileSet.values().iterator();
		return mIterator;
	}

	/**
	 * Creating the cursor lazily lets a caller use the object directly as an Iterator without
	 * calling iterator() first.
	 */
	@Override
	public boolean hasNext() {
		if (mIterator == null) { // まだイテレータが作られていない
			iterator();
		}
		return mIterator.hasNext();
	}

	@Override
	public FileDataModel next() {
		if (mIterator == null) { // まだイテレータが作られていない
			iterator();
		}
		return ((Iterator<FileDataModel>) mIterator).next();
	}

	@Override
	public void remove() {
		if (mIterator == null) { // まだイテレータが作られていない
			iterator();
		}
		// Follows the Iterator contract, so it must come after a call to next(); the entry is
		// removed from mFileSet.
		mIterator.remove();
	}
	
	// 渡されたMimeTypeがサーバで処理できるものであればtrueを返す
	public static boolean isSupportedForPhoto(MimeType mimeType) {
		// Only IMAGE_JPEG returns true; a null type is logged and gives false.
		boolean ret = false;
		if (mimeType == null) {
			Log.e("unknown format " + mimeType);
		} else {
			switch (mimeType) {
			case IMAGE_JPEG:
				// JPEGのみに対応
				ret = true;
				break;
			default:
				ret = false;
				break;
			}
		}
		return ret;
	}

	// プロフィールアイコン用にMimeTypeを判定して処理できるものであればtrueを返す
	public static boolean isSupportedForProfileIcon(File file) {
		// Reads the MIME type from the file path through FileUtils instead of taking a MimeType.
		// JPEG, PNG and GIF pass unless FileUtils.isAnimatedGif reports the file as animated.
		boolean ret = false;
		if (file == null) {
			Log.e("file null");
		} else {
			MimeType mimeType = FileUtils.getMimeTypeFromFile(file.getAbsolutePath());
			if (mimeType == null) {
				Log.e("unknown format " + mimeType);
			} else {
				switch (mimeType) {
				case IMAGE_JPEG:
				case IMAGE_PNG:
				case IMAGE_GIF:
					ret = !FileUtils.isAnimatedGif(file);
					break;
				default:
					ret = false;
					break;
				}
			}
		}
		return ret;
	}

	// カバー画像用にMimeTypeを判定して処理できるものであればtrueを返す
	public static boolean isSupportedForCoverPicture(MimeType mimeType) {
		// Accepts JPEG and PNG; everything else, including GIF and null, gives false.
		boolean ret = false;
		if (mimeType == null) {
			Log.e("unknown format " + mimeType);
		} else {
			switch (mimeType) {
			case IMAGE_JPEG:
				ret = true;
				break;
			case IMAGE_PNG:
				ret = true;
				break;
			default:
				ret = false;
				break;
			}
		}
		return ret;
	}

	/**
	 * 画像をサーバーに送るアクション.
	 * ここにはリサイズのサーバに送る前処理も割りと含まれている
	 */
	protected class UploadAction extends RestApiBaseAction<Files> {
		protected FileDataModel mFile;
		protected Map<String, String> mHeaders;
		protected HttpEntity mEntity;
		/**
		 * Digest computed by DigestUtils on the file actually sent, possibly the resized copy, and
		 * put in the X-Cellar-Digest header.
		 */
		protected String mSha1;
		public UploadAction(Context context, FileDataModel fileData) {
			super(context);
			mFile = fileData;
			mHeaders = new LinkedHashMap<String, String>();
		}

		@Override
		public String getServerUri() {
			// Every file type goes to the same host; only the path from getApi changes.
			return "https://files.upload-host.example";
		}

		@Override
		public String getApi() {
			// The path is the prefix plus the lower-case FileType, e.g. "/upload/sylalix_photo".
			return API_UPLOAD_PREFIX + mFile.mFileType.toString();
		}

		@Override
		public boolean needAuthorization() {
			// Without authorization, the headers sent from here are exactly those prepare put into
			// mHeaders.
			return false;
		}

		@Override
		public Map<String, String> getCompleteRequestHeaders() {
			return getRequestHeaders();
		}

		@Override
		public Map<String, String> getRequestHeaders() {
			return mHeaders;
		}

		@Override
		public HttpEntity getRequestEntity() {
			return mEntity;
		}

		@Override
		public Files handleResponse(int statusCode, JSONObject response)
				throws JSONException {
			// On a 200 response, reads the three strings from the file object; getJSONObject and
			// getString throw JSONException if a key is missing. The model is looked up in
			// mFileSet by its original File. Any other status returns null.
			Log.d("StatusCode : " + statusCode + " "
					+ ((response == null) ? response : response.toString(2)));
			if (statusCode == 200) {
				JSONObject fileJson = response.getJSONObject(FILE);
				String fileRegisterKey = fileJson.getString(FILE_REGISTER_KEY);
				String fileHashString = fileJson.getString(FILE_HASH_STRING);
				String fileHashAlgorithm = fileJson.getString(FILE_HASH_ALGORITHM);

				FileDataModel fileData = mFileSet.get(mFile.mFile);
				Log.d("mFileSet size : " + mFileSet.size());
				fileData.setFileKeyInfo(fileRegisterKey, fileHashString, fileHashAlgorithm);
				return Files.this;
			} else {
				return null;
			}
		}
		
		/**
		 * The order of checks matters: the size check and digest come after the JPEG resize, so
		 * they measure the bytes actually uploaded. Rule failures throw RestApiException with a
		 * message resource, while digest failures or a null MIME type return false instead.
		 */
		@Override
		public boolean prepare() throws RestApiException {
			// プロフィールアイコンを設定する場合、現在アニメーションGIFを非対応とする
			boolean result = false;
			Log.trace();
			File file = mFile.getFile();
			FileType fileType = mFile.getFileType();
			MimeType mimeType = mFile.getMimeType();
			
			if (file == null || !file.exists()) { // ファイルが存在しない
				throw new RestApiException(mContext, R.string.social_api_files_error_local_file_not_exists);
			}

			// ファイル形式チェック
			switch (fileType) {
			case SYLALIX_PHOTO:
				if (!Files.isSupportedForPhoto(mimeType)) {
					throw new RestApiException(mContext, R.string.dialog_imgpick_unsupported_format);
				}
				break;
			case SYLALIX_PROFILE_ICON:
				if (!Files.isSupportedForProfileIcon(file)) {
					throw new RestApiException(mContext, R.string.dialog_imgpick_unsupported_format);
				}
				break;
			case SYLALIX_COVER_PICTURE:
				if (!Files.isSupportedForCoverPicture(mimeType)) {
					throw new RestApiException(mContext, R.string.dialog_imgpick_unsupported_format);
				}
				break;
			case SYLALIX_AUDIO:
				if (MimeType.AUDIO_MP4 != mimeType) {
					// m4aのみ対応
					throw new RestApiException(mContext, R.string.dialog_imgpick_unsupported_format);
				}
				break;
			default:
				// このケースは存在しない
				break;
			}

			// A null MIME type can only get this far for SYLALIX_PROFILE_ICON, because the other
			// three checks above reject null; the pixel handling is then skipped.
			if (mimeType != null) switch (mimeType) {
			case IMAGE_GIF:
			case IMAGE_PNG: {
				// ピクセル数の上限チェック
				Dimension dimension = BitmapUtils.getImageDimension(file);
				// PNG and GIF are never resized; they are rejected if either side exceeds 1024 px,
				// e.g. a 1200x800 PNG.
				if (dimension.getHeight() > MAX_IMAGE_HEIGHT_LIMIT_PX || dimension.getWidth() > MAX_IMAGE_WIDTH_LIMIT_PX) {
					throw new RestApiException(mContext,
							R.string.social_api_files_error_400_content_too_many_pixels);
				}
				break;
			}
			// The scale comes from the longer side. For 3000x2000, scale = 1024/3000 ≈ 0.341,
			// giving about 1024x683; a 2048x2048 square takes the height branch and gives 0.5; an
			// 800x600 image keeps 1.0 and is sent unchanged.
			case IMAGE_JPEG:
				// サイズが大き過ぎる場合は縮小
				File tempFile = TemporaryFileManager.createTemporaryFile();
				Dimension d = BitmapUtils.getImageDimension(file);
				float scale = 1.0f;
				if (d.getWidth() > d.getHeight()) {
					if (d.getWidth() > MAX_IMAGE_WIDTH_LIMIT_PX) {
						scale = (float) MAX_IMAGE_WIDTH_LIMIT_PX / d.getWidth();
					}
				} else {
					if (d.getHeight() > MAX_IMAGE_HEIGHT_LIMIT_PX) {
						scale = (float) MAX_IMAGE_HEIGHT_LIMIT_PX / d.getHeight();
					}
				}
				if (scale < 1.0f) {
					int quality = 95;
					int bytesAllocation = 32768;
					// Arguments are passed as set above: a 32768-byte buffer and quality 95. If no
					// temp file results, the original file stays in use and may then fail the size
					// check.
					ImageOperations.resizeWithScale(file, tempFile, scale, bytesAllocation, quality);
					if (tempFile.exists()) {
						// ファイルを差し替え
						file = tempFile;
					}
				}
				break;
			default:
				break;
			}

			// ファイルサイズチェック
			// エンコード後に容量が大きくなって無いか
			long size = file.length();
			// An empty file (size 0) is rejected with the same too-large message as anything over
			// 1048576 bytes. This also catches a JPEG that is still too big after resizing.
			if (size <= 0 || size > MAX_FILE_SIZE_1M_LIMIT) {
				throw new RestApiException(mContext, 
						R.string.social_api_files_error_400_content_too_large);
			}

			try {
				// On failure, returns false before any header or entity is set.
				mSha1 = DigestUtils.getSha1(file);
			} catch (NoSuchAlgorithmException e) {
				Log.e(e);
				return result;
			} catch (IOException e) {
				Log.e(e);
				return result;
			}

			// The header value is the digest with "SHA=" in front.
			mHeaders.put(X_CELLAR_DIGEST, "SHA=" + mSha1);
			if (mFile.mMimeType == null) {
				Log.e("mimeType is null");
			} else {
				// The content type is the model's MIME string, e.g. "image/jpeg" for a photo or
				// "audio/mp4" for audio.
				mEntity = new FileEntity(file, mFile.mMimeType.toString());
				result = true;
			}
			return result;
		}
		
		@Override
		public RestApiException handleException(RestApiException e) {
			// The parent handler runs first. For an HTTP error response, the error string from
			// parseJsonErrorType is matched by status: 400 against Error400, 404 against Error404,
			// and 500–599 against Error500, while other 4xx codes are left alone. For example,
			// status 400 with "content_too_large" gets the too-large message; unknown strings keep
			// the existing message.
			super.handleException(e);
			// エラーJSONのパース
			if (e.getErrorType() == RestApiException.ErrorType.HTTP_ERROR_RESPONSE) {
				String errorType = this.parseJsonErrorType();
				int statusCode = e.getStatusErrorCode();
				if (statusCode >= 400 && statusCode < 500) {
					switch (statusCode) {
					case 400:
						Error400 error400 = Error400.getErrorType(errorType);
						if (error400 != null) {
							e.setLocalizedMessage(mContext, error400.getStringId());
						}
						break;
					case 404:
						Error404 error404 = Error404.getErrorType(errorType);
						if (error404 != null) {
							e.setLocalizedMessage(mContext, error404.getStringId());
						}
						break;
					default:
						break;
					}
				} else if ( statusCode >= 500 && statusCode < 600) {
					Error500 error500 = Error500.getErrorType(errorType);
					if (error500 != null) {
						e.setLocalizedMessage(mContext, error500.getStringId());
					}
				}
			}
			Log.d(e.getLocalizedMessage());
			return e;
		}
	}
	
	/**
	 * 画像をサーバからダウンロードし、Fileを返す
	 */
	protected class DownloadAction extends RestApiBaseAction<File> {
		private Uri mUri;
		private Map<String, String> mQuery;
		private String mFilePrefix;
		
		public DownloadAction(Context context, String uri, String filePrefix, Map<String, String> query) {
			super(context);
			// getServerUri returns the whole parsed URI and getApi returns only its path.
			mUri = Uri.parse(uri);
			mFilePrefix = filePrefix;
			mQuery = query;
		}

		@Override
		public String getServerUri() {
			return mUri.toString();
		}

		@Override
		public String getApi() {
			return mUri.getPath();
		}
		
		@Override
		public boolean needAuthorization() {
			return false;
		}
		
		@Override
		public Map<String, String> getApiParameter() {
			return mQuery;
		}
		
		@Override
		public RestApiActionInterface.ActionType getActionType() {
			return RestApiActionInterface.ActionType.GET;
		}
		
		@Override
		public boolean appendJsonPostFixToApiPath() {
			return false;
		}

		@Override
		public boolean isSuccessStatusCode(int statusCode) {
			return (HttpStatus.SC_OK == statusCode);
		}
		
		@Override
		public File handleResponse(HttpResponse response)
				throws IllegalStateException, IOException {
			// The Content-type header must equal a MimeType string exactly; a missing header, or
			// one with extra parameters, gives no match and no suffix, e.g. "image/png" gives
			// ".png".
			if (response.getStatusLine().getStatusCode() == 200) {
				File result = null;
				Header contentTypeHeader = response.getFirstHeader("Content-type");
				String contentType = null;
				if (contentTypeHeader != null) {
					contentType = contentTypeHeader.getValue();
				}
				MimeType mimeType = null;
				for (MimeType m : MimeType.values()) {
					if (m.toString().equals(contentType)) {
						mimeType = m;
						break;
					}
				}
				File cacheDir = mContext.getCacheDir();
				File tempFile = null;
				String suffix = "";
				if (mimeType != null) {
					if (mimeType.getFileExtension() != null && mimeType.getFileExtension().length() > 0) {
						suffix = "." + mimeType.getFileExtension();
					}
				}
				// File.createTempFile needs a prefix of at least three characters and otherwise
				// throws IllegalArgumentException, which is not caught here; an IOException is
				// only logged.
				try {
					tempFile =
							File.createTempFile(mFilePrefix, suffix, cacheDir);
				} catch (IOException e) {
					Log.e(e);
				}
				InputStream is = response.getEntity().getContent();
				// The returned File is whatever FileUtils.saveToFile gives for the body stream and
				// the temp file.
				result = FileUtils.saveToFile(is, tempFile);
				return result;
			} else {
				return null;
			}
		}
		
		@Override
		public File handleResponse(int statusCode, JSONObject response) {
			return null;
		}
	}
}
