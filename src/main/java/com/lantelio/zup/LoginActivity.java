/*
 * Runs the sign-in flow. It first checks the server, then logs in by one of three routes: through
 * the login callbacks that FacebookLoginActivity declares, by an existing guest email, or by
 * registering a new guest. It then steps through phone verification and the contacts question
 * before opening FilterInterestsActivity. Every route ends in loginSuccess or loginFailure, and
 * loginSuccess reads SBAppManager flags to pick the next step, so a later onResume can enter it
 * again to take the following step. progressDialog is shared by all steps, and callbacks test it
 * for null because onDestroy clears it.
 */
package com.lantelio.zup;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lantelio.zup.app.SBAppManager;
import com.lantelio.zup.customs.CustomViewHighLight;
import com.lantelio.zup.interfaces.InterfaceHttpRequest;
import com.lantelio.zup.models.ZVDataManager;
import com.lantelio.zup.models.ZVUser;
import com.lantelio.zup.utils.AlertUtil;
import com.loopj.android.http.AsyncHttpClient;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ConnectionPoolTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends FacebookLoginActivity {

	SBAppManager appManager;
	Context context;
	CustomViewHighLight btnFacebook;
	LinearLayout layoutGuestLoginForm;
	ProgressDialog progressDialog;
	/**
	 * Stays false until the server check succeeds; it tells the first resume apart from later
	 * ones.
	 */
	boolean isGuestLoginChecked = false;
	
	public static LoginActivity newInstance() {
    	return new LoginActivity();
     }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AsyncHttpClient.allowRetryExceptionClass(java.io.IOException.class);
		AsyncHttpClient.allowRetryExceptionClass(SocketTimeoutException.class);
		AsyncHttpClient.allowRetryExceptionClass(ConnectTimeoutException.class);
		AsyncHttpClient.blockRetryExceptionClass(UnknownHostException.class);
		AsyncHttpClient.blockRetryExceptionClass(ConnectionPoolTimeoutException.class);
		
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	
		this.context = this;
		this.appManager = SBAppManager.sharedmanager(context);
		// Created once and reused for every message; onDestroy is the only place that sets it to
		// null.
		progressDialog = new ProgressDialog(this);

		btnFacebook = (CustomViewHighLight)findViewById(R.id.fb_login_button);
        layoutGuestLoginForm = (LinearLayout)findViewById(R.id.layoutGuestLoginForm);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Only the first resume runs the server check. Later resumes, such as returning from
		// PhoneVerificationActivity, go straight to loginSuccess when the login type is
		// LoginTypeGeneral or LoginTypeFacebook.
		if(isGuestLoginChecked){
		    if(appManager.getLoginType() == SBAppManager.LoginType.LoginTypeFacebook || appManager.getLoginType() == SBAppManager.LoginType.LoginTypeGeneral){
				loginSuccess();
		    }	
		}else{
		    checkingAbleGuestLogin();
		}
	}
	
	@Override
	public void onDestroy() {
		// The dialog is dismissed here so its window is not left attached to a destroyed activity.
		// A server answer that comes later finds it null and changes nothing.
		progressDialog.dismiss();
		progressDialog = null;
		super.onDestroy();
	}

	private void checkingAbleGuestLogin() {
		progressDialog.setMessage("Connecting to Server...");
		progressDialog.show();

		// Both ways to log in stay hidden until the server answers, and only a successful check
		// shows them again.
		btnFacebook.setVisibility(View.INVISIBLE);
		layoutGuestLoginForm.setVisibility(View.INVISIBLE);

		ZVUser.checkAbleGuestLoginWithResult(this, new InterfaceHttpRequest.HttpRequestSuccessListener() {
			
			@Override
			public void complete(boolean result) {
				if (progressDialog == null)
					return;
				progressDialog.hide();
				if (result) {
					isGuestLoginChecked = true;
					boolean isGuestLogin = SBAppManager.sharedmanager(LoginActivity.this).isGuestLoginEnabled();
					btnFacebook.setVisibility(View.VISIBLE);
					// The guest form is visible only when isGuestLoginEnabled() returns true.
					if(isGuestLogin){
						layoutGuestLoginForm.setVisibility(View.VISIBLE);
					}else{
						layoutGuestLoginForm.setVisibility(View.INVISIBLE);
					}
					// A login type stored earlier skips the buttons and goes straight on to
					// loginSuccess.
					if (appManager.getLoginType() == SBAppManager.LoginType.LoginTypeFacebook || appManager.getLoginType() == SBAppManager.LoginType.LoginTypeGeneral) {
						loginSuccess();
					}
				} else {
					// After a failed check, the alert's button closes this activity.
					AlertUtil.messageAlert(LoginActivity.this, "Server Error", "Server is not response. Please retry in a few minutes.", new DialogInterface.OnClickListener() {
		                   public void onClick(DialogInterface dialog, int id) {
		                	   finish();
		                   }
					});
				}
			}
		}).onRun();
	}

	public void onLoginWithEmail(View view) {
		// Reads the email field when tapped; an empty field is passed on as an empty string.
		guestLoginWithEmail(((EditText)findViewById(R.id.emailEditText)).getText().toString());
	}

	public void onRegister(View view) {
		// Final so the nested callbacks can still read it after the first request returns.
		final String email = ((EditText)findViewById(R.id.emailEditText)).getText().toString();
		loginStart();
		// A guest speaks by id and signature alone, not with the token of an earlier sign-in.
		appManager.setFbTokenID(null);
		// A new guest account, whose email and location are posted before it logs in.
		ZVUser.getUserForGuestWithResult(this, new InterfaceHttpRequest.HttpRequestJsonListener() {
			@Override
			public void complete(JSONObject guest) {
				if (!keepGuest(guest))
					return;
				JSONObject params = new JSONObject();
				try {
					// Reads getMyLocation twice. put throws JSONException for a NaN or infinite
					// coordinate, and then the post goes out with only the keys added before the
					// failure.
					params.put("email", email).put("lat", appManager.getMyLocation().latitude).put("lon", appManager.getMyLocation().longitude);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ZVDataManager.sharedInstance().loginWithEmail(context, params, 0, new InterfaceHttpRequest.HttpRequestSuccessListener() {
					@Override
					public void complete(boolean success) {
						// The second request's outcome alone chooses between guestLoginSuccess and
						// loginFailure.
						if (success) guestLoginSuccess(); else loginFailure();
					}
				}).onRun();
			}
		}).onRun();
	}
	
	private void guestLoginWithEmail(String email) {
		loginStart();
		appManager.setFbTokenID(null);
		// An existing guest needs only this lookup by email; no separate login post follows.
		ZVUser.getUserWithEmail(this, email, new InterfaceHttpRequest.HttpRequestJsonListener() {
			@Override
			public void complete(JSONObject guest) {
				if (keepGuest(guest))
					guestLoginSuccess();
			}
		}).onRun();
	}	

	/** Stores the guest's id and signature; a guest the server refused ends in loginFailure. */
	private boolean keepGuest(JSONObject guest) {
		if (guest == null) {
			loginFailure();
			return false;
		}
		// optInt and optString give 0 and an empty string for missing keys, so a reply without an
		// id still counts as kept.
		appManager.setUserID(guest.optInt("id"));
		appManager.setUserSignature(guest.optString("signature"));
		return true;
	}

	private void guestLoginSuccess() {
		// LoginTypeGeneral is the type that onResume and checkingAbleGuestLogin treat as a guest
		// already logged in.
		appManager.setLoginWithType(SBAppManager.LoginType.LoginTypeGeneral);
		loginSuccess();
	}
    
	@Override
	public void loginStart() {
		progressDialog.setMessage("Logging in...");
		progressDialog.show();
	}
	
	@Override
	public void login() {
		// Fetches the user record; a null user counts as a failed login.
		ZVUser.getUserWithResult(this, new InterfaceHttpRequest.UserRequestListener() {
			
			@Override
			public void complete(ZVUser user) {
				if (user != null) {
					// LoginTypeFacebook is one of the two login types that onResume and
					// checkingAbleGuestLogin treat as logged in.
					appManager.setLoginWithType(SBAppManager.LoginType.LoginTypeFacebook);
					appManager.setMyInformation(user);
					loginSuccess();
				} else {
					loginFailure();
				}
			}
		}).onRun();
	}
	
	@Override
	public void loginFailure() {
		if (progressDialog == null)
			return;
		progressDialog.hide();
		// The alert has no title; the dialog is hidden so the user can try again from the same
		// screen.
		AlertUtil.messageAlert(this, null, "Login Failure. Please retry again after a few minutes");
	}
	
	@Override
	public void loginSuccess() {
		if (progressDialog == null)
			return;
		// The steps run in this order: phone verification, then contacts, then home. Each earlier
		// step leaves the user on another screen or dialog, and loginSuccess is reached again to
		// test the next flag. For example, a verified phone with no contacts decision opens the
		// contacts dialog.
		if (!appManager.isDidPhoneVerification()) {
			progressDialog.hide();
			gotoPhoneVerification();
		} else if (!appManager.isDidSetContactsPermission()) {
			progressDialog.hide();
			checkContactsPermission();
		} else {
			progressDialog.dismiss();
			gotoHome();
		}
	}

	private void gotoPhoneVerification() {
		if (progressDialog != null) {
			progressDialog.hide();
		}
		Intent i = new Intent(this, PhoneVerificationActivity.class);
		startActivity(i);
	}

	private void checkContactsPermission() {
		if (!appManager.isDidSetContactsPermission()) {
			progressDialog.hide();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Confirm Contacts");
			builder.setMessage("\"Zup\" Would Like to Access Your Contacts");
			// Cancel still calls setContactsPermission and goes home without sending anything; OK
			// sends the contacts first.
			builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                	completedSendContactsInfo();
	                }
		        });
			builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                	sendContactsInfoToServer();
	                }
		        });
			AlertDialog alert = builder.create();
			alert.show();
		}
	}
	
	private void sendContactsInfoToServer() {
		if (progressDialog != null) {
			progressDialog.setMessage("Loading Contacts....");
			progressDialog.show();
		}
		JSONArray contacts = getContacts();
		// A null result means no contact has a phone number; home then opens without
		// setContactsPermission being called.
		if (contacts != null) {
			ZVUser.postContactsInfo(this.context, contacts, new InterfaceHttpRequest.HttpRequestSuccessListener() {
				
				@Override
				public void complete(boolean isSuccess) {
					if (progressDialog == null)
						return;
					progressDialog.dismiss();

					// A failed post leaves the dialog dismissed and the activity in place, with
					// setContactsPermission not called.
					if (isSuccess) {
						completedSendContactsInfo();
					}
				}
			}).onRun();
		} else {
			progressDialog.dismiss();
			gotoHome();
		}
	}
	
	private void completedSendContactsInfo() {
		appManager.setContactsPermission();
		gotoHome();
	}
	
	/**
	 * Builds one JSON object per contact that has a phone number, using its first phone row and
	 * last email row, and returns null when no contact qualifies.
	 */
	private JSONArray getContacts() {
		ContentResolver cr = getContentResolver();

		Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
		        null, null, null);

		// An empty cursor goes straight to the close and the null return below.
		if (cur.getCount() > 0) {
			JSONArray contacts = new JSONArray();
		    while (cur.moveToNext()) {
		        String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
		        String name = cur.getString(cur.getColumnIndex( ContactsContract.Contacts.DISPLAY_NAME ));
		        String phoneNo = "";

		        // HAS_PHONE_NUMBER comes back as a string, so it is parsed before the > 0 test.
		        if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
		            Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
		                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
		            if (pCur.moveToNext()) {
		                phoneNo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
		            }
		            pCur.close();
		        }
		        // Contacts without a phone number are left out altogether, emails included.
		        if (phoneNo == null || phoneNo.isEmpty()) {
		        	continue;
		        }
		        Cursor eCur = cr.query( ContactsContract.CommonDataKinds.Email.CONTENT_URI,null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",new String[]{id}, null);
		        String email = "";
		        // Each email row overwrites the last, so the final row wins; a null email becomes
		        // an empty string.
		        while (eCur.moveToNext()) {
		            email = eCur.getString(eCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
		            if (email == null) {
		                email = "";
		            }
		        }
		        eCur.close();
		        
		        JSONObject info = new JSONObject();
                
		        try {
					info.put("firstName", name);
					// The whole display name goes into firstName, and lastName is always empty.
					info.put("lastName", "");
					info.put("email", email);
					info.put("phone", phoneNo);
			        contacts.put(info);
				} catch (JSONException e) {
					e.printStackTrace();
				}
		    }
		    // Both return paths close cur first; the contacts array is returned only when it holds
		    // at least one entry.
		    if (contacts.length() > 0) {
		    	cur.close();
		    	return contacts;
		    }
		}

		cur.close();
		return null;
	}
	
	
	private void gotoHome() { 
		// Ends the login flow: opens FilterInterestsActivity and finishes this activity so that
		// Back does not return to it.
		progressDialog.dismiss();
		Intent i = new Intent(this, FilterInterestsActivity.class);
		startActivity(i);
		
        this.finish();
	}	
}
