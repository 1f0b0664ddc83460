/*
 * A full-screen overlay added to a parent RelativeLayout that shows a centred circular image with
 * two rings that keep growing and fading. The constructor builds the overlay and leaves it hidden.
 * showWithAnimate makes it visible, starts the first ring and starts the second ring 2.5 s later,
 * so the two pulses are offset by half of the 5 s cycle. Each ring restarts itself at the end of a
 * cycle while isShow is true. hidWithAnimate hides the overlay and clears the flag, so each
 * running cycle finishes unseen and stops.
 */
package com.lantelio.zup.customs;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lantelio.zup.R;
import com.lantelio.zup.utils.DeviceSize;

public class TinderHUD {

	/**
	 * Checked by each ring's end listener to decide whether to loop again.
	 */
	boolean isShow = false;
	RelativeLayout parentView;
	Context context;
	RelativeLayout view;
	ImageView circleImageView1;
	ImageView circleImageView2;

	private Handler mHandler;
	private Runnable mRunnable;

	public TinderHUD(Context aContext, RelativeLayout aParentView, int aDrawableCircleId) {
		parentView = aParentView;
		context = aContext;

		view = new RelativeLayout(context);
		// The overlay is attached to the parent first, and the ring and image children are added
		// to it after that.
		parentView.addView(view);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(layoutParams);

		// The rings are added before the centre image, so the image is drawn on top of them.
		circleImageView1 = createCircleAnimate();
		circleImageView2 = createCircleAnimate();
		addCenterImage(aDrawableCircleId);

		view.setVisibility(View.GONE);
	}

	private void addCenterImage(int aDrawableCircleId) {
		CircleImageView viewCircle = new CircleImageView(context);
		viewCircle.setImageResource(aDrawableCircleId);
		view.addView(viewCircle);

		// The size is 250 raw pixels, not density-scaled units.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(250, 250);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		viewCircle.setLayoutParams(layoutParams);
	}

	private ImageView createCircleAnimate() {
		ImageView viewCircle = new ImageView(context);
		viewCircle.setImageResource(R.drawable.hud_drawable);
		view.addView(viewCircle);

		Point size = DeviceSize.getDeviceSize(context);
		// At scale 1 the ring's diameter matches the shorter screen side; the animation reaches
		// 1.5, so it spreads past the screen edges.
		int diameter = Math.min(size.x, size.y);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(diameter, diameter);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		viewCircle.setLayoutParams(layoutParams);

		// The ring stays invisible until animate drives its alpha.
		viewCircle.setAlpha(0);
		return viewCircle;
	}

	private void animate(final ImageView aView) {

		// Alpha, scaleX and scaleY all run for 5000 ms together, so each ring fades to nothing as
		// it grows from 0.1 to 1.5 times its size.
		ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(aView, "alpha", new float[] { 1, 0 });
		alphaAnimation.setDuration(5000);

		ObjectAnimator scaleXAnimation = ObjectAnimator.ofFloat(aView, "scaleX", new float[] { 0.1f, 1.5f });
		ObjectAnimator scaleYAnimation = ObjectAnimator.ofFloat(aView, "scaleY", new float[] { 0.1f, 1.5f });
		scaleXAnimation.setDuration(5000);
		scaleYAnimation.setDuration(5000);

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.play(alphaAnimation).with(scaleXAnimation).with(scaleYAnimation);
		animatorSet.start();

		// Attaching the listener after start still works, because the end callback arrives later.
		animatorSet.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				// This recursion is what makes the rings repeat; each cycle builds a new
				// AnimatorSet.
				if(isShow == true)
				{
					animate(aView);
				}
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
	}

	public void showWithAnimate() {
		isShow = true;
		view.setVisibility(View.VISIBLE);
		animate(circleImageView1);

		// If the overlay is hidden before this 2500 ms delay ends, the second ring still runs one
		// unseen cycle, because animate does not check isShow.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				animate(circleImageView2);
			}
		}, 2500);
	}

	public void hidWithAnimate() {
		isShow = false;
		view.setVisibility(View.GONE);
	}
}
