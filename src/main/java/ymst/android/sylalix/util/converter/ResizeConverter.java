/*
 * Resizes an image through a native resize method; transform first reads only the image bounds to
 * decide whether the native result is returned or replaced by null.
 */
package ymst.android.sylalix.util.converter;

import android.graphics.BitmapFactory;

public class ResizeConverter extends BaseConverter {

    private int mode;
    private int size;
    private int flags;
    private int orientation;

    /**
     * Mode 0 and orientation -1 make the orientation test in transform pass for any image.
     */
    public ResizeConverter(String sourcePath, int ratio, int size, int flags) {
        super(sourcePath, ratio);
        this.size = size;
        this.flags = flags;
        this.mode = 0;
        this.orientation = -1;
    }

    public ResizeConverter(String sourcePath, int ratio, int size, int flags, int mode, int orientation) {
        super(sourcePath, ratio);
        this.size = size;
        this.flags = flags;
        this.mode = mode;
        this.orientation = orientation;
    }

    private native String resize(String inPath, int ratio, int size, int flags, int mode, int orientation);

    @Override
    protected String transform(String inPath, int ratio) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(inPath, opts);
        int width = opts.outWidth;
        int height = opts.outHeight;
        int length = width > height ? height : width;
        // 0 for a square image, 1 otherwise
        int imageOrientation = width == height ? 0 : 1;
        // Null is returned only when no 0x168 flag bit is set, orientation matches or is -1, the
        // shorter side equals size and mode is 0; e.g. 640x480 with size 480 gives null.
        boolean goToJava = (flags & 0x168) == 0;
        goToJava = orientation != -1 ?  orientation == imageOrientation && goToJava : goToJava;
        goToJava = size == length && goToJava;
        goToJava = mode == 0 && goToJava;

        // The native call runs either way; its result is only returned when the image needs a change
        if (goToJava) {
            resize(inPath, ratio, size, flags, mode, orientation);
            return null;
        } else {
            return resize(inPath, ratio, size, flags, mode, orientation);
        }

    }
}
