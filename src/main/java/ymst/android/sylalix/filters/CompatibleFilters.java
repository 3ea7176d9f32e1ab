/*
 * Maps a stored numeric filter id to a darkroom image effect object. The id is kept from
 * construction and read only when a create method runs. createInstance resolves it through
 * Effect.Filter, and createAdditionalEffectInstance resolves it through
 * AdditionalEffect.AdditionalFilter. Each one switches on the resulting enum constant to build the
 * matching AbstractImageEffect subclass over the given source and destination files. Constants
 * without a case in either switch get PassThroughImageEffect, and the older Bitmap overload skips
 * the id and always returns a pass-through effect.
 */
package ymst.android.sylalix.filters;

import android.graphics.Bitmap;

import com.sylalix.darkroom.image.effect.AbstractImageEffect;
import com.sylalix.darkroom.image.effect.AchromaticOverExposureImageEffect;
import com.sylalix.darkroom.image.effect.DistortionalCircularFisheyeImageEffect;
import com.sylalix.darkroom.image.effect.DistortionalFullFrameFisheyeImageEffect;
import com.sylalix.darkroom.image.effect.InstantRainyImageEffect;
import com.sylalix.darkroom.image.effect.IntegratedAfternoonImageEffect;
import com.sylalix.darkroom.image.effect.IntegratedAntiqueImageEffect;
import com.sylalix.darkroom.image.effect.IntegratedAquaImageEffect;
import com.sylalix.darkroom.image.effect.IntegratedChromeImageEffect;
import com.sylalix.darkroom.image.effect.IntegratedClearImageEffect;
import com.sylalix.darkroom.image.effect.IntegratedCrossScreenImageEffect;
import com.sylalix.darkroom.image.effect.IntegratedDuskImageEffect;
import com.sylalix.darkroom.image.effect.IntegratedFadedImageEffect;
import com.sylalix.darkroom.image.effect.IntegratedHighTemperatureImageEffect;
import com.sylalix.darkroom.image.effect.IntegratedMagentaImageEffect;
import com.sylalix.darkroom.image.effect.IntegratedOceanImageEffect;
import com.sylalix.darkroom.image.effect.IntegratedOlgaImageEffect;
import com.sylalix.darkroom.image.effect.IntegratedPlanetImageEffect;
import com.sylalix.darkroom.image.effect.IntegratedPlasticImageEffect;
import com.sylalix.darkroom.image.effect.IntegratedRedColorImageEffect;
import com.sylalix.darkroom.image.effect.IntegratedSkyColorImageEffect;
import com.sylalix.darkroom.image.effect.IntegratedSoftFocusImageEffect;
import com.sylalix.darkroom.image.effect.IntegratedTreeColorImageEffect;
import com.sylalix.darkroom.image.effect.IntegratedTungstenImageEffect;
import com.sylalix.darkroom.image.effect.IntegratedTwistedImageEffect;
import com.sylalix.darkroom.image.effect.IntegratedVintageImageEffect;
import com.sylalix.darkroom.image.effect.IntegratedWarmImageEffect;
import com.sylalix.darkroom.image.effect.IntegratedWaterdropImageEffect;
import com.sylalix.darkroom.image.effect.PassThroughImageEffect;
import com.sylalix.darkroom.image.effect.PosterAndyWarholImageEffect;
import com.sylalix.darkroom.image.effect.SymmetricDisplacementBottomImageEffect;
import com.sylalix.darkroom.image.effect.SymmetricDisplacementBottomLeftImageEffect;
import com.sylalix.darkroom.image.effect.SymmetricDisplacementBottomRightImageEffect;
import com.sylalix.darkroom.image.effect.SymmetricDisplacementLeftImageEffect;
import com.sylalix.darkroom.image.effect.SymmetricDisplacementRightImageEffect;
import com.sylalix.darkroom.image.effect.SymmetricDisplacementTopImageEffect;
import com.sylalix.darkroom.image.effect.SymmetricDisplacementTopLeftImageEffect;
import com.sylalix.darkroom.image.effect.SymmetricDisplacementTopRightImageEffect;
import com.sylalix.darkroom.image.effect.ToycamBlueToneImageEffect;
import com.sylalix.darkroom.image.effect.ToycamCrossProcessBlueImageEffect;
import com.sylalix.darkroom.image.effect.ToycamCrossProcessGreenImageEffect;
import com.sylalix.darkroom.image.effect.ToycamDreamyImageEffect;
import com.sylalix.darkroom.image.effect.ToycamHighContrastImageEffect;
import com.sylalix.darkroom.image.effect.ToycamPurpleImageEffect;

import java.io.File;

import ymst.android.sylalix.model.AdditionalEffect;
import ymst.android.sylalix.model.Effect;

public class CompatibleFilters {

    /**
     * A single number that is read against two different enums, depending on which create method
     * is called. The same value can therefore select unrelated filters in the two tables.
     */
    private int mFilterId;

    /**
     * 
     * @param effectId not used
     * @param filterId filter id
     */
    @Deprecated
    public CompatibleFilters(int effectId, int filterId) {
        // The effectId argument is dropped; only filterId reaches the stored field.
        this(filterId);
    }
    
    public CompatibleFilters(int filterId) {
        this.mFilterId = filterId;
    }
    
    /**
     * get filter instance
     */
    @Deprecated
    public AbstractImageEffect createInstance(Bitmap bitmap) {
        // This overload ignores mFilterId: whatever id was given, a PassThroughImageEffect over
        // the bitmap comes back.
        return new PassThroughImageEffect(bitmap);
    }

    /**
     * get filter instance
     */
    public AbstractImageEffect createInstance(File src, File dst) {
        AbstractImageEffect ret;
        // Uses Effect.Filter's int-based valueOf, not the enum's String lookup, to turn the stored
        // id into the constant the switch tests.
        Effect.Filter filter = Effect.Filter.valueOf(mFilterId);
        // Every case, and the default, assigns ret exactly once and breaks, so ret is always set
        // before the return. Each effect is built over the same src and dst pair.
        switch(filter) {
        case INTEGRATED_CLEAR:
            ret = new IntegratedClearImageEffect(src, dst);
            break;
        case INTEGRATED_SOFTFOCUS:
            ret = new IntegratedSoftFocusImageEffect(src, dst);
            break;
        case INTEGRATED_VINTAGE:
            ret = new IntegratedVintageImageEffect(src, dst);
            break;
        // TOYCAM_CP_BLUE is the only toycam constant in this table. The green cross-process
        // variant and the other toycam effects live in the additional-filter table below.
        case TOYCAM_CP_BLUE:
            ret = new ToycamCrossProcessBlueImageEffect(src, dst);
            break;
        case INTEGRATED_WARM:
            ret = new IntegratedWarmImageEffect(src, dst);
            break;
        case INTEGRATED_ANTIQUE:
            ret = new IntegratedAntiqueImageEffect(src, dst);
            break;
        case INTEGRATED_PLASTIC:
            ret = new IntegratedPlasticImageEffect(src, dst);
            break;
        case INTEGRATED_OLGA:
            ret = new IntegratedOlgaImageEffect(src, dst);
            break;
        case INTEGRATED_TUNGSTEN:
            ret = new IntegratedTungstenImageEffect(src, dst);
            break;
        case INTEGRATED_OCEAN:
            ret = new IntegratedOceanImageEffect(src, dst);
            break;
        case INTEGRATED_AFTERNOON:
            ret = new IntegratedAfternoonImageEffect(src, dst);
            break;
        case INTEGRATED_CHROME:
            ret = new IntegratedChromeImageEffect(src, dst);
            break;
        case INTEGRATED_HIGH_TEMP:
            ret = new IntegratedHighTemperatureImageEffect(src, dst);
            break;
        case INTEGRATED_DUSK:
            ret = new IntegratedDuskImageEffect(src, dst);
            break;
        case INTEGRATED_FADED:
            ret = new IntegratedFadedImageEffect(src, dst);
            break;
        // NORMAL_OVEREXPOSURE maps to the achromatic overexposure class, so a search for the
        // constant's name alone will not find that class.
        case NORMAL_OVEREXPOSURE:
            ret = new AchromaticOverExposureImageEffect(src, dst);
            break;
        // Any Effect.Filter constant without a case above, including one newly added to the enum,
        // falls through to PassThroughImageEffect instead of raising an error.
        default:
            ret = new PassThroughImageEffect(src, dst);
            break;
        }

        return ret;
    }

    /**
     * 追加フィルタのインスタンスを生成する
     * @param src 入力画像
     * @param dst 出力画像
     * @return フィルタのインスタンス
     */
    public AbstractImageEffect createAdditionalEffectInstance(File src, File dst) {
        AbstractImageEffect ret;
        // The same stored id is resolved here through AdditionalFilter's own int lookup. For
        // example, an id that names INTEGRATED_CLEAR in Effect.Filter may name a different
        // constant, or none, in this enum.
        AdditionalEffect.AdditionalFilter filter = AdditionalEffect.AdditionalFilter.valueOf(mFilterId);
        switch (filter) {
            case INTEGRATED_MAGENTA:
                ret = new IntegratedMagentaImageEffect(src, dst);
                break;
            case INSTANT_RAINY:
                ret = new InstantRainyImageEffect(src, dst);
                break;
            // The eight SYMMETRIC constants cover the four edges and four corners, each mapped to
            // the displacement class of the same direction.
            case SYMMETRIC_LEFT:
                ret = new SymmetricDisplacementLeftImageEffect(src, dst);
                break;
            case SYMMETRIC_RIGHT:
                ret = new SymmetricDisplacementRightImageEffect(src, dst);
                break;
            case SYMMETRIC_TOP:
                ret = new SymmetricDisplacementTopImageEffect(src, dst);
                break;
            case SYMMETRIC_BOTTOM:
                ret = new SymmetricDisplacementBottomImageEffect(src, dst);
                break;
            case SYMMETRIC_TOP_LEFT:
                ret = new SymmetricDisplacementTopLeftImageEffect(src, dst);
                break;
            case SYMMETRIC_TOP_RIGHT:
                ret = new SymmetricDisplacementTopRightImageEffect(src, dst);
                break;
            case SYMMETRIC_BOTTOM_LEFT:
                ret = new SymmetricDisplacementBottomLeftImageEffect(src, dst);
                break;
            case SYMMETRIC_BOTTOM_RIGHT:
                ret = new SymmetricDisplacementBottomRightImageEffect(src, dst);
                break;
            // The two lens constants pick the circular or full-frame fisheye distortion.
            case LENS_CIRCULAR:
                ret = new DistortionalCircularFisheyeImageEffect(src, dst);
                break;
            case LENS_FULL_FRAME:
                ret = new DistortionalFullFrameFisheyeImageEffect(src, dst);
                break;
            case POSTER_WARHOL:
                ret = new PosterAndyWarholImageEffect(src, dst);
                break;
            // Several toycam constants differ from their class names: SUPER_HIGH_CON builds the
            // high-contrast effect, METAL the blue-tone one, DREAMY_BLUE the dreamy one, and RETRO
            // the purple one.
            case TOYCAM_CP_GREEN:
                ret = new ToycamCrossProcessGreenImageEffect(src, dst);
                break;
            case TOYCAM_SUPER_HIGH_CON:
                ret = new ToycamHighContrastImageEffect(src, dst);
                break;
            case TOYCAM_METAL:
                ret = new ToycamBlueToneImageEffect(src, dst);
                break;
            case TOYCAM_DREAMY_BLUE:
                ret = new ToycamDreamyImageEffect(src, dst);
                break;
            case TOYCAM_RETRO:
                ret = new ToycamPurpleImageEffect(src, dst);
                break;
            // The remaining INTEGRATED constants here are extra integrated looks that are absent
            // from the Effect.Filter table above.
            case INTEGRATED_AQUA:
                ret = new IntegratedAquaImageEffect(src, dst);
                break;
            case INTEGRATED_CROSS_SCREEN:
                ret = new IntegratedCrossScreenImageEffect(src, dst);
                break;
            case INTEGRATED_PLANET:
                ret = new IntegratedPlanetImageEffect(src, dst);
                break;
            case INTEGRATED_RED_COLOR:
                ret = new IntegratedRedColorImageEffect(src, dst);
                break;
            case INTEGRATED_SKY_COLOR:
                ret = new IntegratedSkyColorImageEffect(src, dst);
                break;
            case INTEGRATED_TREE_COLOR:
                ret = new IntegratedTreeColorImageEffect(src, dst);
                break;
            case INTEGRATED_TWISTED:
                ret = new IntegratedTwistedImageEffect(src, dst);
                break;
            case INTEGRATED_WATERDROP:
                ret = new IntegratedWaterdropImageEffect(src, dst);
                break;
            // As with createInstance, any AdditionalFilter constant that has no case here yields
            // PassThroughImageEffect over src and dst.
            default:
                ret = new PassThroughImageEffect(src, dst);
                break;
        }

        return ret;
    }
}
