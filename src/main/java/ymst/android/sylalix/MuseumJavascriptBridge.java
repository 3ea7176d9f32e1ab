/*
 * Holds no state: the constructor takes the screen's context and activity and stores neither of
 * them.
 */
package ymst.android.sylalix;

import android.content.Context;

/**
 * The object the museum pages reach as "Android". The pages' side of it isn't in this tree, and
 * the app calls none of its members, so it has none.
 */
class MuseumJavascriptBridge {

    MuseumJavascriptBridge(Context context, MuseumActivity activity) {
    }
}
