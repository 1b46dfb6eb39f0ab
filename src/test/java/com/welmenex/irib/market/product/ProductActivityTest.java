package com.welmenex.irib.market.product;

import static com.welmenex.irib.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.welmenex.irib.R;
import com.welmenex.irib.market.models.ListParams;
import com.welmenex.irib.profile.ProfileActivity;
import com.welmenex.irib.ui.widgets.TagView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class ProductActivityTest {
    static ProductActivity open(int id) {
        StandIn.launch();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductActivity.class)
                .putExtra("productID", id).putExtra("productName", "...");
        ProductActivity activity = Robolectric.buildActivity(ProductActivity.class, intent).setup().get();
        assertTrue(await(() -> activity.product != null && activity.findViewById(R.id.product_tags) != null));
        return activity;
    }

    @Test
    public void pageIsBuiltFromTheAnswerAndATagOpensTheFilteredList() {
        ProductActivity activity = open(101);
        assertEquals("The Long Winter", ((TextView) activity.findViewById(R.id.product_name)).getText().toString());
        assertEquals(3, ((ListView) activity.findViewById(R.id.product_files)).getAdapter().getCount());
        assertTrue(((TextView) activity.findViewById(R.id.product_description)).getText().toString().contains("hardest winter"));
        // A free product's description carries the ad network's banner.
        assertTrue(await(() -> activity.findViewById(R.id.tapsell_nativead_title) != null && "Radio Nights"
                .equals(((TextView) activity.findViewById(R.id.tapsell_nativead_title)).getText().toString())));

        TagView tags = activity.findViewById(R.id.product_tags);
        Spanned text = (Spanned) tags.getText();
        assertEquals("Tags: Mountains Snow", text.toString());
        text.getSpans(0, text.length(), ClickableSpan.class)[1].onClick(tags);
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals("Tags: Snow", list.getStringExtra("caption"));
        assertEquals("52", list.<ListParams>getParcelableExtra("productsParams").tag);

        shadowOf(activity).clickMenuItem(R.id.action_share_product);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Watch The Long Winter: http://media-portal.example/product/?id=101", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void favouriteAsGuestOpensTheLoginAndAsSignedInIsKept() {
        ProductActivity activity = open(102);
        shadowOf(activity).clickMenuItem(R.id.action_favorite);
        assertEquals(ProfileActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        activity.getSharedPreferences("user", 0).edit().putString("_token", "registered-token-1")
                .putString("id", "1001").putInt("level", 10).commit();
        shadowOf(activity).clickMenuItem(R.id.action_favorite);
        assertTrue(await(() -> activity.favorite));
        ListParams params = new ListParams();
        params.favorite = "1";
        RecyclerView list = ProductsListActivityTest.open(params).findViewById(R.id.base_list);
        assertTrue(await(() -> list.getAdapter().getItemCount() == 1));
    }
}
