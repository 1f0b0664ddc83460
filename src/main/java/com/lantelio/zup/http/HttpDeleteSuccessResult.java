/*
 * Sends an HTTP DELETE built from the request's parameters and reduces the outcome to a single
 * boolean for the listener. The anonymous handler first hands status, headers and body to the
 * inherited onSuccess or onFailure helpers, then calls the listener if one is set. The response
 * body is never inspected, so the boolean reflects only whether the library reported success or
 * failure.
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

public class HttpDeleteSuccessResult extends CustomAsyncHttpRequest {
    private static final String LOG_TAG = "HttpDeleteSuccessResult";
    InterfaceHttpRequest.HttpRequestSuccessListener requestListener;

    public HttpDeleteSuccessResult(Context context, String url, JSONObject postData,
            InterfaceHttpRequest.HttpRequestSuccessListener callback) {
        super(context, url, postData);
        requestListener = callback;
    }

    /**
     * Replaces the listener after construction, as long as this happens before the response
     * arrives; passing null makes the request finish without notifying anyone.
     */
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
                HttpDeleteSuccessResult.this.onSuccess(LOG_TAG, statusCode, headers, responseBody);
                // Any response the library treats as successful counts as true, whatever the body
                // contains.
                if (requestListener != null) {
                    requestListener.complete(true);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                HttpDeleteSuccessResult.this.onFailure(LOG_TAG, statusCode, headers, errorResponse, e);
                if (requestListener != null) {
                    // The status code and error are only given to the inherited logging helper;
                    // the listener learns nothing beyond false.
                    requestListener.complete(false);
                }
            }
        };
        return responseHandler;
    }

    @Override
    public RequestHandle executeSample(AsyncHttpClient client, String url, Header[] headers, HttpEntity entity,
            ResponseHandlerInterface responseHandler) {
        // The parameters come from the inherited getRequestParams and go with the DELETE, while
        // the entity argument is ignored.
        RequestParams requestParams = getRequestParams();
        return client.delete(_context, url, headers, requestParams, responseHandler);
    }

}
