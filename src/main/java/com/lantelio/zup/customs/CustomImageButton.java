/*
 * Tints the image while it is pressed: every drawable-state change lays a colour filter over the
 * image when pressed and clears it otherwise.
 */
package com.lantelio.zup.customs;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * An ImageButton whose image is darkened while it is pressed.
 */
public class CustomImageButton extends ImageButton {
	/**
	 * Black at alpha 0x66, which is 102 of 255 or about 40%; SRC_ATOP paints it only over the
	 * image's opaque pixels.
	 */
	private static final int HIGHLIGHT_COLOR = 0x66000000;

	public CustomImageButton(Context context) {
		super(context);
	}

	public CustomImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (isPressed())
			setColorFilter(HIGHLIGHT_COLOR, PorterDuff.Mode.SRC_ATOP);
		else
			clearColorFilter();
	}
}
