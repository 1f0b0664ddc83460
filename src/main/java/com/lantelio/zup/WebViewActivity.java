package com.lantelio.zup;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.lantelio.zup.models.ZVTicket;

/**
 * Shows the purchase page of a ticket. It reads the static ticket and url, which the caller sets
 * before starting this activity.
 */
public class WebViewActivity extends SherlockActivity {

	public static ZVTicket ticket = null;
	public static String url = null;

	WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_web_view);

		setActionBar();

		webView = (WebView) findViewById(R.id.purchaseWebView);
		webView.getSettings().setJavaScriptEnabled(true);
		// Pages the purchase site opens stay in this view instead of a browser.
		webView.setWebViewClient(new WebViewClient());

		if (url != null)
			webView.loadUrl(url);
	}

	@SuppressLint("InflateParams")
	private void setActionBar() {
		ActionBar mActionBar = getSupportActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);

		View mCustomView = LayoutInflater.from(this).inflate(R.layout.ticket_navbar, null);

		TextView titleTextView = (TextView) mCustomView.findViewById(R.id.navTitleTextView);
		if (ticket != null && ticket.getSection() != null)
			titleTextView.setText(ticket.getSection());
		else
			titleTextView.setText(R.string.buy_tickets);

		mCustomView.findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		mCustomView.findViewById(R.id.shareButton).setVisibility(View.GONE);

		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);
	}

	@Override
	public void onBackPressed() {
		// Steps back through the purchase pages before leaving.
		if (webView != null && webView.canGoBack())
			webView.goBack();
		else
			super.onBackPressed();
	}
}
