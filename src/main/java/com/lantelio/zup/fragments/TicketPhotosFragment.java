/*
 * Lists the photos of an event's venue and opens one full size when it is tapped.
 * onActivityCreated calls loadPhotos. On its first pass loadPhotos fetches the photos, stores them
 * in arrayPhotos and sets isLoaded, then calls itself again to show either the list or the
 * no-photos text. The tap handler reads the same arrayPhotos by position and opens a
 * TicketImageViewDialogFragment with the cached bitmap, or with the image URL when nothing is
 * cached. With no event, loadPhotos changes no views.
 */
package com.lantelio.zup.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lantelio.zup.R;
import com.lantelio.zup.TicketTabBarActivity;
import com.lantelio.zup.adapter.PhotosArrayAdapter;
import com.lantelio.zup.interfaces.InterfaceHttpRequest;
import com.lantelio.zup.models.ZVEvent;
import com.lantelio.zup.models.ZVVenueInstaMedia;
import com.lantelio.zup.utils.image.WebImageCache;

import java.util.ArrayList;

public class TicketPhotosFragment extends Fragment {
	
	ZVEvent event;
	
	Context context;
	boolean isLoaded = false;
	
	ListView photosListView;
	ProgressBar loadingProgressBar;
	TextView nophotosTextView;
	
	/**
	 * Photos from the last fetch, in list order. It is null when the fetch returned none, and
	 * loadPhotos shows that as the no-photos text.
	 */
	ArrayList<ZVVenueInstaMedia> arrayPhotos;
		
	/** The system recreates the fragment with this: the event that its activity shows. */
	public TicketPhotosFragment() {
		this(TicketTabBarActivity.event);
	}
	
	public TicketPhotosFragment(ZVEvent event) {
		super();
		this.event = event;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.ticket_photos_frame, container, false);
		photosListView = (ListView) rootView.findViewById(R.id.photosListView);
		loadingProgressBar = (ProgressBar) rootView.findViewById(R.id.loadingProgressBar);
		nophotosTextView = (TextView) rootView.findViewById(R.id.nophotosTextView);
		
		photosListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions match arrayPhotos because the adapter is built from this list.
				ZVVenueInstaMedia media = arrayPhotos.get(position);
				
				if(media != null) {
					WebImageCache imageCache = new WebImageCache(context);
					
					Bitmap bitmap = imageCache.get(media.getImageURL());
					TicketImageViewDialogFragment imageViewDialogFragment = new TicketImageViewDialogFragment();
					// A cached bitmap goes straight to the dialog; otherwise the dialog gets the
					// URL to load the image itself.
					if(bitmap != null)
						imageViewDialogFragment.setBitmap(bitmap);
					else
						imageViewDialogFragment.setImageUrl(media.getImageURL());
					
					imageViewDialogFragment.show(getFragmentManager(), null);
				}
				
			}
			
		});

		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		context = getActivity();		
		
		loadPhotos();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The title is the venue's name; with no venue the title is left as it was.
		if(this.event != null && this.event.getVenue() != null)
			((TicketTabBarActivity) context).setTitleText(this.event.getVenue().getName());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Runs in two passes. The first shows the progress bar and fetches the photos. The callback
	 * sets isLoaded and calls back in to show either the list or the no-photos text. An event with
	 * no venue has no photos to fetch and shows the no-photos text at once.
	 */
	private void loadPhotos() {
		if(this.event != null) {
			if(isLoaded || event.getVenue() == null) {
				if(arrayPhotos == null) {
					loadingProgressBar.setVisibility(View.GONE);
					photosListView.setVisibility(View.GONE);
					nophotosTextView.setVisibility(View.VISIBLE);
					
				} else {
					loadingProgressBar.setVisibility(View.GONE);
					photosListView.setVisibility(View.VISIBLE);
					nophotosTextView.setVisibility(View.GONE);
					
					PhotosArrayAdapter arrayAdapter = new PhotosArrayAdapter(context, R.layout.row_photos, arrayPhotos);
					photosListView.setAdapter(arrayAdapter);
				}
			} else {
	
				loadingProgressBar.setVisibility(View.VISIBLE);
				photosListView.setVisibility(View.GONE);
				nophotosTextView.setVisibility(View.GONE);
	
				event.getVenue().getInstaPhotosWithResult(context, new InterfaceHttpRequest.HttpRequestListener() {			
					@SuppressWarnings("unchecked")
					@Override
					public void complete(ArrayList<?> resultArray) {
						// Set before the recursive call, so that call takes the display branch and
						// does not fetch again.
						isLoaded = true;
						
						// Both null and an empty list are stored as null, so the display pass only
						// has to test for null.
						if(resultArray != null && resultArray.size() > 0){
							arrayPhotos = (ArrayList<ZVVenueInstaMedia>) resultArray;
						}
						else {
							arrayPhotos = null;	
						}
						
						loadPhotos();
					}
				}).onRun();
			}
		}
	}
}
