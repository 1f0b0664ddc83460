/*
 * Issues an HTTP GET whose response is expected to be a JSON array and reports the number of its
 * elements to the listener. Status, headers and body go to the inherited onSuccess or onFailure
 * helpers before the listener is called. The integer passed to complete is overloaded: a value of
 * zero or more is the element count, -1 means the body did not parse as a JSON array, and -2 means
 * the request failed.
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetCountResult extends CustomAsyncHttpRequest {
    private static final String LOG_TAG = "HttpGetCountResult";
    InterfaceHttpRequest.CountRequestListener callbackListener;

    public HttpGetCountResult(Context context, String url, JSONObject postData,
            InterfaceHttpRequest.CountRequestListener callback) {
        super(context, url, postData);
        callbackListener = callback;
    }

    public void setInterface(InterfaceHttpRequest.CountRequestListener callback) {
        callbackListener = callback;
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
                HttpGetCountResult.this.onSuccess(LOG_TAG, statusCode, headers, responseBody);
                if (callbackListener != null) {
                    // Decoded with the platform default charset, then parsed; "[{...},{...}]"
                    // reports 2 and "[]" reports 0.
                    String result = new String(responseBody);
                    JSONArray json;
                    try {
                        json = new JSONArray(result);
                        callbackListener.complete(json.length());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // -1 separates a body that is not a JSON array, such as an object or plain
                        // text, from a failed request.
                        callbackListener.complete(-1);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                HttpGetCountResult.this.onFailure(LOG_TAG, statusCode, headers, errorResponse, e);
                if (callbackListener != null) {
                    // -2 covers every failure the library reports, including error status codes
                    // and network errors, so callers must treat negative values as errors and not
                    // as counts.
                    callbackListener.complete(-2);
                }
            }
        };
        return responseHandler;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public RequestHandle executeSample(AsyncHttpClient client, String url, Header[] headers, HttpEntity entity,
            ResponseHandlerInterface responseHandler) {
        // Parameters from getRequestParams are sent with the GET, and the entity argument is not
        // used.
        RequestParams requestParams = getRequestParams();
        return client.get(_context, url, headers, requestParams, responseHandler);
    }

}
