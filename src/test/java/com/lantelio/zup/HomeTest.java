/*
 * Robolectric tests of the home screen's navigation. Before each test the base class opens
 * HomeActivity on the "gotoMap" action, and the test waits until both the content fragment and the
 * side menu exist. Tests then click views in the action bar's custom view or tap menu rows. They
 * check which fragment fills the content frame, the title, the search button's visibility and the
 * next started activity. The fixture JSON is read from stubs/data/sample.json, a path resolved
 * against the working directory, so the file must be reachable from wherever the tests run.
 */
package com.lantelio.zup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.lantelio.zup.app.SBAppManager;
import com.lantelio.zup.fragments.EventsFragment;
import com.lantelio.zup.fragments.EventsMapFragment;
import com.lantelio.zup.fragments.FavoriteFragment;
import com.lantelio.zup.fragments.MenuFragment;
import com.lantelio.zup.fragments.VenuesFragment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class HomeTest extends AppTest {

    private HomeActivity home;

    @Override
    protected JSONObject data() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/sample.json")), StandardCharsets.UTF_8));
    }

    @Before
    public void openHome() throws Exception {
        home = openHome("gotoMap");
        // Without this wait, content(home) or menu(home) could still be null when a test casts or
        // queries it.
        waitFor(() -> content(home) != null && menu(home) != null);
    }

    /** Whether the side menu is in view: the sliding menu's behind view, which holds menu_frame. */
    private boolean menuShowing() {
        return ((View) home.findViewById(R.id.menu_frame).getParent()).getVisibility() == View.VISIBLE;
    }

    private View nav(int id) {
        // The title, menu button and search button live in the action bar's custom view, so they
        // are looked up there rather than in the activity's content.
        return home.getSupportActionBar().getCustomView().findViewById(id);
    }

    private String title() {
        return ((TextView) nav(R.id.navTitleTextView)).getText().toString();
    }

    @Test
    public void opensOnMapAndMenuButtonToggles() throws Exception {
        assertTrue(content(home) instanceof EventsMapFragment);
        assertEquals("Zup", title());
        assertEquals(View.VISIBLE, nav(R.id.searchButton).getVisibility());

        nav(R.id.menuButton).performClick();
        assertTrue(menuShowing());

        // A separator row is no action: the menu stays, and so do the content and the title.
        Fragment map = content(home);
        tapMenuRow(home, 4);
        // Idling the main looper runs any work the tap posted, so the checks below would catch a
        // delayed content switch or a delayed closing of the menu.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(menuShowing());
        assertSame(map, content(home));
        assertEquals("gotoMap", MenuFragment.currentAction);

        nav(R.id.menuButton).performClick();
        assertFalse(menuShowing());
    }

    @Test
    public void menuRowsSwitchContentAndTitle() throws Exception {
        // Columns are: the row's label, the fragment class expected in the content frame, the
        // expected title, and the expected eventType or null where none is checked. The "Map" row
        // expects the title "Zup", and Notifications and Messages keep the map fragment.
        Object[][] rows = {
            {"My Events", EventsFragment.class, "My Events", 0},
            {"Favorites", FavoriteFragment.class, "Favorites", null},
            {"Venues", VenuesFragment.class, "Venues", null},
            {"Concerts", EventsFragment.class, "Concerts", 2},
            {"Sports", EventsFragment.class, "Sports", 5},
            {"Nightlife", EventsFragment.class, "Nightlife", 10},
            {"Art", EventsFragment.class, "Art", 8},
            {"Social", EventsFragment.class, "Social", 4},
            {"Notifications", EventsMapFragment.class, "Notifications", null},
            {"Messages", EventsMapFragment.class, "Messages", null},
            {"Map", EventsMapFragment.class, "Zup", null},
        };
        for (Object[] row : rows) {
            tapMenu(home, (String) row[0]);
            // The title is checked straight after the tap while the fragment class is waited for,
            // so a title that lags the tap fails here; the label doubles as the assertion message.
            assertEquals((String) row[0], row[2], title());
            waitFor(() -> content(home).getClass() == row[1]);
            assertFalse(menuShowing());
            // The search button shows only over the map fragment: for "Venues" the expected value
            // is GONE, for "Messages" VISIBLE.
            assertEquals((String) row[0], row[1] == EventsMapFragment.class ? View.VISIBLE : View.GONE,
                    nav(R.id.searchButton).getVisibility());
            // row[3] is a boxed Integer, so eventType is boxed for the comparison; the "Sports"
            // row, for instance, needs eventType 5.
            if (row[3] != null) assertEquals((String) row[0], row[3], ((EventsFragment) content(home)).eventType);
        }
    }

    @Test
    public void shareOpensChooser() throws Exception {
        tapMenuRow(home, "Share");
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Zup lets you know whats up"));
        // Unlike Logout and Interests below, sharing leaves the home activity running.
        assertFalse(home.isFinishing());
    }

    @Test
    public void logoutReturnsToSignIn() throws Exception {
        tapMenuRow(home, "Logout");
        assertEquals(SBAppManager.LoginType.Logout, SBAppManager.sharedmanager(null).getLoginType());
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Both Logout and Interests finish the home activity after starting the next screen.
        assertTrue(home.isFinishing());
    }

    @Test
    public void interestsOpensInterestsScreen() throws Exception {
        tapMenuRow(home, "Interests");
        assertEquals(FilterInterestsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }
}
