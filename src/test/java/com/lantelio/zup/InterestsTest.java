/*
 * Robolectric tests of the interests screen, FilterInterestsActivity. The fixture has one user,
 * token "ann", holding picks 1 and 3 out of three interests split over two categories. open()
 * stores the token before the activity is built, because the screen loads the picks of whoever
 * that token names, and then waits for the loading dialog to close. The helpers build views
 * straight from the adapters: each section view holds a grid whose adapter gives the cells.
 * serverPicks reads the picks back through the model's own request so they can be compared with
 * the screen.
 */
package com.lantelio.zup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lantelio.zup.app.SBAppManager;
import com.lantelio.zup.interfaces.InterfaceHttpRequest;
import com.lantelio.zup.models.ZVInterest;
import com.lantelio.zup.models.ZVInterestsCellData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class InterestsTest extends AppTest {

    @Override
    protected JSONObject data() throws Exception {
        // CONCERTS holds ids 1 and 2 and SPORTS holds id 3, so the list has two sections and the
        // user's picks mark one cell in each.
        return new JSONObject("{\"users\": [{\"id\": 1, \"token\": \"ann\", \"interests\": [1, 3]}],"
                + "\"interests\": ["
                + "{\"id\": 1, \"category\": \"CONCERTS\", \"subCategory\": \"live music\"},"
                + "{\"id\": 2, \"category\": \"CONCERTS\", \"subCategory\": \"jazz\"},"
                + "{\"id\": 3, \"category\": \"SPORTS\", \"subCategory\": \"football\"}]}");
    }

    private FilterInterestsActivity open(String token) throws Exception {
        SBAppManager.sharedmanager(RuntimeEnvironment.getApplication()).setFbTokenID(token);
        final FilterInterestsActivity activity = Robolectric.buildActivity(FilterInterestsActivity.class).setup().get();
        // The dialog is up while the screen loads; tests read the list or the failure toast only
        // after it closes.
        waitFor(() -> !activity.dialog.isShowing());
        return activity;
    }

    /** The cell of the section's grid at that index, as the grid builds it. */
    private static View cell(ListView list, int section, int index) {
        // A null convertView makes each call build new views bound to the current data, not the
        // ones on screen.
        View sectionView = list.getAdapter().getView(section, null, list);
        GridView grid = (GridView) sectionView.findViewById(R.id.filterInterestsSecionGridView);
        return grid.getAdapter().getView(index, null, grid);
    }

    private static ZVInterestsCellData data(ListView list, int section, int index) {
        // Unlike the no-argument data() override, this reads the model behind a cell: the
        // section's ZVInterest and its sub-category at that index.
        return ((ZVInterest) list.getAdapter().getItem(section)).getSubCategory(index);
    }

    private static int checkVisibility(View cell) {
        return cell.findViewById(R.id.filterInterestsCheckImageView).getVisibility();
    }

    /** The user's picks as the server holds them. */
    private List<?> serverPicks() throws Exception {
        final List<Object> picks = new ArrayList<Object>();
        // A one-element array lets the anonymous listener set the flag, since captured locals must
        // stay effectively final.
        final boolean[] done = new boolean[1];
        ZVInterest.getUserInterestsWithResult(RuntimeEnvironment.getApplication(), new InterfaceHttpRequest.HttpRequestListener() {
            public void complete(ArrayList<?> result) { picks.addAll(result); done[0] = true; }
        }).onRun();
        waitFor(() -> done[0]);
        return picks;
    }

    @Test
    public void showsCategoriesWithPicksSelected() throws Exception {
        FilterInterestsActivity activity = open("ann");
        ListView list = (ListView) activity.findViewById(R.id.filterInterestsListView);
        assertEquals(2, list.getAdapter().getCount());

        View concerts = list.getAdapter().getView(0, null, list);
        assertEquals("CONCERTS", ((TextView) concerts.findViewById(R.id.filterInterestsCategoryTextView)).getText().toString());
        // Each category header's mark is a ShapeDrawable; the test pins the paint colour of the
        // first category's mark.
        assertEquals(0xffd95555, ((ShapeDrawable) concerts.findViewById(R.id.filterInterestsHeaderMark).getBackground()).getPaint().getColor());

        View liveMusic = cell(list, 0, 0);
        // The stored sub-category "live music" is shown title-cased.
        assertEquals("Live Music", ((TextView) liveMusic.findViewById(R.id.filterInterestsSubCategoryTextView)).getText().toString());
        // Check marks follow the picks: id 1 (section 0, cell 0) and id 3 (section 1, cell 0)
        // show, and id 2 does not.
        assertEquals(View.VISIBLE, checkVisibility(liveMusic));
        assertEquals(View.GONE, checkVisibility(cell(list, 0, 1)));
        assertEquals(View.VISIBLE, checkVisibility(cell(list, 1, 0)));
    }

    @Test
    public void tapsSelectAndDeselectOnServer() throws Exception {
        final FilterInterestsActivity activity = open("ann");
        ListView list = (ListView) activity.findViewById(R.id.filterInterestsListView);

        // Cell (0, 1) is id 2; the server appends the new pick, giving [1, 3, 2] rather than a
        // sorted list.
        cell(list, 0, 1).findViewById(R.id.filterInterestsImageView).performClick();
        waitFor(() -> activity.userInterests.contains(2));
        assertEquals(Arrays.asList(1, 3, 2), serverPicks());

        // Deselecting id 1 removes it from both the local list and the server's, and sets the
        // shared manager's interest-changed flag.
        cell(list, 0, 0).findViewById(R.id.filterInterestsImageView).performClick();
        waitFor(() -> !activity.userInterests.contains(1));
        assertEquals(Arrays.asList(3, 2), serverPicks());
        assertTrue(SBAppManager.sharedmanager(null).isInterestChanged());
    }

    @Test
    public void refusedSelectRevertsCell() throws Exception {
        FilterInterestsActivity activity = open("ann");
        ListView list = (ListView) activity.findViewById(R.id.filterInterestsListView);
        // The catalogue lost jazz after the screen loaded: the server refuses the pick.
        server.list("interests").remove(1);

        View jazz = cell(list, 0, 1);
        final ZVInterestsCellData jazzData = data(list, 0, 1);
        jazz.findViewById(R.id.filterInterestsImageView).performClick();
        // The mark shows at once on tap, before the server answers. After the refusal the model is
        // deselected and the mark hidden again, and neither the screen's list nor the server's
        // gains id 2.
        assertEquals(View.VISIBLE, checkVisibility(jazz));
        waitFor(() -> !jazzData.isSelected());
        assertEquals(View.GONE, checkVisibility(jazz));
        assertEquals(Arrays.asList(1, 3), activity.userInterests);
        assertEquals(Arrays.asList(1, 3), serverPicks());
    }

    @Test
    public void failedLoadShowsToastAndNoList() throws Exception {
        FilterInterestsActivity activity = open("nobody");
        // Token "nobody" names no user, so loading the picks fails. This toast text tells that
        // failure apart from the catalogue failure below, and the list gets no adapter.
        assertEquals("Failure get user interests", ShadowToast.getTextOfLatestToast());
        assertNull(((ListView) activity.findViewById(R.id.filterInterestsListView)).getAdapter());
    }

    @Test
    public void rowWithoutCategoryFailsTheLoad() throws Exception {
        // A single row with no category field makes the whole catalogue load fail, rather than
        // only that row being skipped.
        server.list("interests").put(new JSONObject("{\"id\": 4, \"subCategory\": \"chess\"}"));
        FilterInterestsActivity activity = open("ann");
        assertEquals("Failure get interests", ShadowToast.getTextOfLatestToast());
        assertNull(((ListView) activity.findViewById(R.id.filterInterestsListView)).getAdapter());
    }

    @Test
    public void navBackOpensHome() throws Exception {
        FilterInterestsActivity activity = open("ann");
        activity.getSupportActionBar().getCustomView().findViewById(R.id.backButton).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // The back button starts HomeActivity with FLAG_ACTIVITY_CLEAR_TOP and leaves this
        // activity unfinished.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertFalse(activity.isFinishing());
    }
}
