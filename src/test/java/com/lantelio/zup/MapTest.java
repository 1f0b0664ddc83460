/*
 * Robolectric tests of the map shown as home's content. Before each test the user is signed in
 * with a token and the Facebook login type, and fine location permission is granted. openMap opens
 * home on the map action and captures the GoogleMap through getMapAsync. The fixture puts three
 * events today, two at nearby venues 11 and 12 and one at venue 13 in the far city, plus one on
 * another day. Tests tap pins, buttons, calendar cells or search results, then poll with settle or
 * waitFor until the markers, the info window or the started activity match. Holding the server's
 * monitor delays its answers, which lets several tests order a reply after a later user action.
 */
package com.lantelio.zup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.lantelio.zup.app.SBAppManager;
import com.lantelio.zup.fragments.EventsMapFragment;
import com.lantelio.zup.fragments.MenuFragment;
import com.lantelio.zup.utils.image.WebImageCache;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MapTest extends AppTest {

    private HomeActivity home;
    private EventsMapFragment map;
    private GoogleMap googleMap;

    /** Seconds since the epoch of 8 PM on the day that many days from today. */
    private static long evening(int days) {
        // Starting from now, days are added (month and year roll over as needed) and the time is
        // set to 20:00:00. The milliseconds left over from now are dropped by the division by
        // 1000, so evening(0) is today at 8 PM local time in whole seconds.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        c.set(Calendar.HOUR_OF_DAY, 20);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    /** A day of this month other than today, as days from today. */
    private static int otherDay() {
        Calendar c = Calendar.getInstance();
        // Returns tomorrow unless today is the month's last day, and then yesterday, so the day
        // stays in the current month. For example, on the 30th of a 30-day month it returns -1.
        // The calendar test looks that day's number up in the month grid.
        return c.get(Calendar.DATE) < c.getActualMaximum(Calendar.DATE) ? 1 : -1;
    }

    private static JSONObject event(String id, String name, long time, String type, String venue, String price) throws Exception {
        // Every event gets empty images, fixed categories, score 1 and no performers. Callers
        // override a field with a further put, which replaces the value.
        return new JSONObject().put("id", id).put("name", name).put("img", "").put("popupImg", "").put("time", time)
                .put("type", type).put("category1", "c").put("category2", "others").put("score", 1)
                .put("venueId", venue).put("performerIds", new JSONArray()).put("ticketPrice", price);
    }

    @Override
    protected JSONObject data() throws Exception {
        // Lenient JSON, as in the other fixtures. User 1 is the signed-in user, and user 2 is
        // going to 102, giving that event one attendee. Venues 11 and 12 lie close together in the
        // first city and 13 in the second. Events 101 to 103 fall today and 104 on otherDay() at
        // venue 12. The one message to user 1 is the unread message counted at the end.
        return new JSONObject()
                .put("users", new JSONArray("[{id:1,firstName:Ann,token:ann-token},{id:2,firstName:Bob,img:''}]"))
                .put("going", new JSONArray("[{userId:2,eventId:'102'}]"))
                .put("cities", new JSONArray("[{id:'1',name:'Los Angeles',state:California,country:USA,lat:34.05,lon:-118.24},"
                        + "{id:'2',name:'San Diego',state:California,country:USA,lat:32.72,lon:-117.16}]"))
                .put("venues", new JSONArray("[{id:'11',name:'The Echo',slug:'the-echo',latitude:34.078,longitude:-118.26,cityId:'1'},"
                        + "{id:'12',name:'Staples Center',slug:staples,latitude:34.043,longitude:-118.267,cityId:'1'},"
                        + "{id:'13',name:'Petco Park',slug:petco,latitude:32.707,longitude:-117.157,cityId:'2'}]"))
                .put("performers", new JSONArray("[{id:'21',name:'The Lumens',type:MUSIC_PERFORMER}]"))
                .put("events", new JSONArray()
                        .put(event("101", "The Lumens Live", evening(0), "CONCERTS", "11", "$25.00")
                                .put("performerIds", new JSONArray().put("21")))
                        .put(event("102", "Poetry Slam", evening(0), "CULTRAL", "12", "Free"))
                        .put(event("103", "Padres Fan Day", evening(0), "SOCIAL", "13", "Tickets"))
                        .put(event("104", "Gallery Night", evening(otherDay()), "ART", "12", "$10.00")))
                .put("messages", new JSONArray("[{id:'201',toUserId:1,from:Bob,message:hi}]"));
    }

    @Before
    public void signIn() {
        SBAppManager.sharedmanager(RuntimeEnvironment.getApplication()).setFbTokenID("ann-token");
        SBAppManager.sharedmanager(null).setLoginWithType(SBAppManager.LoginType.LoginTypeFacebook);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Opens Home, which shows the map. */
    private void openMap() throws Exception {
        home = openHome("gotoMap");
        map = (EventsMapFragment) content(home);
        ((SupportMapFragment) home.getSupportFragmentManager().findFragmentByTag("map")).getMapAsync(m -> googleMap = m);
    }

    /** Opens the map and waits for the pins of the day's two events near the stored location. */
    private void openMapWithPins() throws Exception {
        openMap();
        // Two pins are expected: 101 at venue 11 and 102 at venue 12. Event 103 is too far and 104
        // is on another day.
        settle(() -> googleMap != null && googleMap.getMarkers().size() == 2);
    }

    private <T extends View> T view(int id) {
        // The return type is inferred at each call site, so a wrong view type fails there with a
        // cast error.
        return map.getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private Marker pinAt(String venueId) throws Exception {
        // A pin is matched by exact LatLng equality with the venue's stored coordinates, so a pin
        // placed anywhere else, or no pin at all, gives null.
        JSONObject venue = server.find("venues", venueId);
        LatLng place = new LatLng(venue.getDouble("latitude"), venue.getDouble("longitude"));
        for (Marker marker : googleMap.getMarkers())
            if (marker.getPosition().equals(place)) return marker;
        return null;
    }

    /** Taps the map's view on the head of the pin's icon. */
    private void tap(Marker marker) {
        View mapView = home.getSupportFragmentManager().findFragmentByTag("map").getView();
        // Down and up share the time and the spot, 5 px below the icon's top at its centre, so the
        // map reads a tap, not a drag.
        Rect icon = marker.iconBounds(googleMap.getProjection());
        long now = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, icon.centerX(), icon.top + 5, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, icon.centerX(), icon.top + 5, 0));
    }

    private void type(EditText field, String text) throws Exception {
        field.setText(text);
        settle(() -> true);
    }

    private boolean going(String eventId) throws Exception {
        return recorded("going", "eventId", eventId);
    }

    private void openInfoWindow(String venueId) throws Exception {
        // Waits for the map and the pin, taps the pin, then waits until the custom info window is
        // shown.
        settle(() -> googleMap != null && pinAt(venueId) != null);
        tap(pinAt(venueId));
        settle(() -> view(R.id.customInfoWindow).getVisibility() == View.VISIBLE);
    }

    @Test
    public void pinsOfTheDayOpenTheInfoWindowAndTheEventScreen() throws Exception {
        // The day's events near the stored location: the CULTRAL event gets its pin too, the far
        // one none.
        openMapWithPins();
        assertNotNull(pinAt("11"));
        assertNotNull(pinAt("12"));
        assertNull(pinAt("13"));

        openInfoWindow("11");
        assertEquals("The Lumens Live", text(R.id.lblEventName));
        // The 20:00 time is shown as "8PM", the price "$25.00" as "$25", and a priced event gets a
        // "Tickets" button.
        assertEquals("The Echo at 8PM", text(R.id.lblTime));
        assertEquals("Tickets $25", text(R.id.lblTicketPrice));
        assertEquals("Tickets", text(R.id.btnTickets));

        Button imGoing = view(R.id.btnImGoing);
        imGoing.performClick();
        // The click must record going on the server and give the button a left compound drawable.
        settle(() -> going("101"));
        assertNotNull(imGoing.getCompoundDrawables()[0]);

        view(R.id.btnTickets).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(TicketTabBarActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("101", TicketTabBarActivity.event.getIdentifier());
        // Opening through the tickets button leaves isTapAttendees false; the attendees strip sets
        // it true.
        assertFalse(TicketTabBarActivity.isTapAttendees);
    }

    @Test
    public void busyDayWithEqualScoresGetsAllItsPins() throws Exception {
        // Ids "30" to "331" are distinct and scores cycle 0, 1, 2. The 32 extra events plus 101
        // and 102 make 34 pins, so no event may be dropped for sharing a score.
        for (int i = 0; i < 32; i++)
            server.list("events").put(event("3" + i, "Show " + i, evening(0), "CONCERTS", "11", "Free").put("score", i % 3));
        openMap();
        settle(() -> googleMap != null && googleMap.getMarkers().size() == 34);
    }

    @Test
    public void commaDecimalLocaleKeepsTheRadius() throws Exception {
        Locale locale = Locale.getDefault();
        // Under a German locale, decimals print with a comma. The far venue must still get no pin,
        // so the search radius survives that formatting, and the finally block restores the locale
        // for later tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            openMapWithPins();
            assertNull(pinAt("13"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void freeEventAfterPaidOneShowsNoPrice() throws Exception {
        openMap();
        openInfoWindow("11");
        assertEquals("Tickets $25", text(R.id.lblTicketPrice));
        // The camera is centred on the pin first so that its icon lies on screen for the tap.
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(pinAt("12").getPosition()));
        tap(pinAt("12"));
        // Event 102 is free, so the button reads "Details" and the price label is emptied rather
        // than left showing the previous event's price.
        settle(() -> text(R.id.btnTickets).equals("Details"));
        assertEquals("", text(R.id.lblTicketPrice));
    }

    @Test
    public void attendeesOfTheEarlierPinDoNotOpenOnTheNext() throws Exception {
        openMap();
        settle(() -> googleMap != null && pinAt("12") != null);
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pinAt("12").getPosition(), 15));
        // Bob's going is held at the server until the window shows; the next pin then opens well
        // within the second before the strip grows.
        synchronized (server) {
            openInfoWindow("12");
        }
        // Once 102's window has its one attendee, 101 is tapped. After two more seconds of idling,
        // 101's window must still have no attendees strip.
        waitFor(() -> map.getEventByMarker(pinAt("12")).getAttendeesCount() == 1);
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(pinAt("11").getPosition()));
        tap(pinAt("11"));
        settle(() -> text(R.id.lblEventName).equals("The Lumens Live"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, view(R.id.attendeesLayout).getVisibility());
    }

    @Test
    public void lateImageOfTheEarlierPinStaysOffTheNext() throws Exception {
        CountDownLatch sent = new CountDownLatch(1);
        // Port 0 picks a free loopback port. Each request blocks on the latch before serving an
        // 8x8 PNG, so the test decides when event 101's picture arrives.
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/", exchange -> {
            try { sent.await(); } catch (InterruptedException e) { }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        images.start();
        String picture = "http://127.0.0.1:" + images.getAddress().getPort() + "/lumens.png";
        server.find("events", "101").put("popupImg", picture);
        try {
            openMap();
            settle(() -> googleMap != null && pinAt("12") != null);
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pinAt("12").getPosition(), 15));
            openInfoWindow("12");
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(pinAt("11").getPosition()));
            tap(pinAt("11"));
            settle(() -> text(R.id.lblEventName).equals("The Lumens Live"));
            // Back on the pictureless pin while The Lumens' picture still downloads.
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(pinAt("12").getPosition()));
            tap(pinAt("12"));
            settle(() -> text(R.id.lblEventName).equals("Poetry Slam"));
            // The latch is released only now, so the picture arrives while 102's window is up.
            // Once the picture is in the cache and two seconds have passed, 102's window must
            // still hide the image layout.
            sent.countDown();
            waitFor(() -> new WebImageCache(home).get(picture) != null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(View.GONE, view(R.id.eventImageLayout).getVisibility());
        } finally {
            // Counting down again here releases a blocked handler if the test ended early; stop(0)
            // then stops the server without delay.
            sent.countDown();
            images.stop(0);
        }
    }

    @Test
    public void refusedGoingTapReverts() throws Exception {
        openMap();
        openInfoWindow("11");
        // Removing index 0 drops event 101 from the server, so the going request is refused. The
        // drawable shows at once, clears when the refusal arrives, and nothing is recorded.
        server.list("events").remove(0);
        Button imGoing = view(R.id.btnImGoing);
        imGoing.performClick();
        assertNotNull(imGoing.getCompoundDrawables()[0]);
        settle(() -> imGoing.getCompoundDrawables()[0] == null);
        assertFalse(going("101"));
    }

    @Test
    public void attendeesStripOpensTheAttendeesTab() throws Exception {
        openMap();
        // Zoomed in, as a user would, so that the pin no longer lies under its neighbour.
        settle(() -> googleMap != null && pinAt("12") != null);
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pinAt("12").getPosition(), 15));
        openInfoWindow("12");
        assertEquals("Details", text(R.id.btnTickets));
        settle(() -> view(R.id.attendeesLayout).getVisibility() == View.VISIBLE);
        view(R.id.attendeesLayout).performClick();
        assertEquals(TicketTabBarActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("102", TicketTabBarActivity.event.getIdentifier());
        assertTrue(TicketTabBarActivity.isTapAttendees);
    }

    @Test
    public void calendarDayReloadsThatDaysEvents() throws Exception {
        openMapWithPins();
        view(R.id.calendarButtonLayout).performClick();
        // The day grid is the calendar container's first child; settling waits until its cells
        // exist.
        GridView grid = (GridView) ((android.view.ViewGroup) view(R.id.calendarContainer)).getChildAt(0);
        settle(() -> grid.getChildCount() > 0);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, otherDay());
        String date = String.valueOf(day.get(Calendar.DATE));
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView cell = grid.getChildAt(i).findViewById(R.id.dayCellTextView);
            // Every cell whose number equals the other day's date is clicked.
            if (cell.getText().toString().equals(date)) cell.performClick();
        }
        // The date label must end with that day's number, and only 104 at venue 12 stays pinned.
        assertTrue(text(R.id.lblDate).endsWith(" " + date));
        settle(() -> googleMap.getMarkers().size() == 1 && pinAt("12") != null);
    }

    @Test
    public void chosenCityMovesTheMapAndReloadsItsEvents() throws Exception {
        openMapWithPins();
        view(R.id.locationSettingButtonLayout).performClick();
        view(R.id.locationNameLayout).performClick();
        settle(() -> true);
        EditText field = searchField(1);
        // "Dieg" matches only San Diego among the two cities.
        type(field, "Dieg");
        ListView results = ((View) field.getParent()).findViewById(R.id.searchResultListView);
        settle(() -> results.getAdapter() != null && results.getAdapter().getCount() == 1);
        results.performItemClick(null, 0, 0);

        assertEquals("San Diego", text(R.id.lblCity));
        // The camera centres on the city's stored latitude, and only 103 at venue 13 gets a pin.
        assertEquals(32.72, googleMap.getCameraPosition().target.latitude, 0.001);
        settle(() -> googleMap.getMarkers().size() == 1 && pinAt("13") != null);
    }

    /** The search layouts' text fields: 0 the event search, 1 the location search. */
    private EditText searchField(int which) {
        android.view.ViewGroup root = (android.view.ViewGroup) view(R.id.eventBottomLayout).getParent();
        int found = 0;
        for (int i = 0; i < root.getChildCount(); i++) {
            EditText field = root.getChildAt(i).findViewById(R.id.searchEditText);
            // found++ compares before it increments, so which 0 returns the first field and 1 the
            // second; with fewer fields the method returns null.
            if (field != null && found++ == which) return field;
        }
        return null;
    }

    @Test
    public void searchListsResultsAndOpensTheirScreens() throws Exception {
        openMapWithPins();
        home.getSupportActionBar().getCustomView().findViewById(R.id.searchButton).performClick();
        settle(() -> true);
        EditText field = searchField(0);
        ListView results = ((View) field.getParent()).findViewById(R.id.searchResultListView);

        // Two letters send nothing (the server answers well within half a second).
        type(field, "Lu");
        // A wall-clock half second, polled through settle, gives any request time to be answered.
        long end = System.currentTimeMillis() + 500;
        settle(() -> System.currentTimeMillis() > end);
        assertNull(results.getAdapter());

        type(field, "Lum");
        // "Lum" yields two results: the performer first, which opens PerformerActivity, then event
        // 101.
        settle(() -> results.getAdapter() != null && results.getAdapter().getCount() == 2);
        results.performItemClick(null, 0, 0);
        assertEquals(PerformerActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // The event result opens the event screen on the full event.
        results.performItemClick(null, 1, 1);
        // The event screen starts only after a further load, so the test waits for it; the price
        // "$25.00" shows that the full event record was used.
        settle(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(TicketTabBarActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("$25.00", TicketTabBarActivity.event.getTicketPrice());
    }

    /** A device fix in San Diego. */
    private void simulateFix() {
        // A GPS-provider location stamped with the current time, near the second city's
        // coordinates.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(32.71);
        fix.setLongitude(-117.16);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    @Test
    public void deviceFixNamesThePlaceAndReloadsEvents() throws Exception {
        // The fix comes while the first events are loading (the server answers nothing meanwhile).
        synchronized (server) {
            openMap();
            simulateFix();
            // Idling the main looper while the server is held delivers the location before the
            // first events load can be answered.
            shadowOf(Looper.getMainLooper()).idle();
        }

        settle(() -> text(R.id.lblCity).equals("San Diego"));
        // After release the city label names the second city, the GPS switch is enabled, the
        // stored location takes the new latitude and only 103 is pinned.
        assertTrue(view(R.id.switchGPS).isEnabled());
        assertEquals(32.71, SBAppManager.sharedmanager(null).getMyLocation().latitude, 0.001);
        settle(() -> googleMap.getMarkers().size() == 1 && pinAt("13") != null);
    }

    @Test
    public void firstFixAfterTheFirstLoadMovesTheMapAndReloadsEvents() throws Exception {
        openMap();
        settle(() -> googleMap != null && pinAt("11") != null);
        // This location comes after the first load has placed pin 11; the camera must move to the
        // new latitude and the pins must reload.
        simulateFix();
        settle(() -> googleMap.getMarkers().size() == 1 && pinAt("13") != null);
        assertEquals(32.71, googleMap.getCameraPosition().target.latitude, 0.01);
    }

    @Test
    public void firstOpenCentresOnTheStoredLocationOnceTheMapIsReady() throws Exception {
        // No events today, so nothing moves the camera on to them.
        server.data.put("events", new JSONArray());
        openMap();
        // Zoom 15 at latitude 34 is awaited, and the map-not-ready toast must never have been
        // shown.
        settle(() -> googleMap != null && googleMap.getCameraPosition().zoom == 15);
        assertEquals(34, googleMap.getCameraPosition().target.latitude, 0.001);
        assertFalse(org.robolectric.shadows.ShadowToast.showedToast(home.getString(R.string.map_not_ready)));
    }

    @Test
    public void loadingTheMapAgainKeepsOneMap() throws Exception {
        openMapWithPins();
        // Calling loadMap again must still give two pins and leave one child in the map container,
        // not a second map view.
        map.loadMap();
        settle(() -> googleMap.getMarkers().size() == 2);
        assertEquals(1, ((android.view.ViewGroup) view(R.id.map)).getChildCount());
    }

    @Test
    public void panningWithGpsBeforeAnyLocationNamesTheNewCentre() throws Exception {
        // GPS is on and the user logged out before opening; panning the camera to the second
        // city's coordinates must put that city's name in the label.
        SBAppManager.sharedmanager(null).setUseGPS(true);
        SBAppManager.sharedmanager(null).setLoginWithType(SBAppManager.LoginType.Logout);
        openMap();
        settle(() -> googleMap != null);
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(32.72, -117.16), 15));
        settle(() -> text(R.id.lblCity).equals("San Diego"));
    }

    @Test
    public void cityFromTheEventSearchGetsItsName() throws Exception {
        openMapWithPins();
        home.getSupportActionBar().getCustomView().findViewById(R.id.searchButton).performClick();
        EditText field = searchField(0);
        // The event search's results include cities, and "Dieg" gives exactly one.
        type(field, "Dieg");
        ListView results = ((View) field.getParent()).findViewById(R.id.searchResultListView);
        settle(() -> results.getAdapter() != null && results.getAdapter().getCount() == 1);
        // The name lookup starts before the camera's move is told, as on a device.
        synchronized (server) {
            results.performItemClick(null, 0, 0);
            shadowOf(Looper.getMainLooper()).idle();
        }
        settle(() -> text(R.id.lblCity).equals("San Diego"));
    }

    @Test
    public void leavingTheMapWhileEventsLoadKeepsTheNewScreen() throws Exception {
        openMapWithPins();
        // A day without events is on its way when the user opens Venues.
        synchronized (server) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DATE, 7);
            // A date seven days ahead has no events, and its load stays pending while the content
            // switches to Venues through MenuFragment's static action. executePendingTransactions
            // applies the switch at once.
            map.selectedDate(day.getTime());
            MenuFragment.currentAction = "gotoVenues";
            home.switchContent(MenuFragment.getFragment());
            home.getSupportFragmentManager().executePendingTransactions();
        }
        Object shown = home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // After the held answer is released, a second of settling must leave the same fragment in
        // the content frame and show no toast.
        long end = System.currentTimeMillis() + 1000;
        settle(() -> System.currentTimeMillis() > end);
        assertTrue(shown == home.getSupportFragmentManager().findFragmentById(R.id.content_frame));
        assertNull(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreadMessagesCountReachesTheMenu() throws Exception {
        openMap();
        // The single message to user 1 makes the unread count 1.
        settle(() -> SBAppManager.sharedmanager(null).getUnreadMessageCount() == 1);
        ListView menu = menu(home);
        String badge = null;
        for (int i = 0; i < menu.getCount(); i++) {
            // Rows are built from the menu adapter rather than read from visible children, so the
            // Messages row is found even when off screen.
            View row = menu.getAdapter().getView(i, null, menu);
            if (((TextView) row.findViewById(R.id.menuCategoriesTextView)).getText().toString().equals("Messages"))
                badge = ((TextView) row.findViewById(R.id.menuBadgeTextView)).getText().toString();
        }
        // badge stays null if no row is labelled Messages, which fails this check.
        assertEquals("1", badge);
    }
}
