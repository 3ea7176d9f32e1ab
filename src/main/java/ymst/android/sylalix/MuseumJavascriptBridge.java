package ymst.android.sylalix;

import android.content.Context;

/**
 * The object the museum pages reach as "Android". The app calls none of its members; the pages'
 * side of it isn't in this tree.
 */
class MuseumJavascriptBridge {
    final Context context;
    final MuseumActivity activity;

    MuseumJavascriptBridge(Context context, MuseumActivity activity) {
        this.context = context;
        this.activity = activity;
    }
}
