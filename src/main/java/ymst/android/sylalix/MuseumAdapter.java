package ymst.android.sylalix;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ymst.android.sylalix.model.AdditionalEffect;
import ymst.android.sylalix.util.StringUtils;

/**
 * The museums of the spinner: the user's own photos, then one museum per effect family (the
 * frames of AdditionalEffect, e.g. INSTANT), whose id is the family's name.
 */
class MuseumAdapter extends BaseAdapter {
    private final MuseumActivity activity;
    private final ArrayList<MuseumItem> items = new ArrayList<MuseumItem>();

    MuseumAdapter(MuseumActivity activity) {
        this.activity = activity;
        items.add(new MuseumItem(MuseumType.TYPE_MY_PHOTOS, null, activity.getString(R.string.museum_my_photos)));
        for (AdditionalEffect.Frame frame : AdditionalEffect.Frame.values()) {
            if (frame != AdditionalEffect.Frame.NO_FRAME) {
                items.add(new MuseumItem(MuseumType.TYPE_SINGLE_MUSEUM, frame.name(), StringUtils.capitalize(frame.name())));
            }
        }
    }

    /**
     * The id of the museum at the position; null for the user's own photos.
     */
    String getId(int position) {
        return items.get(position).getId();
    }

    /**
     * The position of the museum with the id, in any case; -1 when there is none.
     */
    int indexOf(String id) {
        for (int i = 0; i < items.size(); i++) {
            if (id.equalsIgnoreCase(items.get(i).getId())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindLabel(android.R.layout.simple_spinner_item, position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindLabel(android.R.layout.simple_spinner_dropdown_item, position, convertView, parent);
    }

    private View bindLabel(int layout, int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) convertView;
        if (view == null) {
            view = (TextView) LayoutInflater.from(activity).inflate(layout, parent, false);
        }
        view.setText(items.get(position).toString());
        return view;
    }
}
