/*
 * Fills a sticky-header list from two parallel string lists: getView puts datas at a position into
 * a recycled row, and getHeaderView puts headers at the same position into a recycled header.
 * getCount comes from datas alone, so headers must hold at least as many entries as datas, or
 * getHeaderView throws IndexOutOfBoundsException.
 */
package com.lantelio.zup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lantelio.zup.R;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * One text row per entry, each under its own header: datas and headers pair up by index.
 */
public class VenueInfoArrayAdapter extends BaseAdapter implements StickyListHeadersAdapter {
	public LayoutInflater inflater;
	public ArrayList<String> datas;
	public ArrayList<String> headers;
	
	/**
	 * Keeps the caller's lists themselves, so later changes to them show once the adapter is told
	 * its data changed.
	 */
	public VenueInfoArrayAdapter(Context context, ArrayList<String> datas, ArrayList<String> headers) {
		super();
		
		this.inflater = LayoutInflater.from(context);
		this.datas = datas;
		this.headers = headers;
	}
	
	public int getCount() {
		return datas.size();
	}

	public Object getItem(int position) {
		return datas.get(position);
	}

	public long getItemId(int position) {
		// The id is just the position, so ids move when entries are inserted or removed.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated once and its TextView cached in the tag; a recycled row reuses
		// that holder and skips the lookup.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.row_venue_info, parent, false);
			holder.text = (TextView) convertView.findViewById(R.id.infoTextView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.text.setText(datas.get(position));
		
		return convertView;
	}

	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = inflater.inflate(R.layout.row_header, parent, false);
			holder.text = (TextView) convertView.findViewById(R.id.headerTextView);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		
		holder.text.setText(headers.get(position));
		
		return convertView;
	}

	/**
	 * Every entry has a header of its own.
	 */
	public long getHeaderId(int position) {
		return position;
	}

	class HeaderViewHolder {
		TextView text;
	}

	class ViewHolder {
		TextView text;
	}
}
