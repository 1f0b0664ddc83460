/*
 * Makes a header that stretches as the user drags down on it and snaps back when the touch ends. A
 * touch with no drag counts as a click. The touch listener records the start Y on down and grows
 * the height on a downward move past the threshold. On up or any other action it restores the base
 * height and fires ViewClickListener only if no drag happened. The base height comes from a dimen
 * resource, and the parent must hand out LinearLayout.LayoutParams.
 */
package com.lantelio.zup.layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lantelio.zup.R;
import com.lantelio.zup.utils.ResourceSize;

@SuppressLint("ClickableViewAccessibility")
public class TicketChartImageLayout extends RelativeLayout {

	float mScrollStartY;
	boolean isMoved = false;
	Context context;

	/**
	 * Static, so it is shared by all instances; each init overwrites it with the same dimen value.
	 */
	static float HEADER_HEIGHT;

	public interface ViewClickListener{
		public void onViewClickListener();
	}

	ViewClickListener clickListener;

	public TicketChartImageLayout(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public TicketChartImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public TicketChartImageLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public void setOnClickListener(ViewClickListener clickListener){
		this.clickListener = clickListener;
	}

	private void init(){
		HEADER_HEIGHT = ResourceSize.getPixels(context, R.dimen.ticket_image_height);

		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mScrollStartY =  event.getY();
					isMoved = false;
					break;
				case MotionEvent.ACTION_MOVE:
					// Needs more than 30 px of downward travel. Starting at y=100 and moving to
					// y=150 gives a difference of 50, so the height becomes HEADER_HEIGHT + 50.
					// Upward drags never change the height.
					if(event.getY() - mScrollStartY > 30.0f) {
						isMoved = true;
						setHeight(event.getY() - mScrollStartY);
					}
					break;
				case MotionEvent.ACTION_UP:
					reset();
					if(!isMoved && clickListener != null){
						clickListener.onViewClickListener();
					}
					isMoved = false;
					break;
				default:
					reset();
					isMoved = false;
				}

				// Returning true consumes every event, which keeps ACTION_MOVE and ACTION_UP
				// arriving at this listener.
				return true;
			}
		});
	}


	private void reset(){
		setHeight(0.0f);
	}

	private void setHeight(float height){
		// The cast throws unless the parent is a LinearLayout.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)getLayoutParams();
		layoutParams.height = Math.round(HEADER_HEIGHT+height);
		this.setLayoutParams(layoutParams);
	}
}
