/*
 * Builds the side menu and turns taps into screen changes. Most items write the static fields
 * currentAction, selectedEventType and navTitleString. Static getFragment reads those fields to
 * build the next content fragment, which the host HomeActivity swaps in. Logout, Share and
 * Interests act at once instead, and separator rows ignore taps.
 */
package com.lantelio.zup.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lantelio.zup.FilterInterestsActivity;
import com.lantelio.zup.HomeActivity;
import com.lantelio.zup.LoginActivity;
import com.lantelio.zup.R;
import com.lantelio.zup.adapter.MenuArrayAdapter;
import com.lantelio.zup.app.SBAppManager;
import com.lantelio.zup.models.ZVMenuItem;

import java.util.ArrayList;

public class MenuFragment extends Fragment {
	
	/**
	 * Title for the next screen. A Map tap stores "Zup" here instead.
	 */
	public  static String navTitleString = "Zup";
	
	private static final String GOTO_MAP = "gotoMap";
	private static final String GOTO_FAVORITES = "gotoFavorites";
	private static final String GOTO_VENUES = "gotoVenues";
	private static final String GOTO_MY_EVENTS = "gotoMyEvents";
	private static final String GOTO_NOTIFICATION = "gotoNotification";
	private static final String GOTO_MESSAGE = "gotoMessage";
	private static final String GOTO_FILTER = "gotoMapWithInterest";
	private static final String LOGOUT = "Logout";
	private static final String SHARE = "Share";
	
	/**
	 * Static, so the chosen section outlives this fragment and getFragment can rebuild it later.
	 * It starts on the map.
	 */
	public static String currentAction = GOTO_MAP;
	
	
	ListView menuListView = null;
	MenuArrayAdapter menuArrayAdapter = null;
	
	/**
	 * Copied into EventsFragment.eventType by getFragment.
	 */
	static int selectedEventType;

	public static String performerId;
	public static String eventId;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.menu_frame, container, false);
		menuListView = (ListView)view.findViewById(R.id.menuListView);
		
		menuArrayAdapter = new MenuArrayAdapter(
				getActivity(),
			    R.layout.row_menu,
			    initMenuItems()
			);

		menuListView.setAdapter(menuArrayAdapter);
		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ZVMenuItem menuItem = menuArrayAdapter.getItem(position);
				// Separator rows built with ZVMenuItem(true) carry no action.
				if (menuItem.isSeparateLine()) {
					return;
				}
				
				// Logout resets the section to the map for a later getFragment, marks the login
				// state as logged out, opens the login screen and finishes the host.
				if (menuItem.getActionName().equals(LOGOUT)) {
					currentAction = GOTO_MAP;
					
					SBAppManager appManager = SBAppManager.sharedmanager(getActivity());
					appManager.setLoginWithType(SBAppManager.LoginType.Logout);
					
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					getActivity().startActivity(intent);
					getActivity().finish();
					
				} else if (menuItem.getActionName().equals(SHARE)) {
					onShare();
				} else if (menuItem.getActionName().equals(GOTO_FILTER)) {
					// Interests resets the section to the map, opens the filter screen and
					// finishes the host.
					currentAction = GOTO_MAP;
					Intent intent = new Intent(getActivity(), FilterInterestsActivity.class);
					getActivity().startActivity(intent);
					getActivity().finish();
					
				} else {
					// Every other item, including Map, Notifications and Messages, stores its
					// action for getFragment.
					currentAction = menuArrayAdapter.getItem(position).getActionName();

					// Titles must match those in initMenuItems. Resulting types must match the
					// cases in EventsFragment.onResume. An unmatched title keeps the previous
					// type.
					if (menuItem.getActionName().equals(GOTO_MY_EVENTS)) {
						if (menuItem.getTitle().equals("My Events")) {
							selectedEventType = 0;
						} else if (menuItem.getTitle().equals("Concerts")) {
							selectedEventType = 2;
						} else if (menuItem.getTitle().equals("Art")) {
							selectedEventType = 8;
						} else if (menuItem.getTitle().equals("Nightlife")) {
							selectedEventType = 10;
						} else if (menuItem.getTitle().equals("Sports")) {
							selectedEventType = 5;
						} else if (menuItem.getTitle().equals("Social")) {
							selectedEventType = 4;
						}
					}

					// Tapping Art sets selectedEventType to 8 and the title to "Art", so
					// getFragment returns an EventsFragment of type 8.
					navTitleString = menuItem.getTitle();
					if (navTitleString.equals("Map"))
						navTitleString = "Zup";
					switchFragment(getFragment());
				}
			}
		});
		
		return view;
	}
	
	/**
	 * List order is row order, and the three ZVMenuItem(true) entries are separators. Six rows
	 * share GOTO_MY_EVENTS and differ only by title.
	 */
	private ArrayList<ZVMenuItem> initMenuItems() {
		ArrayList<ZVMenuItem> zvMenuItems = new ArrayList<ZVMenuItem>();
		zvMenuItems.add(new ZVMenuItem(R.drawable.menu_map, "Map", GOTO_MAP));
		zvMenuItems.add(new ZVMenuItem(R.drawable.menu_myevents, "My Events", GOTO_MY_EVENTS));
		
		zvMenuItems.add(new ZVMenuItem(R.drawable.menu_favorite, "Favorites", GOTO_FAVORITES));
		zvMenuItems.add(new ZVMenuItem(R.drawable.menu_venues, "Venues", GOTO_VENUES));
		zvMenuItems.add(new ZVMenuItem(true));
		
		zvMenuItems.add(new ZVMenuItem(R.drawable.menu_concerts, "Concerts", GOTO_MY_EVENTS));
		zvMenuItems.add(new ZVMenuItem(R.drawable.menu_sports, "Sports", GOTO_MY_EVENTS));
		zvMenuItems.add(new ZVMenuItem(R.drawable.menu_nightlife, "Nightlife", GOTO_MY_EVENTS));
		zvMenuItems.add(new ZVMenuItem(R.drawable.menu_art, "Art", GOTO_MY_EVENTS));
		zvMenuItems.add(new ZVMenuItem(R.drawable.menu_social, "Social", GOTO_MY_EVENTS));
		zvMenuItems.add(new ZVMenuItem(true));
		
		zvMenuItems.add(new ZVMenuItem(R.drawable.menu_notification, "Notifications", GOTO_NOTIFICATION));
		zvMenuItems.add(new ZVMenuItem(R.drawable.menu_message, "Messages", GOTO_MESSAGE));
		zvMenuItems.add(new ZVMenuItem(true));
		
		zvMenuItems.add(new ZVMenuItem(R.drawable.menu_filter, "Interests", GOTO_FILTER));
		zvMenuItems.add(new ZVMenuItem(R.drawable.menu_share, "Share", SHARE));
		zvMenuItems.add(new ZVMenuItem(R.drawable.menu_logout, "Logout", LOGOUT));
		return zvMenuItems;
	}
	
	/**
	 * Only redraws the rows, so any count they show comes from the adapter.
	 */
	public void updateNotificationCount() {
		menuArrayAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Events actions give an EventsFragment of selectedEventType, and venues and favourites give
	 * their own fragments. Filter gives a map with mapOpenType 1. Anything else, including Map,
	 * Notifications and Messages, gives a map with mapOpenType 2.
	 */
	public static BaseFragment getFragment() {
		BaseFragment newContent = null;

		if (currentAction.equals(GOTO_FILTER)) {
			newContent = new EventsMapFragment();
			((EventsMapFragment)newContent).mapOpenType = 1;
		} else if (currentAction.equals(GOTO_MY_EVENTS)) {
			newContent = new EventsFragment();
			((EventsFragment)newContent).eventType = selectedEventType;
		} else if (currentAction.equals(GOTO_VENUES)) {
			newContent = new VenuesFragment();
		} else if (currentAction.equals(GOTO_FAVORITES)) {
			newContent = new FavoriteFragment();
		} else {
			newContent = new EventsMapFragment();
			((EventsMapFragment)newContent).mapOpenType = 2;
		}

		return newContent;
	}

	private void switchFragment(BaseFragment fragment) {

		// Does nothing when the fragment is detached or the host is not a HomeActivity.
		if (getActivity() == null)
			return;

		if (fragment == null)
			return;
		
		if (getActivity() instanceof HomeActivity) {
			((HomeActivity) getActivity()).switchContent(fragment);
		}
	}
	
	public void onShare()
	{
		// Sends a plain-text promotional message through the system share chooser.
		Intent share = new Intent(Intent.ACTION_SEND);
	    share.setType("text/plain");
	    share.putExtra(Intent.EXTRA_TEXT, "Zup lets you know whats up in your city every night.\n----------------------------------------------------------\nhttps://itunes.apple.com/us/app/blast/id906233467?mt=8");
	    
	    startActivity(Intent.createChooser(share, "Share"));
	}
}
