/*
 * Gathers files to send, each wrapped in an UploadFile and keyed by its File in insertion order,
 * and turns them into one FileUploadRequest per file when send runs. Caption, metadata and the
 * server-assigned register key are stored per file, but only for SYLALIX_PHOTO entries, and toJson
 * reports the register keys collected. The batch is also its own Iterator over its entries, with
 * hasNext, next and remove sharing one lazily created iterator. upload runs a FileDownloadRequest
 * that saves a URL into a temporary file.
 */
package com.sylalix.social.api;

import android.app.Activity;
import android.content.Context;

import com.sylalix.api.v2.model.Files.MimeType;
import com.sylalix.social.api.request.ApiRequest;
import com.sylalix.social.api.request.ApiTask;
import com.sylalix.social.api.request.ResponseCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.ImageFileUtils;

public class UploadBatch extends RequestManager implements Iterator {

	/**
	 * Keyed by File, so putting the same file again replaces its entry; the map order sets the
	 * order of transfers and register keys.
	 */
	protected Map<File, UploadFile> entries = new LinkedHashMap<File, UploadFile>();
	/**
	 * Rebuilt by each createTransfers call, mapping each file to the request made for it.
	 */
	protected Map<UploadFile, FileUploadRequest> results;
	/**
	 * Shared by hasNext, next and remove; it is created on first use, and each iterator2 call
	 * replaces it and restarts iteration.
	 */
	private Iterator<UploadFile> iterator;

	public UploadBatch() {
		results = new LinkedHashMap<UploadFile, FileUploadRequest>();
	}

	public UploadBatch(File file, UploadFileType type, MimeType mimeType) {
		entries.put(file, new UploadFile(this, file, type, mimeType));
		results = new LinkedHashMap<UploadFile, FileUploadRequest>();
	}

	/**
	 * A null format is logged and gives false; only IMAGE_JPEG gives true.
	 */
	public static boolean isJpeg(MimeType format) {
		boolean result = false;
		if (format == null) {
			AppLog.logWarning("unknown format " + format);
		} else {
			switch (format) {
			case IMAGE_JPEG:
				result = true;
				break;
			default:
				break;
			}
		}
		return result;
	}

	public static boolean isJpegOrPng(MimeType format) {
		boolean result = false;
		if (format == null) {
			AppLog.logWarning("unknown format " + format);
		} else {
			switch (format) {
				case IMAGE_JPEG:
				case IMAGE_PNG:
					result = true;
					break;
				default:
					break;
			}
		}
		return result;
	}

	/**
	 * JPEG, PNG and GIF pass only when isAnimatedGif reports false; a null file, an undetected
	 * format or any other format gives false.
	 */
	public static boolean isValidImage(File file) {
		boolean result = false;
		if (file == null) {
			AppLog.logWarning("file null");
		} else {
			MimeType format = ImageFileUtils.detectImageFormat(file.getAbsolutePath());
			if (format == null) {
				AppLog.logWarning("unknown format " + format);
			} else {
				switch (format) {
					case IMAGE_JPEG:
					case IMAGE_PNG:
					case IMAGE_GIF:
						result = (ImageFileUtils.isAnimatedGif(file) == false);
						break;
					default:
						break;
				}
			}
		}
		return result;
	}

	/**
	 * typingName becomes the temporary file's name prefix, and _headers become the request's extra
	 * parameters.
	 */
	public ApiTask<File> upload(Activity activity, String url, Map<String, String> _headers, String typingName, ResponseCallback<File> callback) {
		FileDownloadRequest request = new FileDownloadRequest(this, activity, url, typingName, _headers);
		return runTask(activity, new ApiTask<File>(activity, request, callback));
	}

	/**
	 * All requests from getTransfers go to a single execute call on the one ApiRequest.
	 */
	public ApiRequest<UploadBatch> send(Context context, ResponseCallback<UploadBatch> callback) {
		ApiRequest<UploadBatch> task = newRequest(context, callback);
		task.execute(getTransfers(context));
		return task;
	}

	public String getRegisterKey(File file) {
		// Throws NullPointerException when the file is not in the batch.
		return entries.get(file).registerKey;
	}

	public void setCaption(File file, String caption) {
		// Files not in the batch and entries that are not SYLALIX_PHOTO are ignored.
		if (entries.get(file) != null && entries.get(file).fileType == UploadFileType.SYLALIX_PHOTO) {
			entries.get(file).setCaption(caption);
		}
	}

	public void updateWithCallback(File file, String registerKey, String privateUrl, UploadSource source) {
		// Unlike setCaption, a file not in the batch throws NullPointerException.
		if (entries.get(file).fileType == UploadFileType.SYLALIX_PHOTO) {
			entries.get(file).setFileInfo(registerKey, privateUrl, source);
		}
	}

	/**
	 * As with updateWithCallback, a file not in the batch throws NullPointerException, and
	 * non-photo entries are ignored.
	 */
	public void updateFields(File file, String title, String description, String comment, String keywords, String privacyStr) {
		if (entries.get(file).fileType == UploadFileType.SYLALIX_PHOTO) {
			entries.get(file).setMetadata(title, description, comment, keywords, privacyStr);
		}
	}

	public FileUploadRequest[] getTransfers(Context context) {
		return createTransfers(context, entries.values().toArray(new UploadFile[entries.size()]));
	}

	public FileUploadRequest[] createTransfers(Context context, UploadFile[] values) {
		// Clearing first means requests from any earlier call are dropped before the new ones are
		// made.
		results.clear();
		for (UploadFile value : values) {
			results.put(value, new FileUploadRequest(this, context, value));
		}
		return results.values().toArray(new FileUploadRequest[entries.size()]);
	}

	/**
	 * Collects the non-null keys in insertion order; for example, three files of which two have
	 * keys give an array of two. It returns null both for an empty batch and when no entry has a
	 * key yet.
	 */
	public String[] getRegisterKeys() {
		String[] results;
		UploadFile[] calls = null;

		if (entries.size() == 0) {
			results = null;
		} else {
			calls = entries.values().toArray(new UploadFile[entries.size()]);
			ArrayList<String> keys = new ArrayList<>();
			for (UploadFile call : calls) {
				if (call.registerKey != null) {
					keys.add(call.registerKey);
				}
			}
			results = keys.toArray(new String[keys.size()]);
			if (results.length == 0) {
				results = null;
			}
		}
		return results;
	}

	public int size() {
		return entries.size();
	}

	public Iterator<UploadFile> iterator2() {
		iterator = entries.values().iterator();
		return iterator;
	}

	/**
	 * Throws NoSuchElementException once entries are exhausted; calling iterator2 restarts from
	 * the first entry.
	 */
	public UploadFile nextEntry() {
		if (iterator == null) {
			iterator2();
		}
		return iterator.next();
	}

	/**
	 * One key becomes a plain file_register_key string. Keys "a" and "b" become
	 * {"file_register_keys":["a","b"]}. With no keys the result is null.
	 */
	protected JSONObject toJson() {
		JSONObject json = new JSONObject();
		final String[] registerKeys = getRegisterKeys();
		if (registerKeys == null || registerKeys.length < 1) {
			json = null;
		} else {
			try {
				if (registerKeys.length == 1) {
					json.putOpt("file_register_key", registerKeys[0]);
				} else if (registerKeys.length > 1) {
					JSONArray keys = new JSONArray();
					for (String registerKey : registerKeys) {
						keys.put(registerKey);
					}
					json.put("file_register_keys", keys);
				}
			} catch (JSONException e) {
				AppLog.logError(e);
			}
		}
		return json;
	}

	@Override
	public boolean hasNext() {
		if (iterator == null) {
			iterator2();
		}
		return iterator.hasNext();
	}

	@Override
	public Object next() {
		return nextEntry();
	}
	
	@Override
	public void remove() {
		if (iterator == null) {
			iterator2();
		}
		// The iterator comes from entries.values(), so remove deletes the entry from the batch map
		// itself.
		iterator.remove();
	}

	@Override
	public String toString() {
		// String.valueOf turns a null toJson result into the text "null".
		return String.valueOf(toJson());
	}

}
