/*
 * Defines the base catalogue of 17 photo filters and the frame style each carries, using a
 * filter's enum ordinal as its integer id throughout: valueOf turns an id into a constant, and the
 * thumbnail, name and frame lookups switch on that constant. Static helpers persist two editor
 * choices in SharedPreferences, the last selected filter id and whether a frame is enabled, and
 * commit each write immediately. The instance methods are the points AdditionalEffect overrides to
 * present its own list.
 */
package ymst.android.sylalix.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;

import ymst.android.sylalix.R;

public class Effect {
	/**
	 * Unlike AdditionalEffect's own Frame, this one has no INSTANT value.
	 */
	public enum Frame {
		NO_FRAME,
		TOYCAM,
		INTEGRATED
	}
	/**
	 * Ids run 0 to 16 in declaration order and are stored in preferences, so inserting or
	 * reordering constants shifts what a saved id means. Constants with no argument, such as
	 * NORMAL_OVEREXPOSURE (14) and INTEGRATED_CLEAR (15), take NO_FRAME.
	 */
	public enum Filter {
		NO_EFFECT,
		INTEGRATED_OLGA(Frame.INTEGRATED),
		INTEGRATED_PLASTIC(Frame.INTEGRATED),
		INTEGRATED_VINTAGE(Frame.INTEGRATED),
		INTEGRATED_WARM(Frame.INTEGRATED),
		INTEGRATED_AFTERNOON(Frame.INTEGRATED),
		INTEGRATED_HIGH_TEMP(Frame.INTEGRATED),
		INTEGRATED_DUSK(Frame.INTEGRATED),
		INTEGRATED_FADED(Frame.INTEGRATED),
		INTEGRATED_CHROME(Frame.INTEGRATED),
		INTEGRATED_ANTIQUE(Frame.INTEGRATED),
		TOYCAM_CP_BLUE(Frame.TOYCAM),
		INTEGRATED_TUNGSTEN(Frame.INTEGRATED),
		INTEGRATED_OCEAN(Frame.INTEGRATED),
		NORMAL_OVEREXPOSURE,
		INTEGRATED_CLEAR,
		INTEGRATED_SOFTFOCUS,
		;
		
		private Frame mFrame;
				
		private Filter() {
			this(Frame.NO_FRAME);
		}
		private Filter(Frame frame) {
			mFrame = frame;
		}
		
		public boolean hasFrame() {
			return mFrame != Frame.NO_FRAME;
		}
		
		public Frame getFrame() {
			return mFrame;
		}
		
		/**
		 * An id outside 0..16 throws ArrayIndexOutOfBoundsException rather than falling back to
		 * NO_EFFECT.
		 */
		public static Filter valueOf(int id) {
			return values()[id];
		}
		
		/**
		 * Relies on values() being ordered by ordinal, which is the order enum compareTo uses, so
		 * the search returns the ordinal.
		 */
		public static int indexOf (Filter effect) {
			return Arrays.binarySearch( values(), effect );
		}
		
	};

	/**
	 * AdditionalEffect's override returns this same key.
	 */
	public String getLastScrollValueKeyOnPhotoEditor() {
		return "photoeditor_last_offset";
	}
	/**
	 * Stored as an int rather than a boolean; any non-zero value counts as enabled, and a missing
	 * key reads as 0, meaning disabled.
	 */
	public static boolean isEnableFrame(SharedPreferences sp) {
		return sp.getInt("last_frame", 0) != 0;
	}
	public static void setEnableFrame(SharedPreferences sp, boolean value) {
		final SharedPreferences.Editor edit = sp.edit();
		edit.putInt("last_frame", value ? 1 : 0);
		edit.commit();
	}
	public int getNumberOfFilter() {
		return Filter.values().length;
	}
	
	
	/**
	 * Returns 0, the NO_EFFECT id, until a value has been saved under last_filter.
	 */
	public static int getLastSelectedFilter(SharedPreferences sp) {
		return sp.getInt("last_filter", 0);
	}
	/**
	 * commit writes synchronously, so a read right after it, as in
	 * ConvertPhotoInfo.setParamsWithPreferences, sees the new id.
	 */
	public static void setLastSelectedFilter(SharedPreferences sp, int filterId) {
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt("last_filter", filterId);
		edit.commit();
	}
	

	
	@Deprecated
	public static int getNumberOfEffects() {
		return 1;
	}
	@Deprecated
	public static String getEffectName() {
		return "All Effect";
	}
	/**
	 * Evaluates to 0 because NO_EFFECT is declared first.
	 */
	@Deprecated
	public int getNoEffectFilterId() {
		return Filter.indexOf( Filter.NO_EFFECT );
	}
	@Deprecated
	public int getFilterId(int index) {
		return index;
	}
	@Deprecated
	public int getId() {
		return 0;
	}
	/**
	 * Example: id 11 is TOYCAM_CP_BLUE with the TOYCAM frame, so this is true; id 0 (NO_EFFECT)
	 * gives false.
	 */
	public boolean hasFrame(int id) {
		return Filter.valueOf(id).hasFrame();
	}
	

	@Deprecated
	public int getFrameIconResourceId() {
		return R.drawable.editor_top_bar_icon_frame_alternative;
	}
	
	/**
	 * Only NO_EFFECT has no case here and keeps the blank preview drawable.
	 */
	public int getFixedSmallThumbnailResourceId(Context context, int id) {
		int result = R.drawable.effect_preview_none;
		final Filter filter = Filter.valueOf(id);
		switch(filter) {
		case INTEGRATED_CLEAR:
			result = R.drawable.effect_preview_clear;
			break;
		case INTEGRATED_SOFTFOCUS:
			result = R.drawable.effect_preview_soft_focus;
			break;
		case INTEGRATED_VINTAGE:
			result = R.drawable.effect_preview_vintage;
			break;
		case INTEGRATED_AFTERNOON:
			result = R.drawable.effect_preview_afternoon;
			break;
		case INTEGRATED_CHROME:
			result = R.drawable.effect_preview_chrome;
			break;
		case INTEGRATED_HIGH_TEMP:
			result = R.drawable.effect_preview_high_temperature;
			break;
		case INTEGRATED_DUSK:
			result = R.drawable.effect_preview_dusk;
			break;
		case INTEGRATED_FADED:
			result = R.drawable.effect_preview_faded;
			break;
		case NORMAL_OVEREXPOSURE:
			result = R.drawable.effect_preview_over_exposure;
			break;
		case TOYCAM_CP_BLUE:
			result = R.drawable.effect_preview_cross_process_blue;
			break;
		case INTEGRATED_PLASTIC:
			result = R.drawable.effect_preview_plastic;
			break;
		case INTEGRATED_WARM:
			result = R.drawable.effect_preview_warm;
			break;
		case INTEGRATED_ANTIQUE:
			result = R.drawable.effect_preview_antique;
			break;
		case INTEGRATED_OLGA:
			result = R.drawable.effect_preview_olga;
			break;
		case INTEGRATED_TUNGSTEN:
			result = R.drawable.effect_preview_tungsten;
			break;
		case INTEGRATED_OCEAN:
			result = R.drawable.effect_preview_ocean;
			break;
			default:
				break;
		}
		return result;
	}
	
	/**
	 * Every constant has a case, so an empty string comes back only for a constant added without
	 * one. Several names come from resources with other prefixes, e.g. INTEGRATED_CHROME uses
	 * filter_name_instant_mono.
	 */
	public static String getFilterName(Context context, int id) {
		String result = "";
		final Filter filter = Filter.valueOf(id);
		switch (filter) {
		case INTEGRATED_CLEAR:
			result = context.getString(R.string.filter_name_normal_clear);
			break;
		case INTEGRATED_SOFTFOCUS:
			result = context.getString(R.string.filter_name_normal_softfocus);
			break;
		case INTEGRATED_VINTAGE:
			result = context.getString(R.string.filter_name_instant_vintage);
			break;
		case INTEGRATED_AFTERNOON:
			result = context.getString(R.string.filter_name_instant_afternoon);
			break;
		case INTEGRATED_CHROME:
			result = context.getString(R.string.filter_name_instant_mono);
			break;
		case NO_EFFECT:
			result = context.getString(R.string.filter_name_no_effect);
			break;
		case INTEGRATED_HIGH_TEMP:
			result = context.getString(R.string.filter_name_instant_hightemp);
			break;
		case INTEGRATED_DUSK:
			result = context.getString(R.string.filter_name_instant_dusk);
			break;
		case INTEGRATED_FADED:
			result = context.getString(R.string.filter_name_instant_faded);
			break;
		case NORMAL_OVEREXPOSURE:
			result = context.getString(R.string.filter_name_normal_overexporute);
			break;
		case TOYCAM_CP_BLUE:
			result = context.getString(R.string.filter_name_toycam_xpro_blue);
			break;
		case INTEGRATED_PLASTIC:
			result = context.getString(R.string.filter_name_toycam_plastic);
			break;
		case INTEGRATED_WARM:
			result = context.getString(R.string.filter_name_toycam_warm);
			break;
		case INTEGRATED_ANTIQUE:
			result = context.getString(R.string.filter_name_toycam_mono);
			break;
		case INTEGRATED_OLGA:
			result = context.getString(R.string.filter_name_toycam_olga);
			break;
		case INTEGRATED_TUNGSTEN:
			result = context.getString(R.string.filter_name_toycam_tungsten);
			break;
		case INTEGRATED_OCEAN:
			result = context.getString(R.string.filter_name_toycam_ocean);
			break;
			
			default:
				break;
		}
		return result;
	}
	
}
