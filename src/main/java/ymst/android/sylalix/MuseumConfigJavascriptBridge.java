package ymst.android.sylalix;

import android.content.Context;

/**
 * The object the settings pages reach as "Android". The app calls none of its members; the pages'
 * side of it isn't in this tree.
 */
class MuseumConfigJavascriptBridge {
    final Context context;
    final MuseumConfig activity;

    MuseumConfigJavascriptBridge(Context context, MuseumConfig activity) {
        this.context = context;
        this.activity = activity;
    }
}
