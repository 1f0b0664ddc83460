/*
 * Shows one event's details: the name with its venue, an image, the place, the time, the
 * performers and an HTML description. onActivityCreated calls getEventInfo, which shows the
 * loading image and builds a request for the full event by its identifier; onResume sends that
 * request and onPause cancels it. On success the parsed response replaces event and setEventInfo
 * fills the views. A null response clears event and shows the empty layout. The event field is
 * shared by these steps, and the views found in onCreateView must exist before either method runs.
 */
package com.lantelio.zup.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantelio.zup.R;
import com.lantelio.zup.TicketTabBarActivity;
import com.lantelio.zup.customs.TouchWebView;
import com.lantelio.zup.global.Utility;
import com.lantelio.zup.http.CustomAsyncHttpRequest;
import com.lantelio.zup.interfaces.InterfaceHttpRequest;
import com.lantelio.zup.layout.PerformerItemCell;
import com.lantelio.zup.models.ZVEvent;
import com.lantelio.zup.models.ZVPerformer;
import com.lantelio.zup.utils.image.SmartImageTask;
import com.lantelio.zup.utils.image.SmartImageView;
import com.lantelio.zup.utils.image.WebImageCache;

import java.util.ArrayList;

import org.json.JSONObject;

public class TicketInfoFragment extends Fragment {
	
	/**
	 * The event shown. It starts as the one passed in, whose identifier and image URL feed the
	 * request, and is then replaced by the parsed response, or by null when the request fails.
	 */
	ZVEvent event;
	
	Context context;
	boolean isLoaded = false;
	
	TextView eventNameAndVenueNameTextView;
	SmartImageView eventImageView;
	TextView whereTextView;
	TextView whenTextView;
	
	LinearLayout performersLayout;
	LinearLayout performersLinearLayout;
	
	LinearLayout descriptionsLayout;
	TouchWebView descriptionsWebView;
	
	ZVPerformer selectedPerformer;
	ArrayList<ZVPerformer> sections;
	
	String strWhere;
	String strWhen;
	
	LinearLayout infoLayout;
	RelativeLayout emptyLayout;
	ImageView loadingImageView;
	
	/**
	 * The pending request for the full event. It is null before getEventInfo runs, when there is
	 * no event, and after a request completes.
	 */
	CustomAsyncHttpRequest tasks = null;
	
	/** The system recreates the fragment with this: the event that its activity shows. */
	public TicketInfoFragment() {
		this(TicketTabBarActivity.event);
	}
	
	public TicketInfoFragment(ZVEvent event) {
		super();
		this.event = event;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.ticket_info_frame, container, false);

		eventNameAndVenueNameTextView = (TextView) rootView.findViewById(R.id.eventNameAndVenueNameTextView);
		eventImageView = (SmartImageView) rootView.findViewById(R.id.eventImageView);
		
		whereTextView = (TextView) rootView.findViewById(R.id.whereTextView);
		whenTextView = (TextView) rootView.findViewById(R.id.whenTextView);		
		
		performersLayout = (LinearLayout) rootView.findViewById(R.id.performersLayout);
		performersLinearLayout = (LinearLayout) rootView.findViewById(R.id.performersLinearLayout);
		
		descriptionsLayout = (LinearLayout) rootView.findViewById(R.id.descriptionsLayout);
		descriptionsWebView = (TouchWebView) rootView.findViewById(R.id.descriptionsWebView);
		
		infoLayout = (LinearLayout) rootView.findViewById(R.id.infoLayout);
		emptyLayout = (RelativeLayout) rootView.findViewById(R.id.emptyLayout);
		loadingImageView = (ImageView) rootView.findViewById(R.id.loadingImageView);

		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		context = getActivity();
				
		// An event that is already loaded fills the views at once; otherwise the full event is
		// requested.
		if(isLoaded && this.event != null)
			setEventInfo();
		else {
			getEventInfo();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		((TicketTabBarActivity) context).setTitleText(getResources().getString(R.string.event_information));
		// Runs the request getEventInfo built (onResume always follows it), and reruns one that
		// onPause cancelled. tasks is cleared once a request completes, so a finished load is not
		// repeated.
		if(tasks != null)
			tasks.onRun();
	}
	
	@Override
	public void onPause() {
		// Stops the request while the fragment is paused. tasks is kept, so the next onResume
		// sends it again.
		if(tasks != null)
			tasks.onCancel();
		
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Builds the two-line header: the event name cut before " in ", then the venue name when it is
	 * present and not empty.
	 */
	private void initializeNameLabel() {
		if (event != null) {
			String eventName  = event.getName();
			if (eventName != null && eventName.length() > 0) {
				// Matches from the first whitespace-surrounded "in" to the end, so "Rock in Rio at
				// Park" becomes "Rock".
				String pattern="\\s(in)\\s.*";
				eventName = eventName.replaceAll(pattern, "");
			}
			if (event.getVenue() != null && event.getVenue().getName() != null && !event.getVenue().getName().isEmpty())
				eventName += "\n" + event.getVenue().getName();
			
			eventNameAndVenueNameTextView.setText(eventName);
		}
	}
	/**
	 * Shows the loading image and builds the request for the full event, which onResume sends. With
	 * no event, it shows the empty layout and sends no request.
	 */
	private void getEventInfo() {
		if (this.event == null) {
			infoLayout.setVisibility(View.GONE);
			loadingImageView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
			
		} else {
			infoLayout.setVisibility(View.GONE);
			loadingImageView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
			
			tasks = ZVEvent.getEventWithIdentifier(context, this.event.getIdentifier(), new InterfaceHttpRequest.HttpRequestJsonListener() {
			
				@Override
				public void complete(JSONObject result) {
					// Cleared first, so a later onResume does not resend a request that has
					// finished.
					tasks = null;
					
					// A failed load clears event, so the second call to getEventInfo takes its
					// null branch and shows the empty layout.
					if(result == null) {
						event = null;						
						getEventInfo();
						
					} else {

						// Read before event is replaced, so the image URL of the passed-in event
						// is kept when the detailed response has none.
						final String originURL = event.getImageUrl();
						
						event = new ZVEvent(result);
						if(event.getImageUrl() == null || event.getImageUrl().isEmpty())
							event.setImageUrl(originURL);
						
						setEventInfo();
					}
				}
			});
		}
	}
	
	private void setEventInfo() {
		if (this.event == null) {
			infoLayout.setVisibility(View.GONE);
			loadingImageView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
			
		} else {
			infoLayout.setVisibility(View.VISIBLE);
			loadingImageView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.GONE);
			
			initializeNameLabel();
			
			// Initializing where string & when string
			strWhere= "";
			// The address is built only when a city exists. A missing venue name or street is
			// left out.
			if(this.event.getVenue() != null && this.event.getVenue().getCity() != null)
				strWhere  = (this.event.getVenue().getName() != null ? this.event.getVenue().getName() + "\n" : "") + (this.event.getVenue().getStreet() != null ? this.event.getVenue().getStreet() + "\n" : "") + this.event.getVenue().getCity().getName();
			 
			strWhen = "";
			// A time of zero or less leaves the "when" text empty.
			if(this.event.getTime() > 0) {
				strWhen = Utility.sharedInstance(context).fullStringFromTimeInterval(this.event.getTime());
			}
			
			// A cached bitmap is shown at once. Otherwise the image is fetched from its URL and
			// set when it arrives, and a null result leaves the view as it was.
			WebImageCache imageCache = new WebImageCache(context);
			
			Bitmap bitmap = imageCache.get(this.event.getImageUrl());
			if(bitmap != null)
                this.eventImageView.setImageBitmap(bitmap);
            else {
                this.eventImageView.setImageUrl(this.event.getImageUrl(), new SmartImageTask.OnCompleteListener() {

                    @Override
                    public void onComplete(Bitmap result) {
                        if(result != null)
                        	eventImageView.setImageBitmap(result);
                    }

                    @Override
                    public void onComplete() {}
                });
            }

			whereTextView.setText(strWhere);
			whenTextView.setText(strWhen);
			
			// loading performers
			if(this.event.getPerformers() != null && this.event.getPerformers().size() > 0){
				performersLayout.setVisibility(View.VISIBLE);
				for (ZVPerformer performer : this.event.getPerformers()) {
					PerformerItemCell cellView = new PerformerItemCell(context, performer);
					performersLinearLayout.addView(cellView);
				}
			}
			else {
				performersLayout.setVisibility(View.GONE);
			}
			
			if(this.event.getDescriptions() != null && !this.event.getDescriptions().isEmpty()){
				
				descriptionsLayout.setVisibility(View.VISIBLE);				
				// The description is rendered as HTML, as it is: '%' and '#' need no escaping here.
				descriptionsWebView.loadDataWithBaseURL(null, this.event.getDescriptions(), "text/html", "UTF-8", null);
			}
			else {
				descriptionsLayout.setVisibility(View.GONE);
			}
		}
	}
}
