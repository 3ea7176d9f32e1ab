package ymst.android.sylalix;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ymst.android.sylalix.util.AppLog;

/**
 * Holds a user's preset tag content. It represents like keyword tagged by the user.
 */
class TagHolder {

    final MultipleSharerActivity activity;

    TagHolder(MultipleSharerActivity activity) {
        this.activity = activity;
    }

    private ImageView tagImage;
    private TextView tagName;
    private LinearLayout tagLayout;

    private String name;
    private boolean active;

    /**
     * Binds this holder to the views in parent. A newly bound tag always starts inactive without
     * touching the activity's tags.
     */
    public void bind(FrameLayout parent, int imageId, int layoutId, int textColor,
            String tagString) {

        name = tagString;

        tagLayout = (LinearLayout) parent.findViewById(R.id.social_default_tag_layout);
        tagLayout.setBackgroundResource(layoutId);
        tagLayout.setOnClickListener(new TagClickListener(this));

        tagImage = (ImageView) parent.findViewById(R.id.social_default_tag_image);
        tagImage.setImageResource(imageId);

        tagName = (TextView) parent.findViewById(R.id.social_default_tag_name);
        tagName.setText(name);
        tagName.setTextColor(this.activity.getResources().getColor(textColor));

        active = false;
    }

    /**
     * Activating adds the tag only when it is non-empty and not already in tags, so there
     * are no duplicates. Deactivating always calls removeTag. name must not be null.
     */
    public void setActive(boolean b) {
        active = b;

        String tagInfo = this.getName();
        if (active == true) {
            AppLog.logInfo("--- tag : " + tagInfo + " (length=" + tagInfo.length() + ")");
            if ((tagInfo.length() > 0) && (!activity.tags.containsKey(tagInfo))) {
                activity.addTag(tagInfo);
            }
        } else {
            activity.removeTag(tagInfo);
        }

        // Selection state of the layout always mirrors active.
        tagLayout.setSelected(active);
    }

    public boolean isActive() {
        return active;
    }

    public String getName() {
        return name;
    }
}
