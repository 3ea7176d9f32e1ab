/*
 * Reads the screen's items, bitmapCache and columnWidth directly, so the list it shows is the same
 * one the callbacks add to and remove from. getView asks for a thumbnail only when the cache lacks
 * it and no request is under way; the picture then arrives through a later redraw.
 */
package ymst.android.sylalix;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import ymst.android.sylalix.view.CroppedFastImageView;

/**
 * The cells of SocialLikeListingActivity's grid: each photo's square thumbnail, downloaded the
 * first time it is drawn. A tap opens the photo, whose state is fetched again on return.
 */
class PhotoListAdapter extends BaseAdapter {
    final SocialLikeListingActivity activity;

    PhotoListAdapter(SocialLikeListingActivity activity) {
        this.activity = activity;
    }

    /**
     * Empties the screen's own item list; calling notifyDataSetChanged is left to the caller.
     */
    void clear() {
        activity.items.clear();
    }

    @Override
    public int getCount() {
        return activity.items.size();
    }

    @Override
    public Object getItem(int position) {
        return activity.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rootView = convertView;
        if (rootView == null) {
            rootView = activity.getLayoutInflater().inflate(R.layout.social_photo_listing_item, null);
            // A cell height of columnWidth under content width gives square cells; this is set
            // only when the view is first inflated.
            rootView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
                    activity.columnWidth));
        }
        final PhotoItem item = activity.items.get(position);
        final Bitmap bitmap = activity.bitmapCache.get(item.image.getId());
        // The flag is set before the request starts, and PhotoCallback clears it on any outcome.
        if (bitmap == null && !item.loading) {
            item.loading = true;
            activity.requestSquarePhoto(item);
        }
        ((CroppedFastImageView) rootView.findViewById(R.id.social_photo_listing_item_image)).setImageBitmap(bitmap);
        // A new listener on each bind captures this position's item, so a recycled cell opens the
        // photo it now shows.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.pendingIntent = new Intent(activity, SocialSharedPhotoActivity.class);
                activity.pendingIntent.putExtra("photo_id", item.image.getId());
                // The intent is also kept on the screen in pendingIntent, and the result for
                // request code 1 comes back to the screen.
                activity.startActivityForResult(activity.pendingIntent, 1);
            }
        });
        return rootView;
    }
}
