/*
 * Click listener that flips its TagHolder between active and inactive; setActive then adds or
 * removes the tag.
 */
package ymst.android.sylalix;

import android.view.View;

class TagClickListener implements View.OnClickListener {

    final TagHolder parent;

    TagClickListener(TagHolder parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(View v) {
        boolean active = parent.isActive();
        parent.setActive(!active);
    }
}
