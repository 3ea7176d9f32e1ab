/*
 * Background loop that decodes timeline photos, and their owners' icons, from files into the
 * activity's shared bitmap cache, a few rows ahead of the current scroll position. run holds the
 * activity's cacheWriter lock the whole time and loops until the activity is finishing. Each pass
 * queues up to four adapter items missing from a cache snapshot, decodes the files that exist,
 * puts the bitmaps in bitmapCache and empties the queue.
 */
package ymst.android.sylalix;

import android.graphics.Bitmap;
import android.widget.ListView;

import com.sylalix.social.api.Photo;
import com.sylalix.social.api.User;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.BitmapUtils;

class ImagePreloader implements Runnable {
    final SocialTimelineActivity activity;
    /**
     * Per-pass work queue; it is filled and cleared inside run.
     */
    final List<Photo> pendingItems;

    ImagePreloader(final SocialTimelineActivity activity) {
        this.activity = activity;
        pendingItems = new ArrayList<>();
    }

    @Override
    public void run() {
        synchronized (activity.cacheWriter) {
            while (!activity.isFinishing()) {
                if (pendingItems == null || pendingItems.size() == 0) {
                    try {
                        wait();
                    } catch (final InterruptedException e) {
                        AppLog.logError(e);
                    }
                }
                // Queue the next few items from the current scroll position whose bitmaps are not cached yet
                final int startPosition = Math.max(0, activity.sharedListener.firstVisible - ((ListView) activity.timelineListView.getRefreshableView()).getHeaderViewsCount() - 1);
                // The window is four positions long. Example: firstVisible 6 with one header view
                // gives max(0, 6 - 1 - 1) = 4, so items 4 to 7; near the top, the max keeps the
                // start at 0.
                final int endPosition = startPosition + 4;
                // Cache membership is tested against this snapshot, taken once per pass.
                final Map<String, Bitmap> cache = activity.bitmapCache.snapshot();
                for (int i = startPosition; i < endPosition; i++) {
                    final Photo item = (Photo) activity.timelineAdapter.getItem(i);
                    if (item != null && !cache.containsKey(item.getOriginalId())) {
                        pendingItems.add(item);
                    }
                }

                if (pendingItems.size() != 0) {
                    for (final Photo image : pendingItems) {
                        final String originalId = image.getOriginalId();
                        final File imageFile = image.getImageFile(activity.getApplicationContext(), SocialTimelineActivity.keepSize);
                        final User user = image.getOwner();
                        if (user != null) {
                            final File iconFile = user.getPictureFile(SocialTimelineActivity.thumbnailSize);
                            // Icons are keyed by user id and photos by original id in the same
                            // cache. An icon is decoded only when its file exists and its id is
                            // not in the snapshot.
                            if (iconFile != null && iconFile.exists() && !cache.containsKey(user.getUserId())) {
                                final Bitmap iconBitmap = BitmapUtils.decodeFile(iconFile);
                                if (iconBitmap != null) {
                                    activity.bitmapCache.put(user.getUserId(), iconBitmap);
                                }
                            }
                        }

                        if (imageFile != null && imageFile.exists() && !cache.containsKey(originalId)) {
                            final Bitmap imageBitmap = BitmapUtils.decodeFile(imageFile);
                            // A decode that returns null leaves the cache unchanged.
                            if (imageBitmap != null) {
                                activity.bitmapCache.put(originalId, imageBitmap);
                            }
                        }
                    }
                    pendingItems.clear();
                }
            }
        }
    }
}
