/*
 * Opens SocialTagPageActivity for one tag, passing it under the "tag_name" extra after logging a
 * "TagButton-Click" event; the activity is reached through the PhotoLoadCallback that built this
 * listener.
 */
package ymst.android.sylalix;

import android.content.Intent;
import android.view.View;

class TagClickListener3 implements View.OnClickListener {
    final PhotoLoadCallback callback;
    final String tagName;

    TagClickListener3(PhotoLoadCallback photoLoadCallback, String str) {
        this.callback = photoLoadCallback;
        this.tagName = str;
    }

    @Override
    public void onClick(View view) {
        this.callback.activity.logScreenEvent("TagButton-Click", "tagName", this.tagName);
        Intent intent = new Intent(this.callback.activity, SocialTagPageActivity.class);
        intent.putExtra("tag_name", this.tagName);
        this.callback.activity.startActivity(intent);
    }
}
