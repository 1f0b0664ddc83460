/*
 * Shows the interest categories with the user's current picks ticked, and keeps a list of picked
 * identifiers in step with taps. onCreate sets up the action bar, shows a progress dialog and
 * calls loadInterests. loadInterests chains two requests, the user's picked identifiers first and
 * then the full interest list, and only after both arrive does it mark matching subcategories and
 * set the adapter. selectInterest and deselectInterest edit userInterests and raise the shared
 * interest-changed flag, which onStop lowers again.
 */
package com.lantelio.zup;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.lantelio.zup.adapter.FilterInterestsArrayAdapter;
import com.lantelio.zup.app.BaseAppStatusBar;
import com.lantelio.zup.app.SBAppManager;
import com.lantelio.zup.interfaces.InterfaceFilterInterests;
import com.lantelio.zup.interfaces.InterfaceHttpRequest;
import com.lantelio.zup.models.ZVInterest;
import com.lantelio.zup.models.ZVInterestsCellData;
import com.loopj.android.http.AsyncHttpClient;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ConnectionPoolTimeoutException;

@SuppressLint({ "NewApi", "InflateParams" })
public class FilterInterestsActivity extends SherlockActivity implements InterfaceFilterInterests {

	ListView mFilterInterestsListView;
	// Full category list from the second request; loadInterests sets the select state on each
	// ZVInterest's subcategories.
	ArrayList<ZVInterest> interests;
	// Picked subcategory identifiers: empty from onCreate, replaced by the first response, then
	// edited by the select callbacks.
	ArrayList<Integer> userInterests;
	ProgressDialog dialog = null;
	
	ArrayList<?> sectionArray; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filter_interests);
		
		// These are static AsyncHttpClient settings, so they hold for every client in the process:
		// IO errors and timeouts may be retried, while unknown hosts and pool timeouts may not.
		AsyncHttpClient.allowRetryExceptionClass(java.io.IOException.class);
		AsyncHttpClient.allowRetryExceptionClass(SocketTimeoutException.class);
		AsyncHttpClient.allowRetryExceptionClass(ConnectTimeoutException.class);
		AsyncHttpClient.blockRetryExceptionClass(UnknownHostException.class);
		AsyncHttpClient.blockRetryExceptionClass(ConnectionPoolTimeoutException.class);

		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.getSupportActionBar().setTitle("");
		com.actionbarsherlock.app.ActionBar mActionBar = getSupportActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);

		LayoutInflater mInflater = LayoutInflater.from(this);
		View mCustomView = mInflater.inflate(R.layout.navbar1, null);

		View backButton = mCustomView.findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(FilterInterestsActivity.this, HomeActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP brings an existing HomeActivity forward and closes the
				// activities above it, this one included, instead of stacking a new home.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);			
				startActivity(i);
			}
		}); 

		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);

		// ListView
		mFilterInterestsListView = (ListView) this.findViewById(R.id.filterInterestsListView);

		// The dialog stays up until loadInterests ends, and each of its three outcomes dismisses
		// it.
		dialog = new ProgressDialog(this);
		dialog.setMessage("Loading...");
		dialog.show();
		    
		BaseAppStatusBar.setAppStatusBar(this);

		// Gives the select callbacks a list to edit before the first response replaces it.
		userInterests = new ArrayList<Integer>();

		// Get interests
		loadInterests();

	}

	@Override
	public void onBackPressed() {
		
	}	

	@Override
	public void onStop() {
		SBAppManager.sharedmanager(this).setInterestChanged(false);
		super.onStop();
    }


	private void loadInterests() {
		// The second request starts only inside this callback, so userInterests is already set
		// when the matching loop reads it.
		ZVInterest.getUserInterestsWithResult(this, new InterfaceHttpRequest.HttpRequestListener() {

			@Override
			public void complete(ArrayList<?> resultArray) {
				if (resultArray != null) {
					userInterests = (ArrayList<Integer>) resultArray;
					ZVInterest.getInterestsWithResult(FilterInterestsActivity.this, new InterfaceHttpRequest.HttpRequestListener(){
			
						@Override
						public void complete(ArrayList<?> resultArray) {
							if (resultArray != null) {
			
								// Matching uses up a copy so the kept userInterests is not shrunk.
								// Each matched id is removed, so an id marks only its first
								// subcategory: for user ids [3, 7], subcategory "7" matches at
								// k=1, the copy becomes [3], and a later subcategory "7" stays
								// unselected.
								ArrayList<Integer> uinterests = (ArrayList<Integer>)userInterests.clone();
								interests = (ArrayList<ZVInterest>)resultArray;
								for(int i=0;i<interests.size();i++){
									ZVInterest interest = interests.get(i);
									for(int j=0;j<interest.getSubCategoyCount();j++){
									
										ZVInterestsCellData subCategory = interest.getSubCategory(j);

										for(int k=0;k<uinterests.size();k++){
											// The identifier is a string and is parsed here.
											// Comparing an int with uinterests.get(k) unboxes the
											// Integer, so values are compared, not references.
											if(Integer.parseInt(subCategory.getIdentifier()) == uinterests.get(k)){
												//Select
												subCategory.setSelectState(true);
												uinterests.remove(k);
												break;
											}
										}
									}
								}

								mFilterInterestsListView.setAdapter(new FilterInterestsArrayAdapter(FilterInterestsActivity.this, interests));
								dialog.dismiss();
								
							} else {
								
								dialog.dismiss();
								Toast.makeText(FilterInterestsActivity.this,
										"Failure get interests", Toast.LENGTH_LONG)
										.show();	
								}
						}
					}).onRun();
		    		
				} else {
					dialog.dismiss();
					Toast.makeText(FilterInterestsActivity.this,
							"Failure get user interests", Toast.LENGTH_LONG)
							.show();							
				}
			}
		}).onRun();
	}

	@Override
	public void selectInterest(ZVInterestsCellData interest) {
		SBAppManager.sharedmanager(this).setInterestChanged(true);
		// Appends without a duplicate check, and deselectInterest removes only the first match, so
		// each select needs its own deselect.
		userInterests.add(Integer.parseInt(interest.getIdentifier()));
	}

	@Override
	public void deselectInterest(ZVInterestsCellData interest) {
		SBAppManager.sharedmanager(this).setInterestChanged(true);
		int identifier = Integer.parseInt(interest.getIdentifier());
		// Removes the first equal id by index; an id not in the list leaves the list unchanged.
		for(int i=0;i<userInterests.size();i++){
			if(identifier == userInterests.get(i)){
				userInterests.remove(i);
				break;
			}
		}
	}
}
