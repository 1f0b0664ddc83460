package com.lantelio.zup.http;

import android.content.Context;

import com.lantelio.zup.interfaces.InterfaceHttpRequest;

import org.json.JSONObject;

/**
 * Asks the SMS service to send the verification code: a POST whose answer lists the messages
 * sent, each with a "status" that is "0" when it went out.
 */
public class HttpPhoneVerificationRequest extends HttpPostSuccessResult {

    public HttpPhoneVerificationRequest(Context context, String url, JSONObject postData,
            InterfaceHttpRequest.HttpRequestSuccessListener callback) {
        super(context, url, postData, callback);
    }

    @Override
    protected boolean isSuccess(byte[] responseBody) {
        try {
            JSONObject result = new JSONObject(new String(responseBody));
            return "0".equals(result.getJSONArray("messages").getJSONObject(0).getString("status"));
        } catch (Exception e) {
            return false;
        }
    }
}
