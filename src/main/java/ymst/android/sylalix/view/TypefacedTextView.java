/*
 * Reads a style code from a custom attribute, or else from android:textStyle, then sets the
 * matching typeface from the application object. Outside edit mode the application context must be
 * a SylaLix, or the cast in init throws during construction.
 */
package ymst.android.sylalix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import ymst.android.sylalix.SylaLix;
import ymst.android.sylalix.StyleableIds;

/**
 * Applies one of four typefaces held by the SylaLix application object, chosen by a custom
 * attribute or by android:textStyle.
 */
public class TypefacedTextView extends TextView {
	/**
	 * Codes compared with the custom attribute's integer value; any other value gets the regular
	 * typeface.
	 */
	private static final int SOURCE_SANS_NORMAL = 100;
	private static final int SOURCE_SANS_BOLD = 101;
	private static final int SOURCE_SANS_MEDIUM = 102;
	private static final int SOURCE_SANS_LIGHT = 103;
	
	/**
	 * Kept so init can read the context and attributes after the superclass constructor.
	 */
	private Context mContext;
	private AttributeSet mAttributeSet;
	private int mTextStyle;
	
	public TypefacedTextView(Context context) {
		super(context);
		mContext = context;
		mAttributeSet = null;
		init();
	}

	public TypefacedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mAttributeSet = attrs;
		init();
	}

	public TypefacedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		mAttributeSet = attrs;
		init();
	}
	
	private void init() {
		mTextStyle = SOURCE_SANS_NORMAL;
		
		// Edit mode returns before the attribute lookup and before the SylaLix cast below,
		// leaving the default typeface.
		if (isInEditMode()) {
			return;
		} else {
			if(mAttributeSet != null) {
				TypedArray typedArray = mContext.obtainStyledAttributes(mAttributeSet, StyleableIds.TypefacedTextView);
				// A non-zero index count means the custom attribute was actually set, in XML or a
				// style.
				if ((typedArray.getIndexCount()) > 0) {
					mTextStyle = typedArray.getInt(0, SOURCE_SANS_NORMAL);
					typedArray.recycle();
				} else {
					int[] framework_resources = new int[] { android.R.attr.textStyle };
					typedArray = mContext.obtainStyledAttributes(mAttributeSet, framework_resources);
					
					final int currentStyle = typedArray.getIndexCount() > 0 ? typedArray.getInt(0, 0) : 0;
					// Only textStyle 1, bold, changes the code; italic and bold-italic keep the
					// normal one.
					if (currentStyle == 1) mTextStyle = SOURCE_SANS_BOLD;
					
					typedArray.recycle();
				}
			}
			
			final SylaLix mcf = (SylaLix)mContext.getApplicationContext();
			switch(mTextStyle) {
				case SOURCE_SANS_BOLD:
					this.setTypeface(mcf.getBoldTypeface());
					break;
				case SOURCE_SANS_MEDIUM:
					this.setTypeface(mcf.getSemiboldTypeface());
					break;
				case SOURCE_SANS_LIGHT:
					this.setTypeface(mcf.getLightTypeface());
					break;
				case SOURCE_SANS_NORMAL:
				default:
					this.setTypeface(mcf.getRegularTypeface());
					break;
			}
		}
	}
	
}
