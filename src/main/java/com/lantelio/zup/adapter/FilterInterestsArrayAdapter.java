/*
 * Supplies one FilterInterestsCategorySection view for each interest in the given list and uses
 * list positions as item ids.
 */
package com.lantelio.zup.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lantelio.zup.layout.FilterInterestsCategorySection;
import com.lantelio.zup.models.ZVInterest;

import java.util.ArrayList;

public class FilterInterestsArrayAdapter extends BaseAdapter {

	Context context;
	ArrayList<ZVInterest> mFilterInterests;

	public FilterInterestsArrayAdapter(Context context,
			ArrayList<ZVInterest> filterInterests) {
		this.context = context;
		mFilterInterests = filterInterests;

	}

	public ZVInterest getItem(int index) {
		return mFilterInterests.get(index);
	}

	public int getCount() {
		return this.mFilterInterests.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Builds a fresh section view on every call and ignores convertView, so no view is
		// recycled.
		return new FilterInterestsCategorySection(this.context,
				this.getItem(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
