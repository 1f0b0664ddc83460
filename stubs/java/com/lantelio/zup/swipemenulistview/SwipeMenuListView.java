// Stand-in for SwipeMenuListView (library not served): its menu item listener, and the swipe
// detection that opens a row's menu on a swipe to the left (a swipe to the right closes it).
package com.lantelio.zup.swipemenulistview;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

public class SwipeMenuListView {

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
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
			if (position == ListView.INVALID_POSITION) {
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
