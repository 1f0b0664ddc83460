/*
 * Supplies FilterInterestsGridViewCell views for one section's cell data and passes the same color
 * to every cell. It reports every cell as disabled to the hosting view.
 */
package com.lantelio.zup.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lantelio.zup.layout.FilterInterestsGridViewCell;
import com.lantelio.zup.models.ZVInterestsCellData;

import java.util.ArrayList;

public class FilterInterestsSectionArrayAdapter extends BaseAdapter {

	Context context;
	ArrayList<ZVInterestsCellData> mFilterInterestsSectionData;
	int color;
	
	public FilterInterestsSectionArrayAdapter(Context context, ArrayList<ZVInterestsCellData> filterInterestsSectionData,int color) {
		this.context = context;
		mFilterInterestsSectionData = filterInterestsSectionData;
		this.color = color;
	}
	
	public ZVInterestsCellData getItem(int index){
		return mFilterInterestsSectionData.get(index);
	}

	public int getCount() {
		// A null data list counts as empty, so the adapter shows no cells.
		return mFilterInterestsSectionData != null ? this.mFilterInterestsSectionData.size() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new cell is built on each call, and convertView is not reused.
		return new FilterInterestsGridViewCell(this.context, this.getItem(position), color);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Every position reports disabled, so the hosting AdapterView does not treat any cell as a
		// clickable item.
		return false;
	}

}
