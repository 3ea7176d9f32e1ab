/*
 * Caches a tag row's views; tagView stores it in the row's tag for reuse.
 */
package ymst.android.sylalix;

import android.view.ViewGroup;
import android.widget.TextView;

class TagViewHolder {
  ViewGroup root;
  TextView tagName;
  TextView photosCount;
}
