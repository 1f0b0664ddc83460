/*
 * Hosts a two-step phone check, a number step (ConfirmPhoneNumberFragment) and a code step
 * (VerifyCodeFragment), in one content frame, with mContent tracking the shown fragment.
 * switchContent swaps the step and sets the action-bar back and skip buttons to match. Skip marks
 * verification as done and closes the screen. Back leaves the screen only once verification is
 * done; before that it only returns from the code step to the number step. The current fragment is
 * saved in onSaveInstanceState and restored in onCreate.
 */
package com.lantelio.zup;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.lantelio.zup.app.BaseAppStatusBar;
import com.lantelio.zup.app.SBAppManager;
import com.lantelio.zup.customs.CustomImageButton;
import com.lantelio.zup.fragments.BaseFragment;
import com.lantelio.zup.fragments.ConfirmPhoneNumberFragment;
import com.lantelio.zup.fragments.EventsMapFragment;
import com.lantelio.zup.fragments.VerifyCodeFragment;

@SuppressLint("InflateParams")
public class PhoneVerificationActivity extends SherlockFragmentActivity {
	public static final String FRAGMENT_NAME =  "verification_fragment";
	/**
	 * onBackPressed, dispatchTouchEvent and the button visibility all branch on this, so every
	 * fragment swap must go through switchContent.
	 */
	private BaseFragment 	mContent;
	public FragmentManager fragmentManager;
	Context context;
	TextView navTitleTextView;
	CustomImageButton backButton;
	SBAppManager appManager;
	
	Button skipButton;
	
	public ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_performer);
		fragmentManager = getSupportFragmentManager();
		progressDialog = new ProgressDialog(this);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getSupportActionBar().setTitle("");
		
		if (savedInstanceState != null) {
			// Reads the fragment stored by onSaveInstanceState under the same literal key. With no
			// saved state it starts on the number step.
			mContent = (BaseFragment)fragmentManager.getFragment(savedInstanceState, "FRAGMENT_NAME");
		}
		if (mContent == null) {
			mContent = new ConfirmPhoneNumberFragment();
		}
		
		setContentView(R.layout.activity_home_content_frame);
		getSupportFragmentManager()
		.beginTransaction()
		.replace(R.id.content_frame, mContent).commit();
		
		
		context = this;
		
		ActionBar mActionBar = getSupportActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		
		LayoutInflater mInflater = LayoutInflater.from(this);
	
		View mCustomView = mInflater.inflate(R.layout.navbar2, null);
		
		navTitleTextView = (TextView) mCustomView.findViewById(R.id.navTitleTextView);
		backButton = (CustomImageButton)mCustomView.findViewById(R.id.backButton);
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
				
			}
		});
		// The number step has no back button.
		if (mContent instanceof ConfirmPhoneNumberFragment) {
			backButton.setVisibility(View.GONE);
		}
		
		appManager = SBAppManager.sharedmanager(context);
		
		skipButton = (Button)mCustomView.findViewById(R.id.skipButton);
		skipButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Setting didPhoneVerification also makes later back presses fall through to the
				// default behaviour.
				appManager.setDidPhoneVerification(true);
				finish();
				
			}
		});
		
		// Skip is offered only when isPhoneVerification is false.
		if (appManager.isPhoneVerification()) 
			skipButton.setVisibility(View.GONE);
		else
			skipButton.setVisibility(View.VISIBLE);
		
		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);
		
		BaseAppStatusBar.setAppStatusBar(this);
		
	}
	
	@Override
	public void onBackPressed() {
		if (appManager.isDidPhoneVerification()) {
			super.onBackPressed();
		}
		else
		{
			// before verification is done, back only returns from the code step to the number step
			if (mContent instanceof VerifyCodeFragment) {
				switchContent(new ConfirmPhoneNumberFragment());
				
			}
		}
	}
	
	public void setNavTitle(String title)
	{
		navTitleTextView.setText(title);
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		fragmentManager.putFragment(outState, "FRAGMENT_NAME", mContent);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The class is matched exactly, and subclasses are not included. The map fragment sees
		// each touch first, then normal dispatch still runs.
		if (mContent.getClass() == EventsMapFragment.class)
		{
			 ((EventsMapFragment)mContent).onTouchEvent(ev);
		}
		
		return super.dispatchTouchEvent(ev);
	}
	
	public void switchContent(BaseFragment fragment) {
		
		mContent =  fragment;
		
		fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
		
		// The number step hides back and shows skip only when isPhoneVerification is false, as
		// onCreate does. Every other step shows back and hides skip.
		if (fragment instanceof ConfirmPhoneNumberFragment) {
			backButton.setVisibility(View.GONE);
			if (!appManager.isPhoneVerification()) 			
				skipButton.setVisibility(View.VISIBLE);
		}
		else
		{
			backButton.setVisibility(View.VISIBLE);
			skipButton.setVisibility(View.GONE);
		}
		
	}
	
	public void showProgressDialog()
	{
		// The dialog was created once in onCreate and is reused on each call.
		progressDialog.show();
	}
	
	
}
