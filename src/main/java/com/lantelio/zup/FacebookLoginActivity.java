package com.lantelio.zup;

import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.SherlockActivity;
import com.facebook.FacebookSignIn;
import com.lantelio.zup.app.SBAppManager;

/**
 * The sign-in screen: its button signs in through Facebook, keeps the access token and hands on
 * to login(), or to loginFailure() when the sign-in is cancelled. Subclasses say what each step does.
 */
public abstract class FacebookLoginActivity extends SherlockActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		findViewById(R.id.fb_login_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginStart();
				FacebookSignIn.signIn(FacebookLoginActivity.this, new FacebookSignIn.Callback() {
					@Override
					public void onToken(String accessToken) {
						SBAppManager.sharedmanager(FacebookLoginActivity.this).setFbTokenID(accessToken);
						// A guest signed in before on this device no longer speaks for this user.
						SBAppManager.sharedmanager(FacebookLoginActivity.this).setUserID(0);
						login();
					}

					@Override
					public void onCancel() {
						loginFailure();
					}
				});
			}
		});
	}

	public abstract void loginStart();

	public abstract void login();

	public abstract void loginFailure();

	public abstract void loginSuccess();
}
