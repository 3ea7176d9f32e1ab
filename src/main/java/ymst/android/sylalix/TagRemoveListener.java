/*
 * Removes the holder's tag from the tagging activity on a delete click, but only while the tag is
 * still selected, so repeat clicks do nothing.
 */
package ymst.android.sylalix;

import android.view.View;

class TagRemoveListener implements View.OnClickListener {

    final TagViewHolder2 holder;

    TagRemoveListener(TagViewHolder2 tagVH) {
        holder = tagVH;
    }

    @Override
    public void onClick(View view) {
        if (holder.activity.selectedTags.containsKey(holder.tagName)) {
            holder.activity.removeTag(holder.tagName);
        }
    }

}
