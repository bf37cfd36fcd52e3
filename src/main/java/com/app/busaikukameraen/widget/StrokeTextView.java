package com.app.busaikukameraen.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 文字を濃い色の縁取り付きで描くTextView
 */
public class StrokeTextView extends TextView {

	/**
	 * The outline width, in pixels.
	 */
	private static final float STROKE_WIDTH = 4;

	public StrokeTextView(Context context) {
		super(context);
	}

	public StrokeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int color = getCurrentTextColor();
		TextPaint paint = getPaint();
		// The stroke pass must come before super.onDraw so that the fill covers the inner half of
		// the outline.
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(STROKE_WIDTH);
		// The outline keeps the text's alpha and halves each channel. For example, 0xFFE0C080
		// becomes 0xFF706040.
		paint.setColor(Color.argb(Color.alpha(color), Color.red(color) / 2,
				Color.green(color) / 2, Color.blue(color) / 2));
		// The layout draws with this same paint; TextView.onDraw draws it at these offsets.
		canvas.save();
		canvas.translate(getTotalPaddingLeft(), getTotalPaddingTop());
		getLayout().draw(canvas);
		canvas.restore();

		// super sets the paint back to the text colour and draws the fill on top
		paint.setStyle(Paint.Style.FILL);
		super.onDraw(canvas);
	}
}
