/*
 * Binds ticket offers into list rows showing the section, price, ticket count and provider logo.
 * The logo comes from a WebImageCache when it is cached; otherwise SmartImageView loads it from
 * the provider image URL and the listener sets the result.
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
import com.lantelio.zup.models.ZVTicket;
import com.lantelio.zup.utils.image.SmartImageTask;
import com.lantelio.zup.utils.image.SmartImageView;
import com.lantelio.zup.utils.image.WebImageCache;

import java.util.ArrayList;

public class TicketArrayAdapter extends ArrayAdapter<ZVTicket> {
	Context context;
	int resource;
	
	public TicketArrayAdapter(Context context, int resource,
			ArrayList<ZVTicket> objects) {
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
			holder.logoImageView = (SmartImageView) v
					.findViewById(R.id.logoImageView);
			holder.titleTextView = (TextView) v
					.findViewById(R.id.titleTextView);
			holder.subTitleTextView = (TextView) v
					.findViewById(R.id.subTitleTextView);
			holder.priceTextView = (TextView) v
					.findViewById(R.id.priceTextView);
			
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();

		}

		ZVTicket ticket = getItem(position);
		
		// The price text is the currency abbreviation followed directly by the price's string
		// form, with no space between them.
		String priceText = ticket.getCurrencyTypeAbbr() + ticket.getPrice();
		holder.priceTextView.setText(priceText);
		holder.titleTextView.setText(ticket.getSection());
		
		// Available tickets take precedence. When that count is 0 or less, the total quantity is
		// shown instead; for example, 0 available and a quantity of 4 gives 4 tickets.
		if (ticket.getAvailableTickets() > 0)
		{
			holder.subTitleTextView.setText(ticket.getAvailableTickets() + " tickets");
		} 
		else {
			holder.subTitleTextView.setText(ticket.getQuantity() + " tickets");
		}

		// A new cache object is built on each bind, and a hit sets the logo at once.
		Bitmap image = new WebImageCache(this.context).get(ticket.getProviderImage());
	    if (image != null) {
	    	holder.logoImageView.setImageBitmap(image);
        }
	    else
	    {
	    	final SmartImageView logoImageView = holder.logoImageView;
	    	// The listener first runs the empty no-argument callback, then sets whatever bitmap
	    	// the load produced.
	    	logoImageView.setImageUrl(ticket.getProviderImage(), new SmartImageTask.OnCompleteListener() {
				
				@Override
				public void onComplete(Bitmap result) {
					onComplete();
					logoImageView.setImageBitmap(result);
				}
				
				@Override
				public void onComplete() {
					
				}
			});
	    }
		
		return v;
	}

	/**
	 * Holder for the list items.
	 */
	class ViewHolder {
		SmartImageView logoImageView;
		TextView titleTextView;
		TextView subTitleTextView;
		TextView priceTextView;
	}
}
