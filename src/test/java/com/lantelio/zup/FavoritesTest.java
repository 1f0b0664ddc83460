/*
 * Robolectric tests of the favourites grid on HomeActivity and of PerformerActivity's follow
 * button, run on the data of ListsTest.listsData() served by StubServer. The grid test checks that
 * favourites are split under two type headers and that tapping a cell starts PerformerActivity
 * with that performer in its static field. The performer tests set PerformerActivity.performer
 * before building the screen. After each click they wait for the follow button to be enabled again
 * before they read its selected state or the server's follows list.
 */
package com.lantelio.zup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lantelio.zup.app.SBAppManager;
import com.lantelio.zup.models.ZVPerformer;
import com.lantelio.zup.stickylistheaders.StickyListHeadersListView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapterWrapper;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Favourites grouped by type and a performer's screen with follow/unfollow. */
public class FavoritesTest extends AppTest {

    @Override
    protected JSONObject data() throws Exception {
        return ListsTest.listsData();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void favouritesGroupedMusicAndSportsOnlyOpenPerformer() throws Exception {
        HomeActivity home = openHome("gotoFavorites");
        waitFor(() -> content(home).getView() != null
                && content(home).getView().findViewById(R.id.favoriteGridView).getVisibility() == View.VISIBLE);
        // The grid is made visible before its cells are laid out, so the looper's clock is moved
        // on to let getChildAt find the cells below.
        settle();
        StickyGridHeadersGridView grid = (StickyGridHeadersGridView) content(home).getView().findViewById(R.id.favoriteGridView);
        // The comedian is of neither type and is left out.
        StickyGridHeadersBaseAdapter sections = ((StickyGridHeadersBaseAdapterWrapper) grid.getAdapter()).getWrappedAdapter();
        assertEquals(2, sections.getNumHeaders());
        assertEquals("Bands and Musicians", text(sections.getHeaderView(0, null, grid), R.id.headerTextView));
        assertEquals("Sports Teams and Athletes", text(sections.getHeaderView(1, null, grid), R.id.headerTextView));
        assertEquals("The Lumens", ((ZVPerformer) sections.getItem(0)).getName());
        assertEquals("LA Lakers", ((ZVPerformer) sections.getItem(1)).getName());

        // Only laid-out children can be searched, so a cell's adapter position is the first
        // visible position plus its child index.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (cell.findViewById(R.id.nameTextView) != null && text(cell, R.id.nameTextView).equals("LA Lakers")) {
                assertEquals("2 events", text(cell, R.id.eventsTextView));
                grid.performItemClick(cell, grid.getFirstVisiblePosition() + i, 0);
            }
        }
        // The tap must start PerformerActivity with performer 22 left in its static field.
        assertEquals(PerformerActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("22", PerformerActivity.performer.getIdentifier());
    }

    private PerformerActivity openPerformer() throws Exception {
        SBAppManager.sharedmanager(RuntimeEnvironment.getApplication()).setFbTokenID("ann-token");
        // Drops the second record of the server's follows list before the screen loads; the test
        // still expects performer 22 to start out followed.
        server.list("follows").remove(1);
        PerformerActivity.performer = new ZVPerformer(new JSONObject("{id:'22',name:'LA Lakers',type:'SPORT_TEAM'}"));
        return Robolectric.buildActivity(PerformerActivity.class).setup().get();
    }

    private boolean follows(String performerId) throws Exception {
        // recorded matches a record of any user, so this tells only whether someone still follows
        // the performer, not user 1 in particular.
        return recorded("follows", "performerId", performerId);
    }

    @Test
    public void performerScreenShowsEventsAndFollowsUnfollows() throws Exception {
        PerformerActivity activity = openPerformer();
        Button follow = (Button) activity.findViewById(R.id.followButton);
        StickyListHeadersListView events = (StickyListHeadersListView) activity.findViewById(R.id.performerListView);
        // The button stays disabled and the list empty until the performer's follow state and two
        // events have arrived from the server.
        waitFor(() -> follow.isEnabled() && events.getCount() == 2);
        assertEquals("LA Lakers", text(activity.findViewById(R.id.containerLayout), R.id.nameTextView));
        assertTrue(follow.isSelected());

        follow.performClick();
        waitFor(follow::isEnabled);
        assertFalse(follow.isSelected());
        assertFalse(follows("22"));

        follow.performClick();
        waitFor(follow::isEnabled);
        assertTrue(follow.isSelected());
        assertTrue(follows("22"));
    }

    @Test
    public void refusedFollowRevertsButton() throws Exception {
        PerformerActivity activity = openPerformer();
        Button follow = (Button) activity.findViewById(R.id.followButton);
        waitFor(follow::isEnabled);
        follow.performClick();
        waitFor(follow::isEnabled);
        assertFalse(follow.isSelected());

        // The server refuses requests with this token. The button flips to selected at once on the
        // click, then goes back to unselected after the refusal.
        SBAppManager.sharedmanager(null).setFbTokenID("stale-token");
        follow.performClick();
        assertTrue(follow.isSelected());
        waitFor(follow::isEnabled);
        assertFalse(follow.isSelected());
    }
}
