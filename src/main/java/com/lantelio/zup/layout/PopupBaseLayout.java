/*
 * A full-width panel that slides up from below the screen. init sizes it to the screen width and
 * the given height, or to the full content height when height is 0 or less; it then makes the
 * panel transparent and places it just below the screen. showAnimation slides it up by its height
 * while fading in, and hideAnimation reverses this; isOpened changes when an animation starts, not
 * when it ends. init must run first, since it sets screenSize and needs
 * RelativeLayout.LayoutParams from the parent.
 */
package com.lantelio.zup.layout;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lantelio.zup.app.BaseAppStatusBar;

public class PopupBaseLayout extends LinearLayout {
	Context context;
	
	float height = 0;
	boolean isOpened;
	
	public PopupBaseLayout(Context context) {
		super(context);
		this.context = context;
	}
	public PopupBaseLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	public PopupBaseLayout(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
    	this.context = context;
	}
	
	/**
	 * Static, so it is measured once for all panels; later size changes are not picked up.
	 */
	static Point screenSize;
	
	public void init(float height){
		isOpened = false;
		setAlpha(0);
		if (screenSize == null)
			screenSize = getDeviceSize(context);
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        params.width = screenSize.x;
        if(height > 0){
	    	params.height = (int) height;
	    	this.height = height;
        } else {
		    params.height = screenSize.y;
		    this.height = params.height;
        }
		setLayoutParams(params);
		
		// A zero-length animation from screen height to screen height places the panel just off
		// the bottom edge before it is first shown.
		ObjectAnimator slideAnim = ObjectAnimator.ofFloat(this, "translationY",screenSize.y, screenSize.y);
        slideAnim.setDuration(0);
        
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(slideAnim);
        animatorSet.start();
	}
	
	public void showAnimation(){
		ObjectAnimator fadeInAnim = ObjectAnimator.ofFloat(this, "alpha",0f, 1f);
        fadeInAnim.setDuration(500);
        
        // With a screen height of 1800 and a panel height of 600, translationY moves from 1800 to
        // 1200, which lines the panel's bottom up with the screen's bottom.
        ObjectAnimator slideAnim = ObjectAnimator.ofFloat(this, "translationY",screenSize.y, screenSize.y - height);
        slideAnim.setDuration(500);
        
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(slideAnim).with(fadeInAnim);
        animatorSet.start();
        
        isOpened = true;
	}
	
	public void hideAnimation(){
		ObjectAnimator fadeOutAnim = ObjectAnimator.ofFloat(this, "alpha",1f, 0f);
        fadeOutAnim.setDuration(500);
        
        ObjectAnimator slideAnim = ObjectAnimator.ofFloat(this, "translationY",screenSize.y - height, screenSize.y);
        slideAnim.setDuration(500);
        
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(slideAnim).with(fadeOutAnim);
        animatorSet.start();
        
        isOpened = false;
	}
	
	/**
	 * Returns the default display's size, in pixels, as a new Point.
	 */
	public static Point getDeviceSize(Context context){
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// Excludes the status bar and action bar heights, so the size is the content area below them.
		size.y -= BaseAppStatusBar.getActivityTopPadding(context);
		
		return size;
	}
	
	public boolean isOpened(){
		return isOpened;
	}
	
	public void setOpened(boolean isOpened){
		this.isOpened = isOpened;
	}
}
