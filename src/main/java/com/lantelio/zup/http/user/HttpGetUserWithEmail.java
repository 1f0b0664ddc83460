package com.lantelio.zup.http.user;

import android.content.Context;

import com.lantelio.zup.http.HttpGetJsonObjectResult;
import com.lantelio.zup.interfaces.InterfaceHttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for the guest account of an email; the answer holds its "id" and "signature",
 * and an unknown email gives null.
 */
public class HttpGetUserWithEmail extends HttpGetJsonObjectResult {

    public HttpGetUserWithEmail(Context context, String email, InterfaceHttpRequest.HttpRequestJsonListener callback) {
        super(context, "/ws/v1/user/guest", params(email), callback);
    }

    private static JSONObject params(String email) {
        JSONObject params = new JSONObject();
        try {
            params.put("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }
}
