package com.lantelio.zup.stickylistheaders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lantelio.zup.swipemenulistview.SwipeMenuAdapter;
import com.lantelio.zup.swipemenulistview.SwipeMenuCreator;
import com.lantelio.zup.swipemenulistview.SwipeMenuListView;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * The served sticky-header list with the swipe menu of SwipeMenuListView added: once a menu
 * creator is set, a swipe to the left on a row shows its menu and a tap on an item calls the
 * listener.
 */
public class StickyListHeadersListView extends se.emilsjolander.stickylistheaders.StickyListHeadersListView {

	private SwipeMenuCreator menuCreator;
	private SwipeMenuListView.OnMenuItemClickListener menuItemClickListener;
	private final SwipeMenuListView.SwipeDetector swipeDetector = new SwipeMenuListView.SwipeDetector();
	private boolean listCancelled;

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMenuCreator(SwipeMenuCreator creator, SwipeMenuListView.OnMenuItemClickListener listener) {
		menuCreator = creator;
		menuItemClickListener = listener;
		StickyListHeadersAdapter adapter = getAdapter();
		if (adapter instanceof SwipeAdapter) {
			adapter = (StickyListHeadersAdapter) ((SwipeAdapter) adapter).getWrappedAdapter();
		}
		setAdapter(adapter);
	}

	public void closeMenu() {
		swipeDetector.closeMenu();
	}

	@Override
	public void setAdapter(StickyListHeadersAdapter adapter) {
		if (adapter != null && menuCreator != null) {
			adapter = new SwipeAdapter(adapter, menuCreator, menuItemClickListener);
		}
		super.setAdapter(adapter);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		ListView list = getWrappedList();
		if (menuCreator != null && swipeDetector.onTouch(list, ev, list.getLeft(), list.getTop())) {
			// The list saw the start of the swipe: it is told the gesture ended, so no row is tapped.
			if (!listCancelled) {
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
				listCancelled = true;
			}
			return true;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			listCancelled = false;
		}
		return super.dispatchTouchEvent(ev);
	}

	/** The app's sticky adapter with its rows in swipe menu layouts; headers pass through. */
	private static class SwipeAdapter extends SwipeMenuAdapter implements StickyListHeadersAdapter {

		SwipeAdapter(StickyListHeadersAdapter adapter, SwipeMenuCreator creator, SwipeMenuListView.OnMenuItemClickListener listener) {
			super(adapter, creator, listener);
		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			return ((StickyListHeadersAdapter) adapter).getHeaderView(position, convertView, parent);
		}

		@Override
		public long getHeaderId(int position) {
			return ((StickyListHeadersAdapter) adapter).getHeaderId(position);
		}
	}
}
