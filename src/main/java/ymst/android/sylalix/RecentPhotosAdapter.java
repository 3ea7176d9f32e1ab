/*
 * Feeds the recent photos grid from the screen's photoList and thumbnailCache. getView builds
 * square, center-cropped cells, records each item's position and hands missing thumbnails to
 * ThumbnailJob on the screen's executor. The job checks visibleRange, loads the thumbnail, caches
 * it and posts a redraw.
 */
package ymst.android.sylalix;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import ymst.android.sylalix.model.PhotoItem;

/**
 * The recent photos' grid cells. A thumbnail missing from the cache is loaded on the screen's
 * executor while its cell is still in view, and the grid is redrawn once it is there.
 */
class RecentPhotosAdapter extends BaseAdapter {
    final RecentPhotosActivity activity;

    RecentPhotosAdapter(RecentPhotosActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.photoList.size();
    }

    @Override
    public Object getItem(int position) {
        return activity.photoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the photos' media store ids rather than positions.
        return activity.photoList.get(position).getPhotoId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Cells are bare ImageViews, so a recycled view is cast directly.
        ImageView image = (ImageView) convertView;
        if (image == null) {
            image = new ImageView(activity);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setLayoutParams(new AbsListView.LayoutParams(activity.thumbnailSize, activity.thumbnailSize));
        }
        final PhotoItem item = activity.photoList.get(position);
        // The position is kept on the item so the job can test later whether its cell is still in
        // view.
        item.setPosition(position);
        final Bitmap bitmap = activity.thumbnailCache.get(item.getPhotoId());
        // Set before the load check, so a recycled cell shows nothing until its own thumbnail is
        // cached.
        image.setImageBitmap(bitmap);
        // isViewLoaded marks a load already asked for, so a cell drawn again does not ask twice.
        if (bitmap == null && !item.isViewLoaded()) {
            item.setViewLoaded(true);
            // Queued on the screen's executor, so the load does not run inside getView.
            activity.executor.execute(new ThumbnailJob(item));
        }
        return image;
    }

    class ThumbnailJob implements Runnable {
        final PhotoItem item;

        ThumbnailJob(PhotoItem item) {
            this.item = item;
        }

        @Override
        public void run() {
            // visibleRange is read when the job runs, not when it was queued, so a fast scroll
            // skips stale jobs.
            final int first = activity.visibleRange.firstVisibleItem;
            // A cell scrolled out of view meanwhile is left for when it is drawn again.
            if (item.getPosition() < first || item.getPosition() >= first + activity.visibleRange.visibleItemCount) {
                // Clearing the flag lets the next getView for this item queue a job again.
                item.setViewLoaded(false);
                return;
            }
            final Bitmap bitmap = activity.loadThumbnail(item.getPhotoId());
            // A failed load leaves the flag set, so that item is not queued again while it stays
            // in the list.
            if (bitmap != null) {
                activity.thumbnailCache.put(item.getPhotoId(), bitmap);
                // The redraw is posted to the screen's handler, so the adapter is notified there
                // rather than on the job's thread.
                activity.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }
}
