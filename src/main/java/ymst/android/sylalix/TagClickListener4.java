/*
 * Toggles a tag in the tagging activity's selection when its row is tapped. A tag already selected
 * is removed; otherwise it is added, and any typed input is cleared.
 */
package ymst.android.sylalix;

import android.view.View;

class TagClickListener4 implements View.OnClickListener {
    final TaggingListAdapter adapter;

    TagClickListener4(final TaggingListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(final View v) {
        if (v != null) {
            // The row's tag holds the lower-cased tag name set in TaggingListAdapter.getView.
            final String tag = (String) v.getTag();
            if (adapter.activity.selectedTags.containsKey(tag)) {
                adapter.activity.removeTag(tag);
            } else {
                adapter.activity.addTag(tag);
                final String text = adapter.activity.getInputText();
                if (text != null && text.length() > 0) {
                    adapter.activity.clearInput();
                }
            }
        }
    }
}
