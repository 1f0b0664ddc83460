// Stand-in for SwipeMenuListView (library not served): a list whose rows open their menu on a
// swipe to the left (a swipe to the right closes it); a tap on a menu item calls the listener.
package com.lantelio.zup.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private final SwipeDetector detector = new SwipeDetector();
	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener menuItemClickListener;
	private ListAdapter appAdapter;

	public SwipeMenuListView(Context context) {
		super(context);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		menuCreator = creator;
		setAdapter(appAdapter);
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		menuItemClickListener = listener;
		setAdapter(appAdapter);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		appAdapter = adapter;
		super.setAdapter(adapter == null ? null : new SwipeMenuAdapter(adapter, menuCreator, menuItemClickListener));
	}

	public void closeMenu() {
		detector.closeMenu();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (detector.onTouch(this, ev, 0, 0)) {
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Tells a horizontal swipe over a list's row from other touches and opens or closes that row's
	 * menu. The offsets place the list inside the view that receives the events.
	 */
	public static class SwipeDetector {
		private float downX;
		private float downY;
		private boolean swiping;
		private SwipeMenuLayout openLayout;

		/** True while the events form a swipe, which the list must then not handle as a tap. */
		public boolean onTouch(ListView list, MotionEvent ev, int offsetX, int offsetY) {
			int slop = ViewConfiguration.get(list.getContext()).getScaledTouchSlop();
			float dx = ev.getX() - downX;
			float dy = ev.getY() - downY;
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				swiping = false;
				return false;
			case MotionEvent.ACTION_MOVE:
				if (!swiping && Math.abs(dx) > slop && Math.abs(dx) > 2 * Math.abs(dy)) {
					swiping = true;
				}
				return swiping;
			case MotionEvent.ACTION_UP:
				if (!swiping) {
					return false;
				}
				swiping = false;
				SwipeMenuLayout layout = layoutAt(list, (int) downX - offsetX, (int) downY - offsetY);
				closeMenu();
				if (dx < 0 && layout != null) {
					layout.open();
					openLayout = layout;
				}
				return true;
			case MotionEvent.ACTION_CANCEL:
				boolean wasSwiping = swiping;
				swiping = false;
				return wasSwiping;
			default:
				return swiping;
			}
		}

		public void closeMenu() {
			if (openLayout != null) {
				openLayout.close();
				openLayout = null;
			}
		}

		private static SwipeMenuLayout layoutAt(ListView list, int x, int y) {
			int position = list.pointToPosition(x, y);
			if (position == INVALID_POSITION) {
				return null;
			}
			return find(list.getChildAt(position - list.getFirstVisiblePosition()));
		}

		private static SwipeMenuLayout find(View view) {
			if (view instanceof SwipeMenuLayout) {
				return (SwipeMenuLayout) view;
			}
			if (view instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) view;
				for (int i = 0; i < group.getChildCount(); i++) {
					SwipeMenuLayout found = find(group.getChildAt(i));
					if (found != null) {
						return found;
					}
				}
			}
			return null;
		}
	}
}
