package ymst.android.sylalix;

import android.graphics.Bitmap;

import ymst.android.sylalix.util.BlurUtils;

/**
 * Blurs the bottom strip of the cover behind the followers layer off the UI thread. Example:
 * height 600, followersHeight 120 crops rows 480 to 599 at full width.
 */
class BlurBackgroundTask implements Runnable {
    
    final SocialProfileActivity activity;
    final Bitmap bitmap;

    BlurBackgroundTask ( final SocialProfileActivity a, final Bitmap b ){
        activity=a; bitmap = b;
    }

    @Override
    public void run() {
        try {
            // Cropping the part of the photo that is behind the followers layer
            final Bitmap b = Bitmap.createBitmap( bitmap, 0,
                    bitmap.getHeight() - activity.followersHeight, bitmap.getWidth(), activity.followersHeight );
            // Blurring that image
            final Bitmap blurredBitmap = BlurUtils.fastBlur( activity, b, activity.coverBlurRadius );
            // Adding blur to the layer
            activity.runOnUiThread( new ApplyBlurredBitmap ( this, blurredBitmap ) );
        } catch ( final Throwable e ){
            // Cropping or blurring failed; free memory
            System.gc();
        }
    }
}
