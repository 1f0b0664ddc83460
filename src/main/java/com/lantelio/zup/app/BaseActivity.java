package com.lantelio.zup.app;

import android.os.Bundle;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.lantelio.zup.R;

/**
 * Base of the screens with the side menu. The subclass gives the title; the menu slides in from
 * the left and leaves a strip of the content in view.
 */
public class BaseActivity extends SlidingFragmentActivity {

	private int mTitleRes;

	public BaseActivity(int titleRes) {
		mTitleRes = titleRes;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(mTitleRes);
		getSlidingMenu().setBehindOffsetRes(R.dimen.slidingmenu_offset);
	}
}
