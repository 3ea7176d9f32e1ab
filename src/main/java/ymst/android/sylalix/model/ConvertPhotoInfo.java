/*
 * Carries the settings for one photo conversion: source file, temporary thumbnail files, filter
 * id, rotation, flip, square crop, frame mode, crop rectangle and field-blur area, held in plain
 * fields behind accessors. setParamsWithPreferences seeds the filter, square and frame settings
 * from SharedPreferences, and callers set the rest one by one.
 */
package ymst.android.sylalix.model;

import android.content.SharedPreferences;
import android.graphics.Rect;

import com.sylalix.darkroom.model.RotatedRect;

import java.io.File;

import ymst.android.sylalix.util.TemporaryFileManager;

public class ConvertPhotoInfo {
	/**
	 * Both thumbnail paths are fixed file names inside the temporary directory, resolved when each
	 * instance is built.
	 */
	private File mLargeThumbnailFile = new File(TemporaryFileManager.getDirectory(), "lothumb.jpg");
	private File mScaledThumbnailFile = new File(TemporaryFileManager.getDirectory(), "scaled.jpg");
	private int mFilterType = 0; // default: No_Effect
	private int mOrientation = 0; // default: 0 degree
	private boolean mIsEnableFlip = false; 
	private File mOriginalImageFile = null;
	/**
	 * Stays 0 until setRandomSeed is called.
	 */
	private int mRandomSeed;
	private boolean mIsUsesHistogramEqualization = false;
	private boolean mIsSquare = false;
	private boolean mIsUsesAlternativeMode = false;
	private boolean mIsUsesCroppedRect = false;
	private Rect mCroppedRect;
	private boolean mIsUsesFieldBlur = false;
	private RotatedRect mFieldBlurFocusArea;

	
	/**
	 * Writes the effect's no-effect id to last_filter before reading that key back, so the filter
	 * type becomes that id (0 for both filter enums) and the earlier stored selection is replaced.
	 * The static call goes through Effect, so it uses Effect's key even for an AdditionalEffect.
	 */
	public void setParamsWithPreferences(SharedPreferences sp, Effect effect) {
		Effect.setLastSelectedFilter(sp, effect.getNoEffectFilterId());

		setFilterType( Effect.getLastSelectedFilter(sp) );
		setSquare( sp.getBoolean("is_square_aspect", false) );
		setUsesAlternativeMode( Effect.isEnableFrame(sp) );
	}
	
	
	public int getFilterType() {
		return mFilterType;
	}

	public void setFilterType(int filterType) {
		mFilterType = filterType;
	}

	public int getOrientation() {
		return mOrientation;
	}

	
	public void setOrientation(int o) {
		mOrientation = o;
	}


	/**
	 * Keeps the angle below 360 by remainder: 270 plus 180 gives 450 % 360 = 90. Java's remainder
	 * keeps the sign, so adding -90 to 0 leaves -90, not 270.
	 */
	public void addOrientation(int o) {
		mOrientation = (mOrientation + o) % 360;
		
	}
	

	public File getOriginalImageFile() {
		return mOriginalImageFile;
	}

	public void setOriginalImageFile(File originalImageFile) {
		mOriginalImageFile = originalImageFile;
	}
	public File getLargeThumbnailFile() {
		return mLargeThumbnailFile;
	}
	public boolean isSquare() {
		return mIsSquare;
	}

	public void setSquare(boolean isSquare) {
		mIsSquare = isSquare;
	}
	

	public boolean isEnableFlip() {
		return mIsEnableFlip;
	}
	public void setEnableFlip(boolean isEnableFlip) {
		this.mIsEnableFlip = isEnableFlip;
	}
	public boolean isUsesAlternativeMode() {
		return mIsUsesAlternativeMode;
	}
	public void setUsesAlternativeMode(boolean isUsesAlternativeMode) {
		this.mIsUsesAlternativeMode = isUsesAlternativeMode;
	}

	public boolean isUsesHistogramEqualization() {
		return mIsUsesHistogramEqualization;
	}

	public void setUsesHistogramEqualization(boolean isUsesHistogramEqualization) {
		this.mIsUsesHistogramEqualization = isUsesHistogramEqualization;
	}

	public int getRandomSeed() {
		return mRandomSeed;
	}

	public void setRandomSeed(int randomSeed) {
		this.mRandomSeed = randomSeed;
	}


	/**
	 * Returns the stored reference itself, null until set; setting a rectangle leaves the separate
	 * isUsesCroppedRect flag unchanged.
	 */
	public Rect getCroppedRect() {
		return mCroppedRect;
	}


	public void setCroppedRect(Rect croppedRect) {
		mCroppedRect = croppedRect;
	}


	public boolean isUsesCroppedRect() {
		return mIsUsesCroppedRect;
	}


	public void setUsesCroppedRect(boolean isUsesCroppedRect) {
		mIsUsesCroppedRect = isUsesCroppedRect;
	}


	public File getScaledThumbnailFile() {
		return mScaledThumbnailFile;
	}


	public void setScaledThumbnailFile(File scaledThumbnailFile) {
		mScaledThumbnailFile = scaledThumbnailFile;
	}


	public boolean isUsesFieldBlur() {
		return mIsUsesFieldBlur;
	}


	public void setUsesFieldBlur(boolean isUsesFieldBlur) {
		mIsUsesFieldBlur = isUsesFieldBlur;
	}


	/**
	 * Null until set; like the crop rectangle, setting it leaves the isUsesFieldBlur flag
	 * unchanged.
	 */
	public RotatedRect getFieldBlurFocusArea() {
		return mFieldBlurFocusArea;
	}


	public void setFieldBlurFocusArea(RotatedRect fieldBlurFocusArea) {
		mFieldBlurFocusArea = fieldBlurFocusArea;
	}
	
	
	
	
}
