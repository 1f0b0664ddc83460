package com.lantelio.zup.http.user;

import android.content.Context;

import com.lantelio.zup.http.HttpGetJsonObjectResult;
import com.lantelio.zup.interfaces.InterfaceHttpRequest;

/**
 * Asks the server for a new guest account; the answer holds its "id" and "signature".
 */
public class HttpGetUserForGuestWithResult extends HttpGetJsonObjectResult {

    public HttpGetUserForGuestWithResult(Context context, InterfaceHttpRequest.HttpRequestJsonListener callback) {
        super(context, "/ws/v1/user/newGuest", null, callback);
    }
}
