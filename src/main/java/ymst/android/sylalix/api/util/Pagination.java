/*
 * Holds paging and date-range filter state and turns it into request query parameters. toParameter
 * always emits offset and count, which default to 0 and 20. It adds each created or updated bound
 * only when that bound is neither null nor empty.
 */
package ymst.android.sylalix.api.util;

import java.util.HashMap;
import java.util.Map;

import ymst.android.sylalix.util.StringUtils;

public class Pagination {
	
	public static final String X_RESULTSET_TOTAL_KEY = "X-ResultSet-Total";
	private static final int DEFAULT_OFFSET = 0;
	private static final int DEFAULT_COUNT = 20;
	
	private int mOffset = DEFAULT_OFFSET;
	private int mCount = DEFAULT_COUNT;
	
	private String mCreatedAtLt = null;
	private String mCreatedAtGt = null;
	private String mUpdatedAtLt = null;
	private String mUpdatedAtGt = null;
	
	public int getOffset() {
		return mOffset;
	}
	
	public void setOffset(int offset) {
		mOffset = offset;
	}
	
	public int getCount() {
		return mCount;
	}

	public void setCount(int count) {
		mCount = count;
	}
	
	/**
	 * Builds a new map on each call, so changing the returned map does not touch this object.
	 * Example: with the defaults and no bounds set, the result is {offset=0, count=20}.
	 */
	public Map<String, String> toParameter() {
		Map<String, String> params = new HashMap<String, String>();
		
		if (!StringUtils.isNullOrEmpty(mCreatedAtLt)) {
			params.put("created_at_lt", mCreatedAtLt);
		}
		
		if (!StringUtils.isNullOrEmpty(mCreatedAtGt)) {
			params.put("created_at_gt", mCreatedAtGt);
		}
		
		if (!StringUtils.isNullOrEmpty(mUpdatedAtLt)) {
			params.put("updated_at_lt", mUpdatedAtLt);
		}
		
		if (!StringUtils.isNullOrEmpty(mUpdatedAtGt)) {
			params.put("updated_at_gt", mUpdatedAtGt);
		}
		
		// Offset and count are added unconditionally and without range checks, so zero or negative
		// values are sent as given.
		params.put("offset", String.valueOf(mOffset));
		params.put("count", String.valueOf(mCount));
		
		return params;
	}
}
