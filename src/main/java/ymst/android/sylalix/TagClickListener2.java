/*
 * Opens the tag page for a tapped tag. The name is lowercased with Locale.US, added to the
 * activity's tag history and saved, then passed to SocialTagPageActivity as "tag_name". The name
 * must be non-null, which tagView checks before attaching this listener.
 */
package ymst.android.sylalix;

import android.content.Intent;
import android.view.View;

import com.sylalix.social.api.Tag;

import java.util.Locale;

class TagClickListener2 implements View.OnClickListener {
  final SocialSearchAdapter adapter;
  final Tag tag;
  
  TagClickListener2(final SocialSearchAdapter adapter2, final Tag tag2) {
    this.adapter = adapter2;
    this.tag = tag2;
  }
  
  @Override
  public void onClick(final View v) {
    final String tagName = tag.getName().toLowerCase(Locale.US);
    adapter.activity.tagHistory.add(tagName);
    adapter.activity.tagHistory.save();
    final Intent intent = new Intent(adapter.activity, SocialTagPageActivity.class);
    intent.putExtra("tag_name", tagName);
    adapter.activity.startActivity(intent);
  }
  
}
