/*
 * Hosts the main screen, with a content fragment in front and a MenuFragment behind it in a
 * sliding menu, under a custom action bar whose search button and title follow the current
 * content. mContent holds the fragment on show. onCreate restores it from saved state or falls
 * back to MenuFragment.getFragment(), and switchContent replaces it later, updating search
 * visibility, touch mode and title the same way onCreate does. Several checks compare mContent's
 * exact class with EventsMapFragment to route search taps and touch events to the map. onCreate
 * also fills the static fragmentManager and frameHeight for other code to read.
 */
package com.lantelio.zup;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantelio.zup.app.BaseActivity;
import com.lantelio.zup.app.BaseAppStatusBar;
import com.lantelio.zup.customs.CustomImageButton;
import com.lantelio.zup.fragments.BaseFragment;
import com.lantelio.zup.fragments.EventsMapFragment;
import com.lantelio.zup.fragments.MenuFragment;
import com.loopj.android.http.AsyncHttpClient;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ConnectionPoolTimeoutException;

@SuppressLint({ "NewApi", "InflateParams" })
public class HomeActivity extends BaseActivity {

	// Non-null once onCreate has run; the class checks, touch dispatch and state saving all
	// dereference it.
	private BaseFragment mContent;
	// Static, so it holds the manager of whichever instance ran onCreate last.
	public static FragmentManager fragmentManager;
	public static int frameHeight = 0;
	CustomImageButton mSearchButton;
	private TextView navTitle;

	// Hands the app name string resource to BaseActivity.
	public HomeActivity() {
		super(R.string.app_name);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		fragmentManager = getSupportFragmentManager();
		
		AsyncHttpClient.allowRetryExceptionClass(java.io.IOException.class);
		AsyncHttpClient.allowRetryExceptionClass(SocketTimeoutException.class);
		AsyncHttpClient.allowRetryExceptionClass(ConnectTimeoutException.class);
		AsyncHttpClient.blockRetryExceptionClass(UnknownHostException.class);
		AsyncHttpClient.blockRetryExceptionClass(ConnectionPoolTimeoutException.class);
		// A static setting: redirects are followed for every HttpURLConnection in the process, not
		// just this screen's.
		java.net.HttpURLConnection.setFollowRedirects(true);		
		
	    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.getSupportActionBar().setTitle("");

		// restore the content fragment if it was saved
	    if (savedInstanceState != null)
	      mContent = (BaseFragment) fragmentManager.getFragment(savedInstanceState, "mContent");
	    // Covers a fresh start, or saved state with nothing under the "mContent" key.
	    if (mContent == null)
	      mContent = MenuFragment.getFragment();

	    // set the Above View
	    setContentView(R.layout.activity_home_content_frame);
	    // The content fragment goes into the front frame and a fresh MenuFragment into the behind
	    // frame; commit() queues each transaction instead of running it at once.
	    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent).commit();
		    
	    // set the Behind View
	    setBehindContentView(R.layout.menu_frame);
	    getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new MenuFragment()).commit();	    

	    // setting sliding behaviors
	    setTouchModeAbove();    	
		
		com.actionbarsherlock.app.ActionBar mActionBar = getSupportActionBar();
		mActionBar.setDisplayShowHomeEnabled(false); 
		mActionBar.setDisplayShowTitleEnabled(false);

		// custom view
		LayoutInflater mInflater = LayoutInflater.from(this);
	    View mCustomView = mInflater.inflate(R.layout.navbar, null);    
	
	    View menuButton = mCustomView.findViewById(R.id.menuButton);
		menuButton.setOnClickListener(new View.OnClickListener() {
	    	
	    	@Override
			public void onClick(View view) { 
	    		toggle();
	    	}
	    });

		mSearchButton = (CustomImageButton)mCustomView.findViewById(R.id.searchButton);
		mSearchButton.setOnClickListener(new View.OnClickListener() {
					    	
	    	@Override
			public void onClick(View view) { 
	    		// getClass() == matches EventsMapFragment itself only, not its subclasses.
	    		if(mContent.getClass() == EventsMapFragment.class){
	    			((EventsMapFragment)mContent).onSearchEvent();
	    		}
	    	}
	    });	    

	    if(mContent.getClass() == EventsMapFragment.class){
			mSearchButton.setVisibility(View.VISIBLE);
	    }else{
		    mSearchButton.setVisibility(View.GONE);
	    }
	    
	    navTitle = (TextView) mCustomView.findViewById(R.id.navTitleTextView);
	    // The title comes from MenuFragment's static navTitleString, which switchContent reads
	    // again after each switch.
	    navTitle.setText(MenuFragment.navTitleString);

	    mActionBar.setCustomView(mCustomView);
	    mActionBar.setDisplayShowCustomEnabled(true);
	    
		BaseAppStatusBar.setAppStatusBar(this);
		
		FrameLayout frameLayout = (FrameLayout)this.findViewById(R.id.content_frame);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int height = metrics.heightPixels;
		// Sizes the content frame as the screen height minus the top padding and pushes it down by
		// the action bar height; for example, 1920 px minus 100 px of padding gives frameHeight
		// 1820.
		frameHeight = height - BaseAppStatusBar.getActivityTopPadding(this);
		params.topMargin = BaseAppStatusBar.getActionbarHeight(this);
		params.height = frameHeight;
		frameLayout.setLayoutParams(params);		
	}
	
	public void setNavTitle(String navTitleString){
	      navTitle.setText(navTitleString);
	}

	@Override
	public void onSaveInstanceState(Bundle outState){
	    super.onSaveInstanceState(outState);
	    // Saved under the same key that onCreate reads back.
	    fragmentManager.putFragment(outState, "mContent", mContent);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev){

		// The map fragment sees every touch first; the event still goes on to super, so both the
		// map and normal dispatch handle it.
		if(mContent.getClass() == EventsMapFragment.class){
			((EventsMapFragment)mContent).onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	    }
	
	public void switchContent(BaseFragment fragment) {
		// mContent and the search button change before the transaction is queued, so later clicks
		// and touches already use the new fragment.
		mContent = fragment;
		 if(mContent.getClass() == EventsMapFragment.class){
			mSearchButton.setVisibility(View.VISIBLE);
		 }else{
			 mSearchButton.setVisibility(View.GONE);
		 }
		fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
		// Slides the menu away so the new content is in view.
		getSlidingMenu().showContent();
		setTouchModeAbove();
	    navTitle.setText(MenuFragment.navTitleString);
	 }
	private void setTouchModeAbove(){
	    // The map uses touch mode 2 and any other content mode 1; this is recomputed from mContent
	    // on each switch.
	    if(mContent.getClass() == EventsMapFragment.class){
			  getSlidingMenu().setTouchModeAbove(2);
	     }else{
	    	 getSlidingMenu().setTouchModeAbove(1);
	     }	 
    }
}
