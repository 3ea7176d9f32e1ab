/*
 * Holds the mutable settings of one photo editing session as plain fields with getters and
 * setters, plus two fixed temporary file locations. restoreFromPrefs seeds zoom, square aspect and
 * mirroring from SharedPreferences through FilterPrefs. rotateBy adds to the rotation and wraps it
 * at 360. Apart from those two methods, no call changes more than one field.
 */
package ymst.android.sylalix.storage;

import android.content.SharedPreferences;
import android.graphics.Rect;

import com.sylalix.darkroom.model.RotatedRect;

import java.io.File;

import ymst.android.sylalix.util.TempFileUtils;

public class EditState {

    /**
     * Both paths are built once per instance from TempFileUtils.getTempDirectory() with fixed
     * names. Separate EditState objects that get the same directory therefore point at the same
     * two files.
     */
    private File thumbFile = new File(TempFileUtils.getTempDirectory(), "lothumb.jpg");
    private File scaledFile = new File(TempFileUtils.getTempDirectory(), "scaled.jpg");

    private int zoom = 0;
    /**
     * cropRect and rotatedRect stay null until their setters run, so getCropRect and
     * getRotatedRect can return null.
     */
    private Rect cropRect;
    private RotatedRect rotatedRect;
    private int rotation = 0;
    private boolean flipped = false;
    private File outputFile = null;
    private boolean squareAspect;
    private boolean gridEnabled = false;
    private boolean exposureLocked = false;
    private int scaleLevel;
    private boolean mirrored;
    private boolean modified = false;

    public EditState() {
    }

    public int getZoom() {
        return zoom;
    }

    public void setZoom(int level) {
        this.zoom = level;
    }

    /**
     * Order matters here: the default filter index from filterPrefs is saved under last_filter
     * first, and then last_filter is read back into zoom. Zoom therefore receives that default
     * index, not any value stored earlier. The instance passed in decides which enum's NO_EFFECT
     * index is written. Mirroring comes from last_frame and is true for any nonzero stored int.
     */
    public void restoreFromPrefs(SharedPreferences prefs, FilterPrefs filterPrefs) {
        FilterPrefs.saveLastFilter(prefs, filterPrefs.getDefaultFilter());
        setZoom(FilterPrefs.getLastFilter(prefs));
        setSquareAspect(prefs.getBoolean("is_square_aspect", false));
        setMirrored(FilterPrefs.getLastFrame(prefs));
    }

    public void setCropRect(Rect cropRect) {
        this.cropRect = cropRect;
    }

    public void setRotatedRect(RotatedRect rotatedRect) {
        this.rotatedRect = rotatedRect;
    }

    public void setOutputFile(File outputFile) {
        this.outputFile = outputFile;
    }

    public void setSquareAspect(boolean squareAspect) {
        this.squareAspect = squareAspect;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    public File getOutputFile() {
        return outputFile;
    }

    public void rotateBy(int rotation) {
        // Java's % keeps the sign of the left operand. For example, 270 + 180 = 450 becomes 90,
        // while 0 + (-90) stays -90. After this call the rotation lies strictly between -360 and
        // 360 and can be negative.
        this.rotation += rotation;
        this.rotation %= 360;
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    public File getThumbFile() {
        return thumbFile;
    }

    public void setScaleLevel(int level) {
        scaleLevel = level;
    }

    public void setGridEnabled(boolean gridEnabled) {
        this.gridEnabled = gridEnabled;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public boolean isSquareAspect() {
        return squareAspect;
    }

    public void setExposureLocked(boolean exposureLocked) {
        this.exposureLocked = exposureLocked;
    }

    public boolean isFlipped() {
        return flipped;
    }

    public boolean isMirrored() {
        return mirrored;
    }

    public boolean isGridEnabled() {
        return gridEnabled;
    }

    public int getScaleLevel() {
        return scaleLevel;
    }

    public Rect getCropRect() {
        return cropRect;
    }

    public boolean isModified() {
        return modified;
    }

    public File getScaledFile() {
        return scaledFile;
    }

    public boolean isExposureLocked() {
        return exposureLocked;
    }

    public RotatedRect getRotatedRect() {
        return rotatedRect;
    }

}
