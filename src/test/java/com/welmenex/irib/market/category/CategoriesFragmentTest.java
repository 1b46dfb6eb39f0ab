/*
 * Checks the categories and genres tabs of the provider home screen against the StandIn API. A
 * category with subcategories shows them in a dialog. The count printed on a category or genre row
 * equals the number of products its list screen loads once all pages have arrived. Setup clears
 * the network cache and the request queue singleton before building the screen, so no cached
 * answer or leftover request from an earlier test shapes this one. tab switches the pager and
 * polls for a filled list, and opened builds the products list screen from the intent the home
 * screen last started.
 */
package com.welmenex.irib.market.category;

import static com.welmenex.irib.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welmenex.irib.AppUtils;
import com.welmenex.irib.R;
import com.welmenex.irib.TestSupport;
import com.welmenex.irib.market.browse.GenresAdapter;
import com.welmenex.irib.market.product.ProductsListActivity;
import com.welmenex.irib.market.provider.ProviderActivity;
import com.welmenex.irib.network.BaseNetworkTask;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CategoriesFragmentTest {
    private ProviderActivity home;

    @Before
    public void fresh() {
        standin.StandIn.launch();
        BaseNetworkTask.clearCache(RuntimeEnvironment.getApplication());
        TestSupport.freshQueue();
        home = Robolectric.buildActivity(ProviderActivity.class).setup().get();
    }

    /** The home tab's list, once filled. */
    private RecyclerView tab(int page, Class<?> adapter) {
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(page);
        RecyclerView[] found = new RecyclerView[1];
        assertTrue(await(() -> {
            // Idling inside the condition lets layout and answers run between checks, since await
            // idles only before each check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            ViewGroup pager = home.findViewById(R.id.pager);
            for (int i = 0; i < pager.getChildCount(); i++) {
                RecyclerView list = pager.getChildAt(i).findViewById(R.id.base_list);
                // The loop does not stop at a match, so the last matching page found is the one
                // returned.
                if (list != null && adapter.isInstance(list.getAdapter()) && list.getChildCount() > 0) found[0] = list;
            }
            return found[0] != null;
        }));
        return found[0];
    }

    /** The products list that the home screen opened last. */
    private RecyclerView opened() {
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The list screen is built from the exact intent the home screen started, so that intent's
        // extras decide what it loads.
        return Robolectric.buildActivity(ProductsListActivity.class, intent).setup().get().findViewById(R.id.base_list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void aCategoryWithSubcategoriesShowsThemAndOneOpensItsProducts() {
        tab(1, CategoriesFragment.CategoriesAdapter.class).getChildAt(0).performClick();
        // Tapping a category that has subcategories shows a dialog titled with the category's
        // name, and not a list screen.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Films", shadowOf(dialog).getTitle().toString());
        // Choosing the first subcategory starts a products list for it, which opened() builds.
        shadowOf(dialog).clickOnItem(0);
        RecyclerView list = opened();
        assertTrue(await(() -> list.getChildCount() == 1));
        assertEquals("City Lights Tonight", text(list.getChildAt(0), R.id.product_card_name));
    }

    @Test
    public void categoryAndGenreCountsAreThoseOfTheirLists() {
        View series = tab(1, CategoriesFragment.CategoriesAdapter.class).getChildAt(2);
        // Counts are printed in local digits, so the expected text goes through the same
        // AppUtils.toLocalDigits conversion.
        assertEquals(AppUtils.toLocalDigits("26"), text(series, R.id.category_count));
        series.performClick();
        RecyclerView seriesList = opened();
        assertTrue(await(() -> {
            // The list loads more pages only when scrolled toward its end, so each poll scrolls.
            // The item count reaches 26 only after the last page arrives.
            seriesList.scrollBy(0, 2000);
            return seriesList.getAdapter().getItemCount() == 26;
        }));

        // Page 2 is the genres tab, and the second genre row is tapped.
        View family = tab(2, GenresAdapter.class).getChildAt(1);
        assertEquals(AppUtils.toLocalDigits("27"), text(family, R.id.genre_count));
        family.performClick();
        RecyclerView familyList = opened();
        assertTrue(await(() -> {
            familyList.scrollBy(0, 2000);
            return familyList.getAdapter().getItemCount() == 27;
        }));
    }
}
