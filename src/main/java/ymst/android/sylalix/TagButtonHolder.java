/*
 * Holds the views of one removable tag button: bindTag stores the tag name and layout, shows the
 * name, and gives the delete button a TagDeleteListener for this holder.
 */
package ymst.android.sylalix;

import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

class TagButtonHolder {

    final MultipleSharerActivity activity;

    TagButtonHolder(MultipleSharerActivity activity) {
        this.activity = activity;
    }

    private LinearLayout layout;
    private TextView text;
    private ImageButton deleteButton;
    /**
     * Package-visible so TagDeleteListener can read it; set only by bindTag.
     */
    String tagName;

    public LinearLayout getTagLayout() {
        return layout;
    }

    public void bindTag(LinearLayout parent, String tag) {
        this.tagName = tag;
        this.layout = parent;
        text = (TextView) parent.findViewById(R.id.social_tagging_tag_button_text);
        text.setText(tag);
        deleteButton = (ImageButton) parent.findViewById(R.id.social_tagging_tag_button_delete);
        deleteButton.setOnClickListener(new TagDeleteListener(this, tag));
    }
}
