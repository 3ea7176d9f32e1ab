/*
 * Keeps parsed photo records keyed by photo id in insertion order, and wraps each photo REST call
 * (create, show, update, destroy, list, favorite, repost, file download) in an action object run
 * through a task from BaseModel. Each action's handleResponse writes the reply back into shared
 * state: it merges photos into this instance or a caller-supplied container, stores pagination
 * totals in the mLastTotal fields, or adjusts favorite counts in place. Downloaded image files
 * live in a static cache folder under names built from user id, photo id and scale, and are
 * registered in FileCacheManager under those bare names. setPhotoFileCacheDirectory should run
 * before any PhotoDataModel is built, because every PhotoDataModel constructor computes its file
 * descriptors from that folder. Photos also acts as its own Iterator over the stored records,
 * using one shared cursor.
 */
package com.sylalix.api.v2.model;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.sylalix.api.v2.model.exception.RestApiException;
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
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ymst.android.sylalix.socialService.AccountProviderInterface;
import ymst.android.sylalix.socialService.FacebookService;
import ymst.android.sylalix.util.DateTimeUtils;
import ymst.android.sylalix.util.FileUtils;
import ymst.android.sylalix.util.Log;

public class Photos extends BaseModel implements Iterator<Photos.PhotoDataModel> {
    /**
     * Joined with a photo id and sometimes a suffix to form per-photo endpoints. For example,
     * "/v2/photos/" + "p9" + API_PARTS_FAVORITE gives "/v2/photos/p9/favorite". UpdateAction,
     * DestroyAction and ShowAction use it with no suffix.
     */
    private static final String API_PREFIX = "/v2/photos/";
    private static final String API_FAV_PHOTOS_POSTFIX = "/favorited_photos";
    private static final String API_GET_ID_BY_LABEL_POSTFIX = "/get_id_by_label/";
    private static final String API_PHOTOS_POSTFIX = "/photos";
    private static final String API_PHOTOS = "/v2/photos";
    /**
     * These three templates are filled with String.format(Locale.US, template, photoId), so "%s"
     * becomes the id. For example, photo "p9" gives "/v2/photos/p9/repost". Locale.US keeps the
     * formatting independent of the device locale.
     */
    private static final String API_REPOST_TEMPLATE = "/v2/photos/%s/repost";
    private static final String API_CANCEL_REPOST_TEMPLATE = "/v2/photos/%s/cancel_repost";
    private static final String API_REPOST_USERS_TEMPLATE = "/v2/photos/%s/repost_users";

    /**
     * Download path prefix used only by GetPhotoFileAction. It is followed by user id, "/", photo
     * id, "_" and the lower-case scale name, for example "/photos/u1/p9_keep640".
     */
    private static final String API_DOWNLOAD_PREFIX = "/photos/";
    private static final String API_PARTS_FAVORITE = "/favorite";
    private static final String API_PARTS_UNFAVORITE = "/unfavorite";
    private static final String API_PARTS_FAVED_USERS = "/favorited_users";

    /**
     * Top-level response keys. Single-photo replies wrap the photo object under "photo", and list
     * replies carry a JSON array under "photos". PhotoDataModel.parseJson accepts both the wrapped
     * and the bare form.
     */
    public static final String JSON_KEY_PLURAL = "photos";
    public static final String JSON_KEY_SINGLE = "photo";
    public static final String FEATURED_PHOTOS_TYPE_NORMAL = "normal";
    public static final String FEATURED_PHOTOS_TYPE_RANDOM = "random";

    /**
     * Query key for the list endpoint. ListAction fills it with CollectionType.POPULAR's
     * lower-case name when the caller leaves it out. ListUserPhotosAction sends it only for the
     * profile-board candidate collection.
     */
    public static final String KEY_REQUEST_COLLECTION = "collection";
    public static final String KEY_REQUEST_POPULAR_PHOTOS_TYPE = "popular_photos_type";
    /**
     * Field names read by PhotoDataModel.parseJson and written by the actions' request builders.
     * The STR, INT, BOOL, OBJ and ARR parts of the constant names match the getter each parser
     * call uses (optString, optInt, optBoolean and so on).
     */
    public static final String KEY_STR_ID = "id";
    public static final String KEY_STR_DESCRIPTION = "description";
    public static final String KEY_STR_POST_TYPE = "type";
    public static final String KEY_STR_PROFILE_BOARD_CONTAINER_ID = "profile_board_container_id";
    public static final String KEY_STR_CREATED_AT = "created_at";
    public static final String KEY_STR_TAKEN_AT = "taken_at";
    public static final String KEY_INT_COMMENT_COUNT = "comment_count";
    public static final String KEY_INT_FAV_COUNT = "favorite_count";
    public static final String KEY_INT_REPOST_COUNT = "repost_count";
    public static final String KEY_DOUBLE_ASPECT_RATIO = "aspect_ratio";
    public static final String KEY_BOOL_FAVORITED = "favorited";
    public static final String KEY_BOOL_PROTECTED = "protected";
    public static final String KEY_BOOL_REPOSTED = "reposted";
    public static final String KEY_INT_VIEW_COUNT = "view_count";
    public static final String KEY_STR_PUBLIC_URL = "public_url";
    public static final String KEY_OBJ_USER = "user";
    public static final String KEY_OBJ_REPOST_SOURCE_PHOTO = "source_photo";
    public static final String KEY_ARR_COMMENTS = "comments";
    public static final String KEY_BOOL_COMMENT_TRUNCATED = "comments_truncated";
    public static final String KEY_ARR_TAG_NAMES = "tag_names";
    public static final String KEY_OBJ_TAGS = "tags";
    public static final String KEY_BOOL_TAGS_TRUNCATED = "tags_truncated";
    public static final String KEY_OBJ_AD_CAMPAIGN = "ad_campaign";
    public static final String KEY_OBJ_DESTINATIONS = "destinations";
    public static final String KEY_ARR_FAV_USERS = "favorited_users";
    public static final String KEY_ARR_REPOST_USERS = "repost_users";
    public static final String KEY_OBJ_CAMERA_PROPS = "camera_properties";
    public static final String KEY_OBJ_LOCATIONS = "locations";
    public static final String KEY_BOOL_FAVED_USERS_TRUNCATED = "favorited_users_truncated";
    public static final String KEY_BOOL_REPOST_USERS_TRUNCATED = "repost_users_truncated";
    public static final String KEY_STR_IMAGE_SRC = "image_source";
    public static final String KEY_STR_FILTER_NAME = "filter_name";
    public static final String KEY_STR_FRAME_NAME = "frame_name";
    public static final String KEY_STR_PROVIDER = "provider";
    public static final String KEY_STR_ACCESS_TOKEN = "access_token";
    public static final String KEY_STR_OAUTH_TOKEN = "oauth_token";
    public static final String KEY_STR_OAUTH_TOKEN_SECRET = "oauth_token_secret";
    public static final String KEY_STR_ACCOUNT = "accounts";
    public static final String KEY_STR_ACCOUNT_PROVIDER = "account_provider";
    public static final String KEY_STR_ACCOUNT_ACCESS_TOKEN = "account_access_token";

    /**
     * Every cached file name starts with this prefix. setPhotoFileCacheDirectory registers only
     * jpeg files whose lower-cased name starts with it, so other files in the folder are ignored.
     */
    public static final String PHOTO_FILE_PREFIX = "photo_";

    /**
     * an access key to the photo data by its id.
     */
	private Map<String, PhotoDataModel> mPhotosData = new LinkedHashMap<String, PhotoDataModel>();

	/**
	 * Static, so every Photos instance and every PhotoDataModel share one cache folder. It stays
	 * null until setPhotoFileCacheDirectory is called, and passing null to that method clears it
	 * again.
	 */
	private static File mCacheFileFolder;

    /**
     * Each field holds the pagination total from the most recent successful response of the
     * matching list action, and is 0 until such a response arrives. A failed call or a reply
     * without the photos key leaves the previous value in place.
     */
    private int mLastTotalOfListPhotos;
    private int mLastTotalOfListUserPhotos;
    private int mLastTotalOfListUserFavoritedPhotos;
    /**
     * Written by both ListFavoritedUsersAction and GetRepostUsersAction, so it holds the total
     * from whichever of the two finished last.
     */
    private int mLastTotalOfListFavoritedUsers;

    /**
     * The cursor shared by hasNext, next and remove. It is replaced each time iterator() is
     * called, which restarts iteration from the first stored photo.
     */
    private Iterator<PhotoDataModel> mIterator;

    /**
     * The Files passed to the most recent create or uploadAndCreate call, kept so that upload
     * actions can be generated from the same set of files.
     */
    private Files mFiles;

    /**
     * {@link #list(Context, Map, RestApiEventHandler)} の呼び出し結果件数が返るので、
     * その値を取得します。
     *
     * @return 取得件数
     * <p> APIの戻り値のpaginationのtotal  }
     */
    public int getLastTotalOfListPhotos() {
        // Returns whatever the last 200 reply with a "photos" array stored. The value is not
        // cleared between calls, so a failed list call leaves the older total readable here.
        return mLastTotalOfListPhotos;
    }

    /**
     * {@link #listUserPhotos(Context, String, int, int, RestApiEventHandler)} の呼び出し結果件数が返るので、
     * その値を取得します。
     *
     * @return 取得件数
     * <p> APIの戻り値のpaginationのtotal  }
     */
    public int getLastTotalOfListUserPhotos() {
        return mLastTotalOfListUserPhotos;
    }

    /**
     * {@link #listUserFavoritedPhotos(Context, String, int, int, RestApiEventHandler)} の呼び出し結果件数が返るので、
     * その値を取得します。
     *
     * @return 取得件数
     * <p> APIの戻り値のpaginationのtotal  }
     */
    public int getLastTotalOfListUserFavoritedPhotos() {
        return mLastTotalOfListUserFavoritedPhotos;
    }

    /**
     * {@link #listFavoritedUsers(Context, String, int, int, Date, Users, RestApiEventHandler)} の呼び出し結果件数が返るので、
     * その値を取得します。
     *
     * @return 取得件数
     * <p> APIの戻り値のpaginationのtotal  }
     */
    public int getLastTotalForListFavoritedUsers() {
        return mLastTotalOfListFavoritedUsers;
    }

    /**
     * Get the file descriptor for the photo.
     *
     * @param context
     * @param photoId        photo-id
     * @param userId         user-id
     * @param photoScaleType
     * @return
     * @see PhotoScaleType
     */
    public File getPhotoFileDescriptor(Context context, String photoId, String userId, PhotoScaleType photoScaleType) {
        // Prefer the file registered in the cache manager, otherwise point into the cache folder.
        final String photoFileName = PHOTO_FILE_PREFIX + userId + "_" + photoId + "_" + photoScaleType.toString() + ".jpg";
        // Path inside the cache folder. For example, user "u1", photo "p9" and KEEP640 give the
        // name "photo_u1_p9_keep640.jpg" under that folder. If the folder was never set,
        // getPhotoFileCacheDirectory logs an error and the string concatenation makes the path
        // begin with "null/".
        final String cacheFileName = getPhotoFileCacheDirectory() + "/" + photoFileName;
        // An entry in FileCacheManager, keyed by the bare file name, wins over the computed path.
        // This lets files found by the folder scan or saved by a download be reused directly.
        File cache = FileCacheManager.get(photoFileName);
        File fd = null;
        if (cache == null) {
            fd = new File(cacheFileName);
        } else {
            fd = cache;
        }
        // Existence is only logged. A descriptor is returned whether or not the file is on disk,
        // so callers must check exists() before reading it.
        if (fd.exists()) {
            Log.d(fd.toString() + " is already existing");
        }
        return fd;
    }

    /**
     * Delete the photo file.
     *
     * @param context
     * @param photoId
     * @param userId
     * @param photoScaleType
     */
    public boolean deletePhotoFile(Context context, String photoId, String userId, PhotoScaleType photoScaleType) {
        // Starts true so that a file that is absent counts as successfully deleted. Only an actual
        // File.delete failure returns false.
        boolean result = true;
        final File file = getPhotoFileDescriptor(context, photoId, userId, photoScaleType);
        if (file != null && file.exists()) {
            final String target = getPhotoFileCacheDirectory() + "/";
            // Strips the folder path plus "/" to recover the bare name that FileCacheManager uses
            // as its key. For example, "/c/photo_u1_p9_square120.jpg" with folder "/c" gives
            // "photo_u1_p9_square120.jpg".
            final String filename = file.getAbsolutePath().substring(target.length());
            // The cache entry is dropped before the delete, so later lookups stop returning this
            // File even if File.delete then fails.
            FileCacheManager.remove(filename);
            result = file.delete();
        }
        return result;
    }

    /**
     * Returns the HTTP resource Uri of the specified photo file.
     *
     * @param context
     * @param photoId
     * @param userId
     * @param photoScaleType
     * @return
     */
    public Uri getPhotoRemoteUri(Context context, String photoId, String userId, PhotoScaleType photoScaleType) {
        // The action is built only to reuse its host and path; it is never executed, so no request
        // is made. The result is the image server URI followed by
        // "/photos/<user>/<photo>_<scale>".
        final GetPhotoFileAction action = new GetPhotoFileAction(context, photoId, userId, photoScaleType);
        String uri = action.getServerUri() + action.getApi();
        Log.d(uri);
        return Uri.parse(uri);
    }

    /**
     * Add the photo information to this Photos instance using the JSON data included
     * the specified JSON object.
     *
     * @param jsonResponse
     * @return added photo-id. If the specified JSON object has not include
     * photo information, null is returned.
     * @throws JSONException the specified JSON object is illegal data.
     */
    public String add(JSONObject jsonResponse) throws JSONException {
        Log.trace();
        String photoId = null;
        // Expects the wrapped form. The id is read from the inner "photo" object, while the whole
        // wrapper goes to PhotoDataModel, whose parseJson unwraps it again. A reply without
        // "photo" adds nothing and returns null. Re-adding an existing id replaces the record but
        // keeps its original position, because LinkedHashMap keeps insertion order on overwrite.
        if (jsonResponse.has(JSON_KEY_SINGLE)) {
            // The cast requires the id to be a JSON string. A numeric id makes get return a
            // number, and the cast throws ClassCastException.
            String id = (String) ((JSONObject) jsonResponse.get(JSON_KEY_SINGLE)).get(KEY_STR_ID);
            mPhotosData.put(id, new PhotoDataModel(jsonResponse));
            photoId = id;
        }
        return photoId;
    }

    /**
     * Constructor.Create empty instance.
     */
    public Photos() {
        super();
    }

    /**
     * Constructor.Photo json data is expected.
     * If JSONObject is an array, all of the data will be added to this instance.
     *
     * @param jsonResponse
     * @throws JSONException
     */
    public Photos(JSONObject... jsonResponse) throws JSONException {
        // Each argument must wrap its photo under "photo". A missing key makes JSONObject.get
        // throw JSONException, and the remaining arguments are then not parsed. An explicit null
        // array is allowed and yields an empty container.
        this();
        if (jsonResponse != null) {
            for (JSONObject json : jsonResponse) {
                parseJson(json);
            }
        }
    }

    /**
     * Array elements are bare photo objects with no wrapper, so they are parsed with
     * parseInnerPhoto set to true. An element that is not an object makes getJSONObject throw and
     * stops the loop.
     */
    public Photos(JSONArray jsonArrayResponse) throws JSONException {
        this();
        if (jsonArrayResponse != null) {
            for (int i = 0; i < jsonArrayResponse.length(); i++) {
                final JSONObject json = jsonArrayResponse.getJSONObject(i);
                parseJson(json, true);
            }
        }
    }

    /**
     * Passing true treats the object as a bare photo; passing false expects the "photo" wrapper.
     * Unlike the varargs constructor, a null object is rejected at once with NullPointerException.
     */
    public Photos(JSONObject jsonResponse, boolean withoutTopLevelKey) throws JSONException {
        this();
        if (jsonResponse == null) {
            throw new NullPointerException("json object is null");
        }
        parseJson(jsonResponse, withoutTopLevelKey);
    }

    /**
     * Upload the photos instance and create the photo instances in Sylalix, sequencially.
     */
    public RestApiActionTask<Photos> uploadAndCreate(Context context, Files files, Photos photosContainer, boolean isProtected, Destinations destinationDataModel, List<String> tagNames, RestApiEventHandler<Photos> handler) {
        mFiles = files;
        // Create actions are built from the same files as the upload actions, in the same
        // iteration order. Unlike create, there is no empty check here: with null or empty files,
        // creationDatasource is null and reading its length below throws NullPointerException.
        final CreateAction[] creationDatasource = generateCreateActions(context, mFiles, photosContainer, isProtected, destinationDataModel, tagNames);
        final Files.UploadAction[] uploadDatasource = mFiles.generateUploadActions(context);

        // Upload actions fill the first slots and create actions follow. For three files the array
        // is [upload0, upload1, upload2, create0, create1, create2], and it is handed to one task
        // in that order.
        RestApiActionInterface<Photos>[] datasource = new RestApiActionInterface[uploadDatasource.length + creationDatasource.length];
        System.arraycopy(uploadDatasource, 0, datasource, 0, uploadDatasource.length);
        System.arraycopy(creationDatasource, 0, datasource, uploadDatasource.length, creationDatasource.length);

        RestApiActionTask<Photos> task = getActionTask(context, handler);
        task.execute(datasource);
        return task;
    }

    /**
     * Upload the instance and create the photo instnaces.
     *
     * @param context
     * @param handler
     * @return
     */
    public RestApiActionTask<Photos> uploadAndCreate(Context context, Files files, RestApiEventHandler<Photos> handler) {
        // Convenience overload. Created photos go into this instance, unprotected, with no
        // destinations and no tags.
        return uploadAndCreate(context, files, this, false, null, null, handler);
    }

    public RestApiActionTask<Photos> uploadAndCreate(Context context, Files files, List<String> tagNames, RestApiEventHandler<Photos> handler) {
        return uploadAndCreate(context, files, this, false, null, tagNames, handler);
    }

    public RestApiActionTask<Photos> create(Context context, Files files, Photos photosContainer, RestApiEventHandler<Photos> handler) {
        return create(context, files, photosContainer, false, null, null, handler);
    }

    public RestApiActionTask<Photos> create(Context context, Files files, List<String> tagNames, Photos photosContainer, RestApiEventHandler<Photos> handler) {
        return create(context, files, photosContainer, false, null, tagNames, handler);
    }

    /**
     * Returns null when there are no files to create from. In that case no task is built and the
     * handler is never invoked, so callers must handle a null return.
     */
    public RestApiActionTask<Photos> create(Context context, Files files, Photos photosContainer, boolean isProtected, Destinations destinationDataModel, List<String> tagNames, RestApiEventHandler<Photos> handler) {
        mFiles = files;
        final CreateAction[] datasource = generateCreateActions(context, mFiles, photosContainer, isProtected, destinationDataModel, tagNames);
        RestApiActionTask<Photos> task = null;
        if (datasource != null && datasource.length > 0) {
            task = getActionTask(context, handler);
            task.execute(datasource);
        } else {
            Log.d("No tasks to do");
        }
        return task;
    }

    /**
     * Builds one CreateAction per file in iterator order. All actions share the same container,
     * destinations, tag list and protected flag. Null or empty files give null rather than an
     * empty array. The loop relies on the iterator yielding exactly getDataSize() items.
     */
    protected CreateAction[] generateCreateActions(Context context, Files files, Photos photos, boolean isProtected, Destinations destinations, List<String> tagNames) {
        CreateAction[] createDatasource = null;
        if (files != null && files.getDataSize() > 0) {
            final Iterator<Files.FileDataModel> iterator = files.iterator();
            createDatasource = new CreateAction[files.getDataSize()];
            for (int i = 0; i < createDatasource.length; i++) {
                createDatasource[i] = new CreateAction(context, iterator.next(), photos);
                // The settings are applied after construction because the CreateAction constructor
                // resets protected to false. Setting them before the constructor finished would be
                // overwritten.
                createDatasource[i].setDestination(destinations);
                createDatasource[i].setTagNames(tagNames);
                createDatasource[i].setProtected(isProtected);
            }
        } else {
            Log.d("No actions created");
        }
        return createDatasource;
    }

    public RestApiActionTask<Photos> show(Context context, String photoId, RestApiEventHandler<Photos> handler) {
        // The reply is merged into this instance, replacing any stored record with the same id,
        // and this instance is what the handler receives.
        ShowAction action = new ShowAction(context, photoId, this);
        RestApiActionTask<Photos> task = getActionTask(context, handler);
        task.execute(action);
        return task;
    }

    public RestApiActionTask<Photos> update(Context context, String photoId, boolean isProtected, Destinations destinationDataModel, List<String> tagNames, RestApiEventHandler<Photos> handler) {
        // The update reply, if it carries "photo", is parsed back into this instance, so the
        // stored record reflects the server's updated state.
        UpdateAction action = new UpdateAction(context, photoId, isProtected, destinationDataModel, tagNames, this);
        RestApiActionTask<Photos> task = getActionTask(context, handler);
        task.execute(action);
        return task;
    }

    public RestApiActionTask<Void> destroy(Context context, String photoId, RestApiEventHandler<Void> handler) {
        DestroyAction action = new DestroyAction(context, photoId);
        RestApiActionTask<Void> task = getActionTask(context, handler);
        task.execute(action);

        return task;
    }

    public RestApiActionTask<Photos> list(Context context, int offset, int count, Map<String, String> conditions, RestApiEventHandler<Photos> handler) {
        // Results are appended to this instance without clearing it, so successive pages
        // accumulate. A repeated id replaces the earlier record in place. If conditions is null,
        // ListAction sends no query parameters at all, including offset and count.
        ListAction action = new ListAction(context, offset, count, conditions);
        RestApiActionTask<Photos> task = getActionTask(context, handler);
        task.execute(action);
        return task;
    }

    public RestApiActionTask<Photos> list(Context context, Map<String, String> conditions, RestApiEventHandler<Photos> handler) {
        // Uses offset 0 and count 20, and only when conditions is non-null, because a null map
        // suppresses every query parameter.
        ListAction action = new ListAction(context, conditions);
        RestApiActionTask<Photos> task = getActionTask(context, handler);
        task.execute(action);
        return task;
    }

    /**
     * Get the list of photos in the specified user's collection.
     *
     * @param context
     * @param userId  User Id
     * @param handler
     * @return
     * <p> if a paging task is required, try <tt>listUserPhotos(Context context, String userId, int offset, int count, RestApiEventHandler<Photos> handler)</tt>
     * @see #listUserPhotos(Context, String, int, int, RestApiEventHandler)
     * @see #getLastTotalOfListUserPhotos()
     */
    public RestApiActionTask<Photos> listUserPhotos(Context context, String userId, RestApiEventHandler<Photos> handler) {
        // Uses offset 0 and count 20 with no collection parameter, which is
        // MyCollectionType.DEFAULT.
        ListUserPhotosAction action = new ListUserPhotosAction(context, userId);
        RestApiActionTask<Photos> task = getActionTask(context, handler);
        task.execute(action);
        return task;
    }

    public RestApiActionTask<Photos> listUserPhotos(Context context, String userId, int offset, int count, RestApiEventHandler<Photos> handler) {
        ListUserPhotosAction action = new ListUserPhotosAction(context, userId, offset, count);
        RestApiActionTask<Photos> task = getActionTask(context, handler);
        task.execute(action);
        return task;
    }

    public RestApiActionTask<Photos> listMyPhotosForProfileBoardCandidate(Context context, RestApiEventHandler<Photos> handler) {
        // Requests the "me" user path with the collection set to the profile-board candidates.
        // Offset 0 and count 20 apply.
        ListUserPhotosAction action = new ListUserPhotosAction(context, "me", MyCollectionType.CANDIDATES_FOR_PROFILE_BOARD);
        RestApiActionTask<Photos> task = getActionTask(context, handler);
        task.execute(action);
        return task;
    }

    public RestApiActionTask<Photos> listMyPhotosForProfileBoardCandidate(Context context, int offset, int count, RestApiEventHandler<Photos> handler) {
        ListUserPhotosAction action = new ListUserPhotosAction(context, "me", offset, count, MyCollectionType.CANDIDATES_FOR_PROFILE_BOARD);
        RestApiActionTask<Photos> task = getActionTask(context, handler);
        task.execute(action);
        return task;
    }

    public RestApiActionTask<Photos> listUserFavoritedPhotos(Context context, String userId, RestApiEventHandler<Photos> handler) {
        ListUserFavoritedPhotosAction action = new ListUserFavoritedPhotosAction(context, userId);
        RestApiActionTask<Photos> task = getActionTask(context, handler);
        task.execute(action);
        return task;
    }

    public RestApiActionTask<Photos> listUserFavoritedPhotos(Context context, String userId, int offset, int count, RestApiEventHandler<Photos> handler) {
        ListUserFavoritedPhotosAction action = new ListUserFavoritedPhotosAction(context, userId, offset, count);
        RestApiActionTask<Photos> task = getActionTask(context, handler);
        task.execute(action);
        return task;
    }

    public RestApiActionTask<Void> favorite(Context context, String photoId, RestApiEventHandler<Void> handler) {
        // Favorite without an account provider, so the request body carries only the tracking info
        // from attachTrackingInfo.
        return favorite(context, photoId, null, handler);
    }

    public RestApiActionTask<Void> favorite(Context context, String photoId, AccountProviderInterface accountProvider, RestApiEventHandler<Void> handler) {
        // Local counts change only for a record stored in this instance with that id, and for
        // repost records here whose source has that id. Other containers are not touched.
        FavoriteAction action = new FavoriteAction(context, photoId, accountProvider);
        RestApiActionTask<Void> task = getActionTask(context, handler);
        task.execute(action);
        return task;
    }

    public RestApiActionTask<Void> unfavorite(Context context, String photoId, RestApiEventHandler<Void> handler) {
        UnfavoriteAction action = new UnfavoriteAction(context, photoId);
        RestApiActionTask<Void> task = getActionTask(context, handler);
        task.execute(action);
        return task;
    }

    public RestApiActionTask<Users> listFavoritedUsers(Context context, String photoId, RestApiEventHandler<Users> handler) {
        // Defaults to offset 0, count 20, users created before the current time, and a fresh Users
        // container. The result is therefore reachable only through the handler.
        ListFavoritedUsersAction action = new ListFavoritedUsersAction(context, photoId);
        RestApiActionTask<Users> task = getActionTask(context, handler);
        task.execute(action);
        return task;
    }

    public RestApiActionTask<Users> listFavoritedUsers(Context context, String photoId, int offset, int count, Date dateBefore, Users users, RestApiEventHandler<Users> handler) {
        ListFavoritedUsersAction action = new ListFavoritedUsersAction(context, photoId, offset, count, dateBefore, users);
        RestApiActionTask<Users> task = getActionTask(context, handler);
        task.execute(action);
        return task;
    }

    /**
     * Get the photo file related to the specified photo.
     *
     * @param context
     * @param photoId
     * @param userId
     * @param photoScaleType
     * @param handler
     * @return
     * @deprecated use #getPhotoFile(Activity, String, String, PhotoScaleType, RestApiEventHandler)
     * @see PhotoScaleType
     */
    @Deprecated
    public RestApiActionTask<File> getPhotoFile(Context context, String photoId, String userId, PhotoScaleType photoScaleType, RestApiEventHandler<File> handler) {
        // Runs the download through the ordinary action task. The Activity overload below runs it
        // as a ParallelTask instead.
        GetPhotoFileAction action = new GetPhotoFileAction(context, photoId, userId, photoScaleType);
        RestApiActionTask<File> task = getActionTask(context, handler);
        task.execute(action);
        return task;
    }

    /**
     * Get the photo file related to the specified photo.
     *
     * @param activity
     * @param photoId
     * @param userId
     * @param photoScaleType
     * @param handler
     * @return
     * @see PhotoScaleType
     */
    public ParallelTask<File> getPhotoFile(Activity activity, String photoId, String userId, PhotoScaleType photoScaleType, RestApiEventHandler<File> handler) {
        GetPhotoFileAction action = new GetPhotoFileAction(activity, photoId, userId, photoScaleType);
        // The ParallelTask wraps the same GetPhotoFileAction. Executing it and choosing the return
        // value are delegated to BaseModel.executeParallelTask.
        ParallelTask<File> task = new ParallelTask<File>(activity, action, handler);
        return executeParallelTask(activity, task);
    }

    /**
     * route path から photo id に変換するAPIを実行します。
     *
     * @param context
     * @param photoPageLabel route path
     * @param handler
     * @return
     */
    public static RestApiActionTask<String> getIdByLabel(Context context, String photoPageLabel, RestApiEventHandler<String> handler) {
        // Static, so no Photos instance is involved. The task comes from
        // getActionTaskInStaticMethod, and the handler receives the id string or null.
        GetIdByLabelAction action = new GetIdByLabelAction(context, photoPageLabel);
        RestApiActionTask<String> task = getActionTaskInStaticMethod(context, handler);
        task.execute(action);
        return task;
    }

    /**
     * 写真をリポストして一般公開します
     *
     * @param context
     * @param photoId       リポストする写真のId
     * @param accountProvider リポストの際に放流するソーシャルサービスの情報
     * @param photoContainer リポストしたphotoの情報を追加するコンテナ
     * @param handler       リポストの結果を受け取るコールバック
     * @return
     */
    public RestApiActionTask<Photos> repost(Context context, String photoId, AccountProviderInterface accountProvider, Photos photoContainer, RestApiEventHandler<Photos> handler) {
        // A null photoContainer makes RepostAction fall back to this instance. The reply also
        // refreshes source photos in this instance.
        RepostAction action = new RepostAction(context, photoId, accountProvider, photoContainer);
        RestApiActionTask<Photos> task = getActionTask(context, handler);
        task.execute(action);
        return task;
    }

    /**
     * 写真をリポストして一般公開します
     *
     * @param context
     * @param photoId    リポストする写真のId
     * @param photoContainer リポストしたphotoの情報を追加するコンテナ
     * @param handler    リポストの結果を受け取るコールバック
     * @return
     */
    public RestApiActionTask<Photos> repost(Context context, String photoId, Photos photoContainer, RestApiEventHandler<Photos> handler) {
        RepostAction action = new RepostAction(context, photoId, null, photoContainer);
        RestApiActionTask<Photos> task = getActionTask(context, handler);
        task.execute(action);
        return task;
    }

    /**
     * リポストを取り消します
     *
     * @param context
     * @param photoId        リポストの取り消しを行う写真のId
     * @param targetContainer リポスト取り消し response の photo 情報を追加するコンテナ
     * @param handler        リポスト取り消しの結果を受け取るコールバック
     * @return
     */
    public RestApiActionTask<Photos> cancelRepost(Context context, String photoId, Photos targetContainer, RestApiEventHandler<Photos> handler) {
        // A null targetContainer makes CancelRepostAction use this instance. Reposts that refer to
        // the returned photo are refreshed in both containers.
        CancelRepostAction action = new CancelRepostAction(context, photoId, targetContainer);
        RestApiActionTask<Photos> task = getActionTask(context, handler);
        task.execute(action);

        return task;
    }

    /**
     * リポストしているユーザーのリストを取得します<br />
     *
     * @param context
     * @param photoId        リポストユーザーのリストを取得する写真のId
     * @param offset         リポストユーザーのリストを取得する開始位置を指定
     * @param count          取得するリポストユーザーのリスト件数を指定
     * @param condition      extra query parameters sent with the request
     * @param targetContainer Users instance to add the returned user instances to
     * @param handler        get-repost-users 結果を受け取るコールバック
     * @return
     */
    public RestApiActionTask<Users> listRepostUsers(Context context, String photoId, int offset, int count, Map<String, String> condition, Users targetContainer, RestApiEventHandler<Users> handler) {
        // The pagination total of this call is stored in the favorited-users total, so
        // getLastTotalForListFavoritedUsers reports it afterwards.
        GetRepostUsersAction action = new GetRepostUsersAction(context, photoId, offset, count, condition, targetContainer);
        RestApiActionTask<Users> task = getActionTask(context, handler);
        task.execute(action);
        return task;
    }

    @Override
    protected JSONObject toJson() throws JSONException {
        // The container itself has no request-body form and returns null. Per-photo bodies come
        // from PhotoDataModel.toJson.
        return null;
    }

    @Override
    public String toString() {
        String str;
        if (getIds() == null) {
            str = "getIds() return null";
        } else {
            // Builds one block per stored photo with its id, owner user id and public URL. For a
            // repost the URL comes from its source photo.
            str = "\nPhoto data instances" + "\n";
            for (String id : getIds()) {
                str = str + "\n";
                str = str + "#" + "\n";
                str = str + "photo id: " + id + "\n";
                str = str + "user id: " + getPhotoData(id).getUserId() + "\n";
                str = str + "public url: " + getPhotoData(id).getPublicUrl() + "\n";
                str = str + "\n";
            }
        }
        return str;
    }

    @Override
    protected void parseJson(JSONObject jsonResponse) throws JSONException {
        // Requires the "photo" key, since get throws JSONException without it. The inner object is
        // passed on and is treated as bare, because it has no "photo" key of its own.
        final JSONObject photoObj = (JSONObject) jsonResponse.get(JSON_KEY_SINGLE);
        final PhotoDataModel photo = new PhotoDataModel(photoObj);
        // Keyed by the parsed id. An existing record with that id is replaced but keeps its place
        // in the iteration order.
        mPhotosData.put(photo.getId(), photo);
    }

    protected void parseJson(JSONObject jsonResponse, boolean parseInnerPhoto) throws JSONException {
        // True means the object is already a bare photo record, as found inside list arrays. False
        // means it is wrapped under "photo".
        if (parseInnerPhoto) {
            final PhotoDataModel photo = new PhotoDataModel(jsonResponse);
            mPhotosData.put(photo.getId(), photo);
        } else {
            parseJson(jsonResponse);
        }
    }

    @Override
    public int getDataSize() {
        return mPhotosData.size();
    }

    public Set<String> getIds() {
        // A live view of the map's keys in insertion order, not a copy. Removing a key here
        // removes the photo, and modifying the map while iterating the view throws
        // ConcurrentModificationException.
        return mPhotosData.keySet();
    }

    public PhotoDataModel getPhotoData(String photoId) {
        // Returns null for an id that is not stored. The favorite handlers check for this before
        // touching counts.
        return mPhotosData.get(photoId);
    }

    public static File getPhotoFileCacheDirectory() {
        // A missing folder is only logged; null is still returned, and callers build paths from
        // it.
        if (mCacheFileFolder == null) Log.e("cache folder is not set");
        return mCacheFileFolder;
    }

    /**
     * Set the folder to use for caching the downloaded file.
     * This method waits until the all of existing files in specifed parameter
     * is registered in the cache memory.
     *
     * @param folder the destination folder to cache the photo file.
     */
    public static void setPhotoFileCacheDirectory(File folder) {
        // The folder is assigned before the scan, so it is set even when the scan finds nothing or
        // the listing fails. Null clears the shared folder for all instances.
        mCacheFileFolder = folder;
        if (mCacheFileFolder == null) {
            Log.e("cache folder set to null");
        } else {
            FilenameFilter filter = new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    File file = new File(dir, filename);
                    // The prefix test ignores case, so a name starting "Photo_" also passes it.
                    // The extension test is delegated to FileUtils.isJpegExtension.
                    return FileUtils.isJpegExtension(file) && filename.toLowerCase(Locale.US).startsWith(PHOTO_FILE_PREFIX);
                }
            };
            File[] files = mCacheFileFolder.listFiles(filter);
            // File.listFiles returns null when the path is not a directory or cannot be read. In
            // that case nothing is registered.
            if (files != null) {
                for (File file : mCacheFileFolder.listFiles(filter)) {
                    Log.d("\n" + "Put " + file.getName());
                    // Each match is registered under its bare name, which is the same key
                    // getPhotoFileDescriptor looks up. Existing files are therefore reused instead
                    // of being addressed by a rebuilt path.
                    FileCacheManager.put(file.getName(), file);
                }
            }
        }
    }

    public Iterator<PhotoDataModel> iterator() {
        // Replaces the shared cursor. Any loop still using hasNext and next on this instance
        // restarts from the first photo.
        mIterator = mPhotosData.values().iterator();
        return mIterator;
    }

    @Override
    public boolean hasNext() {
        // The cursor is created lazily. Because Photos is itself an Iterator, all callers of
        // hasNext and next share one position, and once it is exhausted only iterator() resets it.
        if (mIterator == null) iterator();
        return mIterator.hasNext();
    }

    @Override
    public PhotoDataModel next() {
        if (mIterator == null) iterator();
        return mIterator.next();
    }

    @Override
    public void remove() {
        if (mIterator == null) iterator();
        // Removes the photo last returned by next from mPhotosData. Following the Iterator
        // contract, it throws IllegalStateException if next has not been called since the cursor
        // was made.
        mIterator.remove();
    }

    public void remove(String photoId) {
        mPhotosData.remove(photoId);
    }

    public void clear() {
        mPhotosData.clear();
    }

    public Collection<PhotoDataModel> getPhotoDataModels() {
        // Read-only view of the stored records in insertion order. It reflects later additions and
        // removals instead of taking a snapshot.
        return mPhotosData == null ? null : Collections.unmodifiableCollection(mPhotosData.values());
    }

    /**
     * A single photo data model holding class
     */
    public class PhotoDataModel extends BaseModel {
        private String mPhotoId;
        private double mAspectRatio;
        private boolean mIsProtected;
        private boolean mIsFavorited;
        private boolean mIsReposted;
        private int mCommentCount;
        private int mFavoriteCount;
        private int mRepostCount;
        private int mViewCount;
        private String mPublicUrl;
        private boolean mCommentsTruncated;
        private boolean mTagsTruncated;
        private boolean mFavUsersTruncated;
        private boolean mRepostUsersTruncated;
        private String mProfileContainerId; // Profile post container's photo id
        private Date mCreatedAt;
        private Date mTakenAt;

        /**
         * the owner user of this photo
         */
        private Users mOwnerUser;
        private Destinations mDestinations;
        private Comments mComments;
        private Users mFavUsers;
        private Users mRepostUsers;
        /**
         * Two parallel lists in the same order. The second holds each tag lower-cased with
         * Locale.US, so both always have the same length.
         */
        private List<String> mTagNames = new ArrayList<String>();
        private List<String> mTagNamesInLowerCase = new ArrayList<String>();
        private PhotoDataModel mSourcePhoto;
        private AdCampaigns mAdCampaigns;
        private PostType mPostType;

        private String mDescription;
        private String mExternalImageLinkUrl;
        private String mExternalImageLinkText;
        private String mExternalImageLicenseType;
        private String mExternalImageLicenseName;
        private String mExternalImageLicenseUrl;

        /**
         * One File descriptor per scale, filled for every PhotoScaleType in the constructor. The
         * descriptors point at the original photo's files, which are the source photo's files for
         * a repost.
         */
        private Map<PhotoScaleType, File> mPhotoFile = new HashMap<PhotoScaleType, File>();

        private void setPhotoId(String photoId) {
            mPhotoId = photoId;
        }

        private void setDescription(String description) {
            mDescription = description;
        }

        private void setProfileContainerId(String profileContainerId) {
            mProfileContainerId = profileContainerId;
        }

        public Users getOwnerUser() {
            return mOwnerUser;
        }

        /**
         * Returns the user who the original post user of the photo.
         * If this photo is a repost one,
         * it will return the user referred by the source photo.
         * And the other cases, it should return the user referred by this photo instance.
         *
         * @return
         */
        public Users.UserDataModel getOriginalOwner() {

            // For a repost whose source was parsed, the first user of the source's owner list is
            // returned. If that list is empty, the code falls through to this record's own owner,
            // which is the reposter.
            PhotoDataModel videoPhotoDataModel = getSourcePhoto();
            if (getPostType() == PostType.REPOST && videoPhotoDataModel != null) {
                List<Users.UserDataModel> users = videoPhotoDataModel.getOwnerUser().getUsers();
                if (users != null && users.size() > 0) {
                    return users.get(0);
                }
            }

            // mOwnerUser is set only when the photo JSON had a "user" entry, so this call requires
            // that entry. An empty owner list gives null.
            List<Users.UserDataModel> users = mOwnerUser.getUsers();
            if (users != null && users.size() > 0) {
                return users.get(0);
            } else {
                return null;
            }
        }

        /**
         * Returns the original post if the photo is a repost one.
         * If this photo is not repost one, return this photo instance.
         *
         * @return
         */
        public PhotoDataModel getOriginalPhoto() {
            // Non-reposts, and reposts without a parsed source, return this record itself, so
            // callers can always use the result directly.
            PhotoDataModel videoPhotoDataModel = this;
            if (this.getPostType() == PostType.REPOST) {
                PhotoDataModel sourcePhotoDataModel = this.getSourcePhoto();
                videoPhotoDataModel = sourcePhotoDataModel == null ? this : sourcePhotoDataModel;
            }
            return videoPhotoDataModel;
        }

        public String getOriginalPhotoId() {
            return this.getOriginalPhoto().getId();
        }

        public Users.UserDataModel getReposter() {
            // For a repost, this record's owner is the user who reposted. Any other post type
            // returns null, as does an empty owner list.
            if (this.getPostType() == PostType.REPOST) {
                List<Users.UserDataModel> users = this.getOwnerUser().getUsers();
                if (users != null && users.size() > 0) {
                    return users.get(0);
                }
            }
            return null;
        }

        private void setOwnerUser(Users ownerUser) {
            mOwnerUser = ownerUser;
        }

        public PhotoDataModel(JSONObject jsonResponse) throws JSONException {
            // Parsing runs first so that the post type, source photo and owner are known before
            // the descriptors are built. Context is passed as null because getPhotoFileDescriptor
            // does not read it. With a missing owner, getUserId returns null and the file names
            // contain "null".
            parseJson(jsonResponse);
            for (PhotoScaleType type : PhotoScaleType.values()) {
                File f = Photos.this.getPhotoFileDescriptor(null, getOriginalPhoto().getId(), getOriginalPhoto().getUserId(), type);
                mPhotoFile.put(type, f);
            }
        }

        public RestApiActionTask<Photos> show(Context context, RestApiEventHandler<Photos> handler) {
            Log.trace();
            // Uses this record's own id. Most other delegates below use getOriginalPhotoId, so on
            // a repost this one fetches the repost record, not its source.
            return Photos.this.show(context, getId(), handler);
        }

        public RestApiActionTask<Photos> update(Context context, boolean isProtected, Destinations destinationDataModel, List<String> tagNames, RestApiEventHandler<Photos> handler) {
            // Acts on the original photo id, so calling this on a repost updates the source photo.
            return Photos.this.update(context, getOriginalPhotoId(), isProtected, destinationDataModel, tagNames, handler);
        }

        public RestApiActionTask<Void> destroy(Context context, RestApiEventHandler<Void> handler) {
            return Photos.this.destroy(context, getOriginalPhotoId(), handler);
        }

        public RestApiActionTask<Void> favorite(Context context, RestApiEventHandler<Void> handler) {
            // Favorites the original photo, so on a repost the local count adjustment lands on the
            // record or source whose id equals the source id.
            return Photos.this.favorite(context, getOriginalPhotoId(), handler);
        }

        public RestApiActionTask<Void> favorite(Context context, AccountProviderInterface accountProvider, RestApiEventHandler<Void> handler) {
            return Photos.this.favorite(context, getOriginalPhotoId(), accountProvider, handler);
        }

        public RestApiActionTask<Void> unfavorite(Context context, RestApiEventHandler<Void> handler) {
            return Photos.this.unfavorite(context, getOriginalPhotoId(), handler);
        }

        public RestApiActionTask<Users> listUsersLikedThisPhoto(Context context, RestApiEventHandler<Users> handler) {
            return Photos.this.listFavoritedUsers(context, getOriginalPhotoId(), handler);
        }

        /**
         * Download the photo file related to the caller instance.
         *
         * @param context
         * @param photoScaleType
         * @param handler
         * @return
         * @deprecated use #downloadPhotoFile(Activity, PhotoScaleType, RestApiEventHandler)
         * @see PhotoScaleType
         */
        @Deprecated
        public RestApiActionTask<File> downloadPhotoFile(Context context, PhotoScaleType photoScaleType, RestApiEventHandler<File> handler) {
            // Downloads the original photo's file, which is the source photo's file for a repost,
            // using the deprecated action-task path.
            return Photos.this.getPhotoFile(context, getOriginalPhoto().getId(), getOriginalPhoto().getUserId(), photoScaleType, handler);
        }

        /**
         * Download the photo file related to the caller instance
         *
         * @param activity
         * @param photoScaleType
         * @param handler
         * @return
         */
        public ParallelTask<File> downloadPhotoFile(Activity activity, PhotoScaleType photoScaleType, RestApiEventHandler<File> handler) {
            return Photos.this.getPhotoFile(activity, getOriginalPhoto().getId(), getOriginalPhoto().getUserId(), photoScaleType, handler);
        }

        /**
         * Get the file descriptor of the file of
         * this photo instance of the specified scale.
         *
         * @param context
         * @param photoScaleType
         * @return
         */
        public File getPhotoFileDescriptor(Context context, PhotoScaleType photoScaleType) {
            File f = null;
            // The constructor fills every scale, so the map normally answers. The else path
            // computes a descriptor and caches it for a missing scale. The stored Files are plain
            // paths, so exists() still reflects the disk at call time.
            if (mPhotoFile.containsKey(photoScaleType)) {
                f = mPhotoFile.get(photoScaleType);
            } else {
                f = Photos.this.getPhotoFileDescriptor(context, getOriginalPhoto().getId(), getOriginalPhoto().getUserId(), photoScaleType);
                mPhotoFile.put(photoScaleType, f);
            }

            return f;
        }

        /**
         * Delete the photo file of this instance with the specifed scale type.
         *
         * @param context
         * @param photoScaleType
         * @return
         */
        public boolean deletePhotoFile(Context context, PhotoScaleType photoScaleType) {
            // Deletes the original photo's cached file and its FileCacheManager entry. An absent
            // file counts as success.
            return Photos.this.deletePhotoFile(context, getOriginalPhoto().getId(), getOriginalPhoto().getUserId(), photoScaleType);
        }

        /**
         * Returns the HTTP resource Uri of the file of photo instance.
         *
         * @param context
         * @param photoScaleType
         * @return
         */
        public Uri getPhotoRemoteUri(Context context, PhotoScaleType photoScaleType) {
            return Photos.this.getPhotoRemoteUri(context, getOriginalPhoto().getId(), getOriginalPhoto().getUserId(), photoScaleType);
        }

        /**
         * 写真をソーシャルサービスを通じてリポストして一般公開します
         *
         * @param context
         * @param accountProvider Authenticator that provides social data
         * @param photoContainer
         * @param handler
         * @return
         */
        public RestApiActionTask<Photos> repost(Context context, AccountProviderInterface accountProvider, Photos photoContainer, RestApiEventHandler<Photos> handler) {
            return Photos.this.repost(context, getOriginalPhotoId(), accountProvider, photoContainer, handler);
        }

        /**
         * 写真をリポストを取り消します
         *
         * @param context
         * @param targetContainer the Photos instnace that stores the fetched photo data
         * @param handler
         * @return
         */
        public RestApiActionTask<Photos> cancelRepost(Context context, Photos targetContainer, RestApiEventHandler<Photos> handler) {
            return Photos.this.cancelRepost(context, getOriginalPhotoId(), targetContainer, handler);
        }

        public RestApiActionTask<Users> listRepostUsers(Context context, int offset, int count, Map<String, String> extraConditions, Users targetContainer, RestApiEventHandler<Users> handler) {
            return Photos.this.listRepostUsers(context, getOriginalPhotoId(), offset, count, extraConditions, targetContainer, handler);
        }

        /**
         * Only an owner list with exactly one entry yields an id. No owner, or 0 or 2+ entries, is
         * logged and returns null, and null then ends up in file names and download paths.
         */
        private String getUserId() {
            String userId = null;
            if (mOwnerUser == null) {
                Log.e("No user info");
            } else if (mOwnerUser.getDataSize() == 1) {
                userId = mOwnerUser.getUsers().get(0).getId();
            } else {
                Log.e(mOwnerUser.getDataSize() + " user info entry");
            }
            return userId;
        }

        public String getId() {
            return mPhotoId;
        }

        public String getDescription() {
            return mDescription;
        }

        public String getProfileContainerId() {
            return mProfileContainerId;
        }

        @Override
        protected int getDataSize() {
            // A single photo record always counts as one item.
            return 1;
        }

        @Override
        protected JSONObject toJson() throws JSONException {
            // Only the description is serialized. The other fields are sent by the actions' own
            // request builders.
            final JSONObject json = new JSONObject();
            json.put(KEY_STR_DESCRIPTION, getDescription());
            return json;
        }

        @Override
        protected void parseJson(JSONObject jsonResponse) throws JSONException {
            // A null argument leaves every field at its default, including a null id.
            if (jsonResponse == null) return;
            // Accepts both forms. {"photo":{"id":"p9"}} and {"id":"p9"} parse to the same record.
            final JSONObject photoJson = jsonResponse.has(JSON_KEY_SINGLE) ? jsonResponse.getJSONObject(JSON_KEY_SINGLE) : jsonResponse;

            // A missing or null type is passed on as null, which PostType.getPostType maps to
            // NORMAL.
            if (photoJson.has(KEY_STR_POST_TYPE) && !photoJson.isNull(KEY_STR_POST_TYPE)) {
                String postType = photoJson.optString(KEY_STR_POST_TYPE, "");
                setPostType(postType);
            } else {
                setPostType(null);
            }

            // Ad campaigns are parsed whatever the post type, but getAdCampaigns returns them only
            // for AD posts.
            if (photoJson.has(KEY_OBJ_AD_CAMPAIGN) && !photoJson.isNull(KEY_OBJ_AD_CAMPAIGN)) {
                JSONObject adCampaignJson = photoJson.optJSONObject(KEY_OBJ_AD_CAMPAIGN);
                AdCampaigns adCampaigns = new AdCampaigns(adCampaignJson);
                setAdCampaigns(adCampaigns);
            } else {
                setAdCampaigns(null);
            }

            // The source is parsed as a full PhotoDataModel, including its own file descriptors. A
            // source that has its own source_photo recurses further.
            if (photoJson.has(KEY_OBJ_REPOST_SOURCE_PHOTO) && !photoJson.isNull(KEY_OBJ_REPOST_SOURCE_PHOTO)) {
                JSONObject repostSourcePhotoJson = photoJson.getJSONObject(KEY_OBJ_REPOST_SOURCE_PHOTO);
                PhotoDataModel repostSourcePhoto = new PhotoDataModel(repostSourcePhotoJson);
                setSourcePhoto(repostSourcePhoto);
            } else {
                setSourcePhoto(null);
            }

            // getString throws JSONException when the id is missing or null, which aborts the
            // whole record.
            setPhotoId(photoJson.getString(KEY_STR_ID));
            // isNull is true both for a missing key and for an explicit JSON null, so either
            // leaves the description null.
            if (photoJson.isNull(KEY_STR_DESCRIPTION)) {
                setDescription(null);
            } else {
                setDescription(photoJson.optString(KEY_STR_DESCRIPTION, ""));
            }

            if (photoJson.isNull(KEY_STR_PROFILE_BOARD_CONTAINER_ID)) {
                setProfileContainerId(null);
            } else {
                // A present, non-null container id is stored as a string.
                String profileContainerId = photoJson.optString(KEY_STR_PROFILE_BOARD_CONTAINER_ID, "");
                setProfileContainerId(profileContainerId);
            }

            // Missing numeric fields default to 0 and missing booleans to false through the opt
            // getters.
            setCommentCount(photoJson.optInt(KEY_INT_COMMENT_COUNT));
            setFavoriteCount(photoJson.optInt(KEY_INT_FAV_COUNT));
            setRepostCount(photoJson.optInt(KEY_INT_REPOST_COUNT));
            // optDouble returns NaN for a missing or non-numeric ratio, and setAspectRatio turns
            // that into 0.
            setAspectRatio(photoJson.optDouble(KEY_DOUBLE_ASPECT_RATIO));
            setFavorited(photoJson.optBoolean(KEY_BOOL_FAVORITED));
            setProtected(photoJson.optBoolean(KEY_BOOL_PROTECTED));
            setReposted(photoJson.optBoolean(KEY_BOOL_REPOSTED));
            setViewCount(photoJson.optInt(KEY_INT_VIEW_COUNT));
            setPublicUrl(photoJson.optString(KEY_STR_PUBLIC_URL));
            setPublicUrl(photoJson.optString(KEY_STR_PUBLIC_URL));
            setCommentsTruncated(photoJson.optBoolean(KEY_BOOL_COMMENT_TRUNCATED));
            setTagsTruncated(photoJson.optBoolean(KEY_BOOL_TAGS_TRUNCATED));
            setFavUsersTruncated(photoJson.optBoolean(KEY_BOOL_FAVED_USERS_TRUNCATED));
            setRepostUsersTruncated(photoJson.optBoolean(KEY_BOOL_REPOST_USERS_TRUNCATED));

            // A missing or null key skips the block. A value that is not an array makes
            // getJSONArray throw. Empty entries are dropped by addTagName.
            if (!photoJson.isNull(KEY_ARR_TAG_NAMES)) {
                final JSONArray tags = photoJson.getJSONArray(KEY_ARR_TAG_NAMES);
                for (int i = 0; i < tags.length(); i++) {
                    addTagName(tags.optString(i));
                }
            }

            // A missing or null taken_at leaves the date null. Otherwise the string goes through
            // DateTimeUtils.parseIso8601.
            if (!photoJson.isNull(KEY_STR_TAKEN_AT)) {
                String takenAtStr = photoJson.optString(KEY_STR_TAKEN_AT);
                setTakenAt(DateTimeUtils.parseIso8601(takenAtStr));
            }

            if (!photoJson.isNull(KEY_STR_CREATED_AT)) {
                String createdAtStr = photoJson.optString(KEY_STR_CREATED_AT);
                setCreatedAt(DateTimeUtils.parseIso8601(createdAtStr));
            }

            // Without "user", the owner stays null and the pretty-printed JSON is logged. Later
            // getUserId calls then log and return null.
            if (photoJson.has(KEY_OBJ_USER)) {
                Users users = new Users();
                users.parseJson(KEY_OBJ_USER, photoJson);
                this.setOwnerUser(users);
            } else {
                Log.e("No user info!!! " + photoJson.toString(2));
            }

            if (photoJson.has(KEY_OBJ_DESTINATIONS)) {
                // Destinations is built from the whole photo JSON, not from the nested
                // destinations value.
                mDestinations = new Destinations(photoJson);
            }

            // Favorite users are parsed only when the count is above zero. A count of 0 leaves
            // getFavUser null even if the array is present.
            if (getFavoriteCount() > 0 && photoJson.has(KEY_ARR_FAV_USERS)) {
                Users favUsers = new Users();
                favUsers.parseJson(KEY_ARR_FAV_USERS, photoJson);
                this.setFavUser(favUsers);
            }

            if (getRepostCount() > 0 && photoJson.has(KEY_ARR_REPOST_USERS)) {
                Users repostUsers = new Users();
                repostUsers.parseJson(KEY_ARR_REPOST_USERS, photoJson);
                this.setRepostUsers(repostUsers);
            }

            // Comments are built only when the count is above zero, and are parsed from the
            // argument as received, which may be the wrapper rather than photoJson. Otherwise
            // getComments returns null.
            if (getCommentCount() > 0) {
                mComments = new Comments(getId());
                mComments.parseJson(jsonResponse);
            }

            // External image link and license fields are filled only when present and non-null.
            // Otherwise they stay null.
            if (!photoJson.isNull("link_url")) {
                mExternalImageLinkUrl = photoJson.optString("link_url");
            }
            if (!photoJson.isNull("link_text")) {
                mExternalImageLinkText = photoJson.optString("link_text");
            }
            if (!photoJson.isNull("license_type")) {
                mExternalImageLicenseType = photoJson.optString("license_type");
            }
            if (!photoJson.isNull("license_name")) {
                mExternalImageLicenseName = photoJson.optString("license_name");
            }
            if (!photoJson.isNull("license_url")) {
                mExternalImageLicenseUrl = photoJson.optString("license_url");
            }
        }

        private void setFavorited(boolean faved) {
            this.mIsFavorited = faved;
        }

        public boolean isFavorited() {
            return mIsFavorited;
        }

        private void setFavUser(Users user) {
            mFavUsers = user;
        }

        public Users getFavUser() {
            return mFavUsers;
        }

        @Override
        public String toString() {
            return "photo id " + getId();
        }

        public double getAspectRatio() {
            return mAspectRatio;
        }

        private void setAspectRatio(double ratio) {
            // NaN becomes 0, so callers dividing by the ratio must also handle 0.
            if (Double.isNaN(ratio)) {
                mAspectRatio = 0;
            } else {
                mAspectRatio = ratio;
            }
        }

        public boolean isProtected() {
            return mIsProtected;
        }

        private void setProtected(boolean aIsProtected) {
            mIsProtected = aIsProtected;
        }

        public int getViewCount() {
            return mViewCount;
        }

        private void setViewCount(int viewCount) {
            mViewCount = viewCount;
        }

        public int getCommentCount() {
            return mCommentCount;
        }

        private void setCommentCount(int commentCount) {
            mCommentCount = commentCount;
        }

        public int getFavoriteCount() {
            return mFavoriteCount;
        }

        private void setFavoriteCount(int favoriteCount) {
            mFavoriteCount = favoriteCount;
        }

        public int getRepostCount() {
            return mRepostCount;
        }

        private void setRepostCount(int repostCount) {
            mRepostCount = repostCount;
        }

        public String getPublicUrl() {
            final PhotoDataModel sourceData = getSourcePhoto();

            // A repost with a parsed source reports the source's URL. Any other record reports its
            // own, which is an empty string when the key was missing, since optString defaults to
            // "".
            return getPostType() == PostType.REPOST && sourceData != null ? sourceData.getPublicUrl() : mPublicUrl;
        }

        private void setPublicUrl(String publicUrl) {
            mPublicUrl = publicUrl;
        }

        public boolean isCommentsTruncated() {
            return mCommentsTruncated;
        }

        private void setCommentsTruncated(boolean commentsTruncated) {
            mCommentsTruncated = commentsTruncated;
        }

        public boolean isTagsTruncated() {
            return mTagsTruncated;
        }

        private void setTagsTruncated(boolean tagsTruncated) {
            mTagsTruncated = tagsTruncated;
        }

        public boolean isFavUsersTruncated() {
            return mFavUsersTruncated;
        }

        private void setFavUsersTruncated(boolean favUsersTruncated) {
            mFavUsersTruncated = favUsersTruncated;
        }

        public boolean isReposted() {
            return mIsReposted;
        }

        private void setReposted(boolean isReposted) {
            this.mIsReposted = isReposted;
        }

        public boolean isRepostUsersTruncated() {
            return mRepostUsersTruncated;
        }

        private void setRepostUsersTruncated(boolean repostUsersTruncated) {
            mRepostUsersTruncated = repostUsersTruncated;
        }

        private void setRepostUsers(Users users) {
            mRepostUsers = users;
        }

        public Users getRepostUsers() {
            return mRepostUsers;
        }

        public List<String> getTagNames() {
            // Both tag getters return read-only views over the live lists.
            return Collections.unmodifiableList(mTagNames);
        }

        public List<String> getTagNamesInLowerCase() {
            return Collections.unmodifiableList(mTagNamesInLowerCase);
        }

        private void addTagName(String tagName) {
            // Null and empty names are skipped, so the two lists stay the same length and
            // index-aligned.
            if (tagName != null && tagName.length() > 0) {
                mTagNames.add(tagName);
                mTagNamesInLowerCase.add(tagName.toLowerCase(Locale.US));
            }
        }

        public Date getTakenAt() {
            return mTakenAt;
        }

        private void setTakenAt(Date date) {
            mTakenAt = date;
        }

        public Date getCreatedAt() {
            return mCreatedAt;
        }

        private void setCreatedAt(Date date) {
            mCreatedAt = date;
        }

        public Destinations getDestinations() {
            return mDestinations;
        }

        public Comments getComments() {
            return mComments;
        }

        private void setPostType(String postType) {
            // Unknown, null or empty type strings all resolve to NORMAL. Only a recognised type
            // changes the accessors' behavior.
            mPostType = PostType.getPostType(postType);
        }

        public PostType getPostType() {
            return mPostType;
        }

        public void setSourcePhoto(PhotoDataModel photo) {
            mSourcePhoto = photo;
        }

        public PhotoDataModel getSourcePhoto() {
            return mSourcePhoto;
        }

        public void setAdCampaigns(AdCampaigns adCampaigns) {
            mAdCampaigns = adCampaigns;
        }

        public AdCampaigns getAdCampaigns() {
            // Non-AD posts always return null here, even when campaign data was parsed.
            return getPostType() == PostType.AD ? mAdCampaigns : null;
        }

        public String getExternalImageLinkUrl() {
            return mExternalImageLinkUrl;
        }

        public String getExternalImageLinkText() {
            return mExternalImageLinkText;
        }

        public String getExternalImageLicenseType() {
            return mExternalImageLicenseType;
        }

        public String getExternalImageLicenseName() {
            return mExternalImageLicenseName;
        }

        public String getExternalImageLicenseUrl() {
            return mExternalImageLicenseUrl;
        }
    }

    /**
     * toString gives the lower-case constant name used in file names and download paths. For
     * example, KEEP640 gives "keep640", which appears in "photo_u1_p9_keep640.jpg".
     */
    public enum PhotoScaleType {
        /**
         * The original photo
         */
        ORIGINAL,
        /**
         * 120px squared photo from the original photo
         */
        SQUARE120,
        /**
         * 240px squared photo from the original photo
         */
        SQUARE240,
        /**
         * 240px width photo from the original photo. The aspect ratio is kept.
         */
        KEEP240,
        /**
         * 640px width photo from the original photo. The aspect ratio is kept.
         */
        KEEP640;


        @Override
        public String toString() {
            return mLowerCaseName;
        }

        /**
         * Computed once per constant. Locale.US keeps the lower-casing independent of the device
         * locale, so cached file names stay stable.
         */
        private String mLowerCaseName = this.name().toLowerCase(Locale.US);
    }

    /**
     * APIのレスポンスに含まれるtypeフィールドに対応
     *
     * @see Photos.PhotoDataModel#getPostType()
     */
    public enum PostType {
        /**
         * type が "ad" の写真です
         */
        AD,
        /**
         * type が "repost" の写真です
         */
        REPOST,
        /**
         * type が "normal" の写真です
         */
        NORMAL;

        @Override
        public String toString() {
            return this.name().toLowerCase(Locale.US);
        }

        /**
         * A null or empty type gives NORMAL. "repost" is upper-cased to REPOST. An unrecognised
         * value makes valueOf throw, which is logged and replaced by NORMAL, so the result is
         * never null.
         */
        public static PostType getPostType(String type) {
            PostType postType = null;
            if (type == null || type.length() < 1) {
                postType = PostType.NORMAL;
            } else {
                try {
                    postType = PostType.valueOf(type.toUpperCase(Locale.US));
                } catch (IllegalArgumentException e) {
                    Log.e("Unknown post type " + type);
                }
                if (postType == null) postType = PostType.NORMAL;
            }
            return postType;
        }
    }

    /**
     * Collection types that can be specified using {@link #KEY_REQUEST_COLLECTION}
     *
     * @see #list(Context, Map, RestApiEventHandler)
     */
    public enum CollectionType {
        /**
         * ユーザーがフォローしているユーザーの写真が返されます。
         */
        FOLLOWING,
        /**
         * タイムラインの写真が返されます。
         */
        TIMELINE,
        /**
         * 人気の写真が返されます。
         */
        POPULAR,
        /**
         * ユーザーの好みに準じた写真が返されます。
         */
        PERSONALIZATION;

        /**
         * The lower-case name is sent as the collection query value. For example, POPULAR gives
         * "popular".
         */
        @Override
        public String toString() {
            return this.name().toLowerCase(Locale.US);
        }
    }

    /**
     * コレクションの種類
     */
    public enum MyCollectionType {
        /**
         * Sends no collection parameter at all.
         */
        DEFAULT,
        /**
         * プロフィールボードに登録可能な候補
         */
        CANDIDATES_FOR_PROFILE_BOARD;

        @Override
        public String toString() {
            return this.name().toLowerCase(Locale.US);
        }
    }

    /**
     * Sends a PUT to "/v2/photos/<id>" with the protected flag, optional destinations and tags. A
     * 200 reply is parsed into the target container.
     */
    protected class UpdateAction extends RestApiBaseAction<Photos> {
        private String mPhotoId;
        private boolean mIsProtected;
        private Photos mPhotosContainer;
        private Destinations mDestinations;
        private List<String> mTagNames;

        /**
         *
         * @param context
         * @param photoId
         * @param isProtected
         * @param destinations
         * @param tagNames
         * @param targetPhotosContainer the instance that stores the fetched photo info
         */
        public UpdateAction(Context context, String photoId, boolean isProtected, Destinations destinations, List<String> tagNames, Photos targetPhotosContainer) {
            super(context);
            mPhotoId = photoId;
            mIsProtected = isProtected;
            mPhotosContainer = targetPhotosContainer;
            mDestinations = destinations;
            mTagNames = tagNames;
        }

        @Override
        public String getApi() {
            return API_PREFIX + mPhotoId;
        }

        @Override
        public ActionType getActionType() {
            return ActionType.PUT;
        }

        @Override
        public boolean prepare() throws RestApiException {
            if (mTagNames != null) {
                for (String tag : mTagNames) {
                    Tags.validateTag(mContext, tag);
                }
            }
            return super.prepare();
        }

        @Override
        public JSONObject getRequestJson() throws JSONException {
            // The protected flag is always sent. Destinations are sent only when non-null. For
            // tags, null and empty names are dropped and the key is omitted if none remain, so
            // ["a", "", null] is sent as ["a"].
            final JSONObject json = new JSONObject();
            json.put(KEY_BOOL_PROTECTED, mIsProtected);
            if (mDestinations != null) {
                json.put(KEY_OBJ_DESTINATIONS, mDestinations.toJson());
            }

            if (mTagNames != null && mTagNames.size() > 0) {
                final JSONArray tags = new JSONArray();
                for (String tagname : mTagNames) {
                    if (tagname != null && tagname.length() > 0) {
                        tags.put(tagname);
                    }
                }
                if (tags.length() > 0)
                    json.put(KEY_ARR_TAG_NAMES, tags);
            }
            return json;
        }

        @Override
        public boolean isSuccessStatusCode(int statusCode) {
            // Only 200 counts as success here. Every other code is logged.
            final boolean result;
            switch (statusCode) {
                case 200:
                    result = true;
                    break;
                default:
                    Log.e("statusCode " + statusCode + " is not expected");
                    result = false;
                    break;
            }
            return result;
        }

        @Override
        public Photos handleResponse(final int statusCode, final JSONObject jsonResponse) throws JSONException {
            Log.d("StatusCode : " + statusCode + "\n" + (jsonResponse == null ? jsonResponse : jsonResponse.toString(2)));
            Photos photos = null;
            switch (statusCode) {
                case 200:
                    // A 200 reply without "photo" returns null and leaves the container untouched.
                    if (jsonResponse != null && jsonResponse.has(JSON_KEY_SINGLE)) {
                        mPhotosContainer.parseJson(jsonResponse);
                        photos = mPhotosContainer;
                    }
                    break;
                default:
                    break;
            }
            return photos;
        }
    }

    /**
     * Sends a DELETE to "/v2/photos/<id>" and always hands null to the handler, so success is
     * signalled only through the status code.
     */
    protected class DestroyAction extends RestApiBaseAction<Void> {
        private String mPhotoId;

        public DestroyAction(Context context, String photoId) {
            super(context);
            mPhotoId = photoId;
        }

        @Override
        public String getApi() {
            return API_PREFIX + mPhotoId;
        }

        @Override
        public ActionType getActionType() {
            return ActionType.DELETE;
        }

        @Override
        public boolean isSuccessStatusCode(int statusCode) {
            final boolean result;
            switch (statusCode) {
                case 200:
                    result = true;
                    break;
                default:
                    Log.e("statusCode " + statusCode + " is not expected");
                    result = false;
                    break;
            }
            return result;
        }

        @Override
        public Void handleResponse(final int statusCode, final JSONObject jsonResponse) {
            return null;
        }
    }

    /**
     * Registers one uploaded file as a photo at "/v2/photos". Tags, destinations and the protected
     * flag come from the setters, and the external-image fields come from the file.
     */
    protected class CreateAction extends RestApiBaseAction<Photos> {
        private Files.FileDataModel mFileData;
        private Photos mContainer;
        private boolean mProtected;
        private Destinations mDestination;
        private List<String> mTagNames;

        private String mLinkUrl;
        private String mLinkText;
        private String mLicenseType;
        private String mLicenseName;
        private String mLicenseUrl;

        public Destinations getDestination() {
            return mDestination;
        }

        public void setDestination(Destinations destination) {
            this.mDestination = destination;
        }

        public List<String> getTagNames() {
            return mTagNames;
        }

        public void setTagNames(List<String> tagNames) {
            this.mTagNames = tagNames;
        }

        public boolean isProtected() {
            return mProtected;
        }

        public void setProtected(boolean isProtected) {
            this.mProtected = isProtected;
        }

        /**
         * Constructor
         *
         * @param fileData a single file data model
         */
        public CreateAction(Context context, Files.FileDataModel fileData, Photos targetPhotosContainer) {
            super(context);
            mFileData = fileData;
            mContainer = targetPhotosContainer;
            // Resets the protected flag. generateCreateActions calls setProtected after
            // construction, so its value takes effect.
            setProtected(false);

            // copy the external image info fields of the supplied fileData
            mLinkUrl = fileData.getExternalImageLinkUrl();
            mLinkText = fileData.getExternalImageLinkText();
            mLicenseType = fileData.getExternalImageLicenseType();
            mLicenseName = fileData.getExternalImageLicenseName();
            mLicenseUrl = fileData.getExternalImageLicenseUrl();
        }

        @Override
        public String getApi() {
            return API_PHOTOS;
        }

        @Override
        public boolean needAuthorization() {
            // This request is sent with authorization.
            return true;
        }


        @Override
        public boolean prepare() throws RestApiException {
            if (mTagNames != null) {
                for (String tag : mTagNames) {
                    Tags.validateTag(mContext, tag);
                }
            }
            return super.prepare();
        }

        @Override
        public JSONObject getRequestJson() throws JSONException {
            final JSONObject json = new JSONObject();
            // Plain put is used for the register key. JSONObject.put with a null value removes the
            // key rather than storing null.
            json.put("file_register_key", mFileData.getFileRegisterKey());
            // putOpt skips null values, so missing descriptions, filter names, frame names or
            // image sources are simply left out of the body.
            json.putOpt(KEY_STR_DESCRIPTION, mFileData.getDescription());
            json.putOpt(KEY_STR_FILTER_NAME, mFileData.getFilterName());
            json.putOpt(KEY_STR_FRAME_NAME, mFileData.getFrameName());
            json.putOpt(KEY_STR_IMAGE_SRC, mFileData.getImageSource());
            // The flag is autoboxed, so putOpt always includes it.
            json.putOpt(KEY_BOOL_PROTECTED, isProtected());
            if (mDestination != null) {
                json.putOpt(KEY_OBJ_DESTINATIONS, mDestination.toJson());
            }
            Log.d("destination " + mDestination);

            if (mTagNames != null && mTagNames.size() > 0) {
                final JSONArray tags = new JSONArray();
                for (String tagname : mTagNames) {
                    if (tagname != null && tagname.length() > 0) {
                        tags.put(tagname);
                    }
                }
                if (tags.length() > 0)
                    json.put(KEY_ARR_TAG_NAMES, tags);
            }

            // taken_at comes from the file's last-modified time. File.lastModified returns 0 for a
            // missing file, which yields the epoch date.
            final String takenAt = DateTimeUtils.formatIso8601(new Date(mFileData.getFile().lastModified()));
            json.putOpt(KEY_STR_TAKEN_AT, takenAt);

            // The external link and license fields are included only when the file data supplied
            // them.
            json.putOpt("link_url", mLinkUrl);
            json.putOpt("link_text", mLinkText);
            json.putOpt("license_type", mLicenseType);
            json.putOpt("license_name", mLicenseName);
            json.putOpt("license_url", mLicenseUrl);

            return json;
        }

        @Override
        public boolean isSuccessStatusCode(int statusCode) {
            // Only 201 Created counts as success here, unlike the 200 used by the other actions.
            final boolean result;
            switch (statusCode) {
                case 201:
                    result = true;
                    break;
                default:
                    Log.e("The statusCode other than 201 is treated as an error. HTTP RESPONSE exception will be thrown.");
                    result = false;
                    break;
            }
            return result;
        }

        @Override
        public Photos handleResponse(final int statusCode, final JSONObject jsonResponse) throws JSONException {
            Photos photos = null;
            Log.d("StatusCode : " + statusCode + "\n" + (jsonResponse == null ? jsonResponse : jsonResponse.toString(2)));
            switch (statusCode) {
                case 201:
                    // add stores nothing when the reply lacks "photo", but the container is still
                    // returned to the handler.
                    mContainer.add(jsonResponse);
                    photos = mContainer;
                    break;
                default:
                    break;
            }
            return photos;
        }
    }

    /**
     * Fetches "/v2/photos/<id>" with GET and parses a 200 reply that has "photo" into the target
     * container.
     */
    protected class ShowAction extends RestApiBaseAction<Photos> {
        private String mPhotoId;
        private Photos mPhotosContainer;

        public ShowAction(Context context, String photoId, Photos targetPhotosContainer) {
            super(context);
            mPhotoId = photoId;
            mPhotosContainer = targetPhotosContainer;
        }

        @Override
        public String getApi() {
            return API_PREFIX + mPhotoId;
        }

        @Override
        public ActionType getActionType() {
            return ActionType.GET;
        }

        @Override
        public boolean isSuccessStatusCode(int statusCode) {
            final boolean result;
            switch (statusCode) {
                case 200:
                    result = true;
                    break;
                default:
                    Log.e("statusCode " + statusCode + " is not expected");
                    result = false;
                    break;
            }
            return result;
        }

        @Override
        public Photos handleResponse(final int statusCode, final JSONObject jsonResponse) throws JSONException {
            Log.d("StatusCode : " + statusCode + "\n" + (jsonResponse == null ? jsonResponse : jsonResponse.toString(2)));
            Photos photos = null;
            switch (statusCode) {
                case 200:
                    if (jsonResponse != null && jsonResponse.has(JSON_KEY_SINGLE)) {
                        mPhotosContainer.parseJson(jsonResponse);
                        photos = mPhotosContainer;
                    }
                    break;
                default:
                    break;
            }
            return photos;
        }
    }

    protected class ListAction extends RestApiBaseAction<Photos> {
        private Map<String, String> mQuery;

        /**
         * 写真リストを取得するAPIを実行します
         *
         * @param context
         * @param offset
         * @param count
         * @param condition the collection field is set to popular when it is missing
         */
        private ListAction(Context context, int offset, int count, Map<String, String> condition) {
            // When condition is null, mQuery stays null, so getApiParameter returns null and no
            // offset, count or collection is sent. The copy keeps the caller's map unchanged.
            super(context);
            if (condition != null) {
                mQuery = new HashMap<String, String>();
                Iterator<String> iKey = condition.keySet().iterator();
                String key;
                while (iKey.hasNext()) {
                    key = String.valueOf(iKey.next());
                    mQuery.put(key, condition.get(key));
                }

                // Written after the copy, so these values overwrite any offset or count keys in
                // the caller's conditions.
                mQuery.put("offset", String.valueOf(offset));
                mQuery.put("count", String.valueOf(count));

                // An empty condition map with offset 0 and count 20 yields offset=0, count=20 and
                // collection=popular.
                if (mQuery.get(KEY_REQUEST_COLLECTION) == null) {
                    mQuery.put(KEY_REQUEST_COLLECTION, CollectionType.POPULAR.toString());
                    Log.d("mandatory field collection is set to " + mQuery.get(KEY_REQUEST_COLLECTION));
                }
            }
        }

        public ListAction(Context context, Map<String, String> condition) {
            // This public constructor uses offset 0 and count 20.
            this(context, 0, 20, condition);
        }

        @Override
        public String getApi() {
            return API_PHOTOS;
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
            final boolean result;
            switch (statusCode) {
                case 200:
                    result = true;
                    break;
                default:
                    Log.e("statusCode " + statusCode + " is not expected");
                    result = false;
                    break;
            }
            return result;
        }

        @Override
        public Photos handleResponse(final int statusCode, final JSONObject jsonResponse) throws JSONException {
            Log.d("StatusCode : " + statusCode + "\n" + (jsonResponse == null ? jsonResponse : jsonResponse.toString(2)));
            Photos photos = null;
            switch (statusCode) {
                case 200:
                    // The "photos" value must be an array. optJSONArray returns null for anything
                    // else, and photosJson.length() then throws.
                    if (jsonResponse != null && jsonResponse.has(JSON_KEY_PLURAL)) {
                        final JSONArray photosJson = jsonResponse.optJSONArray(JSON_KEY_PLURAL);
                        // set the last total of whole results
                        mLastTotalOfListPhotos = getPaginationResultSetTotal();

                        Log.d("# of photos : " + photosJson.length() + " among " + mLastTotalOfListPhotos);
                        for (int i = 0; i < photosJson.length(); i++) {
                            // Each element is parsed on its own, so one malformed photo is logged
                            // and skipped while the rest are kept.
                            try {
                                Photos.this.parseJson((JSONObject) photosJson.get(i), true);
                            } catch (JSONException jsonException) {
                                Log.e(jsonException);
                            }
                        }
                        // The outer instance is returned, with the new page merged into everything
                        // already stored there.
                        photos = Photos.this;
                    }
                    break;
                default:
                    break;
            }
            return photos;
        }
    }

    /**
     * Lists a user's photos at "/v2/users/<id>/photos" with offset, count and, only for
     * profile-board candidates, a collection parameter.
     */
    protected class ListUserPhotosAction extends RestApiBaseAction<Photos> {
        private String mUserId;
        private int mOffset;
        private int mCount;
        private Map<String, String> mQuery;

        /**
         * 指定ユーザの写真リストを取得するAPIを実行します
         *
         * @param context
         * @param userId
         */

        public ListUserPhotosAction(Context context, String userId) {
            this(context, userId, 0, 20);
        }

        public ListUserPhotosAction(Context context, String userId, MyCollectionType myCollectionType) {
            this(context, userId, 0, 20, myCollectionType);
        }

        public ListUserPhotosAction(Context context, String userId, int offset, int count) {
            this(context, userId, offset, count, MyCollectionType.DEFAULT);
        }

        /**
         * 指定ユーザの写真リストを取得するAPIを実行します
         *
         * @param context
         * @param userId
         * @param offset
         * @param count
         * @param myCollectionType
         */
        public ListUserPhotosAction(Context context, String userId, int offset, int count, MyCollectionType myCollectionType) {
            super(context);
            mUserId = userId;
            mOffset = offset;
            mCount = count;
            mQuery = new HashMap<String, String>();
            mQuery.put("offset", String.valueOf(mOffset));
            mQuery.put("count", String.valueOf(mCount));

            // The map is fresh, so the remove is a no-op. DEFAULT simply leaves collection out.
            if (myCollectionType == MyCollectionType.CANDIDATES_FOR_PROFILE_BOARD) {
                mQuery.put("collection", myCollectionType.toString());
            } else {
                mQuery.remove("collection");
            }
        }

        @Override
        public String getApi() {
            // For example, user "me" gives "/v2/users/me/photos".
            return "/v2/users/" + mUserId + API_PHOTOS_POSTFIX;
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
            final boolean result;
            switch (statusCode) {
                case 200:
                    result = true;
                    break;
                default:
                    Log.e("statusCode " + statusCode + " is not expected");
                    result = false;
                    break;
            }
            return result;
        }

        @Override
        public Photos handleResponse(final int statusCode, final JSONObject jsonResponse) throws JSONException {
            Log.d("StatusCode : " + statusCode + "\n" + (jsonResponse == null ? jsonResponse : jsonResponse.toString(2)));
            Photos photos = null;
            switch (statusCode) {
                case 200:
                    if (jsonResponse != null && jsonResponse.has(JSON_KEY_PLURAL)) {
                        mLastTotalOfListUserPhotos = getPaginationResultSetTotal();
                        final JSONArray photosJson = jsonResponse.optJSONArray(JSON_KEY_PLURAL);
                        Log.d("# of photos : " + photosJson.length() + " among " + mLastTotalOfListUserPhotos);
                        for (int i = 0; i < photosJson.length(); i++) {
                            try {
                                Photos.this.parseJson((JSONObject) photosJson.get(i), true);
                            } catch (JSONException jsonException) {
                                Log.e(jsonException);
                            }
                        }
                        photos = Photos.this;
                    }
                    break;
                default:
                    break;
            }
            return photos;
        }

        /**
         * The cache key is built from scheme, authority, API path, offset, count and, when set,
         * collection. For user "me", offset 40 and count 20 with no collection, it ends with
         * "/v2/users/me/photos?offset=40&count=20".
         */
        @Override
        public String getHttpResponseCacheKey() {
            // Only offset, count and collection enter the key, in a fixed order. This keeps the
            // key independent of HashMap ordering and of any other parameters.
            final Uri u = Uri.parse(getServerUri());
            final Uri.Builder b = new Uri.Builder()
                    .scheme(u.getScheme())
                    .authority(u.getAuthority());
            b.path(getApi());
            if (getApiParameter() != null) {
                b.appendQueryParameter("offset", getApiParameter().get("offset"));
                b.appendQueryParameter("count", getApiParameter().get("count"));
                if (getApiParameter().get("collection") != null) {
                    b.appendQueryParameter("collection", getApiParameter().get("collection"));
                }
            }
            return b.toString();
        }
    }

    /**
     * Lists the photos a user favorited at "/v2/users/<id>/favorited_photos", with offset 0 and
     * count 20 unless both are given.
     */
    protected class ListUserFavoritedPhotosAction extends RestApiBaseAction<Photos> {
        private String mUserId;
        private int mOffset;
        private int mCount;
        private Map<String, String> mQuery;

        /**
         * 指定ユーザのイイネした写真リストを取得するAPIを実行します
         *
         * @param context
         * @param userId
         */

        public ListUserFavoritedPhotosAction(Context context, String userId) {
            this(context, userId, 0, 20);
        }

        /**
         * 指定ユーザのイイネした写真リストを取得するAPIを実行します
         *
         * @param context
         * @param userId
         * @param offset
         * @param count
         */
        public ListUserFavoritedPhotosAction(Context context, String userId, int offset, int count) {
            super(context);
            mUserId = userId;
            mOffset = offset;
            mCount = count;
            mQuery = new HashMap<String, String>();
            mQuery.put("offset", String.valueOf(mOffset));
            mQuery.put("count", String.valueOf(mCount));
        }

        @Override
        public String getApi() {
            return "/v2/users/" + mUserId + API_FAV_PHOTOS_POSTFIX;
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
            final boolean result;
            switch (statusCode) {
                case 200:
                    result = true;
                    break;
                default:
                    Log.e("statusCode " + statusCode + " is not expected");
                    result = false;
                    break;
            }
            return result;
        }

        @Override
        public Photos handleResponse(final int statusCode, final JSONObject jsonResponse) throws JSONException {
            Log.d("StatusCode : " + statusCode + "\n" + (jsonResponse == null ? jsonResponse : jsonResponse.toString(2)));
            Photos photos = null;
            switch (statusCode) {
                case 200:
                    if (jsonResponse != null && jsonResponse.has(JSON_KEY_PLURAL)) {
                        final JSONArray photosJson = jsonResponse.optJSONArray(JSON_KEY_PLURAL);
                        mLastTotalOfListUserFavoritedPhotos = getPaginationResultSetTotal();
                        Log.d("# of photos : " + photosJson.length() + " among " + mLastTotalOfListUserFavoritedPhotos);
                        for (int i = 0; i < photosJson.length(); i++) {
                            try {
                                Photos.this.parseJson((JSONObject) photosJson.get(i), true);
                            } catch (JSONException jsonException) {
                                Log.e(jsonException);
                            }
                        }
                        photos = Photos.this;
                    }
                    break;
                default:
                    break;
            }
            return photos;
        }
    }

    /**
     * Marks a photo as favorited on the server and, on 200, updates the favorited state and count
     * of matching records in this instance.
     */
    protected class FavoriteAction extends RestApiBaseAction<Void> {
        private String mPhotoId;
        private AccountProviderInterface mProvider;

        public FavoriteAction(Context context, String photoId, AccountProviderInterface provider) {
            super(context);
            mPhotoId = photoId;
            mProvider = provider;
        }

        @Override
        public String getApi() {
            return API_PREFIX + mPhotoId + API_PARTS_FAVORITE;
        }

        @Override
        public JSONObject getRequestJson() throws JSONException {
            final JSONObject json = new JSONObject();

            // Only a FacebookService provider adds the account fields; any other provider is
            // ignored. The instanceof check already fails for null.
            if (mProvider != null && mProvider instanceof FacebookService) {
                json.put(KEY_STR_ACCOUNT_PROVIDER, Accounts.AccountProvider.FACEBOOK.toString());
                json.put(KEY_STR_ACCOUNT_ACCESS_TOKEN, mProvider.getAccessToken());
            }

            // Tracking info is attached to every favorite body, with or without a provider.
            attachTrackingInfo(json);

            return json;
        }

        @Override
        public boolean isSuccessStatusCode(int statusCode) {
            final boolean result;
            switch (statusCode) {
                case 200:
                    result = true;
                    break;
                default:
                    Log.e("statusCode " + statusCode + " is not expected");
                    result = false;
                    break;
            }
            return result;
        }

        @Override
        public Void handleResponse(final int statusCode, final JSONObject jsonResponse) {
            switch (statusCode) {
                case 200:
                    // The count goes up only when the record was not yet favorited, so repeated
                    // calls do not double count. A count of 4 unfavorited becomes 5, and a second
                    // call leaves it at 5.
                    PhotoDataModel model = getPhotoData(mPhotoId);
                    if (model != null) {
                        if (!model.isFavorited()) {
                            int count = model.getFavoriteCount() + 1;
                            model.setFavoriteCount(count);
                        }
                        model.setFavorited(true);
                    }
                    // Also mark the source photo of each repost whose source id matches mPhotoId.
                    for (String id : getIds()) {
                        PhotoDataModel photo = getPhotoData(id);
                        if (photo == null) continue;
                        if (photo.getPostType() == PostType.REPOST) {
                            PhotoDataModel source = photo.getSourcePhoto();
                            if (source != null && source.getId().equals(mPhotoId)) {
                                if (!source.isFavorited()) {
                                    int count = source.getFavoriteCount() + 1;
                                    source.setFavoriteCount(count);
                                }
                                source.setFavorited(true);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            return null;
        }
    }

    /**
     * Removes a favorite. On 200 it clears the flag and lowers the count of matching records and
     * repost sources in this instance.
     */
    protected class UnfavoriteAction extends RestApiBaseAction<Void> {
        private String mPhotoId;

        public UnfavoriteAction(Context context, String photoId) {
            super(context);
            mPhotoId = photoId;
        }

        @Override
        public String getApi() {
            return API_PREFIX + mPhotoId + API_PARTS_UNFAVORITE;
        }

        @Override
        public boolean isSuccessStatusCode(int statusCode) {
            final boolean result;
            switch (statusCode) {
                case 200:
                    result = true;
                    break;
                default:
                    Log.e("statusCode " + statusCode + " is not expected");
                    result = false;
                    break;
            }
            return result;
        }

        @Override
        public Void handleResponse(final int statusCode, final JSONObject jsonResponse) {
            switch (statusCode) {
                case 200:
                    PhotoDataModel data = getPhotoData(mPhotoId);
                    if (data != null) {
                        if (data.isFavorited()) {
                            // The count is lowered only for a favorited record and clamped at 0. A
                            // favorited record with count 0 stays at 0 rather than going to -1.
                            int count = data.getFavoriteCount() - 1;
                            count = count < 0 ? 0 : count;
                            data.setFavoriteCount(count);
                        }
                        data.setFavorited(false);
                    }
                    // Also unmark the source photo of each repost whose source id matches mPhotoId.
                    for (String id : getIds()) {
                        PhotoDataModel photo = getPhotoData(id);
                        if (photo == null) continue;
                        if (photo.getPostType() == PostType.REPOST) {
                            PhotoDataModel source = photo.getSourcePhoto();
                            if (source != null && source.getId().equals(mPhotoId)) {
                                if (source.isFavorited()) {
                                    int count = source.getFavoriteCount() - 1;
                                    count = count < 0 ? 0 : count;
                                    source.setFavoriteCount(count);
                                }
                                source.setFavorited(false);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            return null;
        }
    }

    /**
     * Lists users who favorited a photo, paged by offset and count and limited to entries created
     * before a given date.
     */
    protected class ListFavoritedUsersAction extends RestApiBaseAction<Users> {
        private String mPhotoId;
        private Map<String, String> mQuery;
        private Users mUsers;

        public ListFavoritedUsersAction(Context context, String photoId) {
            this(context, photoId, 0, 20, new Date(), new Users());
        }

        public ListFavoritedUsersAction(Context context, String photoId, int offset, int count, Date dateBefore, Users users) {
            super(context);
            // These checks throw from the constructor, so listFavoritedUsers fails immediately and
            // no task runs for an offset below 0, a count of 0 or less, or a null date.
            if (offset < 0) throw new IllegalArgumentException("Illegal offset number " + offset);
            if (count <= 0) throw new IllegalArgumentException("Illegal count number " + count);
            if (dateBefore == null) throw new NullPointerException("date object is null");
            mPhotoId = photoId;
            mUsers = users;
            mQuery = new HashMap<String, String>();
            mQuery.put("offset", String.valueOf(offset));
            mQuery.put("count", String.valueOf(count));
            // created_at_lt carries dateBefore in ISO 8601. The short constructor passes the
            // current time.
            mQuery.put("created_at_lt", DateTimeUtils.formatIso8601(dateBefore));
        }

        @Override
        public String getApi() {
            return API_PREFIX + mPhotoId + API_PARTS_FAVED_USERS;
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
            final boolean result;
            switch (statusCode) {
                case 200:
                    result = true;
                    break;
                default:
                    Log.e("statusCode " + statusCode + " is not expected");
                    result = false;
                    break;
            }
            return result;
        }

        @Override
        public Users handleResponse(final int statusCode, final JSONObject jsonResponse) throws JSONException {
            Users users = null;
            switch (statusCode) {
                case 200:
                    // set the last total of whole results
                    mLastTotalOfListFavoritedUsers = getPaginationResultSetTotal();

                    // New users are appended to mUsers, so passing the same Users for each page
                    // accumulates the full list.
                    mUsers.addUsers(jsonResponse);
                    Log.d("# of users " + mUsers.getDataSize() + " among " + mLastTotalOfListFavoritedUsers);
                    users = mUsers;
                    break;
                default:
                    break;
            }
            return users;
        }
    }

    /**
     * Get the photo file related to the specified photo
     */
    protected class GetPhotoFileAction extends RestApiBaseAction<File> {
        private PhotoScaleType mScaleType;
        private String mPhotoId;
        private String mUserId;

        /**
         * Constructor
         *
         * @param context
         * @param photoId        photo-id
         * @param userId         user-id
         * @param photoScaleType
         */
        public GetPhotoFileAction(Context context, String photoId, String userId, PhotoScaleType photoScaleType) {
            super(context);
            mPhotoId = photoId;
            mUserId = userId;
            mScaleType = photoScaleType;
        }

        @Override
        public String getServerUri() {
            // Image downloads use their own host rather than the API server URI.
            return "http://images.snapshare.example";
        }

        @Override
        public boolean appendJsonPostFixToApiPath() {
            // Keeps the download path exactly as getApi builds it, with no JSON postfix added by
            // the base class.
            return false;
        }

        @Override
        public String getApi() {
            // For example, user "u1", photo "p9" and SQUARE240 give "/photos/u1/p9_square240".
            return API_DOWNLOAD_PREFIX + mUserId + "/" + mPhotoId + "_" + mScaleType.toString();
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
            final boolean result;
            switch (statusCode) {
                case 200:
                    result = true;
                    break;
                default:
                    Log.e("statusCode " + statusCode + " is not expected. HTTP RESPONSE exception will be thrown.");
                    result = false;
                    break;
            }
            return result;
        }

        @Override
        public File handleResponse(final int statusCode, final JSONObject jsonResponse) {
            return null;
        }

        @Override
        public File handleResponse(final HttpResponse httpResponse) throws IllegalStateException, IOException {
            // The status is recorded on the action before the body is consumed.
            this.setResponseStatusCode(httpResponse.getStatusLine().getStatusCode());
            Log.d("statusCode " + httpResponse.getStatusLine().getStatusCode());
            File file = null;
            // A non-200 reply returns null and leaves the disk untouched.
            if (httpResponse.getStatusLine().getStatusCode() != 200) {
                // do nothing
            } else {
                // The destination comes from the same naming scheme and cache lookup, so an
                // existing cached file for this id and scale is overwritten in place.
                file = Photos.this.getPhotoFileDescriptor(mContext, mPhotoId, mUserId, mScaleType);
                Log.d("file " + file);
                Log.d("response " + httpResponse);
                FileUtils.saveToFile(httpResponse.getEntity().getContent(), file.toString());
                // The file is registered only if it exists after saving, so a failed write leaves
                // no cache entry behind.
                if (file.exists()) {
                    FileCacheManager.put(file.getName(), file);
                }
            }
            return file;
        }
    }

    /**
     * Static, so it has no enclosing Photos. It resolves a page label to an id via
     * "/v2/photos/get_id_by_label/<label>" without authorization.
     */
    private static class GetIdByLabelAction extends RestApiBaseAction<String> {
        private String mPhotoPageLabel;

        public GetIdByLabelAction(Context context, String photoPageLabel) {
            super(context);
            mPhotoPageLabel = photoPageLabel;
        }

        @Override
        public boolean needAuthorization() {
            return false;
        }

        @Override
        public String getApi() {
            return API_PHOTOS + API_GET_ID_BY_LABEL_POSTFIX + mPhotoPageLabel;
        }

        @Override
        public ActionType getActionType() {
            return ActionType.GET;
        }

        @Override
        public JSONObject getRequestJson() throws JSONException {
            // No request body is sent for this lookup.
            return null;
        }

        @Override
        public String handleResponse(final int statusCode, final JSONObject jsonResponse) throws JSONException, RestApiException {
            String id = null;
            switch (statusCode) {
                case 200: {
                    if (jsonResponse != null && jsonResponse.has(KEY_STR_ID)) {
                        // The cast requires a string id. A numeric id throws ClassCastException.
                        id = (String) jsonResponse.get(KEY_STR_ID);
                    }
                }
                break;
                default:
                    // do nothing
                    break;
            }
            return id;
        }
    }

    /**
     * Reposts a photo. On 200 it stores the new repost record and refreshes its source photo
     * wherever it appears in the container and in this instance.
     */
    protected class RepostAction extends RestApiBaseAction<Photos> {
        private String mPhotoId;
        private AccountProviderInterface mProvider;
        private Photos mPhotosContainer;

        public RepostAction(Context context, String photoId, AccountProviderInterface provider, Photos photosDataContainer) {
            super(context);
            mPhotoId = photoId;
            mProvider = provider;
            // A null container means this instance, so mPhotosContainer is never null.
            mPhotosContainer = photosDataContainer == null ? Photos.this : photosDataContainer;
        }

        @Override
        public String getApi() {
            return String.format(Locale.US, API_REPOST_TEMPLATE, mPhotoId);
        }

        @Override
        public JSONObject getRequestJson() throws JSONException {
            final JSONObject json = new JSONObject();
            if (mProvider != null && mProvider instanceof FacebookService) {
                json.put(KEY_STR_ACCOUNT_PROVIDER, Accounts.AccountProvider.FACEBOOK.toString());
                json.put(KEY_STR_ACCOUNT_ACCESS_TOKEN, mProvider.getAccessToken());

            }
            return json;
        }

        @Override
        public boolean isSuccessStatusCode(int statusCode) {
            final boolean result;
            switch (statusCode) {
                case 200:
                    result = true;
                    break;
                default:
                    Log.e("The statusCode other than 200 is treated as an error. HTTP RESPONSE exception will be thrown.");
                    result = false;
                    break;
            }
            return result;
        }

        @Override
        public Photos handleResponse(final int statusCode, final JSONObject jsonResponse) throws JSONException {
            Photos photos = null;
            Log.d("StatusCode : " + statusCode + "\n" + (jsonResponse == null ? jsonResponse : jsonResponse.toString(2)));
            switch (statusCode) {
                case 200:
                    if (jsonResponse != null && jsonResponse.has(JSON_KEY_SINGLE)) {
                        // The repost record is stored first, so the lookup by its id below finds
                        // it.
                        mPhotosContainer.parseJson(jsonResponse);

                        // Refresh the source photo of the repost in both containers,
                        // and in every repost photo that refers to the same source photo.
                        JSONObject photoJson = jsonResponse.optJSONObject(JSON_KEY_SINGLE);

                        if (photoJson.has(KEY_STR_ID)) {
                            String photoId = photoJson.optString(KEY_STR_ID);
                            JSONObject sourcePhotoJson = photoJson.optJSONObject(KEY_OBJ_REPOST_SOURCE_PHOTO);
                            PhotoDataModel repostPhoto = mPhotosContainer.getPhotoData(photoId);
                            // Without a parsed source photo the refresh steps are skipped, and
                            // only the repost record is stored.
                            PhotoDataModel sourcePhoto = repostPhoto.getSourcePhoto();
                            if (sourcePhoto != null) {
                                String sourcePhotoId = sourcePhoto.getId();
                                // The source photo is re-parsed into the container only if it is
                                // already stored there, so its stored fields match the reply.
                                if (mPhotosContainer.getIds() != null && mPhotosContainer.getIds().contains(sourcePhotoId)) {
                                    mPhotosContainer.parseJson(sourcePhotoJson, true);
                                }

                                // For loop through all repost photos and set the source photo of which id matches sourcePhotoId.
                                for (String id : mPhotosContainer.getIds()) {
                                    PhotoDataModel photo = mPhotosContainer.getPhotoData(id);
                                    PhotoDataModel source = photo.getSourcePhoto();
                                    if (source != null && sourcePhotoId.equals(source.getId())) {
                                        photo.setSourcePhoto(sourcePhoto);
                                    }
                                }

                                // The outer instance is refreshed separately only when it differs
                                // from the container.
                                if (mPhotosContainer != Photos.this
                                        && Photos.this.getIds() != null
                                        && Photos.this.getIds().contains(sourcePhotoId)) {
                                    Photos.this.parseJson(sourcePhotoJson, true);
                                }

                                // For loop through all repost photos and set the source photo of which id matches sourcePhotoId.
                                for (String id : Photos.this.getIds()) {
                                    PhotoDataModel photo = Photos.this.getPhotoData(id);
                                    PhotoDataModel source = photo.getSourcePhoto();
                                    if (source != null && sourcePhotoId.equals(source.getId())) {
                                        photo.setSourcePhoto(sourcePhoto);
                                    }
                                }
                            }
                        }
                        photos = mPhotosContainer;
                    }
                    break;
                default:
                    break;
            }
            return photos;
        }
    }

    /**
     * Cancels a repost. The returned photo is treated as the original and refreshed in both
     * containers and in every repost that refers to it.
     */
    protected class CancelRepostAction extends RestApiBaseAction<Photos> {
        private String mPhotoId;
        private Photos mPhotosContainer;

        public CancelRepostAction(Context context, String photoId, Photos photoContainer) {
            super(context);
            mPhotoId = photoId;
            mPhotosContainer = photoContainer == null ? Photos.this : photoContainer;
        }

        @Override
        public String getApi() {
            return String.format(Locale.US, API_CANCEL_REPOST_TEMPLATE, mPhotoId);
        }

        @Override
        public boolean isSuccessStatusCode(int statusCode) {
            final boolean result;
            switch (statusCode) {
                case 200:
                    result = true;
                    break;
                default:
                    Log.e("The statusCode other than 200 is treated as an error. HTTP RESPONSE exception will be thrown.");
                    result = false;
                    break;
            }
            return result;
        }

        @Override
        public Photos handleResponse(final int statusCode, final JSONObject jsonResponse) throws JSONException {
            Photos photos = null;
            Log.d("StatusCode : " + statusCode + "\n" + (jsonResponse == null ? jsonResponse : jsonResponse.toString(2)));
            switch (statusCode) {
                case 200:
                    if (jsonResponse != null && jsonResponse.has(JSON_KEY_SINGLE)) {
                        mPhotosContainer.parseJson(jsonResponse);

                        // The returned photo is the original one; refresh it in both containers
                        // and in every repost photo that refers to it.
                        JSONObject photoJson = jsonResponse.optJSONObject(JSON_KEY_SINGLE);

                        if (photoJson.has(KEY_STR_ID)) {
                            // A single record is built from the bare photo JSON and shared by
                            // every matching repost below.
                            PhotoDataModel sourcePhoto = new PhotoDataModel(photoJson);
                            String sourcePhotoId = photoJson.optString(KEY_STR_ID);

                            // The original photo is re-parsed into the container only if it is
                            // already stored there.
                            if (mPhotosContainer.getIds() != null && mPhotosContainer.getIds().contains(sourcePhotoId)) {
                                mPhotosContainer.parseJson(photoJson, true);
                            }

                            // For loop through all repost photos and set the source photo of which id matches sourcePhotoId.
                            for (String id : mPhotosContainer.getIds()) {
                                PhotoDataModel photo = mPhotosContainer.getPhotoData(id);
                                PhotoDataModel source = photo.getSourcePhoto();
                                if (source != null && sourcePhotoId.equals(source.getId())) {
                                    photo.setSourcePhoto(sourcePhoto);
                                }
                            }

                            // The outer instance is re-parsed only when it differs from the
                            // container and already holds that id.
                            if (mPhotosContainer != Photos.this
                                    && Photos.this.getIds() != null
                                    && Photos.this.getIds().contains(sourcePhotoId)) {
                                Photos.this.parseJson(photoJson, true);
                            }

                            // For loop through all repost photos and set the source photo of which id matches sourcePhotoId.
                            for (String id : Photos.this.getIds()) {
                                PhotoDataModel photo = Photos.this.getPhotoData(id);
                                PhotoDataModel source = photo.getSourcePhoto();
                                if (source != null && sourcePhotoId.equals(source.getId())) {
                                    photo.setSourcePhoto(sourcePhoto);
                                }
                            }
                        }
                        photos = mPhotosContainer;
                    } else if (false) {
                        photos = null;
                    }
                    break;
                default:
                    Log.e("failed");
                    break;
            }
            return photos;
        }
    }

    /**
     * Lists users who reposted a photo, with caller conditions plus offset and count, appending
     * them to a given or fresh Users container.
     */
    protected class GetRepostUsersAction extends RestApiBaseAction<Users> {
        private String mPhotoId;
        private Users mUsers;
        private HashMap<String, String> mQuery;

        public GetRepostUsersAction(Context context, String photoId, int offset, int count, Map<String, String> condition, Users targetContainer) {
            super(context);
            mPhotoId = photoId;
            mQuery = new HashMap<String, String>();

            // Conditions are copied first, then offset and count overwrite same-named keys. A
            // condition of count 5 with count 30 sends count=30.
            if (condition != null) {
                Iterator<String> it = condition.keySet().iterator();
                String key;
                while (it.hasNext()) {
                    key = String.valueOf(it.next());
                    mQuery.put(key, condition.get(key));
                }
            }
            mQuery.put("offset", String.valueOf(offset));
            mQuery.put("count", String.valueOf(count));

            // A null container gives each action its own fresh Users, which is reachable only
            // through the handler.
            if (targetContainer == null) {
                mUsers = new Users();
            } else {
                mUsers = targetContainer;
            }
        }

        @Override
        public String getApi() {
            return String.format(Locale.US, API_REPOST_USERS_TEMPLATE, mPhotoId);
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
        public boolean isSuccessStatusCode(int statusCode) {
            final boolean result;
            switch (statusCode) {
                case 200:
                    result = true;
                    break;
                default:
                    Log.e("The statusCode other than 200 is treated as an error. HTTP RESPONSE exception will be thrown.");
                    result = false;
                    break;
            }
            return result;
        }

        @Override
        public Users handleResponse(final int statusCode, final JSONObject jsonResponse) throws JSONException, RestApiException {
            Log.d("StatusCode : " + statusCode + "\n" + (jsonResponse == null ? jsonResponse : jsonResponse.toString(2)));
            Users users = null;
            switch (statusCode) {
                case 200:
                    // set the last total of whole results
                    mLastTotalOfListFavoritedUsers = getPaginationResultSetTotal();

                    // Users are appended to mUsers. The pagination total was just written to the
                    // favorited-users field, which getLastTotalForListFavoritedUsers reads.
                    mUsers.addUsers(jsonResponse);
                    Log.d("# of users " + mUsers.getDataSize() + " among " + mLastTotalOfListFavoritedUsers);
                    users = mUsers;
                    break;
                default:
                    break;
            }
            return users;
        }
    }
}
