/*
 * Binds one selected tag to its chip view. bindTag stores the lowercased name, sets it as the
 * label and wires the delete button to a TagRemoveListener that removes that name from the
 * activity.
 */
package ymst.android.sylalix;

import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

class TagViewHolder2 {

    String tagName;

    private LinearLayout layout;

    private TextView label;

    private ImageButton deleteButton;

    final SocialTaggingActivity activity;

    TagViewHolder2(final SocialTaggingActivity socialTaggingActivity) {
        activity = socialTaggingActivity;
    }

    public LinearLayout getLayout() {
        return layout;
    }

    public void bindTag(LinearLayout tagView, String name) {
        if (name != null) {
            // Locale.US gives the same lowercasing on every device, so "Sunset" becomes "sunset";
            // this lowercased name is also the key that TagRemoveListener looks up in
            // selectedTags.
            tagName = name.toLowerCase(Locale.US);
            layout = tagView;

            label = (TextView) tagView.findViewById(R.id.social_tagging_tag_button_text);
            label.setText(tagName);
            deleteButton = (ImageButton) tagView.findViewById(R.id.social_tagging_tag_button_delete);
            deleteButton.setOnClickListener(new TagRemoveListener(this));
        }
    }

}
