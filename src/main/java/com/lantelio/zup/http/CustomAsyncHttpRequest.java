package com.lantelio.zup.http;

import android.content.Context;
import android.util.Log;

import com.lantelio.zup.app.SBAppManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

/**
 * Base of every server request: holds the path and the data to send, prefixes the server's
 * address, sends the stored sign-in with each request and logs what comes back. Subclasses say how
 * the request goes out (executeSample) and what its answer means (getResponseHandler).
 */
public abstract class CustomAsyncHttpRequest {

    /** The API server; a run points it elsewhere with -Dzup.server=ADDRESS. */
    public static final String SERVER_ADDRESS = "http://127.0.0.1:8080";

    protected Context _context;
    protected String _url;
    protected JSONObject _postData;
    private final AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
    private RequestHandle requestHandle;

    public CustomAsyncHttpRequest(Context context, String url) {
        this(context, url, null);
    }

    public CustomAsyncHttpRequest(Context context, String url, JSONObject postData) {
        _context = context;
        _url = url;
        _postData = postData;
        asyncHttpClient.setMaxRetriesAndTimeout(1, 1000);
    }

    public abstract ResponseHandlerInterface getResponseHandler();

    public abstract RequestHandle executeSample(AsyncHttpClient client, String url, Header[] headers,
            HttpEntity entity, ResponseHandlerInterface responseHandler);

    /** Sends the request to the API server. */
    public RequestHandle onRun() {
        return send(System.getProperty("zup.server", SERVER_ADDRESS));
    }

    /** Sends the request to the given server; -Dzup.server.ADDRESS=OTHER points it elsewhere. */
    public RequestHandle onRun(String address) {
        return send(System.getProperty("zup.server." + address, address));
    }

    private RequestHandle send(String address) {
        String url = _url.startsWith("http") ? _url : address + _url;
        requestHandle = executeSample(asyncHttpClient, url, getRequestHeaders(), null, getResponseHandler());
        return requestHandle;
    }

    public void onCancel() {
        if (requestHandle != null) {
            requestHandle.cancel(true);
        }
    }

    /** The stored sign-in: the sign-in token, or a guest's user id and signature. */
    public Header[] getRequestHeaders() {
        ArrayList<Header> headers = new ArrayList<Header>();
        SBAppManager appManager = SBAppManager.sharedmanager(_context);
        String token = appManager.getFbTokenID();
        if (token != null && !token.isEmpty()) {
            headers.add(new BasicHeader("X-Auth-Token", token));
        }
        if (appManager.getUserID() > 0) {
            headers.add(new BasicHeader("X-User-Id", String.valueOf(appManager.getUserID())));
            headers.add(new BasicHeader("X-User-Signature", appManager.getUserSignature()));
        }
        return headers.toArray(new Header[headers.size()]);
    }

    /** The post data as request parameters, each value as its string. */
    public RequestParams getRequestParams() {
        RequestParams params = new RequestParams();
        if (_postData != null) {
            Iterator<String> keys = _postData.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                params.put(key, _postData.opt(key).toString());
            }
        }
        return params;
    }

    public void onSuccess(String tag, int statusCode, Header[] headers, byte[] response) {
        debugHeaders(tag, headers);
        debugStatusCode(tag, statusCode);
        debugResponse(tag, response == null ? null : new String(response));
    }

    public void onFailure(String tag, int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
        debugHeaders(tag, headers);
        debugStatusCode(tag, statusCode);
        debugThrowable(tag, e);
        debugResponse(tag, errorResponse == null ? null : new String(errorResponse));
    }

    protected final void debugHeaders(String tag, Header[] headers) {
        if (headers != null) {
            StringBuilder builder = new StringBuilder();
            for (Header h : headers) {
                builder.append(h.getName()).append(": ").append(h.getValue()).append("\n");
            }
            Log.d(tag, "Return Headers:\n" + builder);
        }
    }

    protected final void debugStatusCode(String tag, int statusCode) {
        Log.d(tag, String.format("Return Status Code: %d", statusCode));
    }

    protected final void debugThrowable(String tag, Throwable t) {
        if (t != null) {
            Log.e(tag, "AsyncHttpClient returned error", t);
        }
    }

    protected final void debugResponse(String tag, String response) {
        if (response != null) {
            Log.d(tag, "Response data:\n" + response);
        }
    }
}
