/*
 * Binds venues into list rows with a round picture, the name, a location line and an event count.
 * The picture is looked up in a WebImageCache and loaded through setImageUrl on a miss. A venue
 * with no picture URL shows the venue placeholder instead.
 */
package com.lantelio.zup.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lantelio.zup.R;
import com.lantelio.zup.customs.CircleImageView;
import com.lantelio.zup.models.ZVVenue;
import com.lantelio.zup.utils.image.SmartImageTask;
import com.lantelio.zup.utils.image.WebImageCache;

import java.util.ArrayList;

public class VenuesArrayAdapter extends ArrayAdapter<ZVVenue> {
	Context context;
	int resource;
	
	public VenuesArrayAdapter(Context context, int resource,
			ArrayList<ZVVenue> objects) {
		super(context, resource, objects);
		this.context = context;
		this.resource = resource;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		ViewHolder holder;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(this.resource, null);
			holder = new ViewHolder();
			holder.venueImageView = (CircleImageView) v
					.findViewById(R.id.venueImageView);
			holder.titleTextView = (TextView) v
					.findViewById(R.id.titleTextView);
			holder.locationTextView = (TextView) v
					.findViewById(R.id.locationTextView);
			holder.counterTextView = (TextView) v
					.findViewById(R.id.counterTextView);
			
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();

		}

		ZVVenue venue = getItem(position);
		
		// The URL must be non-null and non-empty before any cache lookup or load starts.
		if (venue.getImageUrl() != null && !venue.getImageUrl().isEmpty()) {
			Bitmap image = new WebImageCache(this.context).get(venue.getImageUrl());
			if (image != null) {
				holder.venueImageView.setImageBitmap(image);
			} else {
				final CircleImageView venueImageView = holder.venueImageView;
				// The listener sets the picture only when a bitmap arrives, so a null result
				// leaves the view as it was.
				venueImageView.setImageUrl(venue.getImageUrl(), new SmartImageTask.OnCompleteListener() {

					@Override
					public void onComplete(Bitmap result) {
						onComplete();
						if (result != null) {
							venueImageView.setImageBitmap(result);
						}

					}

					@Override
					public void onComplete() {
					}

				});
			}
		} else {
			// A venue without a picture shows the placeholder, not a recycled row's picture.
			holder.venueImageView.setImage(null);
			holder.venueImageView.setImageResource(R.drawable.avatar_venue);
		}
		
		// The title shown is the name after a regular-expression replacement removes the matched
		// part and everything after it; a name with no match passes through unchanged.
		String title = venue.getName().replaceAll("\\s(in, replacement)\\s.*", "");
		holder.titleTextView.setText(title);
		// The location starts from the street, or from an empty string when the street is null,
		// and appends a comma and the city name when a city is present. For example, street Main
		// St and city Springfield give Main St, Springfield.
		String location = venue.getStreet();
		if (location == null) {
			location = "";
		}
		if (venue.getCity() != null){
			location += ", " + venue.getCity().getName();
		}
		holder.locationTextView.setText(location);
		String eventCounterString;
		// Counts above 1 use the plural, as in 3 events; every other count uses the singular, as
		// in 1 event.
		if (venue.getEventsCount() > 1)
		{
			eventCounterString = venue.getEventsCount() + " events";
		} else {
			eventCounterString = venue.getEventsCount() + " event";
		}
		
		holder.counterTextView.setText(eventCounterString);
		
		return v;
	}

	/**
	 * Holder for the list items.
	 */
	class ViewHolder {
		CircleImageView venueImageView;
		TextView titleTextView;
		TextView locationTextView;
		TextView counterTextView;
	}
}
