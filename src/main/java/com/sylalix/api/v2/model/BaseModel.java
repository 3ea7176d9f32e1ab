/*
 * Base for API model classes, plus shared task bookkeeping. Subclasses get RestApiActionTasks
 * through getActionTask or its static variant, and submit ParallelTasks to a two-thread pool
 * through executeParallelTask. Tasks linked to an activity listed in
 * TASK_CANCEL_TARGET_ACTIVITY_LIST are filed under that activity's canonical name in static maps.
 * cancelTasksIn later cancels every unfinished task filed under an activity and drops its list; no
 * other method here removes entries. The maps are plain HashMaps shared by all callers.
 */
package com.sylalix.api.v2.model;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.sylalix.api.v2.model.task.ParallelTask;
import com.sylalix.api.v2.model.task.RestApiActionTask;
import com.sylalix.api.v2.model.task.RestApiEventHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import ymst.android.sylalix.SocialPhotoListingActivity;
import ymst.android.sylalix.util.Log;

public abstract class BaseModel {

	protected static final int NUM_OF_THREADS_IN_POOL = 2;
	/**
	 * A single static pool of two threads serves every model, so a third ParallelTask waits until
	 * one of the running ones ends.
	 */
	protected static final ExecutorService mThreadPool = Executors.newFixedThreadPool(NUM_OF_THREADS_IN_POOL);

	/**
	 * Canonical class names whose tasks are tracked; only these activities get entries in the two
	 * maps below.
	 */
	protected static final Set<String> TASK_CANCEL_TARGET_ACTIVITY_LIST = new HashSet<String>(Arrays
			.asList(SocialPhotoListingActivity.class.getCanonicalName()));

	/**
	 * Keyed by canonical activity name, with each list in start order; finished tasks stay in a
	 * list until cancelTasksIn removes the whole list.
	 */
	protected static final Map<String, List<RestApiActionTask>> mActivityAsyncTaskMap = new HashMap<String, List<RestApiActionTask>>();
	protected static final Map<String, List<ParallelTask>> mActivityParallelTaskMap = new HashMap<String, List<ParallelTask>>();
	/**
	 * Matches only top-level classes directly in the ymst.android.sylalix package. Nested class
	 * names contain "$" and subpackages add dots, so neither of them matches.
	 */
	protected static final String ACTIVITY_CLASS_NAME = "ymst\\.android\\.fxcamera\\.[a-zA-Z0-9_]+";

	/*
	 * Abstract Methods
	 */
	@Override
	public abstract String toString();

	protected abstract Object toJson() throws JSONException;

	protected abstract void parseJson(JSONObject jsonObject) throws JSONException;

	protected abstract int getDataSize();

	public static void cancelTasksIn(Activity activity) {

		if (activity == null) {
			Log.e("activity param null");
		} else {

			String activityName = activity.getClass().getCanonicalName();

			// if the activity name is not in the Set... skip
			if (!TASK_CANCEL_TARGET_ACTIVITY_LIST.contains(activityName)) {
				Log.d(activityName + " is not in TASK_CANCEL_TARGET_ACTIVITY_LIST");
			} else {

				List<RestApiActionTask> asyncTaskList = mActivityAsyncTaskMap.get(activityName);
				if (asyncTaskList != null && asyncTaskList.size() > 0) {

					for (int i = 0; i < asyncTaskList.size(); i++) {
						RestApiActionTask<?> task = asyncTaskList.get(i);
						// Only unfinished tasks are cancelled, but the whole list is dropped
						// afterwards either way.
						if (task.getStatus() != AsyncTask.Status.FINISHED) {
							task.cancel();
						}
					}

					mActivityAsyncTaskMap.remove(activityName);
				}

				List<ParallelTask> parallelTaskList = mActivityParallelTaskMap.get(activityName);
				if (parallelTaskList != null && parallelTaskList.size() > 0) {

					for (int i = 0; i < parallelTaskList.size(); i++) {
						ParallelTask<?> task = parallelTaskList.get(i);
						// Tasks that are already cancelled or done are left alone.
						if (!task.isCancelled() && !task.isDone()) {
							task.cancel(true);
						}
					}

					mActivityParallelTaskMap.remove(activityName);
				}
			}
		}
	}

	/**
	 * If submission fails with NullPointerException or RejectedExecutionException, the error is
	 * only logged; the task is still filed and returned, without a Future set.
	 */
	protected <T> ParallelTask<T> executeParallelTask(Activity activity, ParallelTask<T> task) {
		// start ParallelTask using ExecutorService
		try {
			Future<?> future = mThreadPool.submit(task);
			task.setFuture((Future<T>) future);
		} catch (NullPointerException e) {
			Log.e(e);
		} catch (RejectedExecutionException e) {
			Log.e(e);
		}

		// To cancel the task later, store it in map.
		String activityName = activity.getClass().getCanonicalName();
		if (TASK_CANCEL_TARGET_ACTIVITY_LIST.contains(activityName)) {

			if (!mActivityParallelTaskMap.containsKey(activityName)) {
				List<ParallelTask> list = new ArrayList<ParallelTask>();
				mActivityParallelTaskMap.put(activityName, list);
			}

			mActivityParallelTaskMap.get(activityName).add(task);
		}

		return task;
	}

	protected <T> RestApiActionTask<T> getActionTask(Context context, RestApiEventHandler<T> listener) {

		// The task is only created and filed, not started; the caller must execute it.
		RestApiActionTask<T> task = new RestApiActionTask<T>(context, listener);

		return updateAsyncTaskList(task);
	}

	protected static <T> RestApiActionTask<T> getActionTaskInStaticMethod(Context context,
			RestApiEventHandler<T> listener) {

		RestApiActionTask<T> task = new RestApiActionTask<T>(context, listener);

		return updateAsyncTaskList(task);
	}

	/**
	 * Update AsyncTask List to store the task temporarilly.
	 */
	protected static <T> RestApiActionTask<T> updateAsyncTaskList(RestApiActionTask<T> task) {

		// The pattern is compiled again on every call.
		Pattern p = Pattern.compile(ACTIVITY_CLASS_NAME);

		// Find activity name fragment from TASK_CANCEL_TARGET_ACTIVITY_LIST.
		StackTraceElement[] elements = Thread.currentThread().getStackTrace();
		for (StackTraceElement e : elements) {

			String className = e.getClassName();
			Matcher m = p.matcher(className);

			if (m.matches() && TASK_CANCEL_TARGET_ACTIVITY_LIST.contains(className)) {

				if (!mActivityAsyncTaskMap.containsKey(className)) {
					List<RestApiActionTask> list = new ArrayList<RestApiActionTask>();
					mActivityAsyncTaskMap.put(className, list);
				}

				mActivityAsyncTaskMap.get(className).add(task);

				break;
			}
		}

		return task;
	}
}
