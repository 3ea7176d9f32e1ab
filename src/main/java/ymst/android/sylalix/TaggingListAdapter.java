/*
 * List adapter over the tagging activity's search results that keeps no state of its own: both the
 * result list and the observer list live on the activity. updateTags swaps in a new result list
 * and notifies each registered observer, so the list view reads its count and rows again. getView
 * builds or reuses a row, fills in the lower-cased tag name and photo count, and attaches a
 * TagClickListener4.
 */
package ymst.android.sylalix;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.sylalix.social.api.Tag;

import java.util.List;
import java.util.Locale;

import ymst.android.sylalix.util.AppLog;

class TaggingListAdapter implements ListAdapter {
    final SocialTaggingActivity activity;

    TaggingListAdapter(final SocialTaggingActivity activity) {
        this.activity = activity;
    }

    public void updateTags(final List<Tag> result) {
        activity.searchResults = result;
        // Observers are notified only when the list is non-null and non-empty.
        // registerDataSetObserver adds to that list directly, so the activity must create it
        // before the adapter is attached.
        if (activity.dataSetObservers != null && activity.dataSetObservers.size() > 0) {
            AppLog.logInfo("observer size " + activity.dataSetObservers.size());
            for (final DataSetObserver observer : activity.dataSetObservers) {
                observer.onChanged();
            }
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public int getCount() {
        return activity.searchResults != null ? activity.searchResults.size() : 0;
    }

    @Override
    public Object getItem(final int position) {
        return activity.searchResults != null ? activity.searchResults.get(position) : null;
    }

    @Override
    public long getItemId(final int position) {
        // Ids are positions, which matches hasStableIds returning false.
        return position;
    }

    @Override
    public int getItemViewType(final int position) {
        return 0;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View rowView;
        // A null convertView inflates a fresh row; otherwise the recycled row is refilled in
        // place, so every field below is set again.
        if (convertView == null) {
            rowView = (LinearLayout) activity.inflater.inflate(R.layout.social_tagging_listing_item, parent, false);
        } else {
            rowView = convertView;
        }
        final LinearLayout tagListLayout = (LinearLayout) rowView.findViewById(R.id.social_tagging_listing_item_root);
        final TextView tagTextView = (TextView) tagListLayout.findViewById(R.id.social_tagging_listing_item_tag_name);
        final TextView photoCountTextView = (TextView) tagListLayout.findViewById(R.id.social_tagging_listing_item_photos_count);

        // These defaults cover a null list or a null item. In that case the count view keeps
        // whatever visibility the recycled row had.
        String tagName = "";
        String photoCount = "0";
        if (activity.searchResults != null && activity.searchResults.get(position) != null) {
            final Tag tagObject = activity.searchResults.get(position);
            tagName = tagObject.getName().toLowerCase(Locale.US);
            photoCount = String.valueOf(tagObject.getPhotoCount());
            final String text = activity.getInputText();
            // The photo count is shown only while input text is entered; with empty input, rows
            // show names alone.
            if (text != null && text.length() > 0) {
                photoCountTextView.setVisibility(View.VISIBLE);
            } else {
                photoCountTextView.setVisibility(View.GONE);
            }
        }
        tagListLayout.setTag(tagName);
        // A new listener is attached on every bind, replacing the one from the row's previous
        // position.
        tagListLayout.setOnClickListener(new TagClickListener4(this));
        if (tagTextView != null) {
            tagTextView.setText(tagName);
        }
        if (photoCountTextView != null) {
            photoCountTextView.setText(photoCount);
        }

        return rowView;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return (activity.searchResults == null || activity.searchResults.size() <= 0);
    }

    @Override
    public boolean isEnabled(final int position) {
        return true;
    }

    @Override
    public void registerDataSetObserver(final DataSetObserver observer) {
        activity.dataSetObservers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(final DataSetObserver observer) {
        activity.dataSetObservers.remove(observer);
    }
}
