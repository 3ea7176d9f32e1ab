/*
 * Click handler bound to one tag name that logs a TagButton-Click screen event with that name and
 * then opens the tag page for it.
 */
package ymst.android.sylalix;

import android.content.Intent;
import android.view.View;

public class TagButtonClickListener implements View.OnClickListener {

    final SocialTimelineActivity activity;

    private String tagName;

    public TagButtonClickListener(SocialTimelineActivity activity, String tagName) {
        this.activity = activity;
        // The tag name is fixed at construction. TagButtonPanel creates a new listener whenever it
        // relabels a reused button.
        this.tagName = tagName;
    }

    @Override
    public void onClick(View view) {
        activity.logScreenEvent("TagButton-Click", "tagName", tagName);

        Intent intent = new Intent(activity, SocialTagPageActivity.class);
        intent.putExtra("tag_name", tagName);
        activity.startActivity(intent);
    }

}
