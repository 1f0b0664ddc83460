/*
 * A named POST request that adds no behaviour: the context, url, JSON params and success listener
 * all go straight to HttpPostSuccessResult, which sends the request and reports back.
 */
package com.lantelio.zup.http.user;

import android.content.Context;

import com.lantelio.zup.http.HttpPostSuccessResult;
import com.lantelio.zup.interfaces.InterfaceHttpRequest;

import org.json.JSONObject;

/**
 * Posts a guest's email and location to the server.
 */
public class HttpPostLoginWithEmail extends HttpPostSuccessResult {

    public HttpPostLoginWithEmail(Context context, String url, JSONObject params,
            InterfaceHttpRequest.HttpRequestSuccessListener callback) {
        super(context, url, params, callback);
    }
}
