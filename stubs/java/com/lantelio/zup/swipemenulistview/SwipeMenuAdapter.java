// Stand-in for SwipeMenuListView's SwipeMenuAdapter (library not served): hands on to the app's
// adapter and puts each row in a SwipeMenuLayout with the menu the creator fills.
package com.lantelio.zup.swipemenulistview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public class SwipeMenuAdapter extends BaseAdapter {

	protected final ListAdapter adapter;
	private final SwipeMenuCreator creator;
	private final SwipeMenuListView.OnMenuItemClickListener listener;

	public SwipeMenuAdapter(ListAdapter adapter, SwipeMenuCreator creator, SwipeMenuListView.OnMenuItemClickListener listener) {
		this.adapter = adapter;
		this.creator = creator;
		this.listener = listener;
	}

	public ListAdapter getWrappedAdapter() {
		return adapter;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SwipeMenuLayout layout = convertView instanceof SwipeMenuLayout ? (SwipeMenuLayout) convertView : null;
		View content = adapter.getView(position, layout == null ? null : layout.getContentView(), parent);
		// A new layout is built whenever the wrapped adapter returns a view other than the
		// recycled one, whereas the library keeps the recycled layout and ignores the returned
		// view.
		if (layout == null || layout.getContentView() != content) {
			// The creator gets a menu with no item view type set, unlike the library, which sets
			// the row's type before create.
			SwipeMenu menu = new SwipeMenu();
			if (creator != null) {
				creator.create(menu);
			}
			layout = new SwipeMenuLayout(content, menu, listener);
		}
		layout.close();
		layout.setPosition(position);
		return layout;
	}

	@Override
	public int getCount() {
		return adapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return adapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return adapter.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return adapter.hasStableIds();
	}

	@Override
	public int getViewTypeCount() {
		return adapter.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		return adapter.getItemViewType(position);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return adapter.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return adapter.isEnabled(position);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		adapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		adapter.unregisterDataSetObserver(observer);
	}
}
