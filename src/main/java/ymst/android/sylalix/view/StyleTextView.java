/*
 * Draws the text itself instead of calling TextView's rendering: a white fill over a translucent
 * black outline. It first resizes the width to the measured text plus the outline on both sides.
 */
package ymst.android.sylalix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class StyleTextView extends TextView {
	private static final float STROKE_SIZE = 1.5f;
	
	public StyleTextView(Context context) {
		super(context);
	}

	public StyleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StyleTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The 1.5 dp outline becomes truncated pixels, e.g. 3 px at density 2; a stroke of twice
		// that spreads outside the glyphs.
		final int size = (int) (STROKE_SIZE * getResources().getDisplayMetrics().density);
		canvas.save();

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(getTextSize());

		setWidth(size * 2 + (int)paint.measureText((String) getText()));

		paint.setStrokeWidth(size * 2);
		paint.setColor(Color.argb(51, 0, 0, 0));
		paint.setStyle(Paint.Style.STROKE);

		canvas.drawText((String) getText(), size, getHeight() - size, paint);

		paint.setStrokeWidth(0);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);

		canvas.drawText((String) getText(), size, getHeight() - size, paint);

		canvas.restore();
	}
}
