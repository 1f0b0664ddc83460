/*
 * Clips drawing to a circle: each onDraw rebuilds one reused Path as a circle whose radius is half
 * the shorter side, clips the canvas to it, lets SmartImageView draw, then restores the canvas.
 */
package com.lantelio.zup.customs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.lantelio.zup.utils.image.SmartImageView;

/**
 * A SmartImageView drawn clipped to the largest circle centred in the view.
 */
public class CircleImageView extends SmartImageView {
	private final Path clipPath = new Path();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = getWidth();
		float height = getHeight();
		clipPath.reset();
		// In a 200x120 view the circle is centred at (100, 60) with radius 60.
		clipPath.addCircle(width / 2.f, height / 2.f, Math.min(width, height) / 2.f, Path.Direction.CW);

		// Saving first and restoring to that count keeps the clip off anything drawn after this
		// view.
		int saveCount = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(saveCount);
	}
}
