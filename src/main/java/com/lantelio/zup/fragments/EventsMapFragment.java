/*
 * Shows a map of events for one selected date around a chosen location, and lets the user change
 * the date, the location and the search from popups laid over the map. onCreateView builds the
 * views and popups, and onActivityCreated reads the saved settings from SBAppManager and asks for
 * the map, which arrives later through onMapReady. Loads go through
 * loadEventsOfSelectedDateWithMovoCurrentLoaction, which fetches events and hands them to
 * reloadMapWithEventsWithAnimationOfMovingToCurrentLocation; that method filters them by category
 * and places two-step custom pins. Location fixes, camera moves, search picks and calendar picks
 * all update currentLocation and currentLocationName, mirror them into appManager, and start a new
 * load. The isLoading flag and taskLoadingEvents keep at most one events request alive, and every
 * map call is guarded because mapviewMain stays null until the map is ready.
 */
package com.lantelio.zup.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lantelio.zup.HomeActivity;
import com.lantelio.zup.PerformerActivity;
import com.lantelio.zup.R;
import com.lantelio.zup.TicketTabBarActivity;
import com.lantelio.zup.VenueTabBarActivity;
import com.lantelio.zup.app.BaseAppStatusBar;
import com.lantelio.zup.app.BlastApp;
import com.lantelio.zup.app.SBAppManager;
import com.lantelio.zup.global.Utility;
import com.lantelio.zup.http.CustomAsyncHttpRequest;
import com.lantelio.zup.interfaces.InterfaceEventsMapCalendar;
import com.lantelio.zup.interfaces.InterfaceHttpRequest;
import com.lantelio.zup.interfaces.InterfaceInfoWindow;
import com.lantelio.zup.interfaces.InterfaceLocationSetting;
import com.lantelio.zup.interfaces.InterfaceSearchBase;
import com.lantelio.zup.layout.PopPinInfoWindow;
import com.lantelio.zup.layout.PopupCalendarLayout;
import com.lantelio.zup.layout.PopupLocationSettingLayout;
import com.lantelio.zup.layout.SearchEventLayout;
import com.lantelio.zup.layout.SearchLocationLayout;
import com.lantelio.zup.models.ZVCity;
import com.lantelio.zup.models.ZVEvent;
import com.lantelio.zup.models.ZVObject;
import com.lantelio.zup.models.ZVPerformer;
import com.lantelio.zup.models.ZVSearchResult;
import com.lantelio.zup.models.ZVUser;
import com.lantelio.zup.models.ZVVenue;
import com.lantelio.zup.utils.DeviceSize;
import com.lantelio.zup.utils.image.SmartImageTask;
import com.lantelio.zup.utils.image.SmartImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Map view Frame.
 *
 */
@SuppressLint( { "NewApi", "DefaultLocale", "InflateParams" })
public class EventsMapFragment extends EventsMapLocationManagerFragment implements OnMapReadyCallback, GoogleMap.OnMyLocationButtonClickListener,
		GoogleMap.OnMyLocationChangeListener, LocationSource.OnLocationChangedListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnCameraChangeListener, GoogleMap.OnMapClickListener,
		InterfaceEventsMapCalendar, InterfaceLocationSetting, InterfaceSearchBase, InterfaceInfoWindow {
	public final static String LOG_TAG = "EventsMapFragment";
	
	// The hosting activity, set in onCreateView; loadMap casts it to HomeActivity, and every
	// request and dialog here is built with it.
	Context context;
	SBAppManager appManager;
	TextView lblDate, lblCity;
	
	boolean isUseGPS;		// True if using GPS
	
	// The date whose events are loaded; setEventDate keeps it in step with appManager.
	Date selectedDate;
	String currentLocationName;		// Name of the current location like "New York, United State"
	LatLng currentLocation;			// set coordinate for center location on the map
	// Copied from appManager in initVariable; onActivityCreated compares it with the stored radius
	// to decide between a redraw and a fresh load.
	Float radius;
	
	boolean isLoading;						// flag of loading event
	boolean isLoadedNotificationCount;		// flag of loaded notification count
	// Set true by initVariable and cleared once the camera first moves to the location or a reload
	// reaches a ready map; checkReady and onCameraChange behave differently while it is set.
	boolean isFirstOpen;
	// Last list returned by the server for selectedDate; reload redraws from it, and a date change
	// drops it.
	ArrayList<ZVEvent> arrayEvents;
	// Progress dialog created in onActivityCreated, shown while events load and hidden when the
	// request completes or is cancelled.
	ProgressDialog loadingEvents;
	
	GoogleMap mapviewMain;
	// Links each final pin to its event so a tap can find the event; created in onMapReady and
	// nulled by removeVariables. Placeholder pins are never put here.
	HashMap<Marker, ZVEvent> markers;
	
	// The pin last tapped and its event; closeInfoWindow clears both, and the info-window
	// callbacks pass selectedEvent on to the ticket screen.
	Marker selectedMarker;
	ZVEvent selectedEvent;
	
	RelativeLayout eventBottomLayout;
	// The events request in flight; cancelled and replaced when a newer load has to win over it.
	CustomAsyncHttpRequest taskLoadingEvents;
	
	public int mapOpenType;
	
	PopupCalendarLayout calendarLayout;			// Calendar Layout
	PopupLocationSettingLayout locationSettingLayout;

	SearchEventLayout searchEventLayout;		// Search Event Layout
	SearchLocationLayout searchLocationLayout;	// Search Location Layout
	
	// Resolves the place name of the device fix; the next fix cancels any request still pending.
	CustomAsyncHttpRequest taskGetCurrentUserLoactionCityname;
	// Resolves the place name of the map center; cancelled before a new lookup starts or when the
	// map moves far away.
	CustomAsyncHttpRequest taskGetCityName;
	
	// Numbers read by index, where nonzero means the category is on; the type switch in reload
	// reads indices 0 through 7.
	ArrayList<?> selectedCategories;
	
	// Custom info window taken from the layout; it is shown for the selected pin and calls back
	// into this fragment.
	PopPinInfoWindow popPinInfoWindow;
	
	// Set true at the end of onActivityCreated and false in removeVariables.
	boolean isLoaded = false;
	
	// Small pin, in pixels: an 88 px image inset 8 px inside a 104 by 151 frame, so 8 + 88 + 8 =
	// 104 fills the width exactly.
	public static final int MARKER_IMAGE_SIZE = 88;
	public static final int MARKER_PADDING = 8;
	public static final int MARKER_WIDTH = 104;
	public static final int MARKER_HEIGHT = 151;
	
	// Big pin: a 203 px image inset 20 px inside a 243 by 347 frame, so 20 + 203 + 20 = 243.
	public static final int MARKER_BIG_IMAGE_SIZE = 203;
	public static final int MARKER_BIG_PADDING = 20;
	public static final int MARKER_BIG_WIDTH = 243;
	public static final int MARKER_BIG_HEIGHT = 347;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	// The root must be a RelativeLayout, since the popups and search layouts are added to it
    	// by cast.
    	View view;
        view = inflater.inflate(R.layout.eventsmap_frame, container, false);

        lblDate = (TextView) view.findViewById(R.id.lblDate);
        lblCity = (TextView) view.findViewById(R.id.lblCity);
        eventBottomLayout = (RelativeLayout) view.findViewById(R.id.eventBottomLayout);
        
        // location setting layout
        locationSettingLayout = (PopupLocationSettingLayout) inflater.inflate(R.layout.popup_location_setting_layout, null);
        RelativeLayout parent = (RelativeLayout) view;
        parent.addView(locationSettingLayout);
        
        popPinInfoWindow = (PopPinInfoWindow) view.findViewById(R.id.customInfoWindow);
        // Makes this fragment the window's InterfaceInfoWindow, so its taps reach infoWindowClick
        // and infoWindowClickWithAttendees.
        popPinInfoWindow.init(this);
        
        locationSettingLayout.init(this);
        
        view.findViewById(R.id.locationSettingButtonLayout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A second tap closes the popup; opening it first closes any other popup, so only
				// one shows at a time.
				if (locationSettingLayout.isOpened())
					locationSettingLayout.hideAnimation();
				else {
					closeAllPopupMenus();
					locationSettingLayout.showAnimation();
				}
			}
		});
        
        // Calendar Layout
        calendarLayout = (PopupCalendarLayout) inflater.inflate(R.layout.popup_calendar_layout, null);
        RelativeLayout calendarParent = (RelativeLayout) view;
        calendarParent.addView(calendarLayout);

        view.findViewById(R.id.calendarButtonLayout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (calendarLayout.isOpened())
					calendarLayout.hideAnimation();
				else {
					closeAllPopupMenus();
					calendarLayout.showAnimation();
				}
			}
		});
        
        // Set here because the search layouts below and the dialog in onActivityCreated both need
        // it.
        context = this.getActivity();
        // search layout
        searchEventLayout = new SearchEventLayout(context, this);
        searchLocationLayout = new SearchLocationLayout(context, this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        searchEventLayout.setLayoutParams(layoutParams);
        searchLocationLayout.setLayoutParams(layoutParams);
        ((RelativeLayout) view).addView(searchEventLayout);
        ((RelativeLayout) view).addView(searchLocationLayout);

        return view;
    }
    
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Created only now, because context comes from onCreateView.
		loadingEvents = new ProgressDialog(context);
		
		// Must follow onCreateView, since it writes to lblDate, lblCity and calendarLayout.
		initVariable();

		// load user information
		loadUserInformation();
		
		// Only asks for the map; mapviewMain stays null until onMapReady, so camera moves below
		// are skipped by checkReady and redone in onMapReady.
		loadMap();
		
		isLoaded = true;
		
		// Logged-out or unknown users get the map but no event load; onMapReady then finds no
		// events and only clears the map.
		if (appManager.getLoginType() == SBAppManager.LoginType.Logout || appManager.getLoginType() == SBAppManager.LoginType.LoginTypeUnkonw)
			return;
		
    	// Drops any request still marked as running; otherwise the loads below would see isLoading
    	// and only redraw the old list.
    	if (isLoading) {
    		isLoading = false;
    		
    		if (taskLoadingEvents != null) {
    			taskLoadingEvents.onCancel();
    			taskLoadingEvents = null;
    		}
    	}
    	
		if (this.isFirstOpen) {
			// Register For Push Notification
			BlastApp.sharedInstance().registerForRemoteNotifications();
			
			// With GPS on, the map's own fix is used only when both coordinates are nonzero;
			// otherwise the last stored location and name stand in until onLocationChanged
			// arrives.
			if (this.isUseGPS) {
				if (mapviewMain != null && mapviewMain.getMyLocation() != null && mapviewMain.getMyLocation().getLatitude() != 0 && mapviewMain.getMyLocation().getLongitude() != 0) {
					currentLocation = new LatLng(mapviewMain.getMyLocation().getLatitude(), mapviewMain.getMyLocation().getLongitude());
					appManager.setMyLocation(currentLocation);
					moveToCurrentLocation();
					loadEventsOfSelectedDateWithMovoCurrentLoaction(true);
				}
				else {
					currentLocation = appManager.getMyLocation();
					currentLocationName = appManager.getMyLocationName();
					showCurrentLocationNameToBottomBar();
					moveToCurrentLocation();
					loadEventsOfSelectedDateWithMovoCurrentLoaction(true);
				}
			}
			else {
				moveToCurrentLocation();
				loadEventsOfSelectedDateWithMovoCurrentLoaction(true);
			}
		}
		else {
			// Same radius and the same location name means the events stay valid, so only interest
			// or category changes force a new fetch or a refilter.
			if (radius == appManager.getRadius() && (currentLocationName == null || currentLocationName.equals(appManager.getMyLocationName()))) {
				if (appManager.isInterestChanged()) {
					loadEventsOfSelectedDateWithMovoCurrentLoaction(true);
					appManager.setInterestChanged(false);
				}
				else if (appManager.isCategoriesChanged()) {
					reloadMapWithEventsWithAnimationOfMovingToCurrentLocation(true);
					appManager.setCategoriesChanged(false);
				}
				else {
					if (arrayEvents != null && arrayEvents.size() != 0)
						reloadMapWithEventsWithAnimationOfMovingToCurrentLocation(false);
					else
						loadEventsOfSelectedDateWithMovoCurrentLoaction(false);
				}
			}
			else {
				// The location was changed elsewhere, so this adopts the stored location and name
				// before reloading with a camera move.
				if (currentLocationName != null && !currentLocationName.equals(appManager.getMyLocationName()))	{
					currentLocation = appManager.getMyLocation();
					currentLocationName = appManager.getMyLocationName();
					moveToCurrentLocation();
					showCurrentLocationNameToBottomBar();
				}
				loadEventsOfSelectedDateWithMovoCurrentLoaction(true);
			}
		}
	}
    
    // The map fragment of this screen, added by the first loadMap; later calls wait on it again.
    SupportMapFragment mapFragment;
    
    // Clears mapviewMain first, so that callers treat the map as not ready until onMapReady hands
    // back a new one.
    public void loadMap() {
    	mapviewMain = null;
    	
    	if (context != null) {
    		// With no fragment manager the fragment is no longer attached, so the host activity is
    		// switched to the menu screen instead.
    		if (getFragmentManager() == null)
    			((HomeActivity)context).switchContent(MenuFragment.getFragment());
    		else {
	        	if (mapFragment == null) {
	        		GoogleMapOptions mapOptions = new GoogleMapOptions().mapType(
		                    GoogleMap.MAP_TYPE_NORMAL)
		                    .zoomControlsEnabled(false)
		                    .compassEnabled(true);
	        		
	        		// The first call adds the map fragment to R.id.map; every call waits for onMapReady.
	        		FragmentTransaction fragTx = getFragmentManager().beginTransaction();
		            mapFragment = SupportMapFragment.newInstance(mapOptions);
		            fragTx.add(R.id.map, mapFragment, "map");
		            fragTx.commit();
	        	}
	        	
	        	if (mapFragment != null)
	        		mapFragment.getMapAsync(this);
	        	else {
	        		Handler handler = new Handler();
	        		handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							loadMap();
						}
					}, 1000);
	        	}
    		}
    	}
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	
    	// An undefined keyboard state leaves the bottom bar as it is.
    	if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
    	    // Hardware keyboard exposed
    		eventBottomLayout.setVisibility(View.INVISIBLE);
    	}
    	else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
    	    // Hardware keyboard hidden
    		eventBottomLayout.setVisibility(View.VISIBLE);
    	}
    }
    
    // Loads settings from appManager into fields and views. With GPS on, the location is left
    // unset here, to be filled in by a fix or by the fallback in onActivityCreated.
    private void initVariable() {
    	appManager = SBAppManager.sharedmanager(context);
    	isFirstOpen = true;
    	isLoading = false;
    	isLoadedNotificationCount = false;

    	// Location information
    	isUseGPS = appManager.isUseGPS();
    	if (!isUseGPS) {
    		this.currentLocationName = appManager.getMyLocationName();
    		currentLocation = appManager.getMyLocation();
    	}
    	radius = appManager.getRadius();
    	
    	// Set selected date
    	this.setEventDate(appManager.getSelectedDate());
    	
    	if (!isUseGPS) {
    		this.showCurrentLocationNameToBottomBar();
    	}
    	
    	calendarLayout.init(appManager.getSelectedDate(), this);
    	
    	selectedCategories = appManager.getSelectedCategory();
    	
    	// Turns off the my-location layer while a map exists; closeAllPopupMenus turns it back on.
    	if (mapviewMain != null)
    		mapviewMain.setMyLocationEnabled(false);
    }

    // Event callback when user click the back button.
	@Override
	public void onBackPressed() {
	}
	
	@Override
	public void onDestroy() {
		// Must run while loadingEvents is still set, since removeVariables calls hide on it.
		removeVariables();
		if (loadingEvents != null) {
			loadingEvents.dismiss();
		}
		loadingEvents = null;
		super.onDestroy();
	}
	
	// Clears the map and the marker table, cancels the requests, hides the dialog and closes the
	// popups.
	private void removeVariables() {
		if (mapviewMain != null) {
			mapviewMain.clear();
			mapviewMain = null;
		}
		
		if (markers != null) {
			markers.clear();
			markers = null;
		}
		
		// Requests still running are cancelled, so that no late answer reloads this screen.
		if (taskLoadingEvents != null)
			taskLoadingEvents.onCancel();
		if (taskGetCurrentUserLoactionCityname != null)
			taskGetCurrentUserLoactionCityname.onCancel();
		if (taskGetCityName != null)
			taskGetCityName.onCancel();
		// Only the two name lookups are nulled; the events task reference is kept after its
		// cancel.
		taskGetCurrentUserLoactionCityname = null;
		taskGetCityName = null;
		
		isLoaded = false;
		loadingEvents.hide();
		
		closeAllPopupMenus();
	}
	
	// Fetches the user profile only when appManager holds none; a null result leaves it empty, so
	// the next open tries again.
	private void loadUserInformation() {
		if (appManager.getMyInformation() == null) {
			ZVUser.getUserWithResult(context, new InterfaceHttpRequest.UserRequestListener() {
				
				@Override
				public void complete(ZVUser result) {
					if (result != null)
						appManager.setMyInformation(result);
				}
			}).onRun();
		}
	}
	
	/**
	 * set event date
	 */
	private void setEventDate(Date date) {
		// Stored in appManager too, so the next initVariable restores the same date.
		appManager.setSelectedDate(date);
		selectedDate = date;

		Utility utilitymanager = Utility.sharedInstance(context);
		String str = utilitymanager.dateStringFromDate(this.selectedDate);
		lblDate.setText(str);
	}
	
	/**
	 * Display current location name
	 */
	private void showCurrentLocationNameToBottomBar() {
		// With no name, the label shows a GPS or setup prompt. Otherwise it shows the text before
		// the first comma, so "Boston, United States" shows as "Boston".
		if (currentLocationName == null || currentLocationName.isEmpty()) {
			lblCity.setText("");
			if (this.isUseGPS)
				lblCity.setText("Detecting...");
			else
				lblCity.setText("Press here to setup your location setting...");
			
			locationSettingLayout.setLocationName("Detecting...");
		}
		else {
			int position = currentLocationName.indexOf(',');
			if (position > -1)
				lblCity.setText(currentLocationName.substring(0, position));
			else
				lblCity.setText(currentLocationName);
			// The popup gets the full stored name, not the shortened label text.
			locationSettingLayout.setLocationName(this.appManager.getMyLocationName());
		}
	}

	// Also turns the my-location layer back on, which initVariable turns off.
	public void closeAllPopupMenus() {
		// reset my location enabled
		if (mapviewMain != null)
			mapviewMain.setMyLocationEnabled(true);
		
		// hide calendar layout
		if (calendarLayout.isOpened())
			calendarLayout.hideAnimation();
		
		// hide location setting layout
		if (locationSettingLayout.isOpened()) {
			locationSettingLayout.hideAnimation();
		}
	}

	// Forgets the selection, so the next tap on any pin, even the same one, counts as new in
	// onMarkerClick.
	public void closeInfoWindow() {
		popPinInfoWindow.hide();
		selectedMarker = null;
		selectedEvent = null;
	}
	
	// Fetches events for selectedDate and redraws the map when they arrive. While a request is
	// running it only redraws the current list and starts nothing new; callers that need fresh
	// data cancel the running task and clear isLoading first.
	private void loadEventsOfSelectedDateWithMovoCurrentLoaction(final boolean isMoveCurrentLocation) {
		if (isLoading) {
			reloadMapWithEventsWithAnimationOfMovingToCurrentLocation(false);
			return;
		}
		
		final Date date = selectedDate;

		if (loadingEvents != null) {
			loadingEvents.setMessage("Loading...");
			loadingEvents.show();
		}

		isLoading = true;
		// Empties the old list at once, so a redraw during the load shows no stale pins.
		if (arrayEvents != null)
			arrayEvents.clear();
		
		taskLoadingEvents = ZVEvent.getEventsForDate(context, date, new InterfaceHttpRequest.HttpRequestListener() {
			
			@Override
			public void complete(ArrayList<?> result) {
				// On failure the emptied list stays, and the map keeps whatever was drawn before.
				isLoading = false;
				if (result != null) {
					Log.d(LOG_TAG, "---- complete request of get events " + result.size() + " ----");
					if (result.size() == 0 && context != null)
						Toast.makeText(context, "No events.\n We couldn't find any event for this day, please try other days.", Toast.LENGTH_LONG).show();
					
					// The listener yields an untyped list, which is taken here as a list of
					// events.
					arrayEvents = (ArrayList<ZVEvent>) result;
					reloadMapWithEventsWithAnimationOfMovingToCurrentLocation(isMoveCurrentLocation);
				}
				else {
					if (context != null)
						Toast.makeText(context, "Failure request of get events", Toast.LENGTH_SHORT).show();
				}
				
				if (loadingEvents != null) {
					loadingEvents.hide();
				}
				
				// The unread count is loaded once, after the first completed request, whether or
				// not that request succeeded.
				if (isLoadedNotificationCount == false) {
					BlastApp.sharedInstance().loadUnreadMessageCount();
					isLoadedNotificationCount = true;
				}
			}
		});
		taskLoadingEvents.onRun();
	}
	
	// Clears all pins and the info window, then draws the events that pass the category filter and
	// have a venue with both coordinates nonzero. The camera is framed around those events. When
	// the map is not ready it asks for it and stops, and onMapReady calls this again.
	private void reloadMapWithEventsWithAnimationOfMovingToCurrentLocation(boolean isMoveCurrentLocation) {
		// Remove all markers
		if (markers != null)
			markers.clear();
		if (mapviewMain != null)
			mapviewMain.clear();
		this.closeInfoWindow();
		
		if (this.arrayEvents == null || arrayEvents.size() == 0)
			return;

		// check if checked category
		int selectedCategoryCount = 0;
		// Counts the categories that are on; when none are on, no filter applies.
		for (int i = 0; i < selectedCategories.size(); i++) {
			Number nb = (Number)selectedCategories.get(i);
			if (nb.intValue() != 0)
				selectedCategoryCount++;
		}
		
		boolean isValidLocation = false;
		LatLngBounds.Builder builder = LatLngBounds.builder();
		ArrayList<ZVEvent> availableEvent = new ArrayList<ZVEvent>();
		if (selectedCategoryCount == 0) {
			for (int i = 0; i < arrayEvents.size(); i++) {
				ZVEvent event = arrayEvents.get(i);
				ZVVenue venue = event.getVenue();
				if (venue.getLongitude() != 0.0f && venue.getLatitude() != 0.0f) {
					isValidLocation = true;
					availableEvent.add(event);
					builder.include(new LatLng(venue.getLatitude(), venue.getLongitude()));
				}
			}
		}
		else {
			for (int i = 0; i < arrayEvents.size(); i++) {
				ZVEvent event = arrayEvents.get(i);
				
				boolean isAvailable = true;
				// The type code picks a slot in selectedCategories: 2 reads 0, 3 reads 6, 4 reads
				// 2, 5 reads 1, 6 reads 4, 7 reads 5, 8 reads 3, 9 reads 7. Any other code is
				// always shown. For example, a type 3 event is hidden when slot 6 is 0.
				switch (event.getTypeCode()) {
					case 2: {
						Number nb = (Number)selectedCategories.get(0);
						if (nb.intValue() == 0)
							isAvailable = false;
					}
						break;
					case 3: {
						Number nb = (Number)selectedCategories.get(6);
						if (nb.intValue() == 0)
							isAvailable = false;
					}
						break;
					case 4: {
						Number nb = (Number)selectedCategories.get(2);
						if (nb.intValue() == 0)
							isAvailable = false;
					}
						break;
					case 5: {
						Number nb = (Number)selectedCategories.get(1);
						if (nb.intValue() == 0)
							isAvailable = false;
					}
						break;
					case 6: {
						Number nb = (Number)selectedCategories.get(4);
						if (nb.intValue() == 0)
							isAvailable = false;
					}
						break;
					case 7: {
						Number nb = (Number)selectedCategories.get(5);
						if (nb.intValue() == 0)
							isAvailable = false;
					}
						break;
					case 8: {
						Number nb = (Number)selectedCategories.get(3);
						if (nb.intValue() == 0)
							isAvailable = false;
					}
						break;
					case 9: {
						Number nb = (Number)selectedCategories.get(7);
						if (nb.intValue() == 0)
							isAvailable = false;
					}
						break;
					default:
						break;
				}
				
				if (!isAvailable)
					continue;
				
				ZVVenue venue = arrayEvents.get(i).getVenue();
				if (venue.getLongitude() != 0.0f && venue.getLatitude() != 0.0f) {
					availableEvent.add(event);
					isValidLocation = true;
					builder.include(new LatLng(venue.getLatitude(), venue.getLongitude()));
				}
			}
		}
		
		// Filtering is redone on the next call, since onMapReady reruns this method.
		if (mapviewMain == null) {
			loadMap();
			return;
		}
		// Cleared only once the map exists, so the first-open handling in onMapReady and
		// onCameraChange still applies before that.
		isFirstOpen = false;
		
		// Add marker
		if (isValidLocation) {
			try {
				mapviewMain.clear();
				markers.clear();
				
				LatLngBounds bounds = builder.build();
				LatLng northeast = bounds.northeast;
	    		LatLng southwest = bounds.southwest;
	    		
				// distanceTo gives meters. A bounds diagonal under 10 km centers at zoom 10; wider
				// spreads are fitted with 200 px padding. A single event gives equal corners and a
				// distance of 0, so it is centered at zoom 10.
				if (getDistanceFromCoordinate(northeast, southwest) < 10000) {
					mapviewMain.animateCamera(CameraUpdateFactory.newLatLngZoom(bounds.getCenter(), 10));
				}
				else
					mapviewMain.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 200));
				
				// Each call places a placeholder pin at once and swaps in the final pin when the
				// event image arrives.
				for (ZVEvent event: availableEvent) {
					addMarker(event, false);
				}
				// Empties the local list once the pins have been placed.
				availableEvent.removeAll(availableEvent);
			}
			catch (IllegalStateException e) {
				e.getStackTrace();
				loadMap();
			}
		}
	}
	
	//////// Search Event Layout
	public void onSearchEvent() {
		// Toggles the event search. It opens only when a camera position exists, and takes the map
		// center as the point to search around.
		if (searchEventLayout.isOpened())
			searchEventLayout.hideAnimation();
		else {
			this.closeAllPopupMenus();
			if (searchLocationLayout.isOpened())
				searchLocationLayout.hideAnimation();
			if (mapviewMain != null && mapviewMain.getCameraPosition() != null)
				searchEventLayout.showAnimationWithCoordinate(mapviewMain.getCameraPosition().target);
		}
	}

	/**
	 * Search Result callback
	 */
	@Override
	public void searchResult(ZVObject object) {
		// A ZVCity comes from the location search and reloads only when its name differs from the
		// stored one. Picking a city in any case turns GPS off, so later fixes do not move away
		// from it.
		if (appManager != null) {
			if (object.getClass() == ZVCity.class) {
				ZVCity city = (ZVCity) object;
				if (!city.getLocationFullName().equals(appManager.getMyLocationName())) {
					appManager.setMyLocationName(city.getLocationFullName());
					appManager.setMyLocation(city.getCityCoordinate());
					
					currentLocation = appManager.getMyLocation();
					currentLocationName = appManager.getMyLocationName();
					this.moveToCurrentLocation();
					this.showCurrentLocationNameToBottomBar();
					loadEventsOfSelectedDateWithMovoCurrentLoaction(true);
				}
				if (appManager.isUseGPS()) {
					appManager.setUseGPS(false);
					isUseGPS = false;
				}
			}
			else if (object.getClass() == ZVSearchResult.class) {
				ZVSearchResult item = (ZVSearchResult) object;
				// A city hit carries no full name here, so the name is cleared and then resolved
				// from the coordinate by getMapviewCenterCoordinateLocationName.
				if (item.getType() == 1) { // city
					searchEventLayout.hideAnimation();
					appManager.setMyLocation(item.coordinateForCity());
					currentLocation = appManager.getMyLocation();
					currentLocationName = null;
					moveToCurrentLocation();
					getMapviewCenterCoordinateLocationName(currentLocation);
					loadEventsOfSelectedDateWithMovoCurrentLoaction(true);
				}
				else if (item.getType() == 0) { // performers
					ZVPerformer performer = new ZVPerformer(item);
					
					// Redirect to the Performers Activity
					PerformerActivity.isFromMap = true;
					PerformerActivity.performer = performer;
					
					Intent intent = new Intent(context, PerformerActivity.class);
					startActivity(intent);
				}
				else if (item.getType() == 2) { // venue
					VenueTabBarActivity.venue = new ZVVenue(item);
					
					Intent intent = new Intent(context, VenueTabBarActivity.class);
					startActivity(intent);
				}
				else if (item.getType() == 3) { // event
					// The search result holds no price or venue, so the event screen opens on the
					// full event.
					ZVEvent.getEventWithIdentifier(context, item.getIdentifier(), new InterfaceHttpRequest.HttpRequestJsonListener() {
						@Override
						public void complete(JSONObject result) {
							// A failed lookup opens nothing.
							if (result == null)
								return;
							TicketTabBarActivity.event = new ZVEvent(result);
					
							Intent intent = new Intent(context, TicketTabBarActivity.class);
							startActivity(intent);
						}
					}).onRun();
				}
			}
		}
	}
	//////// Calendar Layout
	/**
	 * calendar selected date callback
	 */
	@Override
	public void selectedDate(Date date) {
		// Drops the old list first; if a load is still running, the redraw inside loadEvents then
		// only clears the map.
		if (date != null) {
			setEventDate(date);
			if (arrayEvents != null) {
				arrayEvents.clear();
				arrayEvents = null;
			}
			loadEventsOfSelectedDateWithMovoCurrentLoaction(true);
		}
	}
	
	////////// Location Setting REalted callback
	@Override
	public void changeLocationSetting() {
		// Opens the location search, whose pick comes back through searchResult as a ZVCity.
		searchLocationLayout.showAnimation();
	}
	
	@Override
	public void onGPS(boolean isOn) {
		// Stores the switch, and reloads when no name is known or the stored name differs from the
		// shown one.
		isUseGPS = isOn;
		if (appManager != null && (currentLocationName == null || !currentLocationName.equals(appManager.getMyLocationName()))) {
			currentLocation = appManager.getMyLocation();
			currentLocationName = appManager.getMyLocationName();
			this.moveToCurrentLocation();
			this.showCurrentLocationNameToBottomBar();
			loadEventsOfSelectedDateWithMovoCurrentLoaction(true);
		}
	}
	
	////////// Info Window Related Callback
	@Override
	public void infoWindowClick() {
		// The event is passed through static fields, and closeInfoWindow runs after startActivity
		// because it nulls selectedEvent.
		Intent intent = new Intent(context, TicketTabBarActivity.class);
		TicketTabBarActivity.event = selectedEvent;
		TicketTabBarActivity.isTapAttendees = false;
		startActivity(intent);
		closeInfoWindow();
	}

	@Override
	public void infoWindowClickWithAttendees() {
		Intent intent = new Intent(context, TicketTabBarActivity.class);
		TicketTabBarActivity.event = selectedEvent;
		TicketTabBarActivity.isTapAttendees = true;
		startActivity(intent);
		closeInfoWindow();
	}
	
	@Override
	public void onMapReady(GoogleMap arg0) {
		// Takes the ready map, creates the marker table if it is missing, and wires all the map
		// listeners to this fragment.
		mapviewMain = arg0;
		mapviewMain.stopAnimation();
    	if (markers == null)
    		markers = new HashMap<Marker, ZVEvent>();
    	mapviewMain.setOnMyLocationButtonClickListener(this);
    	mapviewMain.setOnMyLocationChangeListener(this);
    	mapviewMain.setOnMarkerClickListener(this);
    	mapviewMain.setOnCameraChangeListener(this);
    	mapviewMain.setOnMapClickListener(this);
    	mapviewMain.setMyLocationEnabled(true);
    	
    	// The first open asked for the location before the map existed.
    	if (isFirstOpen && currentLocation != null)
    		moveToCurrentLocation();
    	
    	// Redraws whatever arrayEvents holds; if the load has not returned yet, the list is empty
    	// and the method only clears the map.
    	reloadMapWithEventsWithAnimationOfMovingToCurrentLocation(true);
	}
	
	/**
	 * Check map is ready not not. On the first open the map is still on its way, and onMapReady
	 * moves to the location then.
	 */
	private boolean checkReady() {
        // While isFirstOpen is set no toast shows, since the map is still on its way.
        if (mapviewMain == null) {
            if (!isFirstOpen)
            	Toast.makeText(context, R.string.map_not_ready, Toast.LENGTH_SHORT).show();
            return false;
        }
        else
        	return true;
    }

	/**
	 * Move to My Location
	 */
	private void moveToCurrentLocation() {
		if (checkReady()) {
			// Zoom 15 centers closely on the location; clearing isFirstOpen here stops onMapReady
			// from moving there a second time.
			mapviewMain.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 15));
			isFirstOpen = false;
		}
	}

	@Override
	public void onMyLocationChange(Location location) {
	}
	
	/**
	 * locaiton changed callback
	 */
	@Override
	public void onLocationChanged(Location location) {
		boolean wasEnabledGPS = appManager.isEnableGPS();
		appManager.setEnableGPS(true);
		locationSettingLayout.setEnableGPS(true);
		
		LatLng myCurrentLocation = new LatLng(location.getLatitude(), location.getLongitude());
		
		// Compare with previous location
		if (appManager.getMyActualLocation() != null && this.getDistanceFromCoordinate(myCurrentLocation, appManager.getMyActualLocation()) < 1000)
			return;
		getCurrentUserLoactionNameWithUserLocation(location);
		
		if (isUseGPS) {
			currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
			// This is the name of the previous fix until the lookup started above answers and
			// replaces it.
			currentLocationName = appManager.getMyActualLocationName();
			
			showCurrentLocationNameToBottomBar();
			
			appManager.setMyLocation(currentLocation);
			appManager.setMyLocationName(currentLocationName);
			
			showCurrentLocationNameToBottomBar();
			if (isFirstOpen || !wasEnabledGPS) {			// Current location update if this is first loading time of init view or the first fix
				
				// Stop loading
				if (isLoading) {
					isLoading = false;
					taskLoadingEvents.onCancel();
					taskLoadingEvents = null;
					loadingEvents.hide();
				}
				
				loadEventsOfSelectedDateWithMovoCurrentLoaction(true);
				this.moveToCurrentLocation();
			}
		}
	}

	private void getCurrentUserLoactionNameWithUserLocation(Location location) {
		// Stored before the request, so the 1000 m check compares against the newest fix even
		// while its name is pending.
		appManager.setMyActualLocation(new LatLng(location.getLatitude(), location.getLongitude()));
		
		// Cancel previous task get current loactino city
		if (taskGetCurrentUserLoactionCityname != null) {
			taskGetCurrentUserLoactionCityname.onCancel();
			taskGetCurrentUserLoactionCityname = null;
		}
		
		taskGetCurrentUserLoactionCityname = ZVCity.getLocationNameWithCoordinate(context, new LatLng(location.getLatitude(), location.getLongitude()), new InterfaceHttpRequest.CityRequestListener() {
			
			@Override
			public void complete(ZVCity result) {
				if (result != null) {
					appManager.setMyActualLocationName(result.getLocationFullName());

					// The shown name follows the device only while GPS is in use; otherwise only
					// the actual-location name is kept.
					if (isUseGPS) {
						currentLocationName = result.getLocationFullName();
						appManager.setMyLocationName(currentLocationName);
						showCurrentLocationNameToBottomBar();
					}
				}
			}
		});
		taskGetCurrentUserLoactionCityname.onRun();
	}
	
	/**
	 * callback of the my location button on the mapview
	 */
	@Override
	public boolean onMyLocationButtonClick() {
		Toast.makeText(this.context, "MyLocation button clicked", Toast.LENGTH_SHORT).show();
	    // Returning false lets the map apply its default move to the user's location.
	    return false;
	}
	
	/**
	 * callback of the camera change on the mapview
	 */
	@Override
	public void onCameraChange(CameraPosition arg0) {
		// Called on every camera change. It closes the popups, cancels a name lookup the map has
		// moved away from, and, when the visible width is under 400 km and the center is over 40
		// km from currentLocation, reloads for the new center after 300 ms. For example, a 300 km
		// wide view centered 50 km away triggers a lookup and reload; a 500 km view does nothing.
		closeAllPopupMenus();
		// With no location yet, every center counts as far.
		final double distance = currentLocation == null ? Double.MAX_VALUE : this.getDistanceFromCoordinate(arg0.target, currentLocation);
		// A running name lookup is dropped only when the map has moved away from its place.
		if (taskGetCityName != null && distance > 40000) {
			taskGetCityName.onCancel();
			taskGetCityName = null;
		}

		double currentRegion = this.getRegionCurrentMap();
		// Skipped on first open while a location is known, so the first camera move does not
		// trigger a reload of its own.
		if (currentLocation == null || !isFirstOpen) {
			if (currentRegion < 400000) {
				final LatLng coordinate = arg0.target;
				
				Log.d(LOG_TAG, "distance : " + distance);
				if (distance > 40000) {
					// Each qualifying change posts its own delayed run, which moves
					// currentLocation to that center, so later moves are measured from it.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							getMapviewCenterCoordinateLocationName(coordinate);
							
							// Stop loading
							if (isLoading) {
								isLoading = false;
								taskLoadingEvents.onCancel();
								taskLoadingEvents = null;
							}

							loadEventsOfSelectedDateWithMovoCurrentLoaction(false);
						}
					}, 300);
				}
			}
		}
		oldRegion = currentRegion;
	}

	double oldRegion;
	// Meters across the top edge of the screen, from the left corner to the right one; -1 when
	// there is no map, which passes the under 400 km check.
	private double getRegionCurrentMap() {
		if (mapviewMain == null)
			return -1;
		else {
			LatLng left = mapviewMain.getProjection().fromScreenLocation(new Point(0, 0));
			LatLng right = mapviewMain.getProjection().fromScreenLocation(new Point(DeviceSize.getDeviceSize(context).x, 0));
			return this.getDistanceFromCoordinate(left, right);
		}
	}
	
	// Great-circle distance in meters, from the float that Location.distanceTo returns.
	private double getDistanceFromCoordinate(LatLng coordinate1, LatLng coordinate2) {
		Location loc1 = new Location("first");
		loc1.setLatitude(coordinate1.latitude);
		loc1.setLongitude(coordinate1.longitude);
		Location loc2 = new Location("second");
		loc2.setLatitude(coordinate2.latitude);
		loc2.setLongitude(coordinate2.longitude);
		
		return loc1.distanceTo(loc2);
	}
	
	/**
	 * finding location name with center of mapview
	 */
	private void getMapviewCenterCoordinateLocationName(LatLng coordinate) {
		if (taskGetCityName != null) {
			taskGetCityName.onCancel();
			taskGetCityName = null;
		}
		
		lblCity.setText("Detecting...");
		currentLocation = coordinate;
		appManager.setMyLocation(currentLocation);
		
		taskGetCityName = ZVCity.getLocationNameWithCoordinate(context, coordinate, new InterfaceHttpRequest.CityRequestListener() {
			
			@Override
			public void complete(ZVCity result) {
				if (result != null) {
					currentLocationName = result.getLocationFullName();
					appManager.setMyLocationName(currentLocationName);
					showCurrentLocationNameToBottomBar();
				}
			}
		});
		taskGetCityName.onRun();
	}
	
	@Override
	public void onMapClick(LatLng arg0) {
	}
	
	/**
	 * Find the ZVEvent model object with selected pin
	 */
	public ZVEvent getEventByMarker(Marker marker) {
		// Placeholder pins and pins from before a clear are not in the table and give null.
		if (markers == null || !markers.containsKey(marker))
			return null;
		else 
			return markers.get(marker);
	}

	/**
	 * marker touch callback
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Pins are compared by position, so tapping the shown pin again changes nothing and
		// returns true.
		if (selectedMarker == null || !selectedMarker.getPosition().equals(marker.getPosition())) {
			selectedMarker = marker;
			selectedEvent = getEventByMarker(selectedMarker);
			
			// Below zoom 11 the camera moves in over 300 ms and the window opens when the move
			// ends; returning true stops the map's own marker handling.
			if (mapviewMain.getCameraPosition().zoom < 11) {
				System.out.println("ZOOM");
				mapviewMain.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 11), 300, new GoogleMap.CancelableCallback() {
					
					@Override
					public void onFinish() {
						popPinInfoWindow.setEvent(selectedMarker, selectedEvent, mapviewMain);
					}
					
					@Override
					public void onCancel() {}
				});
			}
			else {
				System.out.println("MOVE");
				popPinInfoWindow.setEvent(selectedMarker, selectedEvent, mapviewMain);
				// At zoom 11 or more the window opens at once, and returning false lets the map
				// apply its default marker handling.
				return false;
			}
		}
		
		return true;
	}
	
	@SuppressLint("DefaultLocale")
	private void addMarker(final ZVEvent event, boolean isMovetoPin) {
		if (mapviewMain == null)
			return;
		if (event == null)
			return;
		
		// Only a venue with both coordinates at 0 is skipped here; reload already dropped venues
		// with either one at 0.
		if (event.getVenue().getLatitude() == 0.0f && event.getVenue().getLongitude() == 0.0f)
			return;

		String pinName = event.getPinImageName();
		int width = MARKER_BIG_WIDTH, height = MARKER_BIG_HEIGHT;
		if (!event.isAbleShowBigPin()) {
			// Small pins use the drawable named by the pin name with "_small" appended.
			pinName += "_small";
			width = MARKER_WIDTH;
			height = MARKER_HEIGHT;
		}
		
		Bitmap bitmapPin = getBitmapByResourceName(pinName);
		bitmapPin = resizeBitmap(bitmapPin, width, height);
		
		final Marker placeholderMarker = mapviewMain.addMarker(new MarkerOptions()
				.position(new LatLng(event.getVenue().getLatitude(), event.getVenue().getLongitude()))
				.icon(BitmapDescriptorFactory.fromBitmap(bitmapPin))
				.anchor(0.5f, 0.9f));
		
		new SmartImageView(context).setImageUrl(event.getImageUrl(), new SmartImageTask.OnCompleteListener() {
			
			@Override
			public void onComplete() {
			}
			
			@Override
			public void onComplete(Bitmap bitmap) {
				onComplete();
				// A null bitmap means the image did not load, and the other addMarker then builds
				// a small pin with a category icon instead.
				addMarker(bitmap, placeholderMarker, event);
			}
		});
	}
	
	// Builds the final pin: a frame drawable with a circular image drawn inside it, big when an
	// image was loaded and small otherwise. Only pins built here are registered in markers.
	private Marker addMarker(Bitmap bitmap, Marker placeholderMarker, ZVEvent event) {
		if (mapviewMain == null || event == null)
			return null;
		placeholderMarker.remove();

		String pinName = event.getPinImageName();
		float imageSize = MARKER_BIG_IMAGE_SIZE;
		int padding = MARKER_BIG_PADDING;
		int width = MARKER_BIG_WIDTH, height = MARKER_BIG_HEIGHT;
		if (bitmap == null) {
			pinName += "_small";
			imageSize = MARKER_IMAGE_SIZE;
			padding = MARKER_PADDING;
			width = MARKER_WIDTH;
			height = MARKER_HEIGHT;
		}
		Bitmap bitmapPin = getBitmapByResourceName(pinName);
		bitmapPin = resizeBitmap(bitmapPin, width, height);
		Canvas canvas = new Canvas(bitmapPin);
		
		// The flag records the pin size, so the next placeholder and isPointInsideMarker use
		// matching dimensions.
		if (bitmap != null)
			event.setAbleShowBigPin(true);
		else {
			event.setAbleShowBigPin(false);
			String imageName = event.getCategory2().toLowerCase();
			
			// Events with category2 set to "others" take their icon from the event type instead.
			if (imageName.equals("others"))
				imageName = event.getType().toLowerCase();
			
			bitmap = getBitmapByResourceName(imageName);
			
			Log.d("EventMapFragment", "PIN Image Name : " + imageName);
		}
		
		// Scales the image to a square, then draws it as a circle at the padding offset, so the
		// small pin gets an 88 px image at (8, 8).
		bitmap = resizeBitmap(bitmap, imageSize, imageSize);
		if (bitmap != null)
			canvas.drawBitmap(getCircleBitmap(bitmap), padding, padding, null);
		
		Marker markerNew = mapviewMain.addMarker(new MarkerOptions()
				.position(new LatLng(event.getVenue().getLatitude(), event.getVenue().getLongitude()))
				.icon(BitmapDescriptorFactory.fromBitmap(bitmapPin))
				.anchor(0.5f, 0.9f));
		
		markers.put(markerNew, event);
		return markerNew;
	}
	
	private Bitmap getBitmapByResourceName(String name) {
    	// Get Resource ID from a String
		String resourceName = name.replace("-", "").replace(" ", "").replace("_", "");
		
        int imageResourceId = context.getResources().getIdentifier(resourceName.toLowerCase(), "drawable", context.getPackageName());
        return BitmapFactory.decodeResource(context.getResources(), imageResourceId);
	} 
	
	/**
	 * Resize Bitmap
	 */
	protected Bitmap resizeBitmap(Bitmap input, float width, float height) {
		// A null input gives null, so a missing drawable passes through to the null checks of its
		// callers.
		if (input == null)
			return null;
        Matrix m1 = new Matrix();
        // FILL scales each axis on its own, so the aspect ratio is not kept; a 100 by 100 source
        // becomes 104 by 151.
        m1.setRectToRect(new RectF(0.0F, 0.0F, input.getWidth(), input.getHeight()), new RectF(0.0F, 0.0F, width, height), Matrix.ScaleToFit.FILL);

        return Bitmap.createBitmap(input, 0, 0, input.getWidth(), input.getHeight(), m1, true);
    }
	
	/**
	 * Get Circle bitmap by rectangle bitmap
	 */
	private Bitmap getCircleBitmap(Bitmap bitmap) {
		// Paints an opaque oval, then draws the source with SRC_IN, so only pixels under the oval
		// remain; a square input gives a circle, any other shape an ellipse.
		final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(output);

		final int color = android.graphics.Color.RED;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawOval(rectF, paint);
			
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		// Recycles the input, so callers must not use it after this call.
		bitmap.recycle();

		return output;
	}
	
	// Takes raw screen coordinates. Touches on an open search layout, on a popup, on the bottom
	// bar or on an open info window are ignored. Any other touch closes the popups, and closes the
	// info window unless it lands on the selected pin.
	public void onTouchEvent(MotionEvent event) {
		if (searchEventLayout.isOpened() || searchLocationLayout.isOpened() 
				|| (isPointInsideView(event.getRawX(), event.getRawY(), calendarLayout))
				|| (isPointInsideView(event.getRawX(), event.getRawY(), locationSettingLayout))
				|| (isPointInsideView(event.getRawX(), event.getRawY(), eventBottomLayout))
				|| (popPinInfoWindow.isOpened && isPointInsideView(event.getRawX(), event.getRawY(), popPinInfoWindow)))
			return;
		this.closeAllPopupMenus();
		if (selectedMarker != null && !isPointInsideMarker(event.getRawX(), event.getRawY()))
			closeInfoWindow();
	}

	public static boolean isPointInsideView(float x, float y, View view) {
		int location[] = new int[2];
		view.getLocationOnScreen(location);
		int viewX = location[0];
		int viewY = location[1];

		// point is inside view bounds
		if ((x > viewX && x < (viewX + view.getWidth())) && 
		    (y > viewY && y < (viewY + view.getHeight()))) {
		    return true;
		} else {
		    return false;
		}
	}
	
	// Rebuilds the selected pin's box on screen from its anchor (0.5, 0.9). For a small pin at
	// (500, 800): left is 500 - 52 = 448 and top is 800 - 135 = 665, so the box covers 448 to 552
	// across and 665 to 816 down, before the status-bar shift.
	public boolean isPointInsideMarker(float x, float y) {
		if (selectedEvent == null || selectedMarker == null)
			return false;
		
		Projection proj = mapviewMain.getProjection();
        LatLng markerPoint = selectedMarker.getPosition();
        Point screenPosition = proj.toScreenLocation(markerPoint);
		
        int height, width;
        if (selectedEvent.isAbleShowBigPin()) {
        	height = MARKER_BIG_HEIGHT;
        	width = MARKER_BIG_WIDTH;
        }
        else {
        	height = MARKER_HEIGHT;
        	width = MARKER_WIDTH;
        }
		
        double anchor = 0.9;
        int left = screenPosition.x - width / 2;
        int top = screenPosition.y - (int)(height * anchor);
        // Shifted by the top padding so that the box matches the raw coordinates of the touch.
        top += BaseAppStatusBar.getActivityTopPadding(context);
        
        return (x > left && x < left + width) && (y > top && y < top + height);
	}
}
