/*
 * Works like ApiCallback, but onReceive also gets the Pagination state with each page of results,
 * and onError gets the status and raw body.
 */
package ymst.android.sylalix.api.callback.api;

import com.androidquery.callback.AjaxStatus;

import ymst.android.sylalix.api.util.Pagination;

public interface PaginationApiCallback<T> {
	
	public void onReceive(T result, Pagination pagination);
	public void onError(AjaxStatus status, String data);
}
