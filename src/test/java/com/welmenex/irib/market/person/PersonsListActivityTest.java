/*
 * Tests the persons list screen against the StandIn API, whose test/today path sets the date the
 * server counts as today. Calling that path without a date sets it back. The screen first shows
 * the people born today, a search pages through results, and an answer with no people shows the
 * empty text. refreshData replaces the old rows, and the empty text is hidden again once rows
 * return. Each test clears the network cache first, so no refresh answer from an earlier test is
 * read as a first page.
 */
package com.welmenex.irib.market.person;

import static com.welmenex.irib.TestSupport.await;
import static com.welmenex.irib.TestSupport.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.welmenex.irib.R;
import com.welmenex.irib.network.BaseNetworkTask;

import ir.yrajabi.BetterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PersonsListActivityTest {
    /** A refresh keeps its answer in the cache that the next test's first page reads. */
    @Before
    public void fresh() {
        standin.StandIn.launch();
        BaseNetworkTask.clearCache(RuntimeEnvironment.getApplication());
    }

    private static int shown(PersonsListActivity list) {
        RecyclerView view = list.findViewById(R.id.base_list);
        // -1 tells a list with no adapter yet apart from an adapter with no rows.
        return view.getAdapter() == null ? -1 : view.getAdapter().getItemCount();
    }

    @Test
    public void bornTodayThenSearchPagesAndShowsEmptyText() {
        get("http://media-api.example/test/today?date=2030-03-07"); // Reza Tavana's birthday
        PersonsListActivity list = Robolectric.buildActivity(PersonsListActivity.class).setup().get();
        // The likes view exists only once a row is laid out. In born-today mode it holds the
        // born-today text and not a count.
        assertTrue(await(() -> shown(list) == 1 && list.findViewById(R.id.person_likes) != null));
        get("http://media-api.example/test/today");
        assertEquals("Reza Tavana", ((TextView) list.findViewById(R.id.person_name_en)).getText().toString());
        assertEquals(list.getString(R.string.person_born_today), ((TextView) list.findViewById(R.id.person_likes)).getText().toString());

        list.searchView.setQuery("a", true);
        // The first search page holds 24 people. Scrolling far down loads the next page, which
        // brings the total to 26.
        assertTrue(await(() -> shown(list) == 24));
        ((RecyclerView) list.findViewById(R.id.base_list)).scrollBy(0, 100000);
        assertTrue(await(() -> shown(list) == 26));

        list.searchView.setQuery("nobody", true);
        String empty = list.getString(R.string.persons_empty_info);
        assertTrue(await(() -> ((TextView) list.findViewById(R.id.list_empty_info)).getText().toString().equals(empty)));
        // The adapter is present but empty, which is told apart from a list that has no adapter
        // yet.
        assertEquals(0, shown(list));
    }

    @Test
    public void aShortPageEndsTheListAndRefreshDropsTheOldRowsAndTheEmptyText() throws Exception {
        get("http://media-api.example/test/today?date=2030-03-07");
        PersonsListActivity list = Robolectric.buildActivity(PersonsListActivity.class).setup().get();
        // The list fragment is the one b_() holds under BetterActivity.TAG, and it is kept so its
        // paging state can be checked.
        PersonListFragment fragment = (PersonListFragment) list.b_().findFragmentByTag(BetterActivity.TAG);
        assertTrue(await(() -> shown(list) == 1));
        // The real-time sleep gives a request on another thread time to answer, and idle then
        // delivers that answer on the main looper.
        Thread.sleep(500); // a second page, were one asked for, comes back
        shadowOf(Looper.getMainLooper()).idle();
        // A first page holding a single person is short, so the fragment stops asking for further
        // pages.
        assertFalse(fragment.shouldLoad());

        get("http://media-api.example/test/today?date=2030-12-31"); // nobody's birthday
        fragment.refreshData();
        TextView empty = list.findViewById(R.id.list_empty_info);
        assertTrue(await(() -> empty.getText().toString().equals(list.getString(R.string.persons_empty_info))));
        // The refreshed empty answer leaves no rows, so the earlier row is gone and not merely
        // hidden.
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.base_list)).getChildCount());

        get("http://media-api.example/test/today?date=2030-03-07");
        fragment.refreshData();
        assertTrue(await(() -> ((RecyclerView) list.findViewById(R.id.base_list)).getChildCount() == 1));
        get("http://media-api.example/test/today");
        // Once rows return, the empty text that the previous refresh showed is hidden again.
        assertEquals(View.GONE, empty.getVisibility());
    }
}
