/*
 * Caches the child views of one recommended-account item, so they can be filled without looking
 * them up again. The constructor finds each view by its id under the given root and casts it to
 * its widget type. The fields are package-visible and are meant to be read and set directly.
 */
package ymst.android.sylalix;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class RecommendItemViewHolder {
    ViewGroup itemLayout;
    LinearLayout tableRoot;

    ImageView avatar;
    ImageView avatarFrame;
    ImageView avatarFrameTable;
    ImageView followersCheck;

    TextView username;

    TextView recommendationReason;

    ImageView excludeButton;

    /**
     * rootView must be the inflated item layout holding these ids. findViewById returns null for
     * an id it does not find, which leaves that field null. A view of a different type than the
     * cast fails with ClassCastException when the holder is built.
     */
    public RecommendItemViewHolder(final View rootView) {
        this.itemLayout = (ViewGroup) rootView.findViewById(R.id.social_account_recommend_item_layout);
        this.tableRoot = (LinearLayout) rootView.findViewById(R.id.social_account_recommend_item_table_root);

        this.avatar = (ImageView) rootView.findViewById(R.id.social_account_recommend_item_avatar);
        this.avatarFrame = (ImageView) rootView.findViewById(R.id.social_account_recommend_item_avatar_frame);
        this.avatarFrameTable = (ImageView) rootView.findViewById(R.id.social_account_recommend_item_avatar_frame_table);

        this.followersCheck = (ImageView) rootView.findViewById(R.id.social_account_recommend_item_followers_count_check);

        this.username = (TextView) rootView.findViewById(R.id.social_account_recommend_item_username);

        this.recommendationReason = (TextView) rootView.findViewById(R.id.social_account_recommend_item_recommendation_reason);

        this.excludeButton = (ImageView) rootView.findViewById(R.id.social_account_recommend_item_exclude_button);
    }
}
