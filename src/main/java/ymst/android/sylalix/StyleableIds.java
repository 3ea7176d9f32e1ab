/*
 * Gives the generated R.styleable arrays fixed names, so views read them through this class, which
 * cannot be instantiated.
 */
package ymst.android.sylalix;

/**
 * Attribute arrays for obtainStyledAttributes in the custom views: aapt's arrays of
 * res/values/attrs.xml. The views read the values by the indexes noted here.
 */
public final class StyleableIds {
    /** 0 horizontal padding, 1 top padding, 2 bottom padding. */
    public static final int[] HeadersGridView = R.styleable.HeadersGridView;

    /** 0 corner radius, 1 stroke size, 2 stroke color. */
    public static final int[] RoundedCornerImageView = R.styleable.RoundedCornerImageView;

    /** 0 typeface: 100 regular, 101 bold, 102 medium, 103 light. */
    public static final int[] TypefacedTextView = R.styleable.TypefacedTextView;

    /**
     * The private constructor keeps this a holder of constants only.
     */
    private StyleableIds() {
    }
}
