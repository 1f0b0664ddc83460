package com.lantelio.zup;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lantelio.zup.app.SBAppManager;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * Base of the app's tests: the stand-in server in-process on a free port, the app pointed at it
 * through the address setting, and the app's singletons new for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StubServer server;

    /** The data the server starts on; each test writes its own. */
    protected abstract JSONObject data() throws Exception;

    @Before
    public void startServer() throws Exception {
        reset(SBAppManager.class, "AppManager");
        reset(SBAppManager.class, "_context");
        reset(SBAppManager.class, "_sharedPreferences");
        server = new StubServer(data());
        String address = "http://127.0.0.1:" + server.start(0);
        System.setProperty("zup.server", address);
        System.setProperty("zup.server.https://rest.nexmo.com", address);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, while the server answers. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    protected static void reset(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
