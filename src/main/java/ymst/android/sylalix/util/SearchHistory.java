/*
 * Keeps recent search strings for users (type 0) or for tags (any other type), backed by five
 * numbered preference keys per type. The constructor loads the five slots into a HistoryList that
 * is given this instance. add drops an equal existing entry before adding the text again, and save
 * writes slots 0 to 4 back to the preferences.
 */
package ymst.android.sylalix.util;

import android.content.SharedPreferences;

public class SearchHistory {
    private int type;
    private HistoryList<String> history;
    private SharedPreferences preferences;

    /**
     * Loading happens here, so the preferences must be readable when the object is built.
     */
    public SearchHistory(int type, SharedPreferences preferences) {
        this.type = type;
        this.preferences = preferences;
        load();
    }

    private void load() {
        history = new HistoryList<String>(this);

        // Missing keys yield null, and those nulls are added too, so load always makes five add
        // calls.
        if (type == 0) {
            history.add(preferences.getString("search_history_user_0", null));
            history.add(preferences.getString("search_history_user_1", null));
            history.add(preferences.getString("search_history_user_2", null));
            history.add(preferences.getString("search_history_user_3", null));
            history.add(preferences.getString("search_history_user_4", null));
        } else {
            history.add(preferences.getString("search_history_tag_0", null));
            history.add(preferences.getString("search_history_tag_1", null));
            history.add(preferences.getString("search_history_tag_2", null));
            history.add(preferences.getString("search_history_tag_3", null));
            history.add(preferences.getString("search_history_tag_4", null));
        }
    }

    public int size() {
        return history.size();
    }

    public String getEntry(int position) {
        return history.get(position);
    }

    /**
     * Removing an equal entry first keeps the text from appearing twice; the order afterwards
     * depends on where HistoryList.add places it.
     */
    public void add(String text) {
        if (history.contains(text)) {
            history.remove(text);
        }

        history.add(text);
    }

    /**
     * Reads positions 0 through 4, so history must hold at least five entries when this is called.
     */
    public void save() {
        if (type == 0) {
            preferences.edit().putString("search_history_user_0", history.get(0)).putString("search_history_user_1", history.get(1))
                    .putString("search_history_user_2", history.get(2)).putString("search_history_user_3", history.get(3))
                    .putString("search_history_user_4", history.get(4)).commit();
        } else {
            preferences.edit().putString("search_history_tag_0", history.get(0)).putString("search_history_tag_1", history.get(1))
                    .putString("search_history_tag_2", history.get(2)).putString("search_history_tag_3", history.get(3))
                    .putString("search_history_tag_4", history.get(4)).commit();
        }
    }
}
