/*
 * Issues an HTTP GET and reduces the result to one boolean for the listener: true when the library
 * reports success, false when it reports failure. The response body is never parsed; it only
 * reaches the inherited onSuccess or onFailure logging helpers, which run before the listener. The
 * request carries the parameters from getRequestParams and ignores the entity argument.
 */
package com.lantelio.zup.http;

import android.content.Context;

import com.lantelio.zup.interfaces.InterfaceHttpRequest;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class HttpGetSuccessResult extends CustomAsyncHttpRequest {
    private static final String LOG_TAG = "HttpGetSuccessResult";
    /**
     * Public, so it can be assigned directly as well as through the constructor or setInterface; a
     * null listener leaves the outcome unreported.
     */
    public InterfaceHttpRequest.HttpRequestSuccessListener requestListener;

    public HttpGetSuccessResult(Context context, String url, JSONObject postData,
            InterfaceHttpRequest.HttpRequestSuccessListener callback) {
        super(context, url, postData);
        requestListener = callback;
    }

    public void setInterface(InterfaceHttpRequest.HttpRequestSuccessListener callback) {
        requestListener = callback;
    }

    @Override
    public ResponseHandlerInterface getResponseHandler() {
        ResponseHandlerInterface responseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // Initiated the request
            }

            @Override
            public void onRetry(int retryNo) {
                // Request was retried
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                HttpGetSuccessResult.this.onSuccess(LOG_TAG, statusCode, headers, responseBody);
                if (requestListener != null) {
                    // Any successful status counts as true, including an empty body.
                    requestListener.complete(true);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                HttpGetSuccessResult.this.onFailure(LOG_TAG, statusCode, headers, errorResponse, e);
                if (requestListener != null) {
                    // Error status and network failures both collapse to false, and their details
                    // stay in the log.
                    requestListener.complete(false);
                }
            }
        };
        return responseHandler;
    }

    @Override
    public RequestHandle executeSample(AsyncHttpClient client, String url, Header[] headers, HttpEntity entity,
        ResponseHandlerInterface responseHandler) {
        RequestParams requestParams = getRequestParams();
        return client.get(_context, url, headers, requestParams, responseHandler);
    }

}
