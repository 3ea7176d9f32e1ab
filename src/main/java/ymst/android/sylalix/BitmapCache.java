/*
 * Keeps decoded bitmaps in an LRU cache keyed by string. Its capacity is counted in bytes of pixel
 * data, not in number of entries.
 */
package ymst.android.sylalix;

import android.app.Activity;
import android.graphics.Bitmap;

import android.support.v4.util.LruCache;

class BitmapCache extends LruCache<String, Bitmap> {

    final Activity activity;

    public BitmapCache(Activity activity, int maxSize) {
        super(maxSize);
        this.activity = activity;
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Each entry is weighed as row bytes times height. For example, a 100x50 ARGB_8888 bitmap
        // has 400 row bytes, so it counts 20000 toward maxSize.
        return value.getRowBytes() * value.getHeight();
    }

}
