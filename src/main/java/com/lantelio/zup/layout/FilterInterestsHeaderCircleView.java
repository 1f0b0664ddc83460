package com.lantelio.zup.layout;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.View;

/**
 * The round mark before a category's name, filled with the category's colour. The colour comes in
 * through setBackgroundColor; the rest of the view stays clear.
 */
public class FilterInterestsHeaderCircleView extends View {

	public FilterInterestsHeaderCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setBackgroundColor(int color) {
		ShapeDrawable circle = new ShapeDrawable(new OvalShape());
		circle.getPaint().setColor(color);
		setBackground(circle);
	}
}
