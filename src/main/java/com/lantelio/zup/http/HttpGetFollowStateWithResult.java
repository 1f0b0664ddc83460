/*
 * Issues an HTTP GET and reports through two booleans whether a JSON array answer was obtained and
 * whether that array has any elements. The first flag is true only when the body parsed as a JSON
 * array; the second is true only when that array is non-empty. Inherited logging helpers receive
 * status, headers and body before the listener is called, and the listener is skipped entirely
 * when it is null.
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

public class HttpGetFollowStateWithResult extends CustomAsyncHttpRequest {
    private static final String LOG_TAG = "HttpGetFollowStateWithResult";
    InterfaceHttpRequest.GetFollowStateWithResultRequest requestListener;

    public HttpGetFollowStateWithResult(Context context, String url, JSONObject postData,
            InterfaceHttpRequest.GetFollowStateWithResultRequest callback) {
        super(context, url, postData);
        requestListener = callback;
    }

    /**
     * Allows swapping the listener before the response arrives; null suppresses the result.
     */
    public void setInterface(InterfaceHttpRequest.GetFollowStateWithResultRequest callback) {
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
                HttpGetFollowStateWithResult.this.onSuccess(LOG_TAG, statusCode, headers, responseBody);
                if (requestListener != null) {
                    String result = new String(responseBody);
                    JSONArray follows = null;
                    try {
                        follows = new JSONArray(result);
                        // Only emptiness matters here: "[{...}]" gives (true, true) and "[]" gives
                        // (true, false), and the elements themselves are never read.
                        if (follows.length() > 0) {
                            requestListener.complete(true, true);
                        } else {
                            requestListener.complete(true, false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A body that is not a JSON array, such as "{}", gives (false, false), the
                        // same pair as a failed request, so callers can only tell a non-empty
                        // answer from everything else by checking both flags.
                        requestListener.complete(false, false);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                HttpGetFollowStateWithResult.this.onFailure(LOG_TAG, statusCode, headers, errorResponse, e);
                if (requestListener != null) {
                    // The second flag is false here too, so callers must check the first flag
                    // before treating false as a real empty answer.
                    requestListener.complete(false, false);
                }
            }
        };
        return responseHandler;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public RequestHandle executeSample(AsyncHttpClient client, String url, Header[] headers, HttpEntity entity,
            ResponseHandlerInterface responseHandler) {
        // Sends the inherited request parameters with the GET and ignores the entity argument.
        RequestParams requestParams = getRequestParams();
        return client.get(_context, url, headers, requestParams, responseHandler);
    }

}
