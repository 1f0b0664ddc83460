package com.lantelio.zup.customs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A clickable layout that is dimmed while it is pressed.
 */
public class CustomViewHighLight extends LinearLayout {
	private static final float HIGHLIGHT_ALPHA = 0.6f;

	public CustomViewHighLight(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		setAlpha(isPressed() ? HIGHLIGHT_ALPHA : 1f);
	}
}
