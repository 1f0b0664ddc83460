/*
 * Fetches one extended user by HTTP GET and hands the parsed result to an ExtendUserListener.
 * executeSample sends the GET with the request parameters from the base class, using whatever
 * handler it is given. getResponseHandler supplies a handler that first passes each outcome to the
 * base class's onSuccess or onFailure with LOG_TAG, then reports to the listener. The listener
 * gets a ZVExtendUser built from the JSON body on success, or null when the body is not valid JSON
 * or the request fails.
 */
package com.lantelio.zup.http.user.extend;

import android.content.Context;
import android.widget.Toast;

import com.lantelio.zup.http.CustomAsyncHttpRequest;
import com.lantelio.zup.interfaces.InterfaceHttpRequest;
import com.lantelio.zup.models.ZVExtendUser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetUserWithID extends CustomAsyncHttpRequest {
	
	private static final String LOG_TAG = "HttpGetUserWithID";
	
	/**
	 * May be null; every callback checks it first, so a request without a listener still reaches
	 * the base class's success and failure handling.
	 */
	InterfaceHttpRequest.ExtendUserListener callbackListener;
	
	public HttpGetUserWithID(Context context, String objectUrl, InterfaceHttpRequest.ExtendUserListener listener) {
		super(context, objectUrl);
		this.callbackListener = listener;
	}
	
	/**
	 * The handler reads this field when a response arrives, so a listener swapped in before then
	 * gets that response.
	 */
	public void setInterface(InterfaceHttpRequest.ExtendUserListener listener) {
		this.callbackListener = listener;
	}
	
	@Override
	public ResponseHandlerInterface getResponseHandler() {
		return new AsyncHttpResponseHandler() {
			    @Override
			    public void onStart() {
			    	
			    }

			    @Override
			    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			    	HttpGetUserWithID.this.onSuccess(LOG_TAG, statusCode, headers, response);
			    	if(callbackListener != null) {
			    		// Decodes the bytes with the platform default charset.
			    		String jsonString = new String(response);
			    		try {
			    			ZVExtendUser user = new ZVExtendUser(new JSONObject(jsonString));
							callbackListener.complete(user);
						} catch (JSONException e) {
							e.printStackTrace();
							// A parse failure is reported as null, the same as an HTTP failure, so
							// the listener cannot tell the two apart.
							callbackListener.complete(null);
						}
			    	}
			    }

			    @Override
			    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
			    	HttpGetUserWithID.this.onFailure(LOG_TAG, statusCode, headers, errorResponse, e);
			    	if(callbackListener != null) {
			    		callbackListener.complete(null);
			    	}
			    }

			    // Shows one short toast per retry, using the context held by the base class.
			    @Override
			    public void onRetry(int retryNo) {
			        // called when request is retried
			        Toast.makeText(_context, String.format("Request is retried, retry no. %d", retryNo), Toast.LENGTH_SHORT).show();
			    }
			};
	}
	
	@Override
	public RequestHandle executeSample(AsyncHttpClient client, String URL, Header[] headers, HttpEntity entity,
			ResponseHandlerInterface responseHandler) {
		// The entity argument is not sent; a GET carries its data as query parameters.
		RequestParams params = getRequestParams();
	
		return client.get(_context, URL, headers, params, responseHandler);
	}

}
