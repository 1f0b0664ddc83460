/*
 * Shows a venue's avatar, its name and its events, and opens the ticket screen for a tapped event.
 * onActivityCreated fills the header, then loadData shows a HUD and requests up to 30 events. The
 * callback sorts the events, stores them on the venue, sets isLoaded and calls loadData again to
 * show the list or an empty message. A tap puts the event in TicketTabBarActivity's static event
 * field, which the ticket fragments' no-argument constructors read, and then starts that activity.
 * onDestroy resets the shared ticket settings.
 */
package com.lantelio.zup.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantelio.zup.R;
import com.lantelio.zup.TicketTabBarActivity;
import com.lantelio.zup.VenueTabBarActivity;
import com.lantelio.zup.adapter.EventsArrayAdapter;
import com.lantelio.zup.customs.CircleImageView;
import com.lantelio.zup.customs.TinderHUD;
import com.lantelio.zup.global.Utility;
import com.lantelio.zup.interfaces.InterfaceHttpRequest;
import com.lantelio.zup.models.ZVEvent;
import com.lantelio.zup.models.ZVVenue;
import com.lantelio.zup.stickylistheaders.StickyListHeadersListView;
import com.lantelio.zup.utils.image.SmartImageTask;
import com.lantelio.zup.utils.image.WebImageCache;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class VenueEventFragment extends Fragment {
	
	/**
	 * The venue shown. Its event list is filled by loadData and read by the adapter and the empty
	 * message.
	 */
	ZVVenue venue;		
	
	Context context;
	boolean isLoaded = false;
	
	CircleImageView venueImageView;
	TextView venueNameTextView;
	Button followButton;
	
	StickyListHeadersListView venueEventListView;
	EventsArrayAdapter arrayAdapter;
	
	LinearLayout emptyLayout;
	TextView firstTextView;
	
	RelativeLayout containerLayout;
	TinderHUD hud;
	
	/** The system recreates the fragment with this: the venue that its activity shows. */
	public VenueEventFragment() {
		this(VenueTabBarActivity.venue);
	}
	
	public VenueEventFragment(ZVVenue venue) {
		super();
		this.venue = venue;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.venue_event_frame, container, false);
		
		venueImageView = (CircleImageView) rootView.findViewById(R.id.venueImageView);
		venueNameTextView = (TextView) rootView.findViewById(R.id.venueNameTextView);
		followButton = (Button) rootView.findViewById(R.id.followButton);
		
		venueEventListView = (StickyListHeadersListView) rootView.findViewById(R.id.venueEventListView);
		
		emptyLayout = (LinearLayout) rootView.findViewById(R.id.emptyLayout);
		firstTextView = (TextView) rootView.findViewById(R.id.firstTextView);
		
		containerLayout = (RelativeLayout) rootView.findViewById(R.id.containerLayout);
				
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		context = getActivity();
		
		// With no venue, nothing is shown or fetched and no tap handler is set.
		if(this.venue != null) {
			displayOverviewInfo();
			loadImageView();
			
			loadData();
			
			venueEventListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
					// The event goes through the static field, not the Intent;
					// TicketTabBarActivity and its fragments read it from there.
					TicketTabBarActivity.event = (ZVEvent) arrayAdapter.getItem(position);
					
					Intent intent = new Intent(context, TicketTabBarActivity.class);
					context.startActivity(intent);
					
				}
				
			});
		}
	}

	@Override
	public void onDestroy() {
		// Resets the ticket filter settings kept in Utility when this fragment is destroyed.
		Utility.sharedInstance(context).initializeTicketSettings();
		
		super.onDestroy();
	}
	
	private void loadImageView() {
		WebImageCache imageCache = new WebImageCache(context);
		
		// A cached bitmap is used at once; otherwise the image is loaded from the URL and set only
		// when the result is not null.
		Bitmap bitmap = imageCache.get(venue.getImageUrl());
		if(bitmap != null)
            venueImageView.setImageBitmap(bitmap);
        else {
            venueImageView.setImageUrl(venue.getImageUrl(), new SmartImageTask.OnCompleteListener() {

                @Override
                public void onComplete(Bitmap result) {
                    if(result != null)
                        venueImageView.setImageBitmap(result);
                    onComplete();
                }

                @Override
                public void onComplete() {
                }
            });
        }
	}
	
	private void displayOverviewInfo() {
		if(this.venue != null) {
			
			// Setting overview label value...
			loadImageView();
			venueNameTextView.setText(venue.getName());
		}
	}
	private void loadData() {
		if(isLoaded) {
			if(this.venue.getEvents() == null || this.venue.getEvents().size() == 0)
				showEmptyNotify(true);
			else {
				showEmptyNotify(false);
				arrayAdapter = new EventsArrayAdapter(context, venue.getEvents());
				venueEventListView.setAdapter(arrayAdapter);
			}
		} else {

			// The HUD is made once and reused on later loads.
			if(hud == null)
				hud = new TinderHUD(context, containerLayout, R.drawable.avatar_venue);
			hud.showWithAnimate();

			// Requests the first 30 events. The 2 is passed to getEventsWithParams as it is.
			JSONObject params = new JSONObject();
			try {
				params.put("offset" , 0);
				params.put("limit", 30);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			venue.getEventsWithParams(context, params, 2, new InterfaceHttpRequest.HttpRequestListener() {			
				@SuppressWarnings("unchecked")
				@Override
				public void complete(@SuppressWarnings("rawtypes") ArrayList resultArray) {
					isLoaded = true;
					
					hud.hidWithAnimate();
					
					// A null or empty result leaves the venue's events as they were, and the second
					// pass shows the empty message when there are none.
					if(VenueEventFragment.this != null && resultArray != null && resultArray.size() != 0) {
						// Sorts by ZVEvent's natural order before storing, so the adapter receives
						// the events already ordered.
						Collections.sort(resultArray);
						venue.setEvents(resultArray);
					}
					loadData();
				}
			}).onRun();
		}
	}
	
	/**
	 * Shows the empty layout with a message naming the venue, or hides it when there are events.
	 */
	private void showEmptyNotify(boolean isShow) {
		if(isShow) {
			emptyLayout.setVisibility(View.VISIBLE);
			
			String firstString = "Looks like there are no events at " + 
								venue.getName() + " at the moment!";
			firstTextView.setText(firstString);
		}
		else
			emptyLayout.setVisibility(View.GONE);
	}
}
