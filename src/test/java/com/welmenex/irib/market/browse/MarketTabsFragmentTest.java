/*
 * Tests the provider home screen against the StandIn market API: its pager tabs, the slides, links
 * out to product and list screens, and the error view with retry. Before each test the network
 * cache is cleared, so no answer from an earlier test is reused. After each test the API host is
 * brought back up, in case the test took it down. A tab's list is found by scanning the pager's
 * pages for a RecyclerView with the wanted adapter type and at least one laid-out row, and polling
 * that through await until the answer has arrived.
 */
package com.welmenex.irib.market.browse;

import static com.welmenex.irib.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welmenex.irib.R;
import com.welmenex.irib.TestSupport;
import com.welmenex.irib.market.models.ListParams;
import com.welmenex.irib.market.product.ProductActivity;
import com.welmenex.irib.market.product.ProductsListActivity;
import com.welmenex.irib.market.provider.ProviderActivity;
import com.welmenex.irib.network.BaseNetworkTask;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MarketTabsFragmentTest {
    @Before
    public void fresh() {
        standin.StandIn.launch();
        // A cached home answer would let the screen fill even while the host is down, which would
        // hide the failure the error-view test relies on.
        BaseNetworkTask.clearCache(RuntimeEnvironment.getApplication());
    }

    @After
    public void up() throws Exception {
        // @After runs even when a test fails, so a host left down does not make later tests in the
        // same process fail.
        TestSupport.down("media-api.example", false);
    }

    /** The list of the pager page whose adapter is of the given type, laid out, or null. */
    private static RecyclerView list(ProviderActivity home, Class<?> adapter) {
        // Advancing the paused looper by 100 ms runs the layout passes that are due, so child
        // counts reflect the adapter's data.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ViewGroup pager = home.findViewById(R.id.pager);
        // Only pages the pager has created are its children. A tab not yet created gives null, and
        // await keeps polling.
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView list = pager.getChildAt(i).findViewById(R.id.base_list);
            // Requiring laid-out rows, and not only an adapter of the right type, makes the wait
            // last until the answer's data is on screen.
            if (list != null && adapter.isInstance(list.getAdapter()) && list.getChildCount() > 0) return list;
        }
        return null;
    }

    private static ProviderActivity home() {
        return Robolectric.buildActivity(ProviderActivity.class).setup().get();
    }

    @Test
    public void homeShowsSectionsAndSlidesFromGethome() {
        ProviderActivity home = home();
        // The one-element array lets the lambda store the list it finds, since a captured local
        // must be effectively final.
        RecyclerView[] sections = new RecyclerView[1];
        assertTrue(await(() -> (sections[0] = list(home, HomeSectionsAdapter.class)) != null));
        assertEquals(3, sections[0].getAdapter().getItemCount());
        View films = sections[0].getChildAt(0);
        assertEquals("New films", ((TextView) films.findViewById(R.id.market_section_title)).getText().toString());
        RecyclerView cards = films.findViewById(R.id.market_section_items);
        assertEquals(3, cards.getAdapter().getItemCount());
        assertEquals("The Long Winter", ((TextView) cards.getChildAt(0).findViewById(R.id.product_card_name)).getText().toString());
        assertEquals(View.GONE, cards.getChildAt(0).findViewById(R.id.product_card_price).getVisibility());
        cards.getChildAt(0).performClick();
        Intent product = shadowOf(home).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), product.getComponent().getClassName());
        // 101 is the id of the first card's product, carried to the product screen as the
        // productID extra.
        assertEquals(101, product.getIntExtra("productID", 0));

        ViewPager slides = home.findViewById(R.id.provider_slides);
        assertEquals(View.VISIBLE, slides.getVisibility());
        assertEquals(2, slides.getAdapter().getCount());
        // After 4000 ms of looper time with no touches, the slides have moved on their own from
        // the first page to the second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(1, slides.getCurrentItem());
    }

    /** The screen an app link opens: resolved, within this package, by the manifest's filters. */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent link = shadowOf(from).getNextStartedActivity();
        // The link must stay within this package, and resolveActivity checks that the manifest's
        // filters map it to the expected class.
        assertEquals(from.getPackageName(), link.getPackage());
        assertEquals(type.getName(), from.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // The target is built from the very intent that was started, so its data and extras drive
        // what it loads.
        return Robolectric.buildActivity(type, link).setup().get();
    }

    @Test
    public void slideAndSectionMoreOpenTheirLinks() {
        ProviderActivity home = home();
        RecyclerView[] sections = new RecyclerView[1];
        assertTrue(await(() -> (sections[0] = list(home, HomeSectionsAdapter.class)) != null));
        ((ViewPager) home.findViewById(R.id.provider_slides)).getChildAt(0).performClick();
        TextView name = follow(home, ProductActivity.class).findViewById(R.id.product_name);
        assertTrue(await(() -> name.getText().toString().equals("The Long Winter")));

        // The last section, Documentaries (cat=2), shows 103 and 104, the category's products.
        sections[0].scrollBy(0, 2000);
        // After the scroll, the last laid-out child is the last section. Earlier children may have
        // been recycled away.
        View documentaries = sections[0].getChildAt(sections[0].getChildCount() - 1);
        assertEquals("Documentaries", ((TextView) documentaries.findViewById(R.id.market_section_title)).getText().toString());
        documentaries.findViewById(R.id.market_section_more_btn).performClick();
        RecyclerView list = follow(home, ProductsListActivity.class).findViewById(R.id.base_list);
        // The list screen loads asynchronously, so the wait ends when both products of the
        // category are laid out.
        assertTrue(await(() -> list.getChildCount() == 2));
        assertEquals("Desert Songs", ((TextView) list.getChildAt(0).findViewById(R.id.product_card_name)).getText().toString());
        assertEquals("River Road", ((TextView) list.getChildAt(1).findViewById(R.id.product_card_name)).getText().toString());
    }

    @Test
    public void genreTapOpensProductListOfThatGenre() {
        ProviderActivity home = home();
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(2);
        RecyclerView[] genres = new RecyclerView[1];
        assertTrue(await(() -> (genres[0] = list(home, GenresAdapter.class)) != null));
        genres[0].getChildAt(1).performClick();

        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ProductsListActivity.class.getName(), intent.getComponent().getClassName());
        // The caption joins the genres title string, a space and the tapped genre's name.
        assertEquals(home.getString(R.string.product_genres_title) + " Family", intent.getStringExtra("caption"));
        ListParams params = intent.getParcelableExtra("productsParams");
        // The genre reaches the list screen only as the ListParams tag, here the tag of the second
        // genre row.
        assertEquals("32", params.tag);
    }

    @Test
    public void failedHomeRequestShowsErrorViewAndRetryLoads() throws Exception {
        // Taking the host down before the screen is built makes the first home request fail with a
        // 503, so the error view is shown.
        TestSupport.down("media-api.example", true);
        ProviderActivity home = home();
        assertTrue(await(() -> home.findViewById(R.id.connection_error_retry_btn) != null));
        assertEquals(View.GONE, home.findViewById(R.id.connection_error_wifi_settings_btn).getVisibility());

        TestSupport.down("media-api.example", false);
        // Retry requests the home page again, and now that the host answers, the sections list
        // fills.
        home.findViewById(R.id.connection_error_retry_btn).performClick();
        assertTrue(await(() -> list(home, HomeSectionsAdapter.class) != null));
    }

    @Test
    public void anAnswerWithoutSectionsOrWithAnAdPastTheEndIsShownAsItIs() throws Exception {
        ProviderActivity home = home();
        RecyclerView[] sections = new RecyclerView[1];
        assertTrue(await(() -> (sections[0] = list(home, HomeSectionsAdapter.class)) != null));
        ViewPager pager = home.findViewById(R.id.pager);
        // Page 0 already exists, so instantiateItem hands back that fragment. finishUpdate then
        // ends the adapter's update that instantiateItem opened.
        MarketHomeFragment fragment = (MarketHomeFragment) pager.getAdapter().instantiateItem(pager, 0);
        pager.getAdapter().finishUpdate(pager);

        // The success callback is called directly, with one section and an ad index beyond the
        // end. The adapter ends with two items and two rows, and no exception is raised.
        fragment.onMarketNetworkRequestSuccess(3, new JSONObject("{\"status\": true, \"sections\": [{\"title\": \"Only\"}], \"ads\": [5]}"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(2, sections[0].getAdapter().getItemCount());
        assertEquals(2, sections[0].getChildCount());

        // An answer with a status and no sections leaves no rows on screen.
        fragment.onMarketNetworkRequestSuccess(3, new JSONObject("{\"status\": true}"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, sections[0].getChildCount());
    }
}
