/*
 * An LRU cache whose maxSize is a byte budget, because sizeOf weighs each entry by its pixel
 * bytes.
 */
package ymst.android.sylalix;

import android.graphics.Bitmap;

import android.support.v4.util.LruCache;

/**
 * The recent photos' thumbnails by image id, counted in bytes like BitmapCache.
 */
class ThumbnailCache extends LruCache<Long, Bitmap> {

    public ThumbnailCache(RecentPhotosActivity activity, int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(Long key, Bitmap value) {
        // E.g. a 96 by 96 ARGB_8888 bitmap has 384 row bytes, which gives 36864.
        return value.getRowBytes() * value.getHeight();
    }

}
