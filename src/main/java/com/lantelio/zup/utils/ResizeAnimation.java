package com.lantelio.zup.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's layout size from one width and height to another. Only a dimension whose
 * from and to values differ is changed, so (view, 0, 0, 0, h) grows just the height from 0 to h.
 * The view is given its starting size and made visible when the animation is made.
 */
public class ResizeAnimation extends Animation {
	private static final long DURATION = 300;

	private final View view;
	private final float fromWidth;
	private final float fromHeight;
	private final float toWidth;
	private final float toHeight;

	public ResizeAnimation(View view, float fromWidth, float fromHeight, float toWidth, float toHeight) {
		this.view = view;
		this.fromWidth = fromWidth;
		this.fromHeight = fromHeight;
		this.toWidth = toWidth;
		this.toHeight = toHeight;
		setDuration(DURATION);

		applySize(0.f);
		view.setVisibility(View.VISIBLE);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		applySize(interpolatedTime);
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}

	private void applySize(float fraction) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null)
			return;
		if (fromWidth != toWidth)
			params.width = Math.round(fromWidth + (toWidth - fromWidth) * fraction);
		if (fromHeight != toHeight)
			params.height = Math.round(fromHeight + (toHeight - fromHeight) * fraction);
		view.requestLayout();
	}
}
