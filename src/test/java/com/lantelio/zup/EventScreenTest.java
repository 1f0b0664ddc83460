/*
 * Robolectric tests of TicketTabBarActivity, the screen for one event, and of the ticket filter it
 * applies. Each test starts from data() served by StubServer, and signIn makes user 1 the current
 * user and puts the ticket settings and the attendees flag back to their starting values. open
 * builds a ZVEvent from the server's record through MapRoutes.eventJson and places it in the
 * static TicketTabBarActivity.event before the activity is built. Because lists are filled from
 * server responses after the screen is built, tests use waitFor before they check views, dialogs,
 * started intents or the server's records.
 */
package com.lantelio.zup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.lantelio.zup.app.SBAppManager;
import com.lantelio.zup.fragments.TicketAttendeesFragment;
import com.lantelio.zup.fragments.TicketFragment;
import com.lantelio.zup.fragments.TicketInfoFragment;
import com.lantelio.zup.global.Utility;
import com.lantelio.zup.models.ZVEvent;
import com.lantelio.zup.models.ZVTicket;
import com.lantelio.zup.models.ZVUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.MapRoutes;

/** The event screen and the ticket rules it rests on. */
public class EventScreenTest extends AppTest {

    /**
     * Builds one ticket as lenient JSON text with unquoted keys and single quotes, which org.json
     * accepts. Its ticketUrl is a path ending in the id, so ticket("502", ...) gives
     * '/buy?listing=502', which the purchase URL check starts from.
     */
    private static String ticket(String id, String section, int quantity, int price, boolean eticket) {
        return "{id:'" + id + "',section:'" + section + "',quantity:" + quantity + ",price:" + price
                + ",eticket:" + eticket + ",currencyTypeAbbr:'$',ticketUrl:'/buy?listing=" + id + "'}";
    }

    /**
     * Event 101's five tickets in order are Floor (2 seats, 25, e-ticket), Balcony (3, 40, not),
     * VIP (4, 90, e-ticket), Box (5, 30, e-ticket) and Lawn (6, 50, not), and the filter tests
     * trace against this table. User 2 is already going to 101. Event 102 is free with no
     * providers, 103 has one provider (id 33) and an HTML description, and 104 has no venueId. The
     * venue has two images.
     */
    @Override
    protected JSONObject data() throws Exception {
        return new JSONObject("{users:[{id:1,firstName:'Ann',lastName:'Lee',token:'t1'},{id:2,firstName:'Bob',lastName:'Ray',token:'t2'}],"
                + "cities:[{id:'1',name:'Los Angeles'}],"
                + "venues:[{id:'11',name:'The Echo',street:'1822 Sunset Blvd',cityId:'1',latitude:34.07,longitude:-118.26}],"
                + "performers:[{id:'21',name:'The Lumens',img:''}],"
                + "events:[{id:'101',name:'The Lumens in Los Angeles',time:1797624000,venueId:'11',performerIds:['21'],"
                + "ticketPrice:'$25.00',description:'<p>Indie rock, 100% live</p>',eventProviders:[{id:'31',name:'VIAGOGO'}],tickets:["
                + ticket("501", "Floor", 2, 25, true) + "," + ticket("502", "Balcony", 3, 40, false) + ","
                + ticket("503", "VIP", 4, 90, true) + "," + ticket("504", "Box", 5, 30, true) + ","
                + ticket("505", "Lawn", 6, 50, false) + "]},"
                + "{id:'102',name:'Gallery Walk',venueId:'11',ticketPrice:'Free',description:'Free walk',eventProviders:[]},"
                + "{id:'103',name:'Meetup',venueId:'11',ticketPrice:'Tickets',description:'<b>Meet us</b>',eventProviders:[{id:'33',name:'EVENTBRITE'}]},"
                + "{id:'104',name:'Street Fair',ticketPrice:'Free',eventProviders:[]}],"
                + "going:[{userId:2,eventId:'101'}],"
                + "venueImages:[{id:'v1',venueId:'11',standardImage:{uri:''},user:{username:'bob'},createtime:2},"
                + "{id:'v2',venueId:'11',standardImage:{uri:''},user:{username:'ann'},createtime:1}]}");
    }

    @Before
    public void signIn() throws Exception {
        SBAppManager manager = SBAppManager.sharedmanager(RuntimeEnvironment.getApplication());
        manager.setFbTokenID("t1");
        manager.setMyInformation(new ZVUser(new JSONObject("{id:1,firstName:'Ann',lastName:'Lee'}")));
        // Filter values live in the Utility shared instance, which AppTest does not reset, so they
        // are reinitialised here; otherwise values set by one test, such as a price cap, would
        // carry into the next.
        Utility.sharedInstance(null).initializeTicketSettings();
        // This flag is static and attendeesStripOpensAttendeesTabOnce sets it, so it is cleared
        // before every test.
        TicketTabBarActivity.isTapAttendees = false;
    }

    /** Opens the event screen as a map pin does, with the event the server gives. */
    private TicketTabBarActivity open(String eventId) throws Exception {
        // The event is given to the screen through this static field, set before the build because
        // Robolectric creates the activity with a plain intent.
        TicketTabBarActivity.event = new ZVEvent(MapRoutes.eventJson(server, server.find("events", eventId), null));
        return Robolectric.buildActivity(TicketTabBarActivity.class).setup().get();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static List<String> sections(Adapter adapter) {
        List<String> sections = new ArrayList<String>();
        // Items are collected in adapter order, so assertions check both which tickets survive a
        // filter and their order.
        for (int i = 0; i < adapter.getCount(); i++) sections.add(((ZVTicket) adapter.getItem(i)).getSection());
        return sections;
    }

    private AdapterView<?> ticketList(TicketTabBarActivity activity) throws Exception {
        final AdapterView<?> list = (AdapterView<?>) activity.findViewById(R.id.ticketListView);
        // Tickets reach the list only after a server response, so the adapter is polled until it
        // exists and holds at least one row. waitFor fails the test after 30 seconds.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    @Test
    public void ticketsTabListsTicketsAndOpensPurchasePage() throws Exception {
        TicketTabBarActivity activity = open("101");
        AdapterView<?> list = ticketList(activity);

        // The rows keep the order of data(), and all five are shown because signIn reset the
        // filter.
        assertEquals("[Floor, Balcony, VIP, Box, Lawn]", sections(list.getAdapter()).toString());
        assertEquals("The Lumens in Los Angeles", text(activity.findViewById(R.id.ticketNameTextView)));
        // Only the start of the description is checked: the city's name followed by " / ".
        assertTrue(text(activity.findViewById(R.id.ticketDescriptionTextView)).startsWith("Los Angeles / "));

        // A tap on the seating chart opens the image dialog.
        View chart = activity.findViewById(R.id.headerContainer);
        // A DOWN followed by an UP at the same point (5, 5) with no time between them makes a tap.
        // The looper is then idled so the dialog is actually shown before it is looked up.
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.dialogImageView) != null);

        // Position 1 is the second row, Balcony (listing 502), which the URL assertion expects. A
        // null view and id 0 are all the item click path needs here.
        list.performItemClick(null, 1, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        // The expected URL is the ticket's ticketUrl path on the tickets host, with ztq=1,
        // eventid=101, userId=1 (the signed-in user) and the source appended. The screen leaves it
        // in the static WebViewActivity.url.
        assertEquals("http://tickets.example/buy?listing=502&ztq=1&eventid=101&userId=1&source=IOS-APP", WebViewActivity.url);
        // The page is built from the very intent that was started, and the test checks that its
        // web view loaded the URL held in WebViewActivity.url.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
        assertEquals(WebViewActivity.url, shadowOf((WebView) page.findViewById(R.id.purchaseWebView)).getLastLoadedUrl());
    }

    @Test
    public void pullAndReleaseKeepsTicketsTappable() throws Exception {
        TicketTabBarActivity activity = open("101");
        AdapterView<?> list = ticketList(activity);
        // The drag goes straight down by 390 pixels from y 10 to y 400 and is released there, with
        // event times 0 to 30 ms.
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 200, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 50, 400, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 50, 400, 0));
        // After the drag has ended, a tap on row 1 must still start WebViewActivity; a list left
        // in a dragging state would swallow it.
        list.performItemClick(null, 1, 0);
        assertEquals(WebViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void filterDialogAppliesNumberETicketsAndPrice() throws Exception {
        TicketTabBarActivity activity = open("101");
        AdapterView<?> list = ticketList(activity);

        activity.findViewById(R.id.ticketSettingButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The range shown runs from the cheapest ticket, Floor at 25, to the dearest, VIP at 90.
        assertEquals("$25 - $90", text(dialog.findViewById(R.id.priceRangeTextView)));
        ((Spinner) dialog.findViewById(R.id.ticketNumberSpinner)).setSelection(2);
        ((Switch) dialog.findViewById(R.id.eticketsOnlySwitch)).setChecked(true);
        ((SeekBar) dialog.findViewById(R.id.ticketPriceSeekBar)).setProgress(15);
        // Done applies the spinner, switch and seek bar settings together. Of the e-tickets
        // (Floor, VIP and Box), only Floor with 2 seats at 25 passes all three.
        dialog.findViewById(R.id.doneButton).performClick();

        assertEquals("[Floor]", sections(list.getAdapter()).toString());
    }

    @Test
    public void applyFilterKeepsAndDropsByNumberPriceAndETicket() throws Exception {
        TicketTabBarActivity activity = open("101");
        AdapterView<?> list = ticketList(activity);
        TicketFragment fragment = (TicketFragment) activity.getSupportFragmentManager().findFragmentById(R.id.tab_content_frame);
        // applyFilter reads its rules from this shared instance, so each setter below changes what
        // the next applyFilter call keeps.
        Utility utility = Utility.sharedInstance(activity);

        // 4 wanted: fewer (2, 3) and other parity (5) are dropped; 4 and 6 stay.
        utility.setNumberOfTickets(4);
        // Quantities 2, 3, 4, 5 and 6 belong to Floor, Balcony, VIP, Box and Lawn in that order,
        // so VIP and Lawn remain.
        fragment.applyFilter();
        assertEquals("[VIP, Lawn]", sections(list.getAdapter()).toString());

        // Price cap 40: prices up to and at the cap stay.
        utility.setNumberOfTickets(-1);
        // With the number set to -1 above, the quantity rule drops none of these rows and only
        // price counts: 25, 40 and 30 are at or under 40, while 90 and 50 are over it.
        utility.setCurrentPrice(40);
        fragment.applyFilter();
        assertEquals("[Floor, Balcony, Box]", sections(list.getAdapter()).toString());

        // E-tickets only.
        utility.setCurrentPrice(1000);
        // The cap of 1000 set above lets every price through, so only the e-ticket flag decides,
        // and Balcony and Lawn, which are not e-tickets, go.
        utility.setEticketsOnly(true);
        fragment.applyFilter();
        assertEquals("[Floor, VIP, Box]", sections(list.getAdapter()).toString());
    }

    @Test
    public void eventWithoutRecommendedProviderShowsDescription() throws Exception {
        // Event 103's only provider is id 33, so the screen is expected to show the HTML
        // description in place of a ticket list.
        TicketTabBarActivity activity = open("103");
        final WebView web = (WebView) activity.findViewById(R.id.ticketWebView);
        // The web view becomes visible only once the screen has finished loading, so the test
        // waits for it.
        waitFor(() -> web.getVisibility() == View.VISIBLE);

        // The description is passed to the web view unchanged, with its HTML tags included, as
        // data loaded with a base URL.
        assertEquals("<b>Meet us</b>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertEquals(View.GONE, activity.findViewById(R.id.ticketListView).getVisibility());
    }

    @Test
    public void freeEventHasNoTicketsTabAndOpensOnInfo() throws Exception {
        TicketTabBarActivity activity = open("102");

        // Event 102's ticketPrice is 'Free' and it has no providers, so the tickets tab button is
        // hidden and the first tab shown is the info tab.
        assertEquals(View.GONE, activity.findViewById(R.id.ticketsTabButton).getVisibility());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.tab_content_frame) instanceof TicketInfoFragment);
    }

    /** An event from a performer's list holds only part of its data: here no venue. */
    @Test
    public void eventNeedingMoreDetailIsFetchedFirst() throws Exception {
        // This JSON has no venue, performers or tickets, only what a performer's list carries. The
        // flag on the next line tells the screen to fetch the full event.
        TicketTabBarActivity.event = new ZVEvent(new JSONObject("{id:'101',name:'The Lumens in Los Angeles',ticketPrice:'$25.00'}"));
        TicketTabBarActivity.event.setNeedsMoreInfoFromServer(true);
        final TicketTabBarActivity activity = Robolectric.buildActivity(TicketTabBarActivity.class).setup().get();
        // The photos tab button is enabled once the detail fetch has finished. photos then checks
        // for the venue's two images and the venue's name as title, and only the fetched record
        // can supply both.
        waitFor(() -> activity.findViewById(R.id.photosTabButton).isEnabled());
        photos(activity);
    }

    @Test
    public void attendeesStripOpensAttendeesTabOnce() throws Exception {
        TicketTabBarActivity.isTapAttendees = true;
        // The same test then opens a second screen and expects it to start on TicketFragment, so
        // the flag must be used up by the first screen.
        assertTrue(open("101").getSupportFragmentManager().findFragmentById(R.id.tab_content_frame) instanceof TicketAttendeesFragment);
        // The next screen, opened from a list, starts on the tickets tab.
        assertTrue(open("101").getSupportFragmentManager().findFragmentById(R.id.tab_content_frame) instanceof TicketFragment);
    }

    @Test
    public void infoTabShowsNameVenueWhereWhenPerformersAndDescription() throws Exception {
        final TicketTabBarActivity activity = open("101");
        // The info tab is filled asynchronously, so the test waits until infoLayout exists and is
        // visible.
        activity.findViewById(R.id.informationTabButton).performClick();
        waitFor(() -> activity.findViewById(R.id.infoLayout) != null
                && activity.findViewById(R.id.infoLayout).getVisibility() == View.VISIBLE);

        assertEquals("Event Information", text(activity.getSupportActionBar().getCustomView().findViewById(R.id.navTitleTextView)));
        // The expected first line is the performer's name, not the full event name, and the
        // venue's name comes below it.
        assertEquals("The Lumens\nThe Echo", text(activity.findViewById(R.id.eventNameAndVenueNameTextView)));
        // The venue's name and street are followed by the city's name, which comes from the
        // venue's cityId '1' in the cities list.
        assertEquals("The Echo\n1822 Sunset Blvd\nLos Angeles", text(activity.findViewById(R.id.whereTextView)));
        // The expected text is built with the same Utility method as the screen uses, so the
        // assertion does not depend on the test machine's time zone or locale.
        assertEquals(Utility.sharedInstance(activity).fullStringFromTimeInterval(1797624000), text(activity.findViewById(R.id.whenTextView)));
        LinearLayout performers = (LinearLayout) activity.findViewById(R.id.performersLinearLayout);
        // The event lists one performerId, so one performer row is added.
        assertEquals(1, performers.getChildCount());
        assertEquals("The Lumens", text(performers.findViewById(R.id.performerTitleTextView)));
        assertEquals("<p>Indie rock, 100% live</p>", shadowOf((WebView) activity.findViewById(R.id.descriptionsWebView)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void photosTabListsVenueImagesAndOpensImageDialog() throws Exception {
        final TicketTabBarActivity activity = open("101");
        // Tapping the first image must open a dialog holding dialogImageView, the same dialog the
        // seating chart opens.
        photos(activity).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.dialogImageView) != null);
    }

    @Test
    public void photosTabOfEventWithoutVenueSaysNoPhotos() throws Exception {
        final TicketTabBarActivity activity = open("104");
        activity.findViewById(R.id.photosTabButton).performClick();
        // Event 104 has no venueId, so it has no venue images, and the no-photos text is shown
        // after one idle of the looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nophotosTextView).getVisibility());
    }

    @Test
    public void everyTabOutlivesTheScreenBeingRecreated() throws Exception {
        // The event is set directly, not through open, because the test needs the
        // ActivityController to call recreate.
        TicketTabBarActivity.event = new ZVEvent(MapRoutes.eventJson(server, server.find("events", "101"), null));
        ActivityController<TicketTabBarActivity> screen = Robolectric.buildActivity(TicketTabBarActivity.class).setup();
        for (int tab : new int[] {R.id.ticketsTabButton, R.id.informationTabButton, R.id.photosTabButton, R.id.attendeesTabButon}) {
            screen.get().findViewById(tab).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // After each tab is shown and the activity recreated, the test expects the screen to
            // come back on the tickets tab, whichever tab was open before.
            screen.recreate();
            assertTrue(screen.get().getSupportFragmentManager().findFragmentById(R.id.tab_content_frame) instanceof TicketFragment);
        }
    }

    /** Opens the photos tab, waits for the venue's two pictures and checks the title is the venue's. */
    private AdapterView<?> photos(final TicketTabBarActivity activity) throws Exception {
        activity.findViewById(R.id.photosTabButton).performClick();
        // Polls until the list exists and holds both venue images, v1 and v2, from the server.
        waitFor(() -> activity.findViewById(R.id.photosListView) != null
                && ((AdapterView<?>) activity.findViewById(R.id.photosListView)).getCount() == 2);
        assertEquals("The Echo", text(activity.getSupportActionBar().getCustomView().findViewById(R.id.navTitleTextView)));
        return (AdapterView<?>) activity.findViewById(R.id.photosListView);
    }

    private AdapterView<?> attendees(final TicketTabBarActivity activity) throws Exception {
        activity.findViewById(R.id.attendeesTabButon).performClick();
        // Two cells are expected: the "Add me too!" cell and user 2, who is going to event 101 in
        // data().
        waitFor(() -> activity.findViewById(R.id.attendeesGridView) != null
                && ((AdapterView<?>) activity.findViewById(R.id.attendeesGridView)).getCount() == 2);
        return (AdapterView<?>) activity.findViewById(R.id.attendeesGridView);
    }

    @Test
    public void attendeesTabListsGoersAndImGoingCellMarksUserGoing() throws Exception {
        TicketTabBarActivity activity = open("101");
        attendees(activity);
        // Shown again, the tab still offers "I'm going".
        activity.findViewById(R.id.informationTabButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Switching tabs and coming back must rebuild the grid with the add cell still first.
        final AdapterView<?> grid = attendees(activity);

        // The add cell's item is null, as it stands for no user.
        assertNull(grid.getAdapter().getItem(0));
        assertEquals("Add me too!", text(grid.getAdapter().getView(0, null, grid).findViewById(R.id.userNameTextView)));
        assertEquals("Bob Ray", text(grid.getAdapter().getView(1, null, grid).findViewById(R.id.userNameTextView)));

        // Tapping the add cell posts user 1 as going. The test then waits for the grid to drop
        // from 2 cells to 1 and checks the server's record and the going count on the static
        // event.
        grid.performItemClick(null, 0, 0);
        waitFor(() -> grid.getCount() == 1);
        assertTrue(MapRoutes.isGoing(server, server.find("users", "1"), "101"));
        assertEquals(3, TicketTabBarActivity.event.getGoing().intValue());
    }
}
