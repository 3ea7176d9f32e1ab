/*
 * Delete-button listener: a tag that has a TagHolder in tagViews is deactivated through that
 * holder, which removes it; otherwise a tag present in tags is removed directly. Both tagName
 * fields hold the string passed to bindTag.
 */
package ymst.android.sylalix;

import android.view.View;

class TagDeleteListener implements View.OnClickListener {

    final TagButtonHolder holder;
    final String tagName;

    TagDeleteListener(TagButtonHolder holder, String tagName) {
        this.holder = holder;
        this.tagName = tagName;
    }

    @Override
    public void onClick(View v) {
        if (holder.activity.tagViews.containsKey(holder.tagName)) {
            ((TagHolder) holder.activity.tagViews.get(tagName)).setActive(false);
        } else if (holder.activity.tags.containsKey(holder.tagName)) {
            holder.activity.removeTag(holder.tagName);
        }
    }
}
