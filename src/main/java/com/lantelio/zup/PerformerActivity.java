/*
 * Shows one performer, taken from the static performer field, as a header with image, name and
 * follow toggle above a list of that performer's events. onCreate binds the views, fills the
 * header from what is already known, then calls loadData. loadData runs in two passes split by
 * isLoaded. The first pass shows a loading HUD, starts the detail and/or events request and the
 * follow-state request. The events or detail callback sets isLoaded and calls loadData again,
 * which hides the HUD and shows either the list or the empty layout. A tapped row hands its event
 * to TicketTabBarActivity through that class's static event field.
 */
package com.lantelio.zup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.lantelio.zup.adapter.EventsArrayAdapter;
import com.lantelio.zup.app.BaseAppStatusBar;
import com.lantelio.zup.customs.CircleImageView;
import com.lantelio.zup.customs.TinderHUD;
import com.lantelio.zup.interfaces.InterfaceHttpRequest;
import com.lantelio.zup.models.ZVEvent;
import com.lantelio.zup.models.ZVPerformer;
import com.lantelio.zup.stickylistheaders.StickyListHeadersListView;
import com.lantelio.zup.utils.image.SmartImageTask;
import com.lantelio.zup.utils.image.WebImageCache;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class PerformerActivity extends SherlockActivity {
	public static boolean	isFromMap = false;
	
	/**
	 * Static input read by onCreate, so a caller must assign it before starting this activity.
	 * getPerformerInfo replaces it with a newly parsed instance.
	 */
	public static ZVPerformer performer = null;
	TinderHUD hud = null;
	
	Context context;
	TextView				navTitleTextView;
	
	RelativeLayout containerLayout;
	LinearLayout emptyLayout;
	TextView firstTextView;
	TextView secondTextView;
	CircleImageView imageView;
	TextView nameTextView;
	Button followButton;
	
	StickyListHeadersListView listView;
	
	/**
	 * Picks the loadData pass. It is false until a network callback sets it, and it never goes
	 * back to false here.
	 */
	boolean isLoaded = false; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_performer);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getSupportActionBar().setTitle("");
		
		context = this;
		
		ActionBar mActionBar = getSupportActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		
		LayoutInflater mInflater = LayoutInflater.from(this);
	
		View mCustomView = mInflater.inflate(R.layout.navbar1, null);
		
		navTitleTextView = (TextView) mCustomView.findViewById(R.id.navTitleTextView);
		
		mCustomView.findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
				
			}
		});
		
		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);
		
		imageView = (CircleImageView)findViewById(R.id.imageView);
		nameTextView = (TextView)findViewById(R.id.nameTextView);
		followButton = (Button)findViewById(R.id.followButton);
		listView = (StickyListHeadersListView)findViewById(R.id.performerListView);
		emptyLayout = (LinearLayout) findViewById(R.id.emptyLayout);
		firstTextView = (TextView) findViewById(R.id.firstTextView);
		secondTextView = (TextView) findViewById(R.id.secondTextView);
		containerLayout = (RelativeLayout) findViewById(R.id.containerLayout);
		BaseAppStatusBar.setAppStatusBar(this);
		
		// The header is filled before loading so cached name and image show under the HUD.
		// loadData and setActions both need the views found above.
		displayOverviewInfo();
		loadData();
		setActions();
		
	}
	private void setActions()
	{
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Intent intent = new Intent(context, TicketTabBarActivity.class);
				// The position is used as a direct index into performer.getEvents(), the same list
				// given to the adapter in loadData. The event travels through a static field, so
				// it is assigned before the start.
				TicketTabBarActivity.event = performer.getEvents().get(position);
				
				context.startActivity(intent);
				
			}
		});
		
		followButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The toggle is optimistic: selection flips at once and the button stays disabled
				// until the request answers, so a second tap can't overlap it.
				followButton.setSelected(!followButton.isSelected());
				followButton.setEnabled(false);
				
				if (followButton.isSelected()) {
					performer.followWithResult(context, new InterfaceHttpRequest.HttpRequestSuccessListener() {
						
						@Override
						public void complete(boolean isSuccess) {
							
							// On failure the selection is put back to unselected; re-enabling
							// happens either way.
							if (!isSuccess) {
								followButton.setSelected(false);
							}
							followButton.setEnabled(true);
						}
					}).onRun();
				}
				else {
					performer.unfollowWithResult(context, new InterfaceHttpRequest.HttpRequestSuccessListener() {
						
						@Override
						public void complete(boolean isSuccess) {
								
							if (!isSuccess) {
								followButton.setSelected(true);
							}
							
							followButton.setEnabled(true);
						}
					}).onRun();
				}
			}
		});
	}
	private void displayOverviewInfo()
	{
		if (performer != null) {
			// use the cached image if it was already downloaded
			WebImageCache imageCache = new WebImageCache(context);
			// A cache hit shows the image at once with no download. On a miss the placeholder
			// shows and the listener swaps in the bitmap only if the download returned one.
			Bitmap bitmap = imageCache.get(performer.getImageUrl());
			
			if (bitmap != null) 
				imageView.setImageBitmap(bitmap);
			else
			{
				imageView.setImageResource(R.drawable.avatar_mingle);
				imageView.setImageUrl(performer.getImageUrl(), new SmartImageTask.OnCompleteListener() {
					
					@Override
					public void onComplete(Bitmap result) {
						if (result != null) {
							imageView.setImageBitmap(result);
						}
						
					}
					
					@Override
					public void onComplete() {
						
					}
				});
			}
			navTitleTextView.setText(performer.getName());
			nameTextView.setText(performer.getName());
			
			
		}
		
	}
	
	private void loadData()
	{
		if (isLoaded)
		{
			if (hud != null) {
				hud.hidWithAnimate();
			}
			// Null performer, null events and an empty list all give the empty message instead of
			// the list.
			if (performer == null || performer.getEvents() == null || performer.getEvents().size() == 0) {
				showEmptyNotify(true);
				listView.setVisibility(View.GONE);
			}
			else
			{
				showEmptyNotify(false);
				listView.setVisibility(View.VISIBLE);
				EventsArrayAdapter arrayAdapter = new EventsArrayAdapter(context, performer.getEvents());
				listView.setAdapter(arrayAdapter);
				
			}
		}
		else
		{
			// The HUD is created once and reused on later fetch passes.
			if (hud == null) 
				hud = new TinderHUD(context, containerLayout, R.drawable.avatar_mingle);
			hud.showWithAnimate();
			
			listView.setVisibility(View.GONE);
			
			// Performers that still need detail are fetched whole first, and getPerformerInfo then
			// chains to getPerformerEvents.
			if (performer.isNeedsMoreInfoFromServer())
				getPerformerInfo();
			else
				getPerformerEvents();
			
			// Follow state is requested alongside the data load and does not depend on isLoaded.
			getFollowState();
		}
	}
	private void getPerformerEvents()
	{
		JSONObject params = new JSONObject();
		
		try {
			// Only the first 100 events are requested, starting at offset 0.
			params.put("offset", 0);
			params.put("limit", 100);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		performer.getEventsWithParams(context, params, new InterfaceHttpRequest.HttpRequestListener() {
			
			@Override
			public void complete(ArrayList<?> resultArray) {
				
				// isLoaded is set even for a null or empty result so the second loadData pass
				// renders. In that case the performer keeps whatever events it already had.
				isLoaded = true;
				if (resultArray != null && resultArray.size() != 0) {
					// Sorting uses the elements' natural ordering.
					Collections.sort((ArrayList) resultArray);
					performer.setEvents((ArrayList<ZVEvent>) resultArray);
				}
				
				loadData();
			}
		}).onRun();
	}
	
	private void getPerformerInfo()
	{
		ZVPerformer.getPerformerWithIdentifier(context, performer.getIdentifier(), new InterfaceHttpRequest.HttpRequestJsonListener() {
			
			@Override
			public void complete(JSONObject result) {
				// The flag is cleared before the result is checked. On success the whole performer
				// is replaced, the header redrawn and the events fetched. On failure the events
				// are cleared so the render pass shows the empty message.
				performer.setNeedsMoreInfoFromServer(false);
				if (result != null) {
					
					performer = new ZVPerformer(result);
					displayOverviewInfo();
					
					getPerformerEvents();
				}
				else
				{
					isLoaded = true;
					performer.setEvents(null);
					loadData();
				}
					
				
			}
		}).onRun();
		
	}
	
	private void getFollowState()
	{
		// Disabled until the state is known. It stays disabled if the request fails, since only
		// success re-enables it.
		followButton.setEnabled(false);
		
		performer.getFollowStateWithResult(context, new InterfaceHttpRequest.GetFollowStateWithResultRequest() {
			
			@Override
			public void complete(boolean isSuccess, boolean isFollow) {
				if (isSuccess) {
					followButton.setEnabled(true);
					followButton.setSelected(isFollow);
				}
				
			}
		}).onRun();
		
	}
	
	
	private void showEmptyNotify(boolean isShow)
	{
		if (isShow) {
			
			emptyLayout.setVisibility(View.VISIBLE);
			
			// Only the first text view is filled; secondTextView keeps its layout text.
			String firstString = "Looks like there are no events at "+performer.getName()+" at the moment!";
			
			firstTextView.setText(firstString);
			
		}
		else
			emptyLayout.setVisibility(View.GONE);
	}
}
