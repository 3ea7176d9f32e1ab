/*
 * Supplies a second catalogue of 27 photo filters for the editor, where a filter's integer id is
 * simply its enum ordinal: the list index, the stored selection and the valueOf lookup all use
 * that same number. Instance methods override Effect, so code holding an Effect reference gets
 * this list's count, frame flags and thumbnails. The name lookup and the preference helpers are
 * static, so they hide rather than override Effect's and must be called through this class. The
 * last selection is kept in SharedPreferences under a key separate from Effect's.
 */
package ymst.android.sylalix.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;

import ymst.android.sylalix.R;

public class AdditionalEffect extends Effect {
	/**
	 * Declared here, it hides Effect.Frame inside this class, so every Frame below means this
	 * enum, which adds INSTANT.
	 */
	public enum Frame {
		NO_FRAME,
		INSTANT,
		TOYCAM,
		INTEGRATED
	}
	/**
	 * Ordinals are the filter ids, 0 to 26, and ids are persisted, so inserting or reordering
	 * constants changes what a stored id names. Constants given no argument get NO_FRAME, so an
	 * INTEGRATED_ prefix alone does not mean a frame: INTEGRATED_AQUA (id 12) has none, while
	 * INTEGRATED_MAGENTA (id 20) has the INTEGRATED frame.
	 */
	public enum AdditionalFilter {
		NO_EFFECT,
		LENS_CIRCULAR,
		LENS_FULL_FRAME,
		SYMMETRIC_LEFT,
		SYMMETRIC_RIGHT,
		SYMMETRIC_TOP,
		SYMMETRIC_BOTTOM,
		SYMMETRIC_TOP_LEFT,
		SYMMETRIC_TOP_RIGHT,
		SYMMETRIC_BOTTOM_LEFT,
		SYMMETRIC_BOTTOM_RIGHT,
		POSTER_WARHOL,
		INTEGRATED_AQUA,
		INTEGRATED_CROSS_SCREEN,
		INTEGRATED_PLANET,
		INTEGRATED_RED_COLOR,
		INTEGRATED_SKY_COLOR,
		INTEGRATED_TREE_COLOR,
		INTEGRATED_TWISTED,
		INTEGRATED_WATERDROP,
		INTEGRATED_MAGENTA(Frame.INTEGRATED),
		INSTANT_RAINY(Frame.INSTANT),
		TOYCAM_CP_GREEN(Frame.TOYCAM),
		TOYCAM_DREAMY_BLUE(Frame.TOYCAM),
		TOYCAM_RETRO(Frame.TOYCAM),
		TOYCAM_SUPER_HIGH_CON(Frame.TOYCAM),
		TOYCAM_METAL(Frame.TOYCAM)
		;
		
		private Frame mFrame;
		
		/**
		 * Chains to the one-argument constructor so every constant ends up with a non-null frame.
		 */
		private AdditionalFilter() {
			this(Frame.NO_FRAME);
		}
		private AdditionalFilter(Frame frame) {
			mFrame = frame;
		}
		
		public boolean hasFrame() {
			return mFrame != Frame.NO_FRAME;
		}
		
		public Frame getFrame() {
			return mFrame;
		}
		
		/**
		 * Maps an id straight to values()[id]; an id outside 0..26, including a negative one,
		 * throws ArrayIndexOutOfBoundsException instead of falling back to NO_EFFECT.
		 */
		public static AdditionalFilter valueOf(int id) {
			return values()[id];
		}
		
		/**
		 * Binary search works because values() is in declaration order and enums compare by
		 * ordinal, so the array is sorted and the result equals the ordinal, e.g. NO_EFFECT gives
		 * 0.
		 */
		public static int indexOf (AdditionalFilter effect) {
			return Arrays.binarySearch( values(), effect );
		}
	};

	@Override
	public String getLastScrollValueKeyOnPhotoEditor() {
		return "photoeditor_last_offset";
	}
	/**
	 * Returns 27, the size of the id range that valueOf accepts.
	 */
	@Override
	public int getNumberOfFilter() {
		return AdditionalFilter.values().length;
	}
	
	/**
	 * Reads the key last_additional_filter, not Effect's last_filter, and returns 0 (NO_EFFECT)
	 * when nothing has been stored yet.
	 */
	public static int getLastSelectedFilter(SharedPreferences sp) {
		return sp.getInt("last_additional_filter", 0);
	}
	/**
	 * commit writes synchronously, so a read right after this call sees the new id.
	 */
	public static void setLastSelectedFilter(SharedPreferences sp, int filterId) {
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt("last_additional_filter", filterId);
		edit.commit();
	}
	
	@Deprecated
	public static int getNumberOfEffects() {
		return 1;
	}
	@Deprecated
	public static String getEffectName() {
		return "All Additional Effect";
	}
	/**
	 * Resolves to 0 because NO_EFFECT is the first constant.
	 */
	@Deprecated
	@Override
	public int getNoEffectFilterId() {
		return AdditionalFilter.indexOf( AdditionalFilter.NO_EFFECT );
	}
	/**
	 * Identity mapping: a position in the filter list is already the filter id.
	 */
	@Deprecated
	@Override
	public int getFilterId(int index) {
		return index;
	}
	@Deprecated
	@Override
	public int getId() {
		return 0;
	}
	/**
	 * Example: id 21 is INSTANT_RAINY, whose INSTANT frame makes this true; id 12 is
	 * INTEGRATED_AQUA and gives false.
	 */
	@Override
	public boolean hasFrame(int id) {
		return AdditionalFilter.valueOf(id).hasFrame();
	}
	
	@Deprecated
	@Override
	public int getFrameIconResourceId() {
		return R.drawable.editor_top_bar_icon_frame_alternative;
	}
	
	/**
	 * Starts from the blank preview and replaces it per filter; NO_EFFECT has no case and keeps
	 * effect_preview_none, as would any constant added without a case.
	 */
	@Override
	public int getFixedSmallThumbnailResourceId(Context context, int id) {
		int result = R.drawable.effect_preview_none;
		final AdditionalFilter filter = AdditionalFilter.valueOf(id);
		switch(filter) {
		case LENS_CIRCULAR:
			result = R.drawable.effect_preview_fisheye_circular;
			break;
		case LENS_FULL_FRAME:
			result = R.drawable.effect_preview_fisheye_full_frame;
			break;
		case POSTER_WARHOL:
			result = R.drawable.effect_preview_andy_warhol;
			break;
		case INTEGRATED_WATERDROP:
			result = R.drawable.effect_preview_waterdrop;
			break;
		case INTEGRATED_TWISTED:
			result = R.drawable.effect_preview_twisted;
			break;
		// SYMMETRIC_LEFT and SYMMETRIC_BOTTOM_LEFT return the same drawable, as do SYMMETRIC_RIGHT
		// and SYMMETRIC_BOTTOM_RIGHT.
		case SYMMETRIC_LEFT:
			result = R.drawable.effect_preview_symmetric_bottom_left;
			break;
		case SYMMETRIC_RIGHT:
			result = R.drawable.effect_preview_symmetric_bottom_right;
			break;
		case SYMMETRIC_TOP:
			result = R.drawable.effect_preview_symmetric_top;
			break;
		case SYMMETRIC_BOTTOM:
			result = R.drawable.effect_preview_symmetric_bottom;
			break;
		case SYMMETRIC_TOP_LEFT:
			result = R.drawable.effect_preview_symmetric_top_left;
			break;
		case SYMMETRIC_TOP_RIGHT:
			result = R.drawable.effect_preview_symmetric_top_right;
			break;
		case SYMMETRIC_BOTTOM_LEFT:
			result = R.drawable.effect_preview_symmetric_bottom_left;
			break;
		case SYMMETRIC_BOTTOM_RIGHT:
			result = R.drawable.effect_preview_symmetric_bottom_right;
			break;
		case INTEGRATED_MAGENTA:
			result = R.drawable.effect_preview_magenta;
			break;
		case INSTANT_RAINY:
			result = R.drawable.effect_preview_rainy;
			break;
		case TOYCAM_CP_GREEN:
			result = R.drawable.effect_preview_cross_process_green;
			break;
		case TOYCAM_DREAMY_BLUE:
			result = R.drawable.effect_preview_dreamy;
			break;
		case TOYCAM_SUPER_HIGH_CON:
			result = R.drawable.effect_preview_high_contrast;
			break;
		case TOYCAM_METAL:
			result = R.drawable.effect_preview_bluetone;
			break;
		case TOYCAM_RETRO:
			result = R.drawable.effect_preview_retro;
			break;
		case INTEGRATED_AQUA:
			result = R.drawable.effect_preview_aqua;
			break;
		case INTEGRATED_CROSS_SCREEN:
			result = R.drawable.effect_preview_cross_screen;
			break;
		case INTEGRATED_PLANET:
			result = R.drawable.effect_preview_planet;
			break;
		case INTEGRATED_RED_COLOR:
			result = R.drawable.effect_preview_red_color;
			break;
		case INTEGRATED_SKY_COLOR:
			result = R.drawable.effect_preview_sky_color;
			break;
		case INTEGRATED_TREE_COLOR:
			result = R.drawable.effect_preview_tree_color;
			break;
		
			default:
				break;
		}
		return result;
	}
	
	/**
	 * Every current constant has a case, so the empty string comes back only for a constant added
	 * without one. Names are localized through the context's string resources, and an out-of-range
	 * id throws in valueOf before any lookup.
	 */
	public static String getFilterName(Context context, int id) {
		String result = "";
		final AdditionalFilter filter = AdditionalFilter.valueOf(id);
		switch (filter) {
		case NO_EFFECT:
			result = context.getString(R.string.filter_name_no_effect);
			break;
			
		case LENS_CIRCULAR:
			result = context.getString(R.string.filter_name_lens_fisheye_circular);
			break;
		case LENS_FULL_FRAME:
			result = context.getString(R.string.filter_name_lens_fisheye_fullframe);
			break;
			
		case POSTER_WARHOL:
			result = context.getString(R.string.filter_name_poster_warhol);
			break;

		case INTEGRATED_WATERDROP:
			result = context.getString(R.string.filter_name_waterforall_waterdrop);
			break;
		case INTEGRATED_TWISTED:
			result = context.getString(R.string.filter_name_happy_holidays_twisted);
			break;
			
		case SYMMETRIC_LEFT:
			result = context.getString(R.string.filter_name_lens_symmmetric_vertical);
			break;
		case SYMMETRIC_RIGHT:
			result = context.getString(R.string.filter_name_lens_symmmetric_vertical_invert);
			break;
		case SYMMETRIC_TOP:
			result = context.getString(R.string.filter_name_lens_symmmetric_horizontal);
			break;
		case SYMMETRIC_BOTTOM:
			result = context.getString(R.string.filter_name_lens_symmmetric_horizontal_invert);
			break;
		case SYMMETRIC_TOP_LEFT:
			result = context.getString(R.string.filter_name_lens_symmmetric_multi);
			break;
		case SYMMETRIC_TOP_RIGHT:
			result = context.getString(R.string.filter_name_lens_symmmetric_multi_invert);
			break;
		case SYMMETRIC_BOTTOM_LEFT:
			result = context.getString(R.string.filter_name_lens_symmmetric_bottom_left);
			break;
		case SYMMETRIC_BOTTOM_RIGHT:
			result = context.getString(R.string.filter_name_lens_symmmetric_bottom_right);
			break;
			
		case INTEGRATED_MAGENTA:
			result = context.getString(R.string.filter_name_toycam_magenta);
			break;
		case INSTANT_RAINY:
			result = context.getString(R.string.filter_name_instant_rainy);
			break;
		case TOYCAM_CP_GREEN:
			result = context.getString(R.string.filter_name_toycam_xpro_green);
			break;
		case TOYCAM_DREAMY_BLUE:
			result = context.getString(R.string.filter_name_toycam_dreamy_blue);
			break;
		case TOYCAM_SUPER_HIGH_CON:
			result = context.getString(R.string.filter_name_toycam_highcon);
			break;
		case TOYCAM_METAL:
			result = context.getString(R.string.filter_name_toycam_bluetone);
			break;
		case TOYCAM_RETRO:
			result = context.getString(R.string.filter_name_toycam_retro);
			break;
			
		case INTEGRATED_AQUA:
			result = context.getString(R.string.filter_name_waterforall_aqua);
			break;
		case INTEGRATED_CROSS_SCREEN:
			result = context.getString(R.string.filter_name_happy_holidays_corssscreen);
			break;
		case INTEGRATED_PLANET:
			result = context.getString(R.string.filter_name_waterforall_planet);
			break;
		case INTEGRATED_RED_COLOR:
			result = context.getString(R.string.filter_name_happy_holidays_redcolor);
			break;
		case INTEGRATED_SKY_COLOR:
			result = context.getString(R.string.filter_name_happy_holidays_skycolor);
			break;
		case INTEGRATED_TREE_COLOR:
			result = context.getString(R.string.filter_name_happy_holidays_treecolor);
			break;
			
			default:
				break;
		}
		return result;
	}
}
