package com.lantelio.zup;

import static org.junit.Assert.assertTrue;

import com.lantelio.zup.app.SBAppManager;
import com.lantelio.zup.interfaces.InterfaceHttpRequest;
import com.lantelio.zup.models.ZVUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SmokeTest extends AppTest {
    @Override
    protected JSONObject data() throws Exception {
        return new JSONObject("{\"guestLogin\":true}");
    }

    @Test
    public void checksGuestLogin() throws Exception {
        final boolean[] done = new boolean[2];
        ZVUser.checkAbleGuestLoginWithResult(RuntimeEnvironment.getApplication(), new InterfaceHttpRequest.HttpRequestSuccessListener() {
            public void complete(boolean ok) { done[0] = true; done[1] = ok; }
        }).onRun();
        waitFor(() -> done[0]);
        assertTrue(done[1]);
        assertTrue(SBAppManager.sharedmanager(null).isFacebookLogin());
    }
}
