/*
 * Posts the data as form parameters, with the sign-in headers the base class builds, and turns the
 * answer into one boolean for the listener. An answer the client counts as success gives isSuccess
 * of the body, and any failure gives false. HttpPhoneVerificationRequest overrides isSuccess to
 * read the body.
 */
package com.lantelio.zup.http;

import android.content.Context;

import com.lantelio.zup.interfaces.InterfaceHttpRequest;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * Sends a POST with the data as form params and reports only a success flag.
 */
public class HttpPostSuccessResult extends CustomAsyncHttpRequest {
    private static final String LOG_TAG = "HttpPostSuccessResult";
    /**
     * May be null; the request then still runs and logs its answer, but reports nothing.
     */
    InterfaceHttpRequest.HttpRequestSuccessListener requestListener;

    public HttpPostSuccessResult(Context context, String url, JSONObject postData,
            InterfaceHttpRequest.HttpRequestSuccessListener callback) {
        super(context, url, postData);
        requestListener = callback;
    }

    /** True when the answer also says so; the default takes any success as one. */
    protected boolean isSuccess(byte[] responseBody) {
        // The body is not read here, so an empty or null body still counts as success.
        return true;
    }

    @Override
    public ResponseHandlerInterface getResponseHandler() {
        return new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Headers, status and body are logged under LOG_TAG before the listener is told.
                HttpPostSuccessResult.this.onSuccess(LOG_TAG, statusCode, headers, responseBody);
                if (requestListener != null) {
                    requestListener.complete(isSuccess(responseBody));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                HttpPostSuccessResult.this.onFailure(LOG_TAG, statusCode, headers, errorResponse, e);
                if (requestListener != null) {
                    // Failures, timeouts included, report false; the base class sets one retry and
                    // a 1000 ms timeout.
                    requestListener.complete(false);
                }
            }
        };
    }

    @Override
    public RequestHandle executeSample(AsyncHttpClient client, String url, Header[] headers, HttpEntity entity,
            ResponseHandlerInterface responseHandler) {
        // The entity argument is not used. The body comes from getRequestParams, with each JSON
        // value as its string, and the content type is passed as null.
        return client.post(_context, url, headers, getRequestParams(), null, responseHandler);
    }
}
