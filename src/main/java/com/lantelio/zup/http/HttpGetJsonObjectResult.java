/*
 * Issues an HTTP GET and hands the listener the response body parsed as a single JSON object. As
 * in the sibling request classes, the anonymous handler first passes status, headers and body to
 * the inherited onSuccess or onFailure helper, then calls the listener if one is set. Both a parse
 * failure and a request failure reach the listener as null.
 */
package com.lantelio.zup.http;

import android.annotation.SuppressLint;
import android.content.Context;

import com.lantelio.zup.interfaces.InterfaceHttpRequest;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetJsonObjectResult extends CustomAsyncHttpRequest {
    private static final String LOG_TAG = "HttpGetJsonResult";
    InterfaceHttpRequest.HttpRequestJsonListener requestListener;

    public HttpGetJsonObjectResult(Context context, String url, JSONObject postData,
            InterfaceHttpRequest.HttpRequestJsonListener callback) {
        super(context, url, postData);
        requestListener = callback;
    }

    /**
     * Swaps the listener before the response arrives; with null, the response is logged but never
     * parsed.
     */
    public void setInterface(InterfaceHttpRequest.HttpRequestJsonListener callback) {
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
                HttpGetJsonObjectResult.this.onSuccess(LOG_TAG, statusCode, headers, responseBody);
                if (requestListener != null) {
                    // The body is decoded with the platform default charset, then given to the
                    // JSONObject parser.
                    String result = new String(responseBody);
                    JSONObject resultObject = null;
                    try {
                        resultObject = new JSONObject(result);
                        // Only a top-level object parses here, so a body such as "[1,2]" throws
                        // and takes the catch path.
                        requestListener.complete(resultObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Null stands for a body that is not a JSON object, indistinguishable from
                        // the failure case below.
                        requestListener.complete(null);
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                HttpGetJsonObjectResult.this.onFailure(LOG_TAG, statusCode, headers, errorResponse, e);
                if (requestListener != null) {
                    // The status and error go only to the inherited logging helper, so the
                    // listener just receives null.
                    requestListener.complete(null);
                }
            }
        };
        return responseHandler;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public RequestHandle executeSample(AsyncHttpClient client, String url, Header[] headers, HttpEntity entity,
            ResponseHandlerInterface responseHandler) {
        // The inherited request parameters travel with the GET, and the entity argument is unused.
        RequestParams requestParams = getRequestParams();
        return client.get(_context, url, headers, requestParams, responseHandler);
    }

}
