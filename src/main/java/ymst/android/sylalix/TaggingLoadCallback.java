package ymst.android.sylalix;

import com.sylalix.social.api.TagList;
import com.sylalix.social.api.client.error.ApiException;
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
            activity.searchAdapter.updateItems(paginatedTags.getTags());
            // The offset grows by the page size, e.g. from 20 to 40 after a page of 20 tags. The
            // total is overwritten each time. Failures and cancels leave all three untouched.
            activity.tagOffset += paginatedTags.getTagCount();
            activity.tagPaginationTotal = paginatedTags.getTotalCount();
        }
    }

    @Override
    public void onCancelled() {
        AppLog.flush();
    }

    @Override
    public void onFailure(ApiException error) {
        AppLog.flush();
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
