/*
 * Keeps the five newest entries in the order they were added: add appends the entry, then drops
 * entries from the front until five are left.
 */
package ymst.android.sylalix.util;

import java.util.ArrayList;

/**
 * The entries of a SearchHistory, oldest first. It keeps the five slots the history saves: adding
 * a sixth entry drops the oldest one.
 */
class HistoryList<E> extends ArrayList<E> {
    private static final int SLOTS = 5;

    HistoryList(final SearchHistory owner) {
        // One slot more than SLOTS, because add holds the sixth entry for a moment before trimming
        // it off.
        super(SLOTS + 1);
    }

    @Override
    public boolean add(final E entry) {
        super.add(entry);
        // With entries A to E held, adding F gives A to F, and one removal from the front leaves B
        // to F.
        while (size() > SLOTS) {
            remove(0);
        }
        return true;
    }
}
