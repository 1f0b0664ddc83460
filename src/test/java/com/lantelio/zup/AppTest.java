package com.lantelio.zup;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.lantelio.zup.app.SBAppManager;
import com.lantelio.zup.fragments.MenuFragment;
import com.lantelio.zup.models.ZVMenuItem;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/**
 * Base of the app's tests: the stand-in server in-process on a free port, the app pointed at it
 * through the address setting, and the app's singletons and side menu state new for each test.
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
        MenuFragment.currentAction = "gotoMap";
        MenuFragment.navTitleString = "Zup";
        set(MenuFragment.class, "selectedEventType", 0);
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

    /** Runs the main looper's tasks due within the next moment, so views get laid out. */
    protected static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs the main looper, its clock moving on, until the condition holds. */
    protected void settle(Callable<Boolean> condition) throws Exception {
        waitFor(() -> {
            settle();
            return condition.call();
        });
    }

    /** Home, signed in as Ann, showing the content of the given menu action. */
    protected static HomeActivity openHome(String action) throws Exception {
        return openHome(action, 0);
    }

    /** Home showing the content of the given menu action, a list showing events of that type. */
    protected static HomeActivity openHome(String action, int eventType) throws Exception {
        MenuFragment.currentAction = action;
        set(MenuFragment.class, "selectedEventType", eventType);
        SBAppManager.sharedmanager(RuntimeEnvironment.getApplication()).setFbTokenID("ann-token");
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    protected static Fragment content(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The side menu's list, or null while it isn't made yet. */
    protected static ListView menu(HomeActivity home) {
        Fragment menu = home.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
        return menu == null || menu.getView() == null ? null : (ListView) menu.getView().findViewById(R.id.menuListView);
    }

    /** Opens the side menu and taps its row of that title. */
    protected static void tapMenu(HomeActivity home, String title) {
        home.toggle();
        tapMenuRow(home, title);
    }

    /** Taps the side menu's row of that title (titles are unique), whether the menu shows or not. */
    protected static void tapMenuRow(HomeActivity home, String title) {
        ListView menu = menu(home);
        for (int i = 0; i < menu.getCount(); i++) {
            if (title.equals(((ZVMenuItem) menu.getItemAtPosition(i)).getTitle())) {
                tapMenuRow(home, i);
                return;
            }
        }
    }

    /** Taps the side menu's row at that position. */
    protected static void tapMenuRow(HomeActivity home, int position) {
        ListView menu = menu(home);
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
    }

    /** Whether the server's list holds a record, of any user, whose field has that value. */
    protected boolean recorded(String list, String field, String value) throws Exception {
        JSONArray records = server.list(list);
        for (int i = 0; i < records.length(); i++)
            if (records.getJSONObject(i).optString(field).equals(value)) return true;
        return false;
    }

    protected static String alertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    protected static void reset(Class<?> type, String field) throws Exception {
        set(type, field, null);
    }

    protected static void set(Class<?> type, String field, Object value) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }
}
