package com.lantelio.zup.http.user;

import android.content.Context;

import com.lantelio.zup.app.SBAppManager;
import com.lantelio.zup.http.HttpGetJsonObjectResult;
import com.lantelio.zup.interfaces.InterfaceHttpRequest;

import org.json.JSONObject;

/**
 * Asks the server whether guest login is open and records the answer where LoginActivity reads it
 * (SBAppManager.isGuestLoginEnabled). Reports false when the server does not answer.
 */
public class HttpCheckAbleGuestLoginWithResult extends HttpGetJsonObjectResult {

    public HttpCheckAbleGuestLoginWithResult(final Context context,
            final InterfaceHttpRequest.HttpRequestSuccessListener callback) {
        super(context, "/ws/v1/user/ableGuestLogin", null, new InterfaceHttpRequest.HttpRequestJsonListener() {
            @Override
            public void complete(JSONObject result) {
                if (result != null) {
                    SBAppManager.sharedmanager(context).setGuestLoginEnabled(result.optBoolean("guestLogin"));
                }
                if (callback != null) {
                    callback.complete(result != null);
                }
            }
        });
    }
}
