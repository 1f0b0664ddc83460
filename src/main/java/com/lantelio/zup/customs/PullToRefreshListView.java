/*
 * A ListView that turns a downward drag from the top of the list into a refresh request by
 * stretching a caller-supplied header container and stepping through three states. Touch events
 * drive everything. ACTION_DOWN records where a drag may start. ACTION_MOVE adds a damped drag
 * distance to headerPadding and switches between PULL_TO_REFRESH and RELEASE_TO_REFRESH. ACTION_UP
 * fires the refresh through setState and restores the header height. Callers must call setHeader
 * with a view whose layout params are LinearLayout.LayoutParams, and call onRefreshComplete
 * afterwards. Item clicks are intercepted and forwarded only while idle, with header rows
 * subtracted from the position.
 */
package com.lantelio.zup.customs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lantelio.zup.R;
import com.lantelio.zup.utils.ResourceSize;

@SuppressLint("ClickableViewAccessibility")
public class PullToRefreshListView extends ListView {
	/**
	 * Downward finger movement is divided by this before it grows the header, so a 17 px drag adds
	 * 10 px of height.
	 */
	private static final float PULL_RESISTANCE = 1.7f;
	/**
	 * Static, so every instance shares it, and each init overwrites it; this is the base header
	 * height in pixels that headerPadding is added to.
	 */
	private static float HEADER_HEIGHT = 0;
	/**
	 * Read only by onScrollChanged; the first scroll collapses the header only when this is
	 * positive.
	 */
	private static int measuredHeaderHeight;

	/**
	 * Drags of 5 px or less from the touch-down point never resize the header, so a plain tap
	 * leaves it alone.
	 */
	private final int IDLE_DISTANCE = 5;
	private boolean lockScrollWhileRefreshing;
	private OnRefreshListener onRefreshListener;
	private AdapterView.OnItemClickListener onItemClickListener;
	private AdapterView.OnItemLongClickListener onItemLongClickListener;
	private RelativeLayout headerContainer;
	/**
	 * Extra pixels on top of HEADER_HEIGHT; ACTION_MOVE floors it at -HEADER_HEIGHT so the
	 * computed height never goes negative.
	 */
	private int headerPadding;
	/**
	 * Set to -1 when a gesture starts with the first row scrolled away, which disables pulling for
	 * that whole gesture.
	 */
	private float previousY;
	private float mScrollStartY;
	/**
	 * Makes onScrollChanged collapse the header at most once until an item click clears this flag
	 * again.
	 */
	private boolean hasResetHeader;
	private State state;

	public PullToRefreshListView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PullToRefreshListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@Override
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	@Override
	public void setOnItemLongClickListener(
			AdapterView.OnItemLongClickListener listener) {
		onItemLongClickListener = listener;
	}

	public void setOnRefreshListener(
			PullToRefreshListView.OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public boolean isRefreshing() {
		return state == State.REFRESHING;
	}

	public void setLockScrollWhileRefreshing(boolean lock) {
		lockScrollWhileRefreshing = lock;
	}

	/**
	 * Assigns state directly instead of going through setState, so onRefresh is not called; use
	 * this to show a refresh the caller started itself.
	 */
	public void setRefreshing() {
		state = State.REFRESHING;
		scrollTo(0, 0);
		setHeaderPadding(0);
	}

	/**
	 * Returns to the idle state so item clicks are forwarded again, and restores the header to its
	 * base height.
	 */
	public void onRefreshComplete() {
		state = State.PULL_TO_REFRESH;
		resetHeader();
	}

	private void init() {
		setVerticalFadingEdgeEnabled(false);
		setState(State.PULL_TO_REFRESH);
 
		// Updates the shared static, so the most recently constructed instance decides the header
		// height for all of them.
		HEADER_HEIGHT = ResourceSize.getPixels(getContext(), R.dimen.ticket_image_height);

		// The base ListView only ever sees these wrappers, while the overridden setters just store
		// the caller's listeners for the wrappers to forward to.
		super.setOnItemClickListener(new PTROnItemClickListener());
		super.setOnItemLongClickListener(new PTROnItemLongClickListener());
	}

	public void setHeader(RelativeLayout headerView) {
		headerContainer = headerView;
	}

	/**
	 * Height becomes round(HEADER_HEIGHT + padding), so 200 with padding 30 gives 230; the cast
	 * fails unless the header sits in a LinearLayout.
	 */
	private void setHeaderPadding(int padding) {
		headerPadding = padding;

		if (headerContainer != null) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) headerContainer
					.getLayoutParams();
			layoutParams.height = Math.round(HEADER_HEIGHT + headerPadding);
			headerContainer.setLayoutParams(layoutParams);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While locked, events are swallowed during a refresh or a running view animation, so the
		// list cannot scroll.
		if (lockScrollWhileRefreshing
				&& (state == State.REFRESHING || (getAnimation() != null && !getAnimation()
						.hasEnded()))) {
			return true;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull can only begin when the first row is visible.
			if (getFirstVisiblePosition() == 0) {
				previousY = event.getY();
			} else {
				previousY = -1;
			}

			mScrollStartY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			// Releasing past the threshold starts the refresh, and the header always snaps back to
			// padding 0 on release.
			if (state == State.RELEASE_TO_REFRESH)
				setState(State.REFRESHING);
			resetHeader();
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a drag that began at the top and is moving below its starting point counts as a
			// pull.
			if (previousY != -1
					&& (getFirstVisiblePosition() == 0 && mScrollStartY < event
							.getY())) {
				if (Math.abs(mScrollStartY - event.getY()) > IDLE_DISTANCE) {
					float y = event.getY();
					float diff = y - previousY;
					// Only downward deltas are damped, so pushing back up shrinks the header at
					// full finger speed.
					if (diff > 0) {
						diff /= PULL_RESISTANCE;
					}
					previousY = y;

					// Example: padding 0 and a 34 px downward delta gives 20; the floor keeps
					// HEADER_HEIGHT + padding at 0 or more.
					int newHeaderPadding = Math.max(Math.round(headerPadding
							+ diff), -(int) HEADER_HEIGHT);

					if (newHeaderPadding != headerPadding
							&& state != State.REFRESHING) {
						setHeaderPadding(newHeaderPadding);

						// A positive padding arms the release, and a negative padding disarms it;
						// a padding of exactly 0 keeps the current state.
						if (state == State.PULL_TO_REFRESH && headerPadding > 0) {
							setState(State.RELEASE_TO_REFRESH);
						} else if (state == State.RELEASE_TO_REFRESH
								&& headerPadding < 0) {
							setState(State.PULL_TO_REFRESH);
						}
					}
				}
			}

		// ACTION_MOVE falls through to here, which only breaks.
		default:
			break;
		}
		// Every event still reaches ListView so that normal scrolling works during a pull.
		return super.onTouchEvent(event);
	}

	private void resetHeader() {
		setHeaderPadding(0);
	}

	/**
	 * Entering REFRESHING without a listener drops straight back to PULL_TO_REFRESH, so setState
	 * never leaves the list stuck refreshing.
	 */
	private void setState(State state) {
		this.state = state;
		switch (this.state) {
		case REFRESHING:
			if (onRefreshListener == null) {
				setState(State.PULL_TO_REFRESH);
			} else {
				onRefreshListener.onRefresh();
			}
			break;
		case RELEASE_TO_REFRESH:
		case PULL_TO_REFRESH:
		default:
			break;
		}
	}

	private enum State {
		PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * The first scroll after a reset collapses the header by measuredHeaderHeight, except during a
	 * refresh.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		if (!hasResetHeader) {
			if (measuredHeaderHeight > 0 && state != State.REFRESHING) {
				setHeaderPadding(-measuredHeaderHeight);
			}
			hasResetHeader = true;
		}
	}

	/**
	 * Clears hasResetHeader, passes clicks on only when idle, and shifts the position by the
	 * header count, so position 3 with one header arrives as 2.
	 */
	private class PTROnItemClickListener implements
			AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position,
				long id) {
			hasResetHeader = false;

			if (onItemClickListener != null && state == State.PULL_TO_REFRESH) {
				onItemClickListener.onItemClick(adapterView, view, position
						- getHeaderViewsCount(), id);
			}
		}
	}

	private class PTROnItemLongClickListener implements
			AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			hasResetHeader = false;

			if (onItemLongClickListener != null
					&& state == State.PULL_TO_REFRESH) {
				return onItemLongClickListener.onItemLongClick(adapterView, view, position
						- getHeaderViewsCount(), id);
			}

			// Returning false leaves the long click unconsumed when it is not forwarded.
			return false;
		}

	}
}
