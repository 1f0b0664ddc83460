/*
 * Shows one category of events in a list with sticky headers, and picks the feed and the
 * navigation title from the public eventType field, which must be set before the fragment is
 * attached. loadData runs in two passes. The first call shows a loading overlay and starts a
 * request. The request's callback marks the data loaded, stores the sorted results and calls
 * loadData again, which hides the overlay and shows either the list or an empty-state panel. Type
 * 0 rows get a swipe-to-delete action that reports NOT_GOING for the event, and tapping any row
 * hands its event to the ticket screen.
 */
package com.lantelio.zup.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantelio.zup.HomeActivity;
import com.lantelio.zup.R;
import com.lantelio.zup.TicketTabBarActivity;
import com.lantelio.zup.adapter.EventsArrayAdapter;
import com.lantelio.zup.app.SBAppManager;
import com.lantelio.zup.customs.TinderHUD;
import com.lantelio.zup.http.CustomAsyncHttpRequest;
import com.lantelio.zup.interfaces.InterfaceHttpRequest;
import com.lantelio.zup.models.ZVCity;
import com.lantelio.zup.models.ZVEvent;
import com.lantelio.zup.stickylistheaders.StickyListHeadersListView;
import com.lantelio.zup.swipemenulistview.SwipeMenu;
import com.lantelio.zup.swipemenulistview.SwipeMenuCreator;
import com.lantelio.zup.swipemenulistview.SwipeMenuItem;
import com.lantelio.zup.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class EventsFragment extends BaseFragment {

	/**
	 * Category code: 0 is the user's own events, 1 is the events of city, and 2 to 10 are the
	 * categories named in onResume.
	 */
	public int eventType;
	/**
	 * Time window used only by the city empty message: 0 reads today, 1 reads this week, and
	 * anything else reads at the moment.
	 */
	int eventScope;
	ZVCity city;
	/**
	 * Sorted results of the last load. It is set to null when the request returns nothing, and
	 * loadData treats null like an empty list.
	 */
	ArrayList<ZVEvent> events;
	
	/**
	 * Set to true only inside a request callback and reset nowhere here, so loadData starts at
	 * most one fetch per instance.
	 */
	boolean isLoaded =false;
	Context context;
	
	LinearLayout emptyLayout;
	RelativeLayout notifyLayout;
	Button setLocationButton;
	TextView notifyTextView;
	TextView firstTextView;
	TextView secondTextView;
	
	EventsArrayAdapter arrayAdapter;
	StickyListHeadersListView eventsListView;
	
	boolean waitingOnLocation;
	SBAppManager appManager;

	RelativeLayout containerView;
	TinderHUD hud = null;
	/**
	 * Pending request, kept so that onDestroy can cancel it.
	 */
	CustomAsyncHttpRequest tasks = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.events_frame, container, false);
		
		// Used for the adapter, dialogs and requests, and cast to HomeActivity in onResume, so the
		// host must be a HomeActivity.
		context= getActivity();
		eventsListView = (StickyListHeadersListView) view.findViewById(R.id.eventsListView);
		emptyLayout = (LinearLayout) view.findViewById(R.id.emptyLayout);
		
		notifyLayout = (RelativeLayout) view.findViewById(R.id.notifyLayout);
		setLocationButton = (Button) view.findViewById(R.id.setLocationButton);
		emptyLayout = (LinearLayout) view.findViewById(R.id.emptyLayout);
		notifyTextView = (TextView) view.findViewById(R.id.notifyTextView);
		firstTextView = (TextView) view.findViewById(R.id.firstTextView);
		secondTextView = (TextView) view.findViewById(R.id.secondTextView);
		containerView = (RelativeLayout) view.findViewById(R.id.container);

		events = new ArrayList<ZVEvent>();
		appManager = SBAppManager.sharedmanager(context);
		waitingOnLocation = false;
		// Always 2 after view creation, so a city's empty message ends with " at the moment!".
		eventScope = 2;
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// loadData depends on the views and on appManager, which onCreateView set up.
		loadData();
		eventsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Intent intent = new Intent(context, TicketTabBarActivity.class);
				// The event travels through a static field on the target activity, so it has to be
				// assigned before startActivity.
				TicketTabBarActivity.event = events.get(position);
				context.startActivity(intent);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Types outside 0..10 fall to the default case and show an empty title. So does type 1
		// while city is null.
		String title = "";
		switch (eventType) {
		case 0:
			title = "My Events";
			break;
			
		case 1:
			if (city != null) {
				title = city.getName();
			}
			break;
			
		case 2:
			title = "Concerts";
			break;

		case 3:
			title = "Party";
			break;
			
		case 4:
			title = "Social";
			break;
			
		case 5:
			title = "Sports";
			break;
			
		case 6:
			title = "Professional";
			break;

		case 7:
			title = "Outdoor";
			break;

		case 8:
			title = "Art";
			break;

		case 9:
			title = "Others";
			break;

		case 10:
			title = "Nightlife";
			break;

		default:
			break;
		}
		
		((HomeActivity)context).setNavTitle(title);

	}
	
	@Override
	public void onDestroy() {
		
		// Asks any in-flight request to cancel and drops the reference before the fragment goes
		// away.
		if (tasks != null) {
			tasks.onCancel();
		}
		tasks = null;
		
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed()
	{
	
	}
	
	// Private Methods
	private void showEmptyNotifiy(boolean isShow) {
		
		// Fills or hides the empty panel. Type 1 with a city joins the city name to the window
		// from eventScope: a city named Springfield with scope 1 gives "Looks like there are no
		// events in Springfield this week!". Type 1 without a city leaves the first line empty.
		// Every other type shows the bookmark message with an empty second line.
		if (isShow) { 
			emptyLayout.setVisibility(View.VISIBLE);
			
			notifyTextView.setText("");
			String secondString = "";
			if (eventType == 1) {
				secondString = "Check back later to see if new events have been added.";
			}
			secondTextView.setText(secondString);
			
			String firstString = "";
			if (eventType == 1) {
				if (city != null) {
					firstString = "Looks like there are no events in " + city.getName();
					if (eventScope == 0)
						firstString += " today";
					else if (eventScope == 1)
						firstString += " this week!";
					else
						firstString += " at the moment!";
				}
			} else {
				firstString = "You have not bookmarked any event";
			}
			firstTextView.setText(firstString);
			
		} else {
			emptyLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Binds a new adapter over events on each call. Only type 0 gets a swipe menu, and that menu
	 * has a single delete item.
	 */
	private void setEventsListView() {
		
		if (events != null) {
			arrayAdapter = new EventsArrayAdapter(context, events);
			eventsListView.setAdapter(arrayAdapter);
			
			if (eventType == 0) {
				SwipeMenuCreator  creator = new SwipeMenuCreator() {

					@Override
					public void create(SwipeMenu menu) {
						SwipeMenuItem deleteItem = new SwipeMenuItem(context);
						deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
						deleteItem.setWidth(250);
						deleteItem.setIcon(R.drawable.button_delete);
						
						menu.addMenuItem(deleteItem);										
					}
				};
				
				eventsListView.setMenuCreator(creator, new SwipeMenuListView.OnMenuItemClickListener() {
					
					@Override
					public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
						// Index 0 is the only item the creator adds, the delete button.
						switch (index) {
						case 0:
							removeEvent(position);
							break;

						default:
							break;
						}
						
						return false;
					}
				});
			}
		}
	}
	
	/**
	 * Closes the open swipe menu, shows a progress dialog and marks the event NOT_GOING. The row
	 * is removed from events and the list refreshed only on success. On failure the dialog closes
	 * and the row stays.
	 */
	private void removeEvent(final int position) {
		if (arrayAdapter != null) {
			eventsListView.closeMenu();
		
			final ProgressDialog progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("Deleting event...");
			progressDialog.show();
			
			// position comes from the swipe callback, so it must still index the same event when
			// the reply arrives.
			ZVEvent event = events.get(position);
			event.sendEventTapType(context, "NOT_GOING", new InterfaceHttpRequest.HttpRequestSuccessListener () {
				
				@Override
				public void complete(boolean isSuccess) {
					if (progressDialog != null)
						progressDialog.dismiss();
					
					if (isSuccess) {
						events.remove(position);
						arrayAdapter.notifyDataSetChanged();
					}
			
				}
			});
		}
	}
	
	private void loadData() {
		
		// A location of exactly 0 latitude and 0 longitude stops the load and shows the empty
		// panel. A null location goes on to load.
		if ( appManager.getMyLocation() != null && appManager.getMyLocation().latitude == 0 && appManager.getMyLocation().longitude == 0) {
			
			showEmptyNotifiy(true);
			
		} else {
			// Second pass, reached from a request callback: hide the overlay, then show the list
			// or the empty panel.
			if (isLoaded) {
				if (hud != null)
					hud.hidWithAnimate();
				
				if (events == null || events.size() == 0) {
					showEmptyNotifiy(true);
					eventsListView.setVisibility(View.GONE);
				} else {
					showEmptyNotifiy(false);
					eventsListView.setVisibility(View.VISIBLE);
					setEventsListView();
				}
			} else {

				// First pass: the overlay is built once and reused, and the empty panel stays
				// hidden while the request runs.
				if (hud == null) {
					hud = new TinderHUD(context, containerView,R.drawable.avatar_venue);	
				}
				hud.showWithAnimate();
				showEmptyNotifiy(false);

				// City events are fetched through city with offset 0 and limit 100. Every other
				// type asks ZVEvent for its own type with limit 50.
				if (eventType == 1) {

					JSONObject params = new JSONObject();
					try {
						params.put("offset", 0);
						params.put("limit", 100);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					tasks = city.getEventsWithParams(context, params, 1, new InterfaceHttpRequest.HttpRequestListener() {

						@Override
						public void complete(ArrayList<?> resultArray) {
							isLoaded = true;
							
							if (resultArray != null && resultArray.size() > 0) {
								// The callback delivers ArrayList<?>, so this cast is unchecked.
								// The sort uses ZVEvent's natural ordering.
								events = (ArrayList<ZVEvent>) resultArray;
								Collections.sort(events);
							} else {
								events = null;
							}
							
							// isLoaded is now true, so this call takes the display branch and
							// cannot start another request.
							loadData();
						}
					});
					tasks.onRun();
					
				} else {
					JSONObject params = new JSONObject();
					try {
						params.put("offset", 0);
						params.put("limit", 50);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					tasks =  ZVEvent.getEventsFor(context, eventType, params, new InterfaceHttpRequest.HttpRequestListener() {

						@Override
						public void complete(ArrayList<?> resultArray) {
							isLoaded = true;
							
							if (resultArray != null && resultArray.size() > 0) {
								events = (ArrayList<ZVEvent>) resultArray;
								Collections.sort(events);
							} else {
								events = null;
							}
							// Same second pass as in the city branch.
							loadData();
						}
					});
					tasks.onRun();
				}
			}
		}
	}
}
