/*
 * Holds the source path and ratio shared by native converter subclasses, which implement
 * transform.
 */
package ymst.android.sylalix.util.converter;

/**
 * Base of the native image converters: keeps the source image and its ratio, and loads the
 * library that holds their native calls.
 */
public abstract class BaseConverter {

    static {
        // Runs once, when the class is first initialized; if the library can't be loaded, the
        // class can't be used at all.
        System.loadLibrary("fxcam");
    }

    protected final String sourcePath;
    protected final int ratio;

    public BaseConverter(String sourcePath, int ratio) {
        this.sourcePath = sourcePath;
        this.ratio = ratio;
    }

    /**
     * Converts the image at inPath; returns the output path, or null when nothing was written.
     */
    protected abstract String transform(String inPath, int ratio);
}
