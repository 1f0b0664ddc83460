// Stand-in for SwipeMenuListView's SwipeMenuLayout (library not served): a row with its menu beside
// it, hidden until the row is swiped open.
package com.lantelio.zup.swipemenulistview;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class SwipeMenuLayout extends LinearLayout {

	private final View contentView;
	private final LinearLayout menuView;
	private final SwipeMenu menu;
	private int position;

	public SwipeMenuLayout(View contentView, SwipeMenu menu, final SwipeMenuListView.OnMenuItemClickListener listener) {
		super(contentView.getContext());
		this.contentView = contentView;
		this.menu = menu;
		setOrientation(HORIZONTAL);
		addView(contentView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

		menuView = new LinearLayout(getContext());
		menuView.setOrientation(HORIZONTAL);
		for (int i = 0; i < menu.getMenuItems().size(); i++) {
			SwipeMenuItem item = menu.getMenuItem(i);
			ImageView itemView = new ImageView(getContext());
			itemView.setBackground(item.getBackground());
			if (item.getIcon() != 0) {
				itemView.setImageResource(item.getIcon());
			}
			itemView.setScaleType(ImageView.ScaleType.CENTER);
			final int index = i;
			itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener == null || !listener.onMenuItemClick(position, SwipeMenuLayout.this.menu, index)) {
						close();
					}
				}
			});
			menuView.addView(itemView, new LayoutParams(item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
		}
		menuView.setGravity(Gravity.CENTER_VERTICAL);
		menuView.setVisibility(GONE);
		addView(menuView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public View getContentView() {
		return contentView;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * Shows the menu at once by visibility, where the library's layout slides the content aside
	 * with a scroller animation.
	 */
	public void open() {
		menuView.setVisibility(VISIBLE);
	}

	public void close() {
		menuView.setVisibility(GONE);
	}
}
