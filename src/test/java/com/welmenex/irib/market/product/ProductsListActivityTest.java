/*
 * Opens ProductsListActivity with a caption and a ListParams filter in the intent, and checks
 * paging: a first page fills the list and scrolling loads the rest. open() is shared with the
 * product tests, which use it to check the favourites filter.
 */
package com.welmenex.irib.market.product;

import static com.welmenex.irib.TestSupport.await;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.welmenex.irib.R;
import com.welmenex.irib.market.models.ListParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class ProductsListActivityTest {
    static ProductsListActivity open(ListParams params) {
        StandIn.launch();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductsListActivity.class)
                .putExtra("caption", "List").putExtra("productsParams", params);
        return Robolectric.buildActivity(ProductsListActivity.class, intent).setup().get();
    }

    @Test
    public void filterReachesTheServerAndScrollingPagesOn() {
        // The pack holds 25 of the catalogue's 29 products: a page of 24, then the last one.
        ListParams params = new ListParams();
        params.productsInPack = "200";
        RecyclerView list = open(params).findViewById(R.id.base_list);
        assertTrue(await(() -> list.getAdapter().getItemCount() == 24));
        // The scroll sits inside the awaited condition, so it repeats on each check until the 25th
        // item arrives, not just once while the first page may still be loading.
        assertTrue(await(() -> {
            list.scrollBy(0, 2000);
            return list.getAdapter().getItemCount() == 25;
        }));
    }
}
