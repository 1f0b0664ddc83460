/*
 * Issues an HTTP GET and hands the listener the response body parsed as a JSON array. The
 * inherited onSuccess or onFailure helper sees status, headers and body first, then the listener
 * gets the parsed array or null. Before sending, the URL and the request parameters are written to
 * the debug log.
 */
package com.lantelio.zup.http;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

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

public class HttpGetJsonArrayResult extends CustomAsyncHttpRequest {
    private static final String LOG_TAG = "HttpGetJsonArrayResult";
    /**
     * Can be replaced through setInterface; when null, responses are logged by the base helpers
     * but not parsed.
     */
    InterfaceHttpRequest.HttpRequestArrayListener requestListener;

    public HttpGetJsonArrayResult(Context context, String url, JSONObject postData,
            InterfaceHttpRequest.HttpRequestArrayListener callback) {
        super(context, url, postData);
        requestListener = callback;
    }

    public void setInterface(InterfaceHttpRequest.HttpRequestArrayListener callback) {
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
                HttpGetJsonArrayResult.this.onSuccess(LOG_TAG, statusCode, headers, responseBody);
                if (requestListener != null) {
                    // The body is decoded with the platform default charset before parsing.
                    String result = new String(responseBody);
                    JSONArray resultArray = null;
                    try {
                        resultArray = new JSONArray(result);
                        // A valid array is passed as parsed, so an empty "[]" arrives as an array
                        // of length 0, not as null.
                        requestListener.complete(resultArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A body that does not parse as an array, such as an object, yields null,
                        // the same value used for a failed request, so callers cannot tell a
                        // malformed answer from a network or status error.
                        requestListener.complete(null);
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                HttpGetJsonArrayResult.this.onFailure(LOG_TAG, statusCode, headers, errorResponse, e);
                if (requestListener != null) {
                    // Any library-reported failure ends as null, and the status code and error
                    // only reach the inherited logging helper.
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
        RequestParams requestParams = getRequestParams();
        Log.d(LOG_TAG, url);
        // This calls toString on whatever getRequestParams returned, so it relies on that value
        // being non-null.
        Log.d(LOG_TAG, requestParams.toString());
        return client.get(_context, url, headers, requestParams, responseHandler);
    }

}
