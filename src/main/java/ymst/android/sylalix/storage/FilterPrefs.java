/*
 * Turns Effect.Filter indices into display strings, preview drawables and frame flags, and
 * persists the last filter and frame choice in SharedPreferences. Static helpers handle storage
 * and names. The instance methods form a set that AdditionalFilterPrefs overrides, so a caller
 * holding a FilterPrefs can be given either list. Every lookup converts the int with
 * Filter.valueOf and switches on the resulting constant.
 */
package ymst.android.sylalix.storage;

import android.content.Context;
import android.content.SharedPreferences;

import ymst.android.sylalix.R;
import ymst.android.sylalix.model.Effect.Filter;

/**
 * Preference helpers for the main filter list. Filters are persisted as Effect.Filter indices, so
 * reordering the enum changes what saved values mean.
 */
public class FilterPrefs {

    /**
     * The flag is stored as the int 1 or 0 instead of a boolean, and getLastFrame reads the same
     * int key back. commit writes before it returns.
     */
    public static void saveLastFrame(final SharedPreferences prefs, boolean frame) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("last_frame", frame ? 1 : 0);
        editor.commit();
    }

    /**
     * Being static, this always writes last_filter, even when called through
     * AdditionalFilterPrefs. EditState.restoreFromPrefs uses it to store the default filter index.
     */
    public static void saveLastFilter(final SharedPreferences prefs, int filter) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("last_filter", filter);
        editor.commit();
    }

    public static boolean getLastFrame(final SharedPreferences prefs) {
        // Any nonzero stored int counts as true; a missing key reads as 0 and so gives false.
        return prefs.getInt("last_frame", 0) != 0;
    }

    public static int getLastFilter(final SharedPreferences prefs) {
        // Returns 0 when no filter has been saved. That is index 0, which is not necessarily the
        // NO_EFFECT index returned by getDefaultFilter.
        return prefs.getInt("last_filter", 0);
    }

    /**
     * Any Effect.Filter constant without a case here gets an empty name, so new constants need a
     * case to show a label.
     */
    public static String getFilterName(final Context context, int filter) {
        Filter effect = Filter.valueOf(filter);
        String name;
        switch (effect) {
            case INTEGRATED_ANTIQUE:
                name = context.getString(R.string.filter_name_toycam_mono);
                break;
            case INTEGRATED_CHROME:
                name = context.getString(R.string.filter_name_instant_mono);
                break;
            case INTEGRATED_CLEAR:
                name = context.getString(R.string.filter_name_normal_clear);
                break;
            case INTEGRATED_DUSK:
                name = context.getString(R.string.filter_name_instant_dusk);
                break;
            case INTEGRATED_FADED:
                name = context.getString(R.string.filter_name_instant_faded);
                break;
            case INTEGRATED_HIGH_TEMP:
                name = context.getString(R.string.filter_name_instant_hightemp);
                break;
            case INTEGRATED_OCEAN:
                name = context.getString(R.string.filter_name_toycam_ocean);
                break;
            case INTEGRATED_OLGA:
                name = context.getString(R.string.filter_name_toycam_olga);
                break;
            case INTEGRATED_PLASTIC:
                name = context.getString(R.string.filter_name_toycam_plastic);
                break;
            case INTEGRATED_SOFTFOCUS:
                name = context.getString(R.string.filter_name_normal_softfocus);
                break;
            case INTEGRATED_TUNGSTEN:
                name = context.getString(R.string.filter_name_toycam_tungsten);
                break;
            case INTEGRATED_VINTAGE:
                name = context.getString(R.string.filter_name_instant_vintage);
                break;
            case INTEGRATED_WARM:
                name = context.getString(R.string.filter_name_toycam_warm);
                break;
            case INTEGRATED_AFTERNOON:
                name = context.getString(R.string.filter_name_instant_afternoon);
                break;
            case TOYCAM_CP_BLUE:
                name = context.getString(R.string.filter_name_toycam_xpro_blue);
                break;
            case NORMAL_OVEREXPOSURE:
                name = context.getString(R.string.filter_name_normal_overexporute);
                break;
            // NO_EFFECT uses the same no-effect string resource as in AdditionalFilterPrefs, so
            // both lists show the same label for it.
            case NO_EFFECT:
                name = context.getString(R.string.filter_name_no_effect);
                break;
            default:
                name = "";
        }
        return name;
    }

    public int getFilterCount() {
        // Counts every Effect.Filter constant, NO_EFFECT included; this is the upper bound for
        // valid filter indices.
        return Filter.values().length;
    }

    @Deprecated
    public int normalizeFilter(final int filter) {
        // Returns the index unchanged, with no mapping or clamping. AdditionalFilterPrefs
        // overrides this method with the same behaviour.
        return filter;
    }

    public int getPreviewResId(final Context context, final int filter) {
        // Starts from the none drawable. The switch has no default branch, so NO_EFFECT and any
        // constant without a case return this value.
        int resourceId = R.drawable.effect_preview_none;
        Filter effect = Filter.valueOf(filter);
        switch (effect) {
            case INTEGRATED_ANTIQUE:
                resourceId = R.drawable.effect_preview_antique;
                break;
            case INTEGRATED_CHROME:
                resourceId = R.drawable.effect_preview_chrome;
                break;
            case INTEGRATED_CLEAR:
                resourceId = R.drawable.effect_preview_clear;
                break;
            case INTEGRATED_DUSK:
                resourceId = R.drawable.effect_preview_dusk;
                break;
            case INTEGRATED_FADED:
                resourceId = R.drawable.effect_preview_faded;
                break;
            case INTEGRATED_HIGH_TEMP:
                resourceId = R.drawable.effect_preview_high_temperature;
                break;
            case INTEGRATED_OCEAN:
                resourceId = R.drawable.effect_preview_ocean;
                break;
            case INTEGRATED_OLGA:
                resourceId = R.drawable.effect_preview_olga;
                break;
            case INTEGRATED_PLASTIC:
                resourceId = R.drawable.effect_preview_plastic;
                break;
            case INTEGRATED_SOFTFOCUS:
                resourceId = R.drawable.effect_preview_soft_focus;
                break;
            case INTEGRATED_TUNGSTEN:
                resourceId = R.drawable.effect_preview_tungsten;
                break;
            case INTEGRATED_VINTAGE:
                resourceId = R.drawable.effect_preview_vintage;
                break;
            case INTEGRATED_WARM:
                resourceId = R.drawable.effect_preview_warm;
                break;
            case INTEGRATED_AFTERNOON:
                resourceId = R.drawable.effect_preview_afternoon;
                break;
            case TOYCAM_CP_BLUE:
                resourceId = R.drawable.effect_preview_cross_process_blue;
                break;
            case NORMAL_OVEREXPOSURE:
                // This is the last case, so control leaves the switch right after this assignment.
                resourceId = R.drawable.effect_preview_over_exposure;
        }
        return resourceId;
    }

    @Deprecated
    public int getDefaultFilter() {
        // Depends on NO_EFFECT's position in Effect.Filter.
        return Filter.indexOf(Filter.NO_EFFECT);
    }

    public boolean hasFrame(int filter) {
        // Delegates to the constant's own hasFrame. Which enum answers depends only on whether the
        // caller holds this class or the subclass.
        return Filter.valueOf(filter).hasFrame();
    }

    @Deprecated
    public int getDefaultFrame() {
        // Returns 0 for every filter.
        return 0;
    }

    public String getOffsetKey() {
        // AdditionalFilterPrefs overrides this with the identical key, so the overriding method
        // does not change which preference is used.
        return "photoeditor_last_offset";
    }

}
