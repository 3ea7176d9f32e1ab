/*
 * Reacts to each finished edit of the tag search field. Trimmed non-empty text starts a search for
 * that term, while empty text clears any shown results and loads tags with no term.
 */
package ymst.android.sylalix;

import android.text.Editable;
import android.text.TextWatcher;

import ymst.android.sylalix.util.AppLog;

/**
 * Handler for events of entered text for the tag search field.
 *
 */
class TagSearchWatcher implements TextWatcher {

    final SocialTaggingActivity activity;

    TagSearchWatcher(final SocialTaggingActivity socialTaggingActivity) {
        activity = socialTaggingActivity;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        AppLog.logInfo("--- afterTextChanged: " + editable.toString());
        // Trimming makes whitespace-only input such as "  " count as empty, so it takes the
        // clearing branch.
        final String tagName = editable.toString().trim();
        if (tagName != null && tagName.length() > 0) {
            // Perform a search with this term.
            activity.loadTags(tagName, true);
        }
        else {
            // Empty input: clear the search results.
            if (activity.searchResults != null) {
                // The cleared list is pushed to the adapter so old matches disappear at once; the
                // list is only touched if it has been created.
                activity.searchResults.clear();
                activity.searchAdapter.updateTags(activity.searchResults);
            }
            activity.loadTags(true);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

}
