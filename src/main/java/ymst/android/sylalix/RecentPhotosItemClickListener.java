/*
 * Builds the viewer's launch intent from the tapped cell: the photo's id, taken time and position,
 * the screen's import mode, and every photo id in list order.
 */
package ymst.android.sylalix;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import ymst.android.sylalix.model.PhotoItem;

/**
 * Opens the tapped recent photo in the photo viewer, which pages through all of them.
 */
class RecentPhotosItemClickListener implements AdapterView.OnItemClickListener {
    final RecentPhotosActivity activity;

    RecentPhotosItemClickListener(RecentPhotosActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final PhotoItem item = activity.photoList.get(position);
        // Ids are copied in list order, so the passed position indexes this same array; e.g.
        // position 3 is ids[3], the tapped photo.
        final long[] ids = new long[activity.photoList.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = activity.photoList.get(i).getPhotoId();
        }
        Intent intent = new Intent(activity, PhotoViewerActivity.class);
        intent.putExtra("photo_id", item.getPhotoId());
        intent.putExtra("taken_at", item.getTakenAt());
        intent.putExtra("import_mode", activity.importMode);
        intent.putExtra("photo_position", position);
        intent.putExtra("photo_ids", ids);
        activity.startActivity(intent);
    }
}
