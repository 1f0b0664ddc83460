package com.lantelio.zup.global;

/**
 * App-wide constant values.
 */
public class Constants {
	/** Text colour of a tab button that is not selected. */
	public static final int TAB_BUTTON_COLOR = 0xff8e8e93;
	/** Text colour of the selected tab button. */
	public static final int TAB_SELECTED_BUTTON_COLOR = 0xffd95555;
}
