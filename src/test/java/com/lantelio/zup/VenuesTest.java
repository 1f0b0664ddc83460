/*
 * Tests the venue list opened from the home screen and the venue tab screen, reusing the data from
 * ListsTest. The list tests change the radius or the location in SBAppManager before home opens,
 * then wait for the list or the empty layout to become visible. Two adapter tests call getView
 * with a reused row to check that its picture or progress bar is reset for the new item. The tab
 * tests set the static VenueTabBarActivity.venue before building the screen, then check each tab's
 * content and that a tab fragment survives recreation.
 */
package com.lantelio.zup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.lantelio.zup.adapter.PhotosArrayAdapter;
import com.lantelio.zup.adapter.VenuesArrayAdapter;
import com.lantelio.zup.app.SBAppManager;
import com.lantelio.zup.models.ZVVenue;
import com.lantelio.zup.models.ZVVenueInstaMedia;
import com.lantelio.zup.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Venues near the location and a venue's screen with its three tabs. */
public class VenuesTest extends AppTest {

    @Override
    protected JSONObject data() throws Exception {
        return ListsTest.listsData();
    }

    @Test
    public void venuesNearLocationOpenVenueScreen() throws Exception {
        HomeActivity home = openHome("gotoVenues");
        waitFor(() -> content(home).getView() != null
                && content(home).getView().findViewById(R.id.venueListView).getVisibility() == View.VISIBLE);
        // The rows must be laid out before getChildAt(0) can return one.
        settle();
        ListView venues = (ListView) content(home).getView().findViewById(R.id.venueListView);
        // One venue lies within the default radius; widerRadiusReachesFarVenues shows that radius
        // 2 adds a second.
        assertEquals(1, venues.getCount());
        View row = venues.getChildAt(0);
        assertEquals("The Echo", ((TextView) row.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals("1822 Sunset Blvd, Los Angeles", ((TextView) row.findViewById(R.id.locationTextView)).getText().toString());
        assertEquals("2 events", ((TextView) row.findViewById(R.id.counterTextView)).getText().toString());

        venues.performItemClick(row, 0, 0);
        assertEquals(VenueTabBarActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The click stores the chosen venue in the static field read by the tab screen; "11" is
        // its id in the data.
        assertEquals("11", VenueTabBarActivity.venue.getIdentifier());
    }

    @Test
    public void widerRadiusReachesFarVenues() throws Exception {
        // The radius is raised before home opens, so the fetch includes the farther venue and the
        // list holds 2 rows.
        SBAppManager.sharedmanager(RuntimeEnvironment.getApplication()).setRadius(2f);
        HomeActivity home = openHome("gotoVenues");
        waitFor(() -> content(home).getView() != null
                && ((ListView) content(home).getView().findViewById(R.id.venueListView)).getCount() == 2);
    }

    @Test
    public void recycledVenueRowWithoutPictureShowsPlaceholder() throws Exception {
        ArrayList<ZVVenue> venues = new ArrayList<ZVVenue>();
        // The first venue has no img key and the second an empty img, and the placeholder must
        // show for the second.
        venues.add(new ZVVenue(new JSONObject("{id:'11',name:'The Echo'}")));
        venues.add(new ZVVenue(new JSONObject("{id:'13',name:'Petco Park',img:''}")));
        VenuesArrayAdapter adapter = new VenuesArrayAdapter(RuntimeEnvironment.getApplication(), R.layout.row_venue, venues);
        View row = adapter.getView(0, null, null);
        ImageView picture = (ImageView) row.findViewById(R.id.venueImageView);
        // Puts a loaded bitmap in the row, so reusing the row for the second venue has to replace
        // it.
        picture.setImageBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)); // The Echo's picture, loaded
        adapter.getView(1, row, null);
        // The drawable's resource id shows that the placeholder was set and the old bitmap was not
        // kept.
        assertEquals(R.drawable.avatar_venue, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void recycledPhotoRowShowsProgressWhileItsPhotoLoads() throws Exception {
        ArrayList<ZVVenueInstaMedia> photos = new ArrayList<ZVVenueInstaMedia>();
        photos.add(new ZVVenueInstaMedia(new JSONObject("{id:'401',standardImage:{uri:''},user:{username:'bob'}}")));
        photos.add(new ZVVenueInstaMedia(new JSONObject("{id:'402',standardImage:{uri:''},user:{username:'ann'}}")));
        PhotosArrayAdapter adapter = new PhotosArrayAdapter(RuntimeEnvironment.getApplication(), R.layout.row_photos, photos);
        View row = adapter.getView(0, null, null);
        View progress = row.findViewById(R.id.photoProgressBar);
        // Waits until the first photo's load ends and hides the progress bar, before the row is
        // reused.
        waitFor(() -> progress.getVisibility() == View.GONE);
        adapter.getView(1, row, null);
        // Reusing the row for the second photo must show the progress bar again.
        assertEquals(View.VISIBLE, progress.getVisibility());
    }

    @Test
    public void noVenuesNearShowsEmptyLayout() throws Exception {
        // A location far from every venue in the data.
        SBAppManager.sharedmanager(RuntimeEnvironment.getApplication()).setMyLocation(new LatLng(40.7, -74.0));
        HomeActivity home = openHome("gotoVenues");
        waitFor(() -> content(home).getView() != null
                && content(home).getView().findViewById(R.id.emptyLayout).getVisibility() == View.VISIBLE);
        // The list is hidden outright, not merely left empty.
        assertEquals(View.GONE, content(home).getView().findViewById(R.id.venueListView).getVisibility());
    }

    @Test
    public void venueScreenEventsInfoFetchedAndPhotos() throws Exception {
        // A venue known only by id, name and description, as a search result gives it: the info tab
        // fetches the rest.
        SBAppManager.sharedmanager(RuntimeEnvironment.getApplication()).setFbTokenID("ann-token");
        // The venue object carries only id, name and description, and the events tab opens by
        // default.
        VenueTabBarActivity.venue = new ZVVenue(new JSONObject("{id:'11',name:'The Echo',description:'Small rock club.'}"));
        VenueTabBarActivity activity = Robolectric.buildActivity(VenueTabBarActivity.class).setup().get();
        View nav = activity.getSupportActionBar().getCustomView();
        assertEquals("The Echo", ((TextView) nav.findViewById(R.id.navTitleTextView)).getText().toString());

        StickyListHeadersListView events = (StickyListHeadersListView) activity.findViewById(R.id.venueEventListView);
        // The two events of venue 11 match the "2 events" counter in the list test.
        waitFor(() -> events.getCount() == 2);

        activity.findViewById(R.id.informationTabButton).performClick();
        waitFor(() -> activity.findViewById(R.id.venueInfoListView) != null
                && ((StickyListHeadersListView) activity.findViewById(R.id.venueInfoListView)).getCount() == 4);
        StickyListHeadersListView info = (StickyListHeadersListView) activity.findViewById(R.id.venueInfoListView);
        // The address puts the street on one line and the city and state on the next.
        assertEquals("1822 Sunset Blvd\nLos Angeles, California", info.getItemAtPosition(0));
        assertEquals("8pm - 2am", info.getItemAtPosition(1));
        assertEquals("Cash", info.getItemAtPosition(2));
        // The description comes from the venue object set above; the other rows come from the
        // fetch.
        assertEquals("Small rock club.", info.getItemAtPosition(3));

        activity.findViewById(R.id.photosTabButton).performClick();
        waitFor(() -> activity.findViewById(R.id.venuePhotosListView) != null
                && activity.findViewById(R.id.venuePhotosListView).getVisibility() == View.VISIBLE);
        settle();
        ListView photos = (ListView) activity.findViewById(R.id.venuePhotosListView);
        assertEquals(1, photos.getCount());
        assertEquals("bob", ((TextView) photos.getChildAt(0).findViewById(R.id.userNameTextView)).getText().toString());
        // Tapping a photo opens a dialog that holds the image view.
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        settle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.dialogImageView) != null);
    }

    @Test
    public void everyTabOutlivesTheScreenBeingRecreated() throws Exception {
        // No token is set here, and every tab must still survive recreation.
        VenueTabBarActivity.venue = new ZVVenue(new JSONObject("{id:'11',name:'The Echo'}"));
        ActivityController<VenueTabBarActivity> screen = Robolectric.buildActivity(VenueTabBarActivity.class).setup();
        for (int tab : new int[] {R.id.eventsTabButton, R.id.informationTabButton, R.id.photosTabButton}) {
            screen.get().findViewById(tab).performClick();
            settle();
            // recreate destroys the activity and rebuilds it from saved state; for each tab the
            // fragment manager must restore a fragment in the content frame.
            screen.recreate();
            assertTrue(screen.get().getSupportFragmentManager().findFragmentById(R.id.tab_content_frame) != null);
        }
    }
}
