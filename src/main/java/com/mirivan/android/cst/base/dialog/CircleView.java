/*
 * Draws a filled circle in the given background color with a black "x" in it, and serves as
 * DialogFactory's close button.
 */
package com.mirivan.android.cst.base.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.mirivan.android.common.ui.UiUtil;

public class CircleView extends View {
	
	private static final int TEXT_SIZE = 18;
	/**
	 * Public so DialogFactory can size the close button's box to twice this radius.
	 */
	public static final int RADIUS = 12;
	private int mBackgroundColor;

	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleView(Context context, int backgroundColor) {
		super(context);
		mBackgroundColor = backgroundColor;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		canvas.save();

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(mBackgroundColor);
		int radius = UiUtil.getDp(this.getContext(), RADIUS);
		// The center is at (radius, radius), so the circle fills a square of side 2 × radius from
		// the top-left corner.
		canvas.drawCircle(radius, radius, radius, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLACK);
		paint.setAntiAlias(true);
		int textSize = UiUtil.getDp(this.getContext(), TEXT_SIZE);
		paint.setTextSize(textSize);
		// The "x" is placed at 0.7 × radius across with its baseline at 1.4 × radius, which puts
		// it near the center.
		canvas.drawText("x", radius * 0.7f, radius * 1.4f, paint);

		canvas.restore();
	}
}
