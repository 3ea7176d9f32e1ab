package ymst.android.sylalix;

/**
 * Attribute arrays for obtainStyledAttributes in the custom views (res/values/attrs.xml). The
 * views read the values by index, so each array lists its attributes in index order, which is
 * also their ascending id order.
 */
public final class StyleableIds {
    /** 0 horizontal padding, 1 top padding, 2 bottom padding. */
    public static final int[] HeadersGridView = {
        R.attr.horizontalPadding, R.attr.verticalPaddingTop, R.attr.verticalPaddingBottom
    };

    /** 0 corner radius, 1 stroke size, 2 stroke color. */
    public static final int[] RoundedCornerImageView = {
        R.attr.cornerRadius, R.attr.strokeSize, R.attr.strokeColor
    };

    /** 0 typeface: 100 regular, 101 bold, 102 medium, 103 light. */
    public static final int[] TypefacedTextView = {
        R.attr.sourceSansStyle
    };

    private StyleableIds() {
    }
}
