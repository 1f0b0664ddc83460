/*
 * Robolectric tests of the event lists shown in the home screen's content frame: My Events with
 * its swipe-out delete menu, and the category lists. Each test opens home on a menu action and
 * waits until the sticky-header list in the content fragment is visible with the expected row
 * count. It then reads rows from the ListView that list wraps. A delete is checked both on screen
 * and through the base class's server records, and a refused request must leave both unchanged.
 * The last test drives EventsArrayAdapter directly to check row recycling.
 */
package com.lantelio.zup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lantelio.zup.adapter.EventsArrayAdapter;
import com.lantelio.zup.app.SBAppManager;
import com.lantelio.zup.models.ZVEvent;
import com.lantelio.zup.stickylistheaders.StickyListHeadersListView;
import com.lantelio.zup.swipemenulistview.SwipeMenuLayout;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** My Events with swipe-to-delete, and the category lists. */
public class ListsTest extends AppTest {

    /** Ann (going to 101 and 102, following all three performers) near The Echo; Petco Park is far. */
    static JSONObject listsData() throws Exception {
        // The JSON uses unquoted keys and single quotes, which org.json's tokener accepts. The
        // going records list 102 before 101, while 101 has the earlier time, so a list in time
        // order puts 101 first. Event 103 shares type CONCERTS with 101 but sits at venue 13, far
        // from the city and from venue 11.
        return new JSONObject("{users:[{id:1,firstName:'Ann',token:'ann-token',signature:'s'}],"
                + "cities:[{id:'1',name:'Los Angeles',state:'California',lat:34.05,lon:-118.24}],"
                + "venues:[{id:'11',name:'The Echo',img:'',description:'Small rock club.',latitude:34.07,longitude:-118.26,"
                + "street:'1822 Sunset Blvd',payments:'Cash',hoursOfOperatino:'8pm - 2am',cityId:'1'},"
                + "{id:'13',name:'Petco Park',latitude:32.7,longitude:-117.15,street:'100 Park Blvd',cityId:'1'}],"
                + "performers:[{id:'21',name:'The Lumens',type:'MUSIC_PERFORMER',img:''},{id:'22',name:'LA Lakers',type:'SPORT_TEAM',img:''},"
                + "{id:'23',name:'Mia Stone',type:'COMEDIAN',img:''}],"
                + "events:[{id:'101',name:'The Lumens in Los Angeles',img:'',time:1797624000,type:'CONCERTS',venueId:'11',performerIds:['21']},"
                + "{id:'102',name:'Lakers vs Suns',img:'',time:1797627600,type:'SPORTS',venueId:'11',performerIds:['22']},"
                + "{id:'103',name:'Padres Day',img:'',time:1797710400,type:'CONCERTS',venueId:'13',performerIds:['22']}],"
                + "going:[{userId:1,eventId:'102'},{userId:1,eventId:'101'}],"
                + "follows:[{userId:1,performerId:'21'},{userId:1,performerId:'22'},{userId:1,performerId:'23'}],"
                + "venueImages:[{venueId:'11',id:'401',standardImage:{uri:''},user:{username:'bob',id:'2'},createtime:1797000000}]}");
    }

    @Override
    protected JSONObject data() throws Exception {
        return listsData();
    }

    private HomeActivity home;

    private StickyListHeadersListView list() {
        // The list lives in whatever fragment is the content at that moment, so it is looked up on
        // every call and follows content switches.
        return (StickyListHeadersListView) content(home).getView().findViewById(R.id.eventsListView);
    }

    private void waitForRows(int count) throws Exception {
        // All three conditions matter: the fragment's view must exist, and a hidden list (the
        // empty state) or a partly loaded one would give the wrong count.
        waitFor(() -> content(home).getView() != null && list().getVisibility() == View.VISIBLE && list().getCount() == count);
        settle();
    }

    private static String rowTitle(View row) {
        return ((TextView) row.findViewById(R.id.titleTextView)).getText().toString();
    }

    /** Swipes the first row to the left and returns its (now open) menu layout. */
    private SwipeMenuLayout swipeFirstRow() {
        ListView rows = list().getWrappedList();
        View row = rows.getChildAt(0);
        // y is 5 px above the first row's bottom in the sticky list's coordinates (the wrapped
        // list's top plus the row's bottom); x is 10 px inside the right edge.
        float y = rows.getTop() + row.getBottom() - 5;
        float x = list().getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        // Events go to the sticky list, not the wrapped one, so they pass through its own touch
        // dispatch. A down, then a move 150 px left and a lift 200 px left over 100 ms, make a
        // leftward swipe.
        list().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - 150, y, 0));
        list().dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x - 200, y, 0));
        settle();
        // The first child is read again after settling and searched for the SwipeMenuLayout of the
        // now open row.
        return find(rows.getChildAt(0));
    }

    private static SwipeMenuLayout find(View view) {
        if (view instanceof SwipeMenuLayout) return (SwipeMenuLayout) view;
        // The search is depth-first and returns the first SwipeMenuLayout found; a leaf view, or a
        // tree without one, yields null. The instanceof test in the loop condition keeps the walk
        // off non-groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SwipeMenuLayout found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private boolean going(String eventId) throws Exception {
        return recorded("going", "eventId", eventId);
    }

    @Test
    public void myEventsInTimeOrderAndSwipeDeletes() throws Exception {
        home = openHome("gotoMyEvents");
        waitForRows(2);
        assertEquals("The Lumens", rowTitle(list().getWrappedList().getChildAt(0)));
        assertEquals("Lakers vs Suns", rowTitle(list().getWrappedList().getChildAt(1)));

        SwipeMenuLayout layout = swipeFirstRow();
        // Child 1 of the layout is the swipe menu, which must be showing once swiped; its first
        // child is the item clicked to delete.
        assertEquals(View.VISIBLE, layout.getChildAt(1).getVisibility());
        ((ViewGroup) layout.getChildAt(1)).getChildAt(0).performClick();
        waitFor(() -> list().getCount() == 1);
        // Only the swiped event, 101, loses its going record; 102 keeps it.
        assertEquals(false, going("101"));
        assertEquals(true, going("102"));
    }

    @Test
    public void refusedNotGoingKeepsRow() throws Exception {
        home = openHome("gotoMyEvents");
        waitForRows(2);
        SwipeMenuLayout layout = swipeFirstRow();
        // The stale token is set after the swipe, so only the delete request is refused. The test
        // waits for the latest dialog to be dismissed, then expects both rows and the record to be
        // kept.
        SBAppManager.sharedmanager(null).setFbTokenID("stale-token");
        ((ViewGroup) layout.getChildAt(1)).getChildAt(0).performClick();
        waitFor(() -> shadowOf(ShadowDialog.getLatestDialog()).hasBeenDismissed());
        assertEquals(2, list().getCount());
        assertTrue(going("101"));
    }

    @Test
    public void categoryListsTypeNearLocationAndOpensEvent() throws Exception {
        home = openHome("gotoMyEvents");
        waitForRows(2);
        tapMenu(home, "Concerts");
        // Only 101 shows: 103 is also CONCERTS but lies at the far venue.
        waitFor(() -> content(home).getView() != null && list().getCount() == 1);
        settle();
        View row = list().getWrappedList().getChildAt(0);
        assertEquals("The Lumens", rowTitle(row));
        // Clicking row 0 starts the event screen with the clicked event in its static field.
        list().getWrappedList().performItemClick(row, 0, 0);
        assertEquals(TicketTabBarActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("101", TicketTabBarActivity.event.getIdentifier());

        tapMenu(home, "Nightlife");
        // Nightlife has no events, so the empty layout shows, the list is hidden and the title
        // still changes.
        waitFor(() -> content(home).getView() != null
                && content(home).getView().findViewById(R.id.emptyLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list().getVisibility());
        assertEquals("Nightlife", ((TextView) home.getSupportActionBar().getCustomView().findViewById(R.id.navTitleTextView)).getText().toString());
        assertEquals("You have not bookmarked any event",
                ((TextView) content(home).getView().findViewById(R.id.firstTextView)).getText().toString());
    }

    @Test
    public void professionalListShowsProfessionalEvents() throws Exception {
        // The event is added before opening so the first load already includes it. No other event
        // has type PROFESSIONAL, so exactly one row is expected.
        server.list("events").put(new JSONObject("{id:'104',name:'Tech Meetup',img:'',time:1797630000,type:'PROFESSIONAL',venueId:'11'}"));
        home = openHome("gotoMyEvents", 6);
        waitForRows(1);
        assertEquals("Tech Meetup", rowTitle(list().getWrappedList().getChildAt(0)));
    }

    @Test
    public void recycledRowOfEventWithoutVenueShowsNoLocation() throws Exception {
        ArrayList<ZVEvent> events = new ArrayList<ZVEvent>();
        events.add(new ZVEvent(new JSONObject("{id:'1',name:'Show',time:1797624000,venue:{id:'11',name:'The Echo'}}")));
        events.add(new ZVEvent(new JSONObject("{id:'2',name:'Walk',time:1797624000}")));
        EventsArrayAdapter adapter = new EventsArrayAdapter(RuntimeEnvironment.getApplication(), events);
        View row = adapter.getView(0, null, null);
        TextView location = (TextView) row.findViewById(R.id.locationTextView);
        assertEquals("The Echo", location.getText().toString());
        // Passing row as convertView rebinds the same view, so the location TextView taken from
        // the first bind must now be empty rather than keep the previous event's venue name.
        adapter.getView(1, row, null);
        assertEquals("", location.getText().toString());
    }
}
