/*
 * Shows one event, taken from the static event field, in four tabs: ticket, information, photos
 * and attendees. onCreate builds the action bar and tab listeners, then calls initFrame in two
 * passes split by isLoaded. The first pass shows a loading image and disables the tabs. If the
 * event needs detail it fetches it; otherwise it marks loaded at once. The second pass shows the
 * empty layout when event is null, or else the starting tab. getFragment resolves the tab number,
 * builds each tab's fragment once and restyles the tab buttons.
 */
package com.lantelio.zup;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.lantelio.zup.app.BaseAppStatusBar;
import com.lantelio.zup.fragments.TicketAttendeesFragment;
import com.lantelio.zup.fragments.TicketFragment;
import com.lantelio.zup.fragments.TicketInfoFragment;
import com.lantelio.zup.fragments.TicketPhotosFragment;
import com.lantelio.zup.global.Constants;
import com.lantelio.zup.interfaces.InterfaceHttpRequest;
import com.lantelio.zup.models.ZVEvent;

import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class TicketTabBarActivity extends SherlockFragmentActivity {
	Button ticketTabButton;
	Button informationTabButton;
	Button photosTabButton;
	Button attendeesTabButton;
	
	TextView titleTextView;
	
	RelativeLayout emptyLayout;
	ImageView loadingImageView;
	
	/**
	 * Tab numbers shared by getFragment, selectTabButton and the click listeners. Any other value
	 * selects nothing.
	 */
	private static final int TICKET	= 0;
	private static final int INFORMATION = 1;
	private static final int PHOTOS = 2;
	private static final int ATTENDEES = 3;
	
	/**
	 * -1 means no tab chosen yet, so the first getFragment call picks the default tab.
	 */
	private int currentTabNumber =  -1;
    
	/**
	 * Starts false, so initFrame first fetches the event when it needs more detail, then renders.
	 * The server-fetch branch runs only while this is false.
	 */
	private boolean isLoaded = false;
	
	/**
	 * Static input that a caller must assign before starting this activity. A successful fetch
	 * updates it in place with parseJson. A failed fetch sets it to null, which clears it for the
	 * whole process.
	 */
	public static ZVEvent event = null;
	/**
	 * When true, the first default-tab choice opens attendees instead of ticket or information.
	 */
	public static boolean	isTapAttendees = false;
	
    private Fragment mTabContent;
    
    /**
     * One fragment per tab, each built with event on its first use and reused on every later
     * switch for the life of this activity.
     */
    private	TicketFragment ticketFragment = null;
    private	TicketInfoFragment informationFragment = null;
    private	TicketPhotosFragment photostFragment = null;
    private	TicketAttendeesFragment attendeesFragment = null;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_ticket_tabbar);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		BaseAppStatusBar.setAppStatusBar(this);
		
		setActionBar();
		setTabButtons();
			
		emptyLayout = (RelativeLayout)findViewById(R.id.ticketEmptyLayout);
		loadingImageView = (ImageView)findViewById(R.id.loadingImageView);
		
		// Runs after setTabButtons because setTabButtonEnable and getFragment use the buttons
		// found there.
		initFrame();
		
	}
	
	private void initFrame()
	{
		if (isLoaded)
		{
			loadingImageView.setVisibility(View.GONE);
			
			if (event == null)
			{
				setTabButtonEnable(false);
				emptyLayout.setVisibility(View.VISIBLE);
				
			}
			else
			{
				emptyLayout.setVisibility(View.GONE);
				setTabButtonEnable(true);
				// On first render currentTabNumber is -1, so getFragment picks the default tab.
				// For example, a "free" event without isTapAttendees opens information.
				mTabContent = getFragment(currentTabNumber);
				getSupportFragmentManager().beginTransaction().replace(R.id.tab_content_frame, mTabContent).commit();
				
			}
		}
		else
		{
			loadingImageView.setVisibility(View.VISIBLE);
			setTabButtonEnable(false);
			
			// A null event skips the fetch and reaches the loaded pass, which shows the empty
			// layout.
			if (event != null && event.isNeedsMoreInfoFromServer()) 
			{
				ZVEvent.getEventWithIdentifier(this, event.getIdentifier(), new InterfaceHttpRequest.HttpRequestJsonListener() {
					
					@Override
					public void complete(JSONObject result) {
						// Set before branching so the recursive initFrame call takes the render
						// pass whether the fetch worked or failed.
						isLoaded = true;
						if (result == null)
							event = null;
						else							
							event.parseJson(result);
						
						initFrame();
						
					}
				}).onRun();
			}
			else
			{
				isLoaded = true;
				initFrame();
			}
		}
	}
	
	
	@SuppressLint("InflateParams")
	private void setActionBar()
	{
		
		ActionBar mActionBar = getSupportActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		
		LayoutInflater mInflater = LayoutInflater.from(this);
	
		View mCustomView = mInflater.inflate(R.layout.ticket_navbar, null);
		
		titleTextView = (TextView) mCustomView.findViewById(R.id.navTitleTextView);
		
		mCustomView.findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
				
			}
		});
		
		// The share button is hidden, and its listener does nothing.
		mCustomView.findViewById(R.id.shareButton).setVisibility(View.GONE);
		
		mCustomView.findViewById(R.id.shareButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
			}
		});
		
		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);
	}
	
	@SuppressLint("DefaultLocale")
	private void setTabButtons()
	{
		ticketTabButton = (Button)findViewById(R.id.ticketsTabButton);
		informationTabButton = (Button)findViewById(R.id.informationTabButton);
		photosTabButton = (Button)findViewById(R.id.photosTabButton);
		attendeesTabButton = (Button)findViewById(R.id.attendeesTabButon);
		
		// Listeners are attached only when event is non-null at creation. getTicketPrice must then
		// be non-null, or toUpperCase throws.
		if (event != null) 
		{
	
			// The match ignores case, so "Free" and "free" both hide the ticket tab.
			if (event.getTicketPrice().toUpperCase().equals("FREE"))
				ticketTabButton.setVisibility(View.GONE);			
				
			ticketTabButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					switchContent(getFragment(TICKET));
					
				}
			});
			
			informationTabButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					switchContent(getFragment(INFORMATION));
					
				}
			});
			
			photosTabButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					switchContent(getFragment(PHOTOS));
					
				}
			});
			
			attendeesTabButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					switchContent(getFragment(ATTENDEES));
					
				}
			});
		}
	}
	
	private void setTabButtonEnable(boolean isEnable)
	{
		ticketTabButton.setEnabled(isEnable);
		informationTabButton.setEnabled(isEnable);
		photosTabButton.setEnabled(isEnable);
		attendeesTabButton.setEnabled(isEnable);
	}
	
	public void switchContent(Fragment fragment) {
		mTabContent = fragment;
		// Button styling was already updated inside getFragment, which each listener calls before
		// passing its result here.
		getSupportFragmentManager().beginTransaction().replace(R.id.tab_content_frame, fragment).commit();
	}
	
	public void setTitleText(String title)
	{
		titleTextView.setText(title);
	}
	
	private Fragment getFragment(int tab) 
	{
		// Default choice: isTapAttendees gives 3. Otherwise a price matching "FREE" gives 1, and
		// anything else, including a null event, gives 0.
		if (tab  == -1) 
		{
			if (isTapAttendees) {
				tab = ATTENDEES;
				// Read once, so a screen opened later from a list starts on its default tab.
				isTapAttendees = false;
			}
			else
			{
				if (event != null && event.getTicketPrice().toUpperCase().equals("FREE"))
					tab = INFORMATION;
				else
					tab = TICKET;
			}
		}
		
		// Stored before the switch because selectTabButton reads this field, not its own argument.
		currentTabNumber = tab;
		
		// An unknown number leaves mTabContent as it was.
		switch (currentTabNumber) 
		{
		
		case TICKET:
			if (ticketFragment == null)
				ticketFragment = new TicketFragment(event);
			
			mTabContent = ticketFragment;
			break;
	
			
		case INFORMATION:
			
			if (informationFragment == null)
				informationFragment = new TicketInfoFragment(event);
			
			mTabContent = informationFragment;
			
		break;
		
		case PHOTOS:
			
			if (photostFragment == null)
				photostFragment = new TicketPhotosFragment(event);
			
			mTabContent = photostFragment;
		
		break;
		
		case ATTENDEES:
			if (attendeesFragment == null)
				attendeesFragment = new TicketAttendeesFragment(event);
			
			mTabContent = attendeesFragment;
		
		break;
		
		default:
			break;
		}
		
		selectTabButton(tab);
		
		return  mTabContent;
	}
	
	private void selectTabButton(int tab)
	{
	
		// Every button is first reset to the unselected colour and icon, so only the current tab
		// ends up highlighted.
		ticketTabButton.setTextColor(Constants.TAB_BUTTON_COLOR);
		informationTabButton.setTextColor(Constants.TAB_BUTTON_COLOR);
		photosTabButton.setTextColor(Constants.TAB_BUTTON_COLOR);
		attendeesTabButton.setTextColor(Constants.TAB_BUTTON_COLOR);
		
		ticketTabButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.tab_ticket), null, null );
		informationTabButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.tab_info), null, null );
		photosTabButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.tab_ticket_photo), null, null );
		attendeesTabButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.tab_ticket_attendees), null, null );
	
		
		// Same value as the tab argument, since getFragment assigns currentTabNumber just before
		// calling here.
		switch (currentTabNumber) {
		case TICKET:
			
			ticketTabButton.setTextColor(Constants.TAB_SELECTED_BUTTON_COLOR);
			ticketTabButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.tab_ticket_selected), null, null );
			break;
			
		case INFORMATION:
			informationTabButton.setTextColor(Constants.TAB_SELECTED_BUTTON_COLOR);
			informationTabButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.tab_info_selected), null, null );
			break;
		case PHOTOS:
			
			photosTabButton.setTextColor(Constants.TAB_SELECTED_BUTTON_COLOR);
			photosTabButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.tab_ticket_photo_selected), null, null );
			break;
			
		case ATTENDEES:
			attendeesTabButton.setTextColor(Constants.TAB_SELECTED_BUTTON_COLOR);
			attendeesTabButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.tab_ticket_attendees_selected), null, null );
			break;
			
		default:
			break;
		}
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
}
