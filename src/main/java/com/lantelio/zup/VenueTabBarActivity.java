/*
 * Shows one venue in a screen with three tabs (events, information, photos) whose fragments swap
 * in and out of a single content frame. The venue comes from a static field that must be set
 * before the activity is created. onCreate reads it to set the action-bar title, then either shows
 * the empty layout with the tabs disabled or loads the first tab's fragment. Each tab click goes
 * through getFragment, which records the current tab, creates that tab's fragment once with the
 * venue and restyles the buttons; switchContent then replaces the frame's content.
 */
package com.lantelio.zup;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.lantelio.zup.R;
import com.lantelio.zup.app.BaseAppStatusBar;
import com.lantelio.zup.customs.TinderHUD;
import com.lantelio.zup.fragments.VenueEventFragment;
import com.lantelio.zup.fragments.VenueInfoFragment;
import com.lantelio.zup.fragments.VenuePhotosFragment;
import com.lantelio.zup.global.Constants;
import com.lantelio.zup.models.ZVVenue;

public class VenueTabBarActivity extends SherlockFragmentActivity {
	Button eventsTabButton, informationTabButton, photosTabButton;
	RelativeLayout emptyLayout;
	TextView titleTextView;
	
	/**
	 * Static, so every instance reads the same value. It is read in onCreate for the title and the
	 * empty check, and each fragment keeps the value it was given when it was first created.
	 */
	public static ZVVenue venue = null;
	
	private static final int EVENTS = 0;
	private static final int INFORMATION = 1;
	private static final int PHOTOS = 2;

	/**
	 * -1 means no tab has been chosen yet. getFragment maps it to EVENTS, so the first frame after
	 * onCreate always shows events.
	 */
	private int currentTabNumber = -1;
	private Fragment mTabContent;
	/**
	 * Each tab's fragment is cached per activity, so switching back to a tab reuses the same
	 * instance instead of building a new one.
	 */
	private VenueEventFragment venueEventSfragment = null;
	private VenueInfoFragment informationFragment = null;
	private VenuePhotosFragment photostFragment = null;
	
	TinderHUD hud = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_venue_tabbar);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		BaseAppStatusBar.setAppStatusBar(VenueTabBarActivity.this);
		
		setActionBar();
		setTabButtons();
		
		// Looked up before initFrame runs, because initFrame shows this layout when there is no
		// venue.
		emptyLayout	= (RelativeLayout) findViewById(R.id.venueEmptyLayout);

		initFrame();
	}
	
	private void initFrame() {
		// With no venue the buttons are disabled, so their listeners cannot build fragments, and
		// only the empty layout is visible.
		if (venue == null) {
    		setTabButtonEnable(false);
    		emptyLayout.setVisibility(View.VISIBLE);
		}else {
			setTabButtonEnable(true);
			// currentTabNumber is still -1 on a fresh create, so this picks the events fragment
			// and highlights its button.
			mTabContent = getFragment(currentTabNumber);
			getSupportFragmentManager().beginTransaction().replace(R.id.tab_content_frame, mTabContent).commit();
		}
	}
	
	@SuppressLint("InflateParams")
	private void setActionBar() {
		final ActionBar mActionBar = getSupportActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
 
		// Inflated without a parent because the action bar takes the view as its custom view
		// below; the annotation silences the lint warning about this.
		View mCustomView = LayoutInflater.from(this).inflate(R.layout.ticket_navbar, null);
		titleTextView = (TextView)mCustomView.findViewById(R.id.navTitleTextView);
		if (venue != null) {
			titleTextView.setText(venue.getName());
		}
		
		mCustomView.findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() 
		{
		    @Override
		    public void onClick(View v) 
		    {
		    	onBackPressed();
		    }
		});
		// The shared navbar layout includes a share button, which this screen hides.
		mCustomView.findViewById(R.id.shareButton).setVisibility(View.GONE);
		
		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);
	}
	
	@SuppressLint("DefaultLocale")
	private void setTabButtons() {
		eventsTabButton = (Button)findViewById(R.id.eventsTabButton);
		informationTabButton = (Button)findViewById(R.id.informationTabButton);
		photosTabButton = (Button)findViewById(R.id.photosTabButton);
		
		eventsTabButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Each tab listener calls getFragment first, which updates currentTabNumber and
				// the button styles before the frame is swapped.
				switchContent(getFragment(EVENTS));
			}
		});
		
		informationTabButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				switchContent(getFragment(INFORMATION));
			}
		});
		
		photosTabButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				switchContent(getFragment(PHOTOS));
			}
		});
	}
	
	private void setTabButtonEnable(boolean isEnable) {
		eventsTabButton.setEnabled(isEnable);
		informationTabButton.setEnabled(isEnable);
		photosTabButton.setEnabled(isEnable);
	}

	/**
	 * The replace is not added to the back stack, so Back leaves the activity rather than
	 * returning to the previous tab.
	 */
	public void switchContent(Fragment fragment) {
		mTabContent = fragment;
		getSupportFragmentManager().beginTransaction().replace(R.id.tab_content_frame, fragment).commit();
	}
	
	/**
	 * titleTextView is assigned in setActionBar, so this works only once onCreate has run.
	 */
	public void setTitleText(String title){
		titleTextView.setText(title);
	}
	
	private Fragment getFragment(int tab) {
		// Example: initFrame passes -1 on first load; it becomes EVENTS (0), is stored in
		// currentTabNumber and selects the events fragment.
		if (tab == -1) tab = EVENTS;
		
		currentTabNumber = tab;
		switch (currentTabNumber) {
		case EVENTS:
			if (venueEventSfragment == null) {
				venueEventSfragment = new VenueEventFragment(venue);
			}
			mTabContent = venueEventSfragment;
			break;

		case INFORMATION:
			if (informationFragment == null) {
				informationFragment = new VenueInfoFragment(venue);
			}
			mTabContent = informationFragment;
			break;

		case PHOTOS:
			if (photostFragment == null) {
				photostFragment = new VenuePhotosFragment(venue);
			}
			mTabContent = photostFragment;
			break;
		}
		selectTabButton(tab);
		return mTabContent;
	}
	
	/**
	 * Resets all three buttons to the normal colour and icon, then marks one as selected. The
	 * choice comes from currentTabNumber, which getFragment sets just before calling this.
	 */
	private void selectTabButton(int tab)
	{
		eventsTabButton.setTextColor(Constants.TAB_BUTTON_COLOR);
		informationTabButton.setTextColor(Constants.TAB_BUTTON_COLOR);
		photosTabButton.setTextColor(Constants.TAB_BUTTON_COLOR);
		
		eventsTabButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.tab_venue_events), null, null);
		informationTabButton.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.tab_info), null, null);
		photosTabButton.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.tab_venue_photos), null, null);
		
		switch (currentTabNumber) 
		{
			case EVENTS:
				eventsTabButton.setTextColor(Constants.TAB_SELECTED_BUTTON_COLOR);
				eventsTabButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.tab_venue_events_selected), null, null);
				break;
				
			case INFORMATION:
				informationTabButton.setTextColor(Constants.TAB_SELECTED_BUTTON_COLOR);
				informationTabButton.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.tab_info_selected), null, null);
				break;
				
			case PHOTOS:
				photosTabButton.setTextColor(Constants.TAB_SELECTED_BUTTON_COLOR);
				photosTabButton.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.tab_venue_photos_selected), null, null);
				break;
		}
	}
	
    @Override
	public void onDestroy() {
        super.onDestroy();
    }
}
