package com.lantelio.zup.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The round mark before a category's name, filled with the category's colour. The colour comes in
 * through setBackgroundColor; the rest of the view stays clear.
 */
public class FilterInterestsHeaderCircleView extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public FilterInterestsHeaderCircleView(Context context) {
		super(context);
		mPaint.setColor(Color.TRANSPARENT);
	}

	public FilterInterestsHeaderCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.TRANSPARENT);
	}

	public FilterInterestsHeaderCircleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPaint.setColor(Color.TRANSPARENT);
	}

	@Override
	public void setBackgroundColor(int color) {
		mPaint.setColor(color);
		invalidate();
	}

	public int getColor() {
		return mPaint.getColor();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float radius = Math.min(getWidth(), getHeight()) / 2.f;
		canvas.drawCircle(getWidth() / 2.f, getHeight() / 2.f, radius, mPaint);
	}
}
