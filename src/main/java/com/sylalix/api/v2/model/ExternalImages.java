/*
 * Holds a list of external images fetched from the server's external image listing and downloads
 * their small or large files into a shared on-disk cache. list() runs a ListAction whose response
 * is parsed into this same instance, so the images of repeated calls build up in one ordered map
 * until clear() is called. Each ExternalImage is a non-static inner object and hands its download,
 * delete and file-lookup calls back to the enclosing ExternalImages. The cache directory is static
 * and shared by every instance, and setPhotoFileCacheDirectory must run before any file is looked
 * up, downloaded or deleted. File names are built from the image's source, size and URL hash, and
 * FileCacheManager is kept in step when files are downloaded, found at startup or deleted.
 */
package com.sylalix.api.v2.model;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.sylalix.api.v2.model.task.FileCacheManager;
import com.sylalix.api.v2.model.task.ParallelTask;
import com.sylalix.api.v2.model.task.RestApiActionInterface;
import com.sylalix.api.v2.model.task.RestApiActionTask;
import com.sylalix.api.v2.model.task.RestApiBaseAction;
import com.sylalix.api.v2.model.task.RestApiEventHandler;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ymst.android.sylalix.util.FileUtils;
import ymst.android.sylalix.util.Log;

public class ExternalImages extends BaseModel {

    /**
     * Every cached image file name starts with this prefix; the startup scan in
     * setPhotoFileCacheDirectory registers only files that start with it.
     */
    public static final String IMAGE_FILE_PREFIX = "external_image_";
    private static final String API_LIST_EXTERNAL_IMAGES = "/v2/external_images";
    public static final String JSON_KEY_PLURAL = "external_images";
    public static final String JSON_KEY_LINK_URL = "link_url";
    public static final String JSON_KEY_LINK_TEXT = "link_text";
    public static final String JSON_KEY_LICENSE_TYPE = "license_type";
    public static final String JSON_KEY_LICENSE_URL = "license_url";
    public static final String JSON_KEY_LICENSE_NAME = "license_name";
    public static final String JSON_KEY_ASPECT_RATIO = "aspect_ratio";
    public static final String JSON_KEY_SMALL_IMAGE_URL = "small_image_url";
    public static final String JSON_KEY_LARGE_IMAGE_URL = "large_image_url";
    public static final String JSON_KEY_SOURCE = "source";

    public enum Source {
        FLICKR;

        @Override
        public String toString() {
            // Gives the lower-case form used both as the "source" query value and in cache file
            // names, e.g. FLICKR becomes "flickr"; the JSON constructor upper-cases it again
            // before valueOf.
            return super.toString().toLowerCase(Locale.US);
        }
    }

    /**
     * Keyed by link URL, so a second image with the same link URL replaces the first entry's value
     * but keeps that entry's original position in the insertion order.
     */
    private Map<String, ExternalImage> mImagesData = new LinkedHashMap<String, ExternalImages.ExternalImage>();
    /**
     * Set from the pagination total of the last successful list response, not from the number of
     * images held, which may be smaller or, after several pages, larger.
     */
    private int mLastTotalOfListImages;
    public int getLastTotalOfListImages() {
        return mLastTotalOfListImages;
    }

    @Override
    public int getDataSize() {
        return mImagesData == null ? 0 : mImagesData.size();
    }

    public Collection<ExternalImage> getExternalImages() {
        // A read-only live view: it reflects later list results and clear() without being fetched
        // again.
        return mImagesData == null ? null : Collections.unmodifiableCollection(mImagesData.values());
    }

    public ExternalImage getExternalImage(int key) {
        if (mImagesData == null || key < 0 || key >= mImagesData.size()) {
            return null;
        }
        // Copies all values into a new list on every call to index them by insertion order, so
        // each lookup costs time in proportion to the number of images held.
        return new ArrayList<ExternalImage>(mImagesData.values()).get(key);
    }

    @Override
    protected Object toJson() throws JSONException {
        return null;
    }

    /**
     * Used for list responses: every image gets the Source of the request, whatever the JSON says.
     * A missing "external_images" array makes getJSONArray throw JSONException.
     */
    protected void parseJson(JSONObject obj, Source source) throws JSONException {
        ExternalImage image;
        if (obj == null) {
            Log.e("obj null");
        } else {
            JSONArray externalImages = obj.getJSONArray(JSON_KEY_PLURAL);
            for(int i = 0; i < externalImages.length(); i++) {
                image = new ExternalImage((JSONObject) externalImages.get(i), source);
                mImagesData.put(image.getLinkUrl(), image);
            }
        }
    }

    @Override
    protected void parseJson(JSONObject obj) throws JSONException {
        ExternalImage image;
        if (obj == null) {
            Log.e("obj null");
        } else {
            JSONArray externalImages = obj.getJSONArray(JSON_KEY_PLURAL);
            for(int i = 0; i < externalImages.length(); i++) {
                image = new ExternalImage((JSONObject) externalImages.get(i));
                mImagesData.put(image.getLinkUrl(), image);
            }
        }
    }

    /**
     * Builds a standalone image from a JSON string such as one produced by toJSONObjct; it is not
     * added to this collection, and a null string gives null.
     */
    public ExternalImage parseSingleJsonObj(String jsonObj) throws JSONException {
        ExternalImage obj = null;
        if (jsonObj != null) {
            JSONObject json = new JSONObject(jsonObj);
            obj = new ExternalImage(json);
        }
        return obj;
    }

    /**
     * Inner, non-static class: every image is bound to the ExternalImages that created it and uses
     * that instance for downloads and cache paths.
     */
    public class ExternalImage extends BaseModel {
        private String mLinkUrl;
        private String mLinkText;
        private String mLicenseName;
        private String mLicenseUrl;
        private String mLicenseType;
        private double mAspectRatioOfSmallImage;
        private String mSmallImageUrl;
        private String mLargeImageUrl;
        private Source mSource;

        public ExternalImage() {

        }

        /**
         * A "source" value that names no Source constant makes valueOf throw
         * IllegalArgumentException; a missing or JSON-null source leaves mSource null.
         */
        public ExternalImage(JSONObject image) throws JSONException {
            parseJson(image);
            if (!image.isNull(JSON_KEY_SOURCE)) {
                mSource = Source.valueOf(image.optString(JSON_KEY_SOURCE).toUpperCase(Locale.US));
            }
        }

        public ExternalImage(JSONObject image, Source source) throws JSONException {
            parseJson(image, source);
        }

        /**
         * Reads the fields first and then sets the source, so the given source wins over anything
         * parsed.
         */
        private void parseJson(JSONObject obj, Source source) throws JSONException {
            parseJson(obj);
            mSource = source;
        }

        @Override
        protected int getDataSize() {
            return 1;
        }

        /**
         * The source is written too, so an image rebuilt from this JSON by parseSingleJsonObj
         * keeps its Source.
         */
        @Override
        protected Object toJson() throws JSONException {
            JSONObject rinfo = new JSONObject();
            rinfo.put(JSON_KEY_LINK_URL, mLinkUrl);
            rinfo.put(JSON_KEY_LINK_TEXT, mLinkText);
            rinfo.put(JSON_KEY_LICENSE_TYPE, mLicenseType);
            rinfo.put(JSON_KEY_LICENSE_NAME, mLicenseName);
            rinfo.put(JSON_KEY_LICENSE_URL, mLicenseUrl);
            // org.json rejects NaN here, so an aspect ratio read from a non-numeric value makes
            // toJson throw and toJSONObjct return null.
            rinfo.put(JSON_KEY_ASPECT_RATIO, mAspectRatioOfSmallImage);
            rinfo.put(JSON_KEY_SMALL_IMAGE_URL, mSmallImageUrl);
            rinfo.put(JSON_KEY_LARGE_IMAGE_URL, mLargeImageUrl);
            // A null source leaves the "source" key out of the JSON, so the rebuilt image also has
            // no Source.
            rinfo.put(JSON_KEY_SOURCE, mSource == null ? null : mSource.toString());
            return rinfo;
        }

        @Override
        protected void parseJson(JSONObject obj) throws JSONException {
            if (obj == null) {
                Log.e("obj null");
            }

            // Each key that is absent or JSON null is skipped and leaves the field at its current
            // value, so a fresh image keeps null strings and an aspect ratio of 0.0.
            if (!obj.isNull(JSON_KEY_LINK_URL)) {
                this.setLinkUrl(obj.optString(JSON_KEY_LINK_URL));
            }
            if (!obj.isNull(JSON_KEY_LINK_TEXT)) {
                this.setLinkText(obj.optString(JSON_KEY_LINK_TEXT));
            }
            if (!obj.isNull(JSON_KEY_LICENSE_NAME)) {
                this.setLicenseName(obj.optString(JSON_KEY_LICENSE_NAME));
            }
            if (!obj.isNull(JSON_KEY_LICENSE_URL)) {
                this.setLicenseUrl(obj.optString(JSON_KEY_LICENSE_URL));
            }
            if (!obj.isNull(JSON_KEY_LICENSE_TYPE)) {
                this.setLicenseType(obj.optString(JSON_KEY_LICENSE_TYPE));
            }
            if (!obj.isNull(JSON_KEY_ASPECT_RATIO)) {
                // optDouble gives NaN when the value is not a number.
                this.setAspectRatioOfSmallImage(obj.optDouble(JSON_KEY_ASPECT_RATIO));
            }
            if (!obj.isNull(JSON_KEY_SMALL_IMAGE_URL)) {
                this.setSmallImageUrl(obj.optString(JSON_KEY_SMALL_IMAGE_URL));
            }
            if (!obj.isNull(JSON_KEY_LARGE_IMAGE_URL)) {
                this.setLargeImageUrl(obj.optString(JSON_KEY_LARGE_IMAGE_URL));
            }
        }

        /**
         * Returns the JSON as a string, or null when toJson throws; the failure is only logged.
         */
        public String toJSONObjct() {
            String obj = null;
            try {
                obj = toJson().toString();
            } catch (JSONException e) {
                Log.e(e);
            }
            return obj;
        }

        @Override
        public String toString() {
            return mAspectRatioOfSmallImage + " " + mLinkUrl;
        }

        public String getLinkUrl() {
            return mLinkUrl;
        }

        public void setLinkUrl(String linkUrl) {
            mLinkUrl = linkUrl;
        }

        public String getLinkText() {
            return mLinkText;
        }

        public void setLinkText(String linkText) {
            mLinkText = linkText;
        }

        public String getLicenseName() {
            return mLicenseName;
        }

        public void setLicenseName(String licenseName) {
            mLicenseName = licenseName;
        }

        public String getLicenseUrl() {
            return mLicenseUrl;
        }

        public void setLicenseUrl(String licenseUrl) {
            mLicenseUrl = licenseUrl;
        }

        public String getLicenseType() {
            return mLicenseType;
        }

        public void setLicenseType(String licenseType) {
            mLicenseType = licenseType;
        }

        public String getSmallImageUrl() {
            return mSmallImageUrl;
        }

        public void setSmallImageUrl(String smallImageUrl) {
            mSmallImageUrl = smallImageUrl;
        }

        public String getLargeImageUrl() {
            return mLargeImageUrl;
        }

        public void setLargeImageUrl(String largeImageUrl) {
            mLargeImageUrl = largeImageUrl;
        }

        public String getImageUrl(ImageSize imageSize) {
            String url;
            // Any size other than LARGE falls through to the small URL.
            switch(imageSize) {
                case LARGE:
                    url = getLargeImageUrl();
                    break;
                case SMALL:
                default:
                    url = getSmallImageUrl();
                    break;
            }
            return url;
        }

        public RestApiActionTask<File> downloadImageFile(final Context context, final ImageSize imageSize, final RestApiEventHandler<File> handler) {
            return ExternalImages.this.downloadImageFile(context, this, imageSize, handler);
        }

        public ParallelTask<File> downloadImageFile(final Activity activity, final ImageSize imageSize, final RestApiEventHandler<File> handler) {
            return ExternalImages.this.downloadImageFile(activity, this, imageSize, handler);
        }

        public boolean deleteImageFile(final Context context, final ImageSize imageSize) {
            return ExternalImages.this.deleteImageFile(context, this, imageSize);
        }

        public double getAspectRatioOfSmallImage() {
            return mAspectRatioOfSmallImage;
        }

        public void setAspectRatioOfSmallImage(double aspectRatioOfSmallImage) {
            mAspectRatioOfSmallImage = aspectRatioOfSmallImage;
        }

        public File getImageFileDescriptor(Context context, ImageSize imageSize) {
            return ExternalImages.this.getImageFileDescriptor(context, this, imageSize);
        }
    }

    /**
     * Starts the request at once on the task from getActionTask; the result arrives through
     * handler and is this same instance with the new page merged in.
     */
    public RestApiActionTask<ExternalImages> list(Context context, int offset, int count, String query, RestApiEventHandler<ExternalImages> handler) {
        RestApiActionInterface<ExternalImages> externalImageListAction = new ListAction(context, offset, count, query);
        RestApiActionTask<ExternalImages> task = getActionTask(context, handler);
        task.execute(externalImageListAction);
        return task;
    }

    /**
     * Query parameters are fixed at construction and the source is always FLICKR, so every listed
     * image is tagged FLICKR.
     */
    protected class ListAction extends RestApiBaseAction<ExternalImages> {
        private Map<String, String> mQuery = new HashMap<String, String>();
        private Source mSource;

        private ListAction(Context context, int offset, int count, String query) {
            super(context);
            mQuery.put("offset", String.valueOf(offset));
            mQuery.put("count", String.valueOf(count));
            mQuery.put("query", query);
            mSource = Source.FLICKR;
            mQuery.put("source", mSource.toString());
        }

        public ListAction(Context context, String query) {
            // Defaults to the first page of 20 results.
            this(context, 0, 20, query);
        }

        @Override
        public String getApi() {
            return API_LIST_EXTERNAL_IMAGES;
        }

        @Override
        public Map<String, String> getApiParameter() {
            return mQuery;
        }

        @Override
        public ActionType getActionType() {
            return ActionType.GET;
        }

        @Override
        public boolean isSuccessStatusCode(int statusCode) {
            boolean isValid = true;
            switch(statusCode) {
                case HttpStatus.SC_OK:
                    break;
                default:
                    isValid = false;
                    break;
            }
            return isValid;
        }

        @Override
        public ExternalImages handleResponse(int statusCode, JSONObject response) throws JSONException {
            ExternalImages photos = null;
            // Pretty-prints the response with an indent of 2 for the debug log, or logs "null"
            // when there is none.
            Log.d("StatusCode : " + statusCode + "\n" + (response == null ? response : response.toString(2)));

            switch(statusCode) {
                case HttpStatus.SC_OK:
                    // Only a 200 response that carries the "external_images" key produces a
                    // result; any other case returns null to the handler.
                    if (response != null && response.has(ExternalImages.JSON_KEY_PLURAL)) {
                        JSONArray jsonPhotos = response.optJSONArray(ExternalImages.JSON_KEY_PLURAL);
                        mLastTotalOfListImages = getPaginationResultSetTotal();
                        Log.d("# of images : " + jsonPhotos.length() + " among " + mLastTotalOfListImages);
                        parseJson(response, mSource);
                        // Returns the enclosing instance itself, not a copy, so callers share the
                        // accumulated map.
                        photos = ExternalImages.this;
                    }
                    break;
                default:
                    break;
            }

            return photos;
        }

    }

    public enum ImageSize {
        SMALL,
        LARGE,
    }

    public RestApiActionTask<File> downloadImageFile(final Context context, final ExternalImage image, final ImageSize imageSize, final RestApiEventHandler<File> handler) {
        RestApiActionInterface<File> downloadImageFileAction = new DownloadImageFileAction(context, image, imageSize);
        RestApiActionTask<File> downloadTask = getActionTask(context, handler);
        downloadTask.execute(downloadImageFileAction);
        return downloadTask;
    }

    public ParallelTask<File> downloadImageFile(final Activity activity, final ExternalImage image, final ImageSize imageSize, final RestApiEventHandler<File> handler) {
        // Unlike the Context overload, this one runs through executeParallelTask tied to the
        // Activity rather than through getActionTask.
        final RestApiBaseAction<File> downloadImageFileAction = new DownloadImageFileAction(activity, image, imageSize);
        ParallelTask<File> downloadTask = new ParallelTask<File>(activity, downloadImageFileAction, handler);
        return executeParallelTask(activity, downloadTask);
    }

    /**
     * Fetches the image URL directly rather than an API endpoint: the full URL is the server URI,
     * no JSON suffix is added to the path, no authorization is sent and no request headers are
     * set.
     */
    protected class DownloadImageFileAction extends RestApiBaseAction<File> {

        private Uri mUrl;
        private ExternalImage mImage;
        private ImageSize mImageSize;

        public DownloadImageFileAction(Context context, ExternalImage image, ImageSize imageSize) {
            super(context);
            mImage = image;
            mImageSize = imageSize;
            // The URL is picked once at construction, so later changes to the image's URLs do not
            // affect this request.
            String url = mImage.getImageUrl(mImageSize);
            mUrl = Uri.parse(url);
        }

        @Override
        public String getServerUri() {
            return mUrl.toString();
        }

        @Override
        public String getApi() {
            return mUrl.getPath();
        }

        @Override
        public boolean appendJsonPostFixToApiPath() {
            return false;
        }

        @Override
        public boolean needAuthorization() {
            return false;
        }

        @Override
        public Map<String, String> getCompleteRequestHeaders() {
            return null;
        }

        @Override
        public ActionType getActionType() {
            return ActionType.GET;
        }

        @Override
        public boolean isSuccessStatusCode(int statusCode) {
            boolean isValid = true;
            switch(statusCode) {
                case HttpStatus.SC_OK:
                    break;
                default:
                    isValid = false;
                    Log.e("statusCode " + statusCode + " is not expected. HTTP RESPONSE exception will be thrown.");
                    break;
            }
            return isValid;
        }

        @Override
        public File handleResponse(HttpResponse response) throws IllegalStateException, IOException {
            // Records the status code before the body is read, so the base action can see it even
            // when no file is returned.
            this.setResponseStatusCode(response.getStatusLine().getStatusCode());
            Log.d("statusCode " + response.getStatusLine().getStatusCode());

            File file;
            switch(response.getStatusLine().getStatusCode()) {
                case HttpStatus.SC_OK:
                    // Writes to the same path that getImageFileDescriptor gives for this image and
                    // size, so a later lookup finds the downloaded file.
                    file = getImageFileDescriptor(mContext, mImage, mImageSize);
                    Log.d("file " + file);
                    Log.d("response " + response);
                    FileUtils.saveToFile(response.getEntity().getContent(), file.toString());
                    if (file.exists()) {
                        // Registered under the bare file name, the same key getImageFileDescriptor
                        // and deleteImageFile use.
                        FileCacheManager.put(file.getName(), file);
                    }
                    break;
                default:
                    file = null;
                    break;
            }

            return file;
        }

        @Override
        public File handleResponse(int responseCode, JSONObject response) {
            return null;
        }
    }

    public File getImageFileDescriptor(final Context context, final ExternalImage image, final ImageSize imageSize) {
        final String imageUrl = image.getImageUrl(imageSize);
        // The cache file name is derived from the image URL hash, with its sign spelled out
        int hashCode = imageUrl.hashCode();
        // Example: a hash of -123 gives "MINUS_123" and 123 gives "PLUS_123". Math.abs leaves
        // Integer.MIN_VALUE negative, so that one hash gives "MINUS_-2147483648".
        String sign = hashCode >= 0 ? "PLUS_" : "MINUS_";
        String fileHashCode = sign + Math.abs(hashCode);
        // The image must carry a Source: from its request, or from JSON that toJson wrote. An
        // image built from JSON without one has mSource null, and this line then throws.
        final String fileName = IMAGE_FILE_PREFIX + image.mSource.toString() + "_" + imageSize.name().toLowerCase(Locale.US) + "_" + fileHashCode + ".jpg";
        // e.g. external_image_flickr_small_PLUS_123.jpg inside the cache directory.
        final String filePath = getImageFileCacheDirectory() + "/" + fileName;
        // A file already known to FileCacheManager under this name is returned as is; otherwise a
        // File for the expected path is made without touching the disk.
        File file = FileCacheManager.get(fileName);

        if(file == null) {
            file = new File(filePath);
        }

        // The file may or may not exist; callers must check exists() themselves before reading it.
        if (file.exists()) {
            final String errMsg = file.toString() + " is already existing";
            Log.d(errMsg);
        }
        return file;
    }

    public boolean deleteImageFile(final Context context, final ExternalImage image, final ImageSize imageSize) {
        File file = getImageFileDescriptor(context, image, imageSize);
        // Starts as true, so asking to delete a file that is not there counts as success.
        boolean result = true;

        if(file != null && file.exists()) {
            final String dirPath = getImageFileCacheDirectory() + "/";
            // Recovers the bare file name by stripping the cache directory prefix, which matches
            // only when the directory's string form equals the start of the absolute path; the
            // name is removed from FileCacheManager before the file is deleted.
            final String fileName = file.getAbsolutePath().substring(dirPath.length());
            FileCacheManager.remove(fileName);
            result = file.delete();
        }

        return result;
    }

    /**
     * Static, so one directory serves all instances and must be set before any image file is
     * resolved.
     */
    private static File mCacheFileFolder = null;
    public static File getImageFileCacheDirectory() {
        if (mCacheFileFolder == null) {
            Log.e("cache folder is not set");
        }
        return mCacheFileFolder;
    }

    /**
     * Besides storing the directory, registers every prefixed JPEG already in it with
     * FileCacheManager, so files downloaded in earlier sessions are found without being downloaded
     * again.
     */
    public static void setPhotoFileCacheDirectory(File dir) {
        mCacheFileFolder = dir;
        if (mCacheFileFolder == null) {
            Log.e("cache folder set to null");
        } else {
            final FilenameFilter filter = new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    File file = new File(dir, filename);
                    return FileUtils.isJpegExtension(file) && filename.toLowerCase(Locale.US).startsWith(IMAGE_FILE_PREFIX);
                }

            };
            File[] listFiles = mCacheFileFolder.listFiles(filter);
            // listFiles gives null when the path is not a readable directory, in which case
            // nothing is registered.
            if (listFiles != null) {
                for (File f: listFiles) {
                    Log.d("\nPut " + f.getName());
                    FileCacheManager.put(f.getName(), f);
                }
            }
        }
    }

    @Override
    public String toString() {
        return null;
    }

    /**
     * Empties the image map only; the last pagination total and any cached files are kept.
     */
    public void clear() {
        if (mImagesData != null) {
            mImagesData.clear();
        }
    }
}
