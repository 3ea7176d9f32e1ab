// Stand-in for the loopj SmartImageView widget library, which no registry serves here: an
// ImageView that setImageUrl fills with the image at a URL, fetched on a background thread and set
// on the main thread. An image that fails to load leaves the view as it was; an older fetch that
// ends after a newer setImageUrl is dropped.
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class SmartImageView extends ImageView {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile String currentUrl;

    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(final String url) {
        currentUrl = url;
        // Every call fetches again on a new thread with no cache, unlike the library, which caches
        // images in memory and on disk and uses a thread pool.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url);
                if (bitmap != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (url.equals(currentUrl)) {
                                setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    private static Bitmap load(String url) {
        try {
            InputStream in = new URL(url).openStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.w("SmartImageView", "can't load " + url, e);
            return null;
        }
    }
}
