/*
 * Supplies events to a list with sticky section headers, one header per calendar day. Each row
 * shows the event image, a shortened title, the venue and city, and a formatted time. getHeaderId
 * turns each event's date into a yyyyMMdd number, so consecutive events on the same day share one
 * header, and getHeaderView renders that day's label. The list is held by reference in datas, so
 * the adapter shows whatever that list holds the next time it binds.
 */
package com.lantelio.zup.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lantelio.zup.R;
import com.lantelio.zup.customs.CircleImageView;
import com.lantelio.zup.global.Utility;
import com.lantelio.zup.models.ZVEvent;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import com.lantelio.zup.utils.image.SmartImageTask;
import com.lantelio.zup.utils.image.WebImageCache;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class EventsArrayAdapter extends BaseAdapter implements StickyListHeadersAdapter {
	public LayoutInflater inflater;
	public ArrayList<ZVEvent> datas;
	
	WebImageCache imageCache;
	Utility utility;
	
	public EventsArrayAdapter(Context context, ArrayList<ZVEvent> datas) {
		super();
		
		this.inflater = LayoutInflater.from(context);
		this.datas = datas;
		this.utility = Utility.sharedInstance(context);
		this.imageCache = new WebImageCache(context);
	}
	
	public int getCount() {
		return datas.size();
	}

	public Object getItem(int position) {
		// Out-of-range positions give null. getView and the header methods use the result
		// directly, so they depend on the list asking only for positions below getCount.
		if (datas != null && position < datas.size()) {
			return datas.get(position);
		}
		return null;
	}

	public long getItemId(int position) {
		// The position doubles as the item ID, so IDs shift whenever the list changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.row_event, parent, false);
			
			holder.venueEventImageView = (CircleImageView)convertView.findViewById(R.id.venueEventImageView);
			holder.venueEventTitleTextView = (TextView)convertView.findViewById(R.id.titleTextView);
			holder.venueEventLocationTextView = (TextView)convertView.findViewById(R.id.locationTextView);
			holder.venueEventDateTextView = (TextView)convertView.findViewById(R.id.dateTextView);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final ZVEvent event = (ZVEvent)getItem(position);
		
		// A cache hit shows at once. Otherwise the image is fetched by URL and set only if the
		// load returns a bitmap.
		Bitmap bitmap = imageCache.get(event.getImageUrl());
		if ( bitmap != null ) {
			holder.venueEventImageView.setImageBitmap(bitmap);
		} else {
			final CircleImageView imageView = holder.venueEventImageView;
			imageView.setImageUrl(event.getImageUrl(), new SmartImageTask.OnCompleteListener(){
				public void onComplete(Bitmap bitmap) 
				{
					if (bitmap != null) {
						imageView.setImageBitmap(bitmap);
					}
				}
				public void onComplete() {}});
			
		}
		
		final String name = event.getName();
		// The pattern removes " in " and everything after its first match. "Jazz Night in Berlin"
		// becomes "Jazz Night", and "Live in Concert in Paris" becomes "Live".
		holder.venueEventTitleTextView.setText(name.replaceAll("\\s(in)\\s.*", ""));
		
		if (event.getVenue() != null){
			String location = event.getVenue().getName();
			
			if (event.getVenue().getCity() != null){
				// A comma is added only after a non-empty venue name. An empty name with city
				// "Oslo" gives "Oslo", and "Blue Room" gives "Blue Room, Oslo".
				if (!location.isEmpty()) {
					location += ", ";
				}
				location += event.getVenue().getCity().getName();
			}
			
			holder.venueEventLocationTextView.setText(location);
		} else {
			// Clears the location so a recycled row does not show the previous event's venue.
			holder.venueEventLocationTextView.setText("");
		}
		
		holder.venueEventDateTextView.setText(utility.stringFromTimeInterval(event.getTime()));
		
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
		//set header text from the event's date
		final ZVEvent event = (ZVEvent)getItem(position);
		holder.text.setText(utility.headerStringFromDate(event.eventDate()));

		return convertView;
	}

	public long getHeaderId(int position) {
		final ZVEvent event = (ZVEvent)getItem(position);
		Date date = event.eventDate();
		
		// Formats the date in the default time zone as eight digits (year, month, day) and parses
		// it as a long. Equal days get equal IDs, and later days get larger ones.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				
		return Long.parseLong(sdf.format(date));
	}

	class HeaderViewHolder {
		TextView text;
	}

	class ViewHolder {
		CircleImageView venueEventImageView;
        TextView venueEventTitleTextView;
        TextView venueEventLocationTextView;
        TextView venueEventDateTextView;
	}
}
