/*
 * Click handler bound to one photo and its owner that opens the overflow menu screen for request
 * code 2. It compares the owner's id with the activity's currentUserId to set is_myphoto. It also
 * passes the pressed button's screen coordinates and view id along with the user and photo ids.
 */
package ymst.android.sylalix;

import android.content.Intent;
import android.view.View;

import com.sylalix.social.api.Photo;
import com.sylalix.social.api.User;

/**
 * オーバーフローメニューを押した際のリスナ
 */
public class OverflowMenuClickListener implements View.OnClickListener {

    final SocialTimelineActivity activity;

    private Photo photo;
    private User user;

    public OverflowMenuClickListener(SocialTimelineActivity activity, Photo photo, User user) {
        this.activity = activity;
        this.photo = photo;
        this.user = user;
    }

    @Override
    public void onClick(View v) {
        // If either value is missing the click does nothing, and the view is not marked selected.
        if (photo == null || user == null) {
            return;
        }

        // ここで選択状態にする
        v.setSelected(true);
        // currentUserId must be non-null here, because equals is called on it.
        boolean isMyPhoto = activity.currentUserId.equals(user.getUserId());
        // Buttonの位置を算出する。
        int[] location = new int[2];
        // location receives the button's x at index 0 and its y at index 1, in screen pixels, for
        // example {640, 312}.
        v.getLocationOnScreen(location);
        // オーバーフローメニュー呼び出し用のIntentを作成して起動
        activity.requestIntent = new Intent(activity, OverflowMenuActivity.class);
        activity.requestIntent.putExtra("type", 1);
        activity.requestIntent.putExtra("is_myphoto", isMyPhoto);
        activity.requestIntent.putExtra("user_id", user.getUserId());
        activity.requestIntent.putExtra("photo_id", photo.getOriginalId());
        activity.requestIntent.putExtra("x", location[0]);
        activity.requestIntent.putExtra("y", location[1]);
        activity.requestIntent.putExtra("view_id", v.getId());
        // is_on_my_profile_board is added only for the user's own photo with a non-empty profile
        // board container id. Otherwise the extra is absent rather than false.
        if (isMyPhoto) {
            String boardId = photo.getProfileBoardContainerId();
            if (boardId != null && boardId.length() > 0) {
                activity.requestIntent.putExtra("is_on_my_profile_board", true);
            }
        }
        activity.startActivityForResult(activity.requestIntent, 2);
    }

}
