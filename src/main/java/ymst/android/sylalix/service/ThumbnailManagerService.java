/*
 * Service that builds filtered preview images from a shared EditState through a chain of files.
 * Clients bind through ThumbnailBinder, register ThumbnailListener callbacks and call setSettings,
 * then start a crop task with startTask and thumbnail tasks with startThumbnail or
 * startFlippedThumbnail. The package-private helpers turn the EditState output file into the
 * scaled file, the scaled file into the thumb file, and an input into the static filteredFile,
 * which getThumbnailBitmap decodes. One task of each kind runs at a time; a second request while
 * one runs sends onFailed to every listener.
 */
package ymst.android.sylalix.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;

import com.sylalix.darkroom.DarkroomHelper;
import com.sylalix.darkroom.ImageOperations;
import com.sylalix.darkroom.image.effect.AbstractImageEffect;
import com.sylalix.darkroom.model.Dimension;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import ymst.android.sylalix.filters.CompatibleFilters;
import ymst.android.sylalix.storage.EditState;
import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.BitmapUtils;
import ymst.android.sylalix.util.ImageFileUtils;
import ymst.android.sylalix.util.TempFileUtils;

/**
 * Generate thumbnail
 * 
 */
public class ThumbnailManagerService extends Service {
    /**
     * File to save filtered image
     */
    public static final File filteredFile = new File(TempFileUtils
            .getTempDirectory(), "filtered.jpg");

    /**
     * Null until setSettings is called, and every helper reads it without a null check, so tasks
     * must start only after a non-null state is set.
     */
    EditState settings;

    /**
     * A HashSet, so adding the same listener twice keeps one entry and it is notified once.
     */
    Set<ThumbnailListener> listeners = new HashSet<ThumbnailListener>();

    private IBinder binder = new ThumbnailBinder(this);
    /**
     * cancelTasks sets this to null, while filterTask keeps its reference after cancelling.
     */
    private ThumbnailLoadTask thumbnailTask;
    private ThumbnailBaseTask filterTask;

    /**
     * The last filter id given to startThumbnail, replayed by restartThumbnail;
     * startFlippedThumbnail does not change it.
     */
    private int requestId;

    /**
     * Apply Filter to inputFile and save to filteredFile
     * 
     * @param inputFile
     * @param filterId
     * @param isPortrait
     * @return true if succeeded filtering
     */
    final boolean applyFilter(final File inputFile, final int filterId,
            final boolean isPortrait) {
        boolean succeeded = true;

        // The old output is deleted first so the existence check after apply reflects only this
        // run.
        if (filteredFile.exists()) {
            filteredFile.delete();
        }

        AbstractImageEffect effect;
        // Portrait input uses the filter's additional effect instance; other input uses the
        // regular instance. A null effect means the filter id produced nothing, and the method
        // returns false.
        if (isPortrait) {
            effect = new CompatibleFilters(filterId).createAdditionalEffectInstance(
                    inputFile, filteredFile);
        } else {
            effect = new CompatibleFilters(filterId).createInstance(inputFile,
                    filteredFile);
        }

        if (effect != null) {
            effect.setResourcesDirectory(DarkroomHelper.getResourcesDirectory());
            if (settings.isMirrored()) {
                effect.setUsesAlternativeMode();
            }
            effect.setUsesHistogramEqualization(settings.isGridEnabled());
            // A scale level above zero seeds the effect's randomness. After a successful apply the
            // seed actually used is written back, so later runs with the same state repeat the
            // same random choices.
            if (settings.getScaleLevel() > 0) {
                effect.setRandomSeed(settings.getScaleLevel());
            }
            // Field blur, with amount 0.66, applies only when exposure is locked and a rotated
            // rect exists; otherwise it is switched off explicitly.
            if (settings.isExposureLocked() && settings.getRotatedRect() != null) {
                effect.setUsesFieldBlur(true);
                effect.setFieldBlurAmount(0.66f);
                effect.setFieldBlurFocusArea(settings.getRotatedRect());
            } else {
                effect.setUsesFieldBlur(false);
            }
            effect.apply();
            if (filteredFile.exists()) {
                settings.setScaleLevel(effect.getRandomSeed());
            } else {
                succeeded = false;
            }
        } else {
            // TODO: No filter error
            succeeded = false;
        }
        return succeeded;
    }

    /**
     * Helper for Filter task
     * 
     * @return true if cropAndResize succeeded
     */
    final boolean cropAndResizeFixed() {
        // Uses fixed targets: 800x600 for landscape, 600x800 for portrait or equal sides (width >
        // height fails), and 800x800 for square aspect, where the width keeps its default 800.
        boolean succeeded;
        int targetWidth = 800;
        int targetHei = 600;

        File inputFile;

        File scaledFile = settings.getScaledFile();
        // If a stale scaled file exists and cannot be deleted, the method fails without touching
        // any image.
        if (scaledFile.exists() && !scaledFile.delete()) {
            // TODO: Cannot delete cache image error
            succeeded = false;
        } else {

            if (!settings.isSquareAspect()) {
                Dimension d = BitmapUtils.getImageDimension(settings.getOutputFile());
                if (d.getWidth() > d.getHeight()) {
                    targetWidth = 800;
                    targetHei = 600;
                } else {
                    targetWidth = 600;
                    targetHei = 800;
                }
            } else {
                targetHei = 800;
            }

            inputFile = settings.getOutputFile();
            // Flipping writes into scaledFile, which then becomes the input, so the crop reads and
            // overwrites the same file.
            if (settings.isFlipped()) {
                ImageOperations.flipHorizontally(inputFile, scaledFile);
                inputFile = scaledFile;
            }

            ImageOperations.cropAndResizeWithSize(inputFile, scaledFile, targetWidth,
                    targetHei, 32768);

            // Rotate if need
            if (settings.getRotation() > 0) {
                ImageOperations.rotate(scaledFile, scaledFile, settings
                        .getRotation());
            }

            // Success is judged only by the scaled file existing afterwards.
            succeeded = scaledFile.exists();
        }
        return succeeded;
    }

    /**
     * Helper for Filter task
     * 
     * @return true if cropAndResize succeeded
     */
    final boolean cropAndResizeAspect() {
        // Keeps the source ratio with the long side at 800 and the short side truncated. Example:
        // 4000x3000 gives 800x600, 3000x4000 gives 600x800, 1000x999 gives 800x799, and equal
        // sides give 800x800.
        boolean succeeded;
        int targetWidth = 800;
        int targetHei = 800;

        File inputFile;

        File scaledFile = settings.getScaledFile();
        if (scaledFile.exists() && !scaledFile.delete()) {
            // TODO: Cannot delete cache image error
            succeeded = false;
        } else {

            if (!settings.isSquareAspect()) {
                Dimension d = BitmapUtils.getImageDimension(settings.getOutputFile());
                if (d.getWidth() > d.getHeight()) {
                    targetHei = (int)(d.getHeight() * 800F / d.getWidth());
                } else {
                    targetWidth = (int)(d.getWidth() * 800F / d.getHeight());
                }
            }

            inputFile = settings.getOutputFile();
            // As in the fixed variant, the flip writes into scaledFile and later steps keep
            // working on that one file.
            if (settings.isFlipped()) {
                ImageOperations.flipHorizontally(inputFile, scaledFile);
                inputFile = scaledFile;
            }

            ImageOperations.cropAndResizeWithSize(inputFile, scaledFile, targetWidth,
                    targetHei, 32768);

            // Rotate if need
            if (settings.getRotation() > 0) {
                ImageOperations.rotate(scaledFile, scaledFile, settings
                        .getRotation());
            }

            succeeded = scaledFile.exists();
        }
        return succeeded;
    }

    /**
     * Helper for Filter task
     * 
     * @return true if cropToRect succeeded
     */
    final boolean cropToRect() {
        boolean succeeded;
        File outputFile = settings.getThumbFile();
        if (outputFile.exists() && !outputFile.delete()) {
            // TODO: Already save other file error
            succeeded = false;
        } else {
            File rectInputFile = settings.getScaledFile();
            // Crops only when the state is modified and has a crop rect; otherwise the scaled
            // image is copied unchanged, so the thumb file always comes from the scaled file.
            if (settings.isModified() && settings.getCropRect() != null) {
                ImageOperations.cropInRect(rectInputFile, outputFile, settings
                        .getCropRect());
            } else {
                ImageFileUtils.copyFile(rectInputFile, outputFile);
            }
            succeeded = outputFile.exists();
        }
        return succeeded;
    }

    /**
     * @return the current settings
     */
    public EditState getSettings() {
        return settings;
    }

    /**
     * Start cropResize task
     * 
     * @param aspectMode
     */
    public void startTask(final int aspectMode) {
        // While a filter task runs, every listener gets onFailed and no new task starts.
        // aspectMode 1 selects ThumbnailTask (aspect kept), and any other value ThumbnailBaseTask.
        if (filterTask != null && filterTask.isRunning()) {
            // TODO: Already running other task error
            for (ThumbnailListener l : listeners) {
                l.onFailed();
            }
        } else {
            switch (aspectMode) {
                case 1:
                    filterTask = new ThumbnailTask(this);
                    break;
                default:
                    filterTask = new ThumbnailBaseTask(this);
                    break;
            }
            // A crop task already running is only checked through isRunning, and the new task
            // replaces the field.
            filterTask.execute();
        }
    }

    /**
     * Update the current {@link EditState} and delete cache files
     * 
     * @param editState
     */
    public void setSettings(EditState editState) {
        // filteredFile is cleared even when editState is null, and the new state's thumb file is
        // deleted, so neither shows output from an earlier run.
        if (filteredFile.exists()) {
            filteredFile.delete();
        }
        // Delete thumbFile if exists
        this.settings = editState;
        if (this.settings != null && this.settings.getThumbFile().exists()) {
            this.settings.getThumbFile().delete();
        }
    }

    public void addListener(ThumbnailListener listener) {
        listeners.add(listener);
    }

    /**
     * Cancel Filter and ThumbnailTask
     */
    public void cancelTasks() {
        // Only running tasks are cancelled.
        if (filterTask != null && filterTask.isRunning()) {
            filterTask.cancel(true);
        }
        if (thumbnailTask != null && thumbnailTask.isRunning()) {
            thumbnailTask.cancel(true);
        }
        thumbnailTask = null;
    }

    /**
     * Generate thumbnail from {@link EditState}
     * 
     * @param filterId
     */
    public void startThumbnail(final int filterId) {
        // While a thumbnail task runs, listeners get onFailed and the requested filter id is not
        // remembered.
        if (thumbnailTask != null && thumbnailTask.isRunning()) {
            // TODO: Already running thumbnail task error
            for (ThumbnailListener l : listeners) {
                l.onFailed();
            }
        } else {
            requestId = filterId;
            thumbnailTask = new ThumbnailLoadTask(this);
            thumbnailTask.execute(filterId);
        }
    }

    public void removeListener(ThumbnailListener listener) {
        listeners.remove(listener);
    }

    /**
     * Re-generate thumbnail
     */
    public void restartThumbnail() {
        startThumbnail(requestId);
    }

    /**
     * Re-generate thumbnail with flip horizontally.
     * 
     * @param filterId
     */
    public void startFlippedThumbnail(final int filterId) {
        if (thumbnailTask != null && thumbnailTask.isRunning()) {
            // TODO: Already running thumbnail task error
            for (ThumbnailListener l : listeners) {
                l.onFailed();
            }
        } else {
            // Passing true builds the load task in flipped mode; requestId is left as it was.
            thumbnailTask = new ThumbnailLoadTask(this, true);
            thumbnailTask.execute(filterId);
        }
    }

    /**
     * Load filtered image as thumbnail
     * 
     * @return the thumbnail
     */
    public Bitmap getThumbnailBitmap() {
        Bitmap thumbnail = null;
        if (filteredFile.exists()) {
            try {
                // Catching Throwable also covers OutOfMemoryError while decoding; the method then
                // returns null and requests garbage collection.
                thumbnail = BitmapFactory.decodeFile(filteredFile.getPath());
            } catch (Throwable t) {
                AppLog.logError(t);
                System.gc();
            }
        }
        return thumbnail;
    }

    /**
     * True while either the crop task or the thumbnail task reports running.
     */
    public boolean isBusy() {
        if (filterTask != null && filterTask.isRunning()) {
            return true;
        } else if (thumbnailTask != null && thumbnailTask.isRunning()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind returns the same binder created with this service.
        return binder;
    }
}
