package ymst.android.sylalix;

import android.graphics.Bitmap;

import ymst.android.sylalix.util.SizeLimitedCache;

class BitmapCache extends SizeLimitedCache<String, Bitmap> {

    final SocialTimelineActivity activity;

    public BitmapCache(SocialTimelineActivity activity, int maxSize) {
        super(maxSize);
        this.activity = activity;
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Counts bytes, e.g. 100 rows of 400 bytes each count 40000 against maxSize.
        return value.getRowBytes() * value.getHeight();
    }

}
