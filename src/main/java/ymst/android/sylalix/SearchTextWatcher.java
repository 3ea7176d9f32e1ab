/*
 * Starts a new search when the search field settles on a different valid keyword; only
 * afterTextChanged does any work.
 */
package ymst.android.sylalix;

import android.text.Editable;
import android.text.TextWatcher;

class SearchTextWatcher implements TextWatcher {
  final SocialSearchActivity activity;
  
  SearchTextWatcher(final SocialSearchActivity activity2) {
    this.activity = activity2;
  }
  
  @Override
  public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    // nop.
  }
  
  @Override
  public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
    // nop.
  }
  
  @Override
  public void afterTextChanged(final Editable s) {
    // Trimming makes "cat " equal "cat", so extra spaces never restart the search. The old search
    // is reset before the new keyword is stored and loading begins.
    final String q = s.toString().trim();
    if (!activity.isValidQuery(q)) {
      // ignore.
    } else if (!q.equals(activity.keyword)) {
      activity.resetSearch();
      activity.keyword = q;
      activity.loadResults(false, false, true);
    }
  }
  
}
