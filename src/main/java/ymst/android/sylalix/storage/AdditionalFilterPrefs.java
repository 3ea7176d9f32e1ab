/*
 * Maps AdditionalFilter indices to display strings, preview drawables and frame flags, and stores
 * the last chosen additional filter in SharedPreferences. The instance methods override
 * FilterPrefs, so code holding a FilterPrefs reference gets AdditionalFilter answers when it is
 * handed this subclass. The static helpers do not override anything and use their own preference
 * key. Each lookup turns the int into a constant through AdditionalFilter.valueOf and then
 * switches on that constant.
 */
package ymst.android.sylalix.storage;

import android.content.Context;
import android.content.SharedPreferences;

import ymst.android.sylalix.R;
import ymst.android.sylalix.model.AdditionalEffect.AdditionalFilter;

/**
 * Preference helpers for the additional-effect list. It reuses the FilterPrefs contract but
 * indexes AdditionalEffect.AdditionalFilter instead of Effect.Filter, so the same int means a
 * different effect in each class.
 */
public class AdditionalFilterPrefs extends FilterPrefs {

    /**
     * Reads last_additional_filter, a different key from the inherited last_filter, so the main
     * and the additional selections are stored apart. It returns 0 when nothing has been saved
     * yet.
     */
    public static int getLastAdditionalFilter(final SharedPreferences prefs) {
        return prefs.getInt("last_additional_filter", 0);
    }

    /**
     * Stores the index as given, with no range check. commit performs the write before it returns,
     * so a later getLastAdditionalFilter on the same prefs sees the new value.
     */
    public static void saveLastAdditionalFilter(final SharedPreferences prefs, int filter) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("last_additional_filter", filter);
        editor.commit();
    }

    /**
     * This is a static method, so it hides rather than overrides FilterPrefs.getFilterName, and
     * the class named at the call site picks the enum. AdditionalFilterPrefs.getFilterName would
     * still resolve through Effect.Filter. A constant with no case falls to the default branch and
     * gets an empty string.
     */
    public static String getAdditionalFilterName(final Context context, int filter) {
        AdditionalFilter effect = AdditionalFilter.valueOf(filter);
        String name;
        // The label comes from the string resource named in each case, and several of those names
        // differ from the constant. For example, SYMMETRIC_LEFT uses the vertical symmetric string
        // and SYMMETRIC_TOP uses the horizontal one.
        switch (effect) {
            case LENS_CIRCULAR:
                name = context.getString(R.string.filter_name_lens_fisheye_circular);
                break;
            case LENS_FULL_FRAME:
                name = context.getString(R.string.filter_name_lens_fisheye_fullframe);
                break;
            case POSTER_WARHOL:
                name = context.getString(R.string.filter_name_poster_warhol);
                break;
            case INTEGRATED_WATERDROP:
                name = context.getString(R.string.filter_name_waterforall_waterdrop);
                break;
            case INTEGRATED_TWISTED:
                name = context.getString(R.string.filter_name_happy_holidays_twisted);
                break;
            case SYMMETRIC_LEFT:
                name = context.getString(R.string.filter_name_lens_symmmetric_vertical);
                break;
            case SYMMETRIC_RIGHT:
                name = context.getString(R.string.filter_name_lens_symmmetric_vertical_invert);
                break;
            case SYMMETRIC_TOP:
                name = context.getString(R.string.filter_name_lens_symmmetric_horizontal);
                break;
            case SYMMETRIC_BOTTOM:
                name = context.getString(R.string.filter_name_lens_symmmetric_horizontal_invert);
                break;
            case SYMMETRIC_TOP_LEFT:
                name = context.getString(R.string.filter_name_lens_symmmetric_multi);
                break;
            case SYMMETRIC_TOP_RIGHT:
                name = context.getString(R.string.filter_name_lens_symmmetric_multi_invert);
                break;
            case SYMMETRIC_BOTTOM_LEFT:
                name = context.getString(R.string.filter_name_lens_symmmetric_bottom_left);
                break;
            case SYMMETRIC_BOTTOM_RIGHT:
                name = context.getString(R.string.filter_name_lens_symmmetric_bottom_right);
                break;
            case INTEGRATED_MAGENTA:
                name = context.getString(R.string.filter_name_toycam_magenta);
                break;
            case INSTANT_RAINY:
                name = context.getString(R.string.filter_name_instant_rainy);
                break;
            case TOYCAM_CP_GREEN:
                name = context.getString(R.string.filter_name_toycam_xpro_green);
                break;
            case TOYCAM_DREAMY_BLUE:
                name = context.getString(R.string.filter_name_toycam_dreamy_blue);
                break;
            case TOYCAM_SUPER_HIGH_CON:
                name = context.getString(R.string.filter_name_toycam_highcon);
                break;
            case TOYCAM_METAL:
                name = context.getString(R.string.filter_name_toycam_bluetone);
                break;
            case TOYCAM_RETRO:
                name = context.getString(R.string.filter_name_toycam_retro);
                break;
            case INTEGRATED_AQUA:
                name = context.getString(R.string.filter_name_waterforall_aqua);
                break;
            case INTEGRATED_CROSS_SCREEN:
                name = context.getString(R.string.filter_name_happy_holidays_corssscreen);
                break;
            case INTEGRATED_PLANET:
                name = context.getString(R.string.filter_name_waterforall_planet);
                break;
            case INTEGRATED_RED_COLOR:
                name = context.getString(R.string.filter_name_happy_holidays_redcolor);
                break;
            case INTEGRATED_SKY_COLOR:
                name = context.getString(R.string.filter_name_happy_holidays_skycolor);
                break;
            case INTEGRATED_TREE_COLOR:
                name = context.getString(R.string.filter_name_happy_holidays_treecolor);
                break;
            case NO_EFFECT:
                name = context.getString(R.string.filter_name_no_effect);
                break;
            default:
                name = "";
        }
        return name;
    }

    @Override
    public int getFilterCount() {
        // Counts every AdditionalFilter constant, NO_EFFECT included, so for this subclass the
        // count follows AdditionalFilter rather than Effect.Filter.
        return AdditionalFilter.values().length;
    }

    @Override
    @Deprecated
    public int normalizeFilter(final int filter) {
        // Returns the index unchanged, with no mapping or clamping, exactly as in FilterPrefs.
        return filter;
    }

    @Override
    public int getPreviewResId(final Context context, final int filter) {
        // Starts from the none drawable. The switch has no default branch, so NO_EFFECT, which has
        // no case, keeps this drawable, and so would any constant added without a case.
        int resourceId = R.drawable.effect_preview_none;
        // The int must be an AdditionalFilter index. Passing an Effect.Filter index would look up
        // whichever AdditionalFilter constant has that number.
        AdditionalFilter effect = AdditionalFilter.valueOf(filter);
        switch (effect) {
            case INSTANT_RAINY:
                resourceId = R.drawable.effect_preview_rainy;
                break;
            case INTEGRATED_AQUA:
                resourceId = R.drawable.effect_preview_aqua;
                break;
            case INTEGRATED_CROSS_SCREEN:
                resourceId = R.drawable.effect_preview_cross_screen;
                break;
            case INTEGRATED_MAGENTA:
                resourceId = R.drawable.effect_preview_magenta;
                break;
            case INTEGRATED_PLANET:
                resourceId = R.drawable.effect_preview_planet;
                break;
            case INTEGRATED_WATERDROP:
                resourceId = R.drawable.effect_preview_waterdrop;
                break;
            case INTEGRATED_RED_COLOR:
                resourceId = R.drawable.effect_preview_red_color;
                break;
            case INTEGRATED_SKY_COLOR:
                resourceId = R.drawable.effect_preview_sky_color;
                break;
            case INTEGRATED_TREE_COLOR:
                resourceId = R.drawable.effect_preview_tree_color;
                break;
            case INTEGRATED_TWISTED:
                resourceId = R.drawable.effect_preview_twisted;
                break;
            case LENS_CIRCULAR:
                resourceId = R.drawable.effect_preview_fisheye_circular;
                break;
            case LENS_FULL_FRAME:
                resourceId = R.drawable.effect_preview_fisheye_full_frame;
                break;
            case POSTER_WARHOL:
                resourceId = R.drawable.effect_preview_andy_warhol;
                break;
            // SYMMETRIC_LEFT shares the bottom-left preview and SYMMETRIC_RIGHT shares the
            // bottom-right one. Each of these two drawables therefore stands for two effects,
            // while their names come from different strings.
            case SYMMETRIC_LEFT:
            case SYMMETRIC_BOTTOM_LEFT:
                resourceId = R.drawable.effect_preview_symmetric_bottom_left;
                break;
            case SYMMETRIC_RIGHT:
            case SYMMETRIC_BOTTOM_RIGHT:
                resourceId = R.drawable.effect_preview_symmetric_bottom_right;
                break;
            case SYMMETRIC_TOP:
                resourceId = R.drawable.effect_preview_symmetric_top;
                break;
            case SYMMETRIC_BOTTOM:
                resourceId = R.drawable.effect_preview_symmetric_bottom;
                break;
            case SYMMETRIC_TOP_LEFT:
                resourceId = R.drawable.effect_preview_symmetric_top_left;
                break;
            case SYMMETRIC_TOP_RIGHT:
                resourceId = R.drawable.effect_preview_symmetric_top_right;
                break;
            case TOYCAM_CP_GREEN:
                resourceId = R.drawable.effect_preview_cross_process_green;
                break;
            case TOYCAM_DREAMY_BLUE:
                resourceId = R.drawable.effect_preview_dreamy;
                break;
            case TOYCAM_SUPER_HIGH_CON:
                resourceId = R.drawable.effect_preview_high_contrast;
                break;
            case TOYCAM_METAL:
                resourceId = R.drawable.effect_preview_bluetone;
                break;
            case TOYCAM_RETRO:
                resourceId = R.drawable.effect_preview_retro;
                break;
        }
        return resourceId;
    }

    @Override
    @Deprecated
    public int getDefaultFilter() {
        // Looks up NO_EFFECT's index within AdditionalFilter, which need not equal the index
        // FilterPrefs.getDefaultFilter gives for Effect.Filter. EditState.restoreFromPrefs saves
        // whichever index the instance it receives returns.
        return AdditionalFilter.indexOf(AdditionalFilter.NO_EFFECT);
    }

    @Override
    public boolean hasFrame(int filter) {
        // Frame support is defined on each enum constant; this method only delegates to it.
        return AdditionalFilter.valueOf(filter).hasFrame();
    }

    @Override
    @Deprecated
    public int getDefaultFrame() {
        // Returns 0 for every filter, the same as FilterPrefs.getDefaultFrame.
        return 0;
    }

    @Override
    public String getOffsetKey() {
        // Returns the same key as FilterPrefs.getOffsetKey, so any offset stored under it is
        // shared by both filter lists.
        return "photoeditor_last_offset";
    }

}
