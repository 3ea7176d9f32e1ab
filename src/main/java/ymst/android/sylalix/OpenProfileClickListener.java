/*
 * Opens a user's profile when a result row is tapped. The id is added to the activity's people
 * history and saved, and only then does SocialProfileActivity start with it as the "user_id"
 * extra.
 */
package ymst.android.sylalix;

import android.content.Intent;
import android.view.View;

class OpenProfileClickListener implements View.OnClickListener {
  final SocialSearchAdapter adapter;
  final String userId;
  
  OpenProfileClickListener(final SocialSearchAdapter adapter2, final String userId) {
    this.adapter = adapter2;
    this.userId = userId;
  }
  
  @Override
  public void onClick(final View v) {
    this.adapter.activity.peopleHistory.add(userId);
    this.adapter.activity.peopleHistory.save();
    final Intent intent = new Intent(this.adapter.activity, SocialProfileActivity.class);
    intent.putExtra("user_id", userId);
    this.adapter.activity.startActivity(intent);
  }
  
}
