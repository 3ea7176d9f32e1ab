package ymst.android.sylalix;

import com.sylalix.social.api.TagList;
import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ResponseCallback;

import ymst.android.sylalix.util.AppLog;

/**
 * Handler for loading tags into the search list.
 *
 */
class TaggingLoadCallback extends ResponseCallback {

    final SocialTaggingActivity activity;

    TaggingLoadCallback(final SocialTaggingActivity socialTaggingActivity) {
        activity = socialTaggingActivity;
    }

    public void handleTagsLoaded(TagList paginatedTags) {
        AppLog.flush();
        // A null list leaves the shown items, offset and total unchanged.
        if (paginatedTags != null) {
            activity.searchAdapter.updateTags(paginatedTags.getTags());
            // The list holds every page loaded so far, so the offset is its size, e.g. 40 after a
            // second page of 20 tags. The total is overwritten each time. Failures and cancels
            // leave all three untouched, and a later scroll asks for that page again.
            activity.tagOffset = paginatedTags.getTagCount();
            activity.tagPaginationTotal = paginatedTags.getTotalCount();
        }
    }

    @Override
    public void onCancelled() {
        AppLog.flush();
        activity.pendingTagOffset = -1;
    }

    @Override
    public void onFailure(ApiException error) {
        AppLog.flush();
        activity.pendingTagOffset = -1;
    }

    @Override
    public void onPrepare() {
        AppLog.flush();
    }

    @Override
    public void onSuccess(Object result) {
        handleTagsLoaded((TagList) result);
    }

}
