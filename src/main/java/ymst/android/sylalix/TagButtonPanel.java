/*
 * Builds and recycles the tag button views shown in a photo's tag area. Each TagCategory gets a
 * fixed button, inflated up front and kept in tagButtonsByName. Other tag names get buttons from
 * pendingTagButtons: newly inflated ones are keyed by tag name, and once resetTagButtons() clears
 * the flow layout they are re-keyed under a '#' prefix so getTagButton() can relabel and reuse
 * them before inflating new ones. Each pending entry holds three views in a fixed order: the
 * inflated button, its clickable root and its label.
 */
package ymst.android.sylalix;

import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.AnimatorSet;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ymst.android.sylalix.util.TagCategory;
import ymst.android.sylalix.view.AspectRatioImageView;
import ymst.android.sylalix.view.FlowLayout;

public class TagButtonPanel {

    private SocialTimelineActivity activity;
    private LayoutInflater inflater;

    protected GestureDetector gestureDetector;
    protected AnimatorSet animatorSet;

    protected FrameLayout frameLayout;
    protected ViewGroup buttonParent;
    protected View divider;
    protected LinearLayout detailLayout;
    protected TextView titleText;
    protected TextView descriptionText;
    protected TextView countText;
    protected TextView subtitleText;
    protected ImageView leftImage;
    protected ImageView rightImage;
    protected LinearLayout footerLayout;
    protected TextView footerText;
    protected LinearLayout actionLayout;
    protected ImageButton likeButton;
    protected TextView actionText;
    protected ImageButton unlikeButton;
    protected ImageButton shareButton;
    protected TextView shareText;
    protected ImageButton repostButton;
    protected ImageButton unrepostButton;
    protected TextView tagCountText;
    protected TextView tagTitleText;
    protected String photoId;
    protected String userId;

    protected LinearLayout tagRowContainer;
    protected LinearLayout tagLayout;
    protected FlowLayout tagFlowLayout;
    protected ImageButton tagButton;
    protected ImageView overlayImage;
    protected AspectRatioImageView photoImage;
    protected View topSpacer;
    protected View bottomSpacer;

    protected int buttonHeight;
    protected int favoriteCount;

    /**
     * Category buttons by category name. This map is filled once in the constructor and nothing
     * here removes from it, so getTagButton returns the same instances each time.
     */
    protected Map<String, LinearLayout> tagButtonsByName = new ConcurrentHashMap<String, LinearLayout>();
    /**
     * Non-category buttons, each stored as {button, clickable root, label}. A newly inflated
     * button sits under its tag name until resetTagButtons re-keys it under '#' plus its hashCode,
     * which makes it a spare for getTagButton.
     */
    protected Map<String, View[]> pendingTagButtons = new ConcurrentHashMap<String, View[]>();

    public TagButtonPanel(SocialTimelineActivity activity, LayoutInflater inflater) {
        this.activity = activity;
        this.inflater = inflater;
        // tagFlowLayout is still unassigned in the constructor, so each category layout is
        // inflated with no parent and left unattached. The click listener goes on the inner root
        // view, not on the returned layout.
        for (TagCategory category : TagCategory.values()) {
            LinearLayout root = (LinearLayout) inflater.inflate(category.getSharedLayoutId(), this.tagFlowLayout, false);
            ((LinearLayout) root.findViewById(R.id.social_shared_photo_tag_button_root)).setOnClickListener(
                    new TagButtonClickListener(activity, category.getName())
            );
            TextView text = (TextView) root.findViewById(R.id.social_shared_photo_tag_button_text);
            text.setText(category.getName());
            tagButtonsByName.put(category.getName(), root);
        }
    }

    /**
     * Returns the category button for a known category name. Otherwise it takes the first
     * '#'-keyed spare, removes it from the pool and rebinds its listener and label to tagName. If
     * no spare exists, it inflates a new generic button.
     */
    public LinearLayout getTagButton(String tagName) {
        LinearLayout tagButton;
        // For example, a category name returns its prebuilt button. A new name beach, with a spare
        // keyed '#1234' present, returns that spare relabelled beach.
        if (tagButtonsByName.containsKey(tagName)) {
            tagButton = tagButtonsByName.get(tagName);
        } else {
            // Removing from a ConcurrentHashMap while iterating its key set does not throw
            // ConcurrentModificationException. The loop returns on the first spare it finds.
            for (String pendingButtonKey : pendingTagButtons.keySet()) {
                // Keys beginning with hash are temporary and not related to tag names yet
                if (pendingButtonKey.startsWith("#")) {
                    // Index 0 is the outer button, index 1 the clickable root that takes the
                    // listener, and index 2 the label.
                    View[] tagButtonViews = pendingTagButtons.remove(pendingButtonKey);
                    tagButtonViews[1].setOnClickListener(
                            new TagButtonClickListener(activity, tagName)
                    );
                    ((TextView) tagButtonViews[2]).setText(tagName);
                    return (LinearLayout) tagButtonViews[0];
                }
            }

            // No reusable buttons found. Create a new one.
            tagButton = (LinearLayout) inflater.inflate(R.layout.social_shared_photo_tag_button,
                    this.tagFlowLayout, false);
            LinearLayout tagButtonRoot = (LinearLayout) tagButton.findViewById(R.id.social_shared_photo_tag_button_root);
            tagButtonRoot.setOnClickListener(new TagButtonClickListener(activity, tagName));
            TextView tagButtonText = (TextView) tagButton.findViewById(R.id.social_shared_photo_tag_button_text);
            tagButtonText.setText(tagName);
            // Asking for the same non-category name twice before a reset inflates a second button,
            // which replaces the first entry under that key.
            pendingTagButtons.put(tagName, new View[] {
                    tagButton,
                    tagButtonRoot,
                    tagButtonText
            });
        }
        return tagButton;
    }

    /**
     * Empties the flow layout and turns every pending entry keyed by a tag name into a spare.
     * tagFlowLayout must be assigned before this runs.
     */
    public void resetTagButtons() {
        tagFlowLayout.removeAllViews();
        // Spares already keyed with '#' are left as they are.
        for (String pendingButtonKey : pendingTagButtons.keySet()) {
            if (pendingButtonKey.startsWith("#"))
                continue;

            // We're about to lose our reference to the tag names, so store the remaining buttons
            // under a new key that won't conflict with an actual tag name
            View[] tagButtonViews = pendingTagButtons.get(pendingButtonKey);
            // The '#' prefix is what getTagButton looks for when choosing a spare. For example,
            // key beach becomes '#91827364' for a button whose hashCode is 91827364.
            pendingTagButtons.put("#" + tagButtonViews[0].hashCode(), tagButtonViews);
            pendingTagButtons.remove(pendingButtonKey);
        }
    }
}
