/*
 * Base for API holders: it tracks running requests and tasks per screen so that a screen can
 * cancel all of its pending work at once. All state is static and shared by every subclass: one
 * two-thread pool for tasks, and two maps from an activity's canonical class name to its requests
 * and its tasks. Only activities in cancelTargetActivities are tracked. Requests are filed by
 * walking the call stack when they are created, and tasks by the activity passed in. cancelTasks
 * then cancels whatever is unfinished and drops the entry.
 */
package com.sylalix.social.api;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.sylalix.social.api.request.ApiRequest;
import com.sylalix.social.api.request.ApiTask;
import com.sylalix.social.api.request.Request2;
import com.sylalix.social.api.request.ResponseCallback;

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
import java.util.regex.Pattern;

import ymst.android.sylalix.SocialPhotoListingActivity;
import ymst.android.sylalix.util.AppLog;

/**
 * APIをキックするベースとなるクラス。
 * 登録したリクエストやタスクは、画面遷移時にまとめてキャンセルできる。
 */
public abstract class RequestManager {
    
    /* タスク実行用のスレッドプール */
    protected final static ExecutorService executor = Executors.newFixedThreadPool(2);

    /**
     * どの画面遷移なら FutureTask をキャンセルするか定義する。
     */
    protected final static Set<String> cancelTargetActivities = new HashSet<String>(Arrays.asList(new String[] {
            SocialPhotoListingActivity.class.getCanonicalName(),
        }));
    
    /**
        activityのクラス名をキーとして、それにぶら下がる request を保持する
    */
    protected static final Map<String, List<ApiRequest>> requestsByActivity = new HashMap<String, List<ApiRequest>>();
    
    /**
     * activityのクラス名をキーとして、それにぶら下がるタスクを保持する
     */
    protected static final Map<String, List<ApiTask>> tasksByActivity = new HashMap<String, List<ApiTask>>();
    
    /**
     * Files the request under the first caller on the current stack that is a cancel-target
     * activity. If no such frame exists, the request is not tracked. Only top-level classes
     * directly in ymst.android.sylalix match the pattern, so inner and anonymous classes are
     * skipped.
     */
    protected static <T> ApiRequest<T> trackRequest(ApiRequest<T> request) {
        Pattern pkgWatcher = Pattern.compile("ymst\\.android\\.sylalix\\.[a-zA-Z0-9_]+");
        StackTraceElement[] ste = Thread.currentThread().getStackTrace();
        
        for(StackTraceElement e : ste) {
            String cname = e.getClassName();
            if(pkgWatcher.matcher(cname).matches() && cancelTargetActivities.contains(cname)) {
                if(!requestsByActivity.containsKey(cname)) {
                    List<ApiRequest> requestQueue = new ArrayList<ApiRequest>();
                    requestsByActivity.put(cname, requestQueue);
                }
                // Requests stay in the list after they finish; the list is emptied only by
                // cancelTasks.
                requestsByActivity.get(cname).add(request);
                break;
            }
        }
        
        return request;
    }
    
    /** 遷移すると、キャンセルする */
    public static void cancelTasks(Activity act) {
        if(act == null) {
            AppLog.logWarning("activity param null");
            return;
        }
        
        String cname = act.getClass().getCanonicalName();
        
        // Other activities never have entries, since both trackRequest and runTask file work only
        // under listed names.
        if(!cancelTargetActivities.contains(cname)) {
            AppLog.logInfo(cname + " is not in TASK_CANCEL_TARGET_ACTIVITY_LIST");
            return;
        }
        
        List<ApiRequest> queue = requestsByActivity.get(cname);
        if(queue != null && queue.size() > 0) {
            for(int i = 0; i < queue.size(); i++) {
                ApiRequest r = queue.get(i);
                // Finished requests are skipped; pending or running ones get cancelRequest.
                if(r.getStatus() != AsyncTask.Status.FINISHED) {
                    r.cancelRequest();
                }
            }
            // Removing the entry lets the next visit to the screen start with an empty list.
            requestsByActivity.remove(cname);
        }

        List<ApiTask> tasser = tasksByActivity.get(cname);
        if(tasser != null && tasser.size() > 0) {
            for(int i = 0;i < tasser.size(); i++) {
                ApiTask t = tasser.get(i);
                // Tasks already done or cancelled are left alone.
                if(!t.isCancelled() && !t.isDone()) {
                    t.cancel(true);
                }
            }
            tasksByActivity.remove(cname);
        }
    }
    
    /**
     * Request を生成し、呼び出し元のActivityクラス名と紐付けて登録する。
     */
    protected static <T> ApiRequest<T> newTrackedRequest(Context con, ResponseCallback<T> handler) {
        // Same as newRequest but static, for callers without an instance such as
        // VersionFetcher.fetchVersion.
        return trackRequest(new ApiRequest<T>(con, handler));
    }
    
    /**
     * ライフサイクルとあわせるリクエストとして登録する。
     */
    protected <T> ApiRequest<T> newRequest(Context con, ResponseCallback<T> handler) {
        // The request is only filed when this call is reached from code in a listed activity
        // class; otherwise it runs untracked.
        return trackRequest(new ApiRequest<T>(con, handler));
    }

    /**
     * Registers a request as newRequest does and sends the one call through it.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    protected <T> ApiRequest<T> start(Context con, ResponseCallback<T> handler, Request2 request) {
        // Registers first and then executes, so the request is in the cancel list before it
        // starts.
        ApiRequest<T> apiRequest = newRequest(con, handler);
        apiRequest.execute(request);
        return apiRequest;
    }
    
    /**
     * ライフサイクルとあわせるタスクとして登録する。
     */
    protected <T> ApiTask<T> runTask(Activity activity, ApiTask<T> task) {
        // 同時に実行されるのは２つまで
        Future<T> fut = null;
        try {
            // A rejected or null task is logged; the future then stays unset, but the task is
            // still filed below.
            fut = (Future<T>) executor.submit(task);
            task.setFuture(fut);
        } catch (NullPointerException e) {
            AppLog.logError(e);
        } catch (RejectedExecutionException e) {
            AppLog.logError(e);
        }
        
        // activity must not be null here.
        String cname = activity.getClass().getCanonicalName();
        if(cancelTargetActivities.contains(cname)) {
            if(!tasksByActivity.containsKey(cname)) {
                List<ApiTask> queue = new ArrayList<ApiTask>();
                tasksByActivity.put(cname, queue);
            }
            tasksByActivity.get(cname).add(task);
        }
        
        return task;
    }
}
