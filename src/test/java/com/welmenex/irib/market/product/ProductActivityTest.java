/*
 * Drives the product page end to end under Robolectric. page() builds ProductActivity for a
 * product id and waits until loaded() sees the parsed product and its tag view; open() hands back
 * that activity to this test and the reviews tests. The tests act on the page through menu items,
 * list taps and tag spans, then read the intents it starts. Signed-in state is set between steps
 * by writing token, id and level into the "user" preferences. The purchase test drives
 * PurchaseActivity by hand, feeds store answers through buy(), and returns the result to the same
 * controller to see the page rebuilt.
 */
package com.welmenex.irib.market.product;

import static com.welmenex.irib.TestSupport.await;
import static com.welmenex.irib.TestSupport.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.welmenex.irib.R;
import com.welmenex.irib.market.PurchaseActivity;
import com.welmenex.irib.market.models.ListParams;
import com.welmenex.irib.player.PlayerActivity;
import com.welmenex.irib.profile.ProfileActivity;
import com.welmenex.irib.ui.widgets.TagView;

import net.melsafen.jhub.billing.InAppBillingService2;
import net.melsafen.jhub.util.AccountUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemProperties;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class ProductActivityTest {
    /**
     * Shared with ProductReviewsFragmentTest, which needs a loaded page before it switches to the
     * reviews tab.
     */
    static ProductActivity open(int id) {
        return page(id).get();
    }

    /**
     * setup() takes the activity through create, start and resume with the productID and
     * productName extras. The controller is returned rather than the activity, so a test can later
     * see the activity replaced after a result.
     */
    private static ActivityController<ProductActivity> page(int id) {
        StandIn.launch();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductActivity.class)
                .putExtra("productID", id).putExtra("productName", "...");
        ActivityController<ProductActivity> page = Robolectric.buildActivity(ProductActivity.class, intent).setup();
        // Fails the calling test at once if the page never loads, instead of letting later view
        // lookups return null.
        assertTrue(loaded(page));
        return page;
    }

    private static boolean loaded(ActivityController<ProductActivity> page) {
        // Requires both the parsed product and the tag view, so callers can read the product and
        // the views built from it as soon as this returns true.
        return await(() -> page.get().product != null && page.get().findViewById(R.id.product_tags) != null);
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
        // Index 1 is the second clickable span, and the caption and tag checks below tie it to the
        // Snow tag, so the spans must keep the order the tags are shown in.
        text.getSpans(0, text.length(), ClickableSpan.class)[1].onClick(tags);
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals("Tags: Snow", list.getStringExtra("caption"));
        // The list is filtered by the tag's id in ListParams.tag, not by its visible name.
        assertEquals("52", list.<ListParams>getParcelableExtra("productsParams").tag);

        shadowOf(activity).clickMenuItem(R.id.action_share_product);
        // Sharing goes through a chooser, so the share text is read from the intent carried in
        // EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Watch The Long Winter: http://media-portal.example/product/?id=101", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void favouriteAsGuestOpensTheLoginAndAsSignedInIsKept() {
        ProductActivity activity = open(102);
        shadowOf(activity).clickMenuItem(R.id.action_favorite);
        // As a guest, the favourite action opens ProfileActivity for a result instead of marking
        // anything.
        assertEquals(ProfileActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // commit() writes synchronously, so the second click already sees a signed-in user with
        // level 10.
        activity.getSharedPreferences("user", 0).edit().putString("_token", "registered-token-1")
                .putString("id", "1001").putInt("level", 10).commit();
        shadowOf(activity).clickMenuItem(R.id.action_favorite);
        assertTrue(await(() -> activity.favorite));
        ListParams params = new ListParams();
        params.favorite = "1";
        // A fresh list filtered with favorite "1" must hold exactly one product, which shows the
        // favourite is kept beyond the page's own flag.
        RecyclerView list = ProductsListActivityTest.open(params).findViewById(R.id.base_list);
        assertTrue(await(() -> list.getAdapter().getItemCount() == 1));
    }

    /**
     * Builds the row view from the adapter and clicks it, passing the position as both position
     * and id. The list must already have its adapter.
     */
    private static void tap(Activity activity, int list, int position) {
        ListView view = activity.findViewById(list);
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
    }

    /** Taps the store's product on the purchase screen and hands back the store's answer with the purchase. */
    private static void buy(PurchaseActivity purchase, String purchaseData) {
        // Kept so the wait below can spot a new request by identity, even if that request reuses
        // the same request code.
        ShadowActivity.IntentSenderRequest last = shadowOf(purchase).getLastIntentSenderRequest();
        tap(purchase, R.id.purchase_products, 0);
        assertTrue(await(() -> shadowOf(purchase).getLastIntentSenderRequest() != last));
        // The store's answer goes straight to onActivityResult, as if the store screen had
        // returned: the latest request's code, response code 0, and the given purchase JSON and
        // signature.
        purchase.onActivityResult(shadowOf(purchase).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, new Intent()
                .putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchaseData).putExtra("INAPP_DATA_SIGNATURE", "standin"));
    }

    @Test
    public void paidFileAsksSignInThenTheProvidersSubscriptionAndPlaysOnceItIsPaid() {
        ActivityController<ProductActivity> controller = page(102);
        ProductActivity page = controller.get();
        tap(page, R.id.product_files, 0);
        // The login screen receives its reason as a string resource id, compared here by the text
        // it resolves to.
        assertEquals(page.getString(R.string.profile_login_reason_buy_product), page.getString(
                shadowOf(page).getNextStartedActivityForResult().intent.getIntExtra("loginReasonResId", 0)));

        // Signed in, the provider's subscription is offered through the store SDK's carrier route.
        page.getSharedPreferences("user", 0).edit().putString("_token", "purchase-token-11").putString("id", "1011").putInt("level", 10).commit();
        ShadowSystemProperties.override("net.dns1", StandIn.IP);
        Intent bind = new Intent().setClassName(page.getPackageName(), InAppBillingService2.class.getName());
        // A bindService call with this intent gets the binder of a real InAppBillingService2 set
        // up in the test, so the purchase screen reaches the billing service in-process.
        shadowOf(page.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                Robolectric.setupService(InAppBillingService2.class).onBind(bind));
        tap(page, R.id.product_files, 0);
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        // Tapping the paid file starts the purchase screen for a result and names the provider
        // whose subscription unlocks the file.
        assertEquals(83659, started.intent.getIntExtra("providerId", 0));
        // Robolectric records started activities without running them, so PurchaseActivity is
        // built from the very intent the page sent.
        PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class, started.intent).setup().get();
        assertTrue(await(() -> ((ListView) purchase.findViewById(R.id.purchase_methods)).getAdapter() != null));
        tap(purchase, R.id.purchase_methods, 0);
        // Picking the first method is what fills the products list, so each step waits for the
        // list the previous tap produced.
        assertTrue(await(() -> ((ListView) purchase.findViewById(R.id.purchase_products)).getAdapter() != null));
        // The same ticket string appears in both purchase tokens and in the store queries below,
        // tying them all to one purchase.
        AccountUtil.setAuthToken("ticket-subscription-test");

        // Unpaid at the store: the market refuses it and the product stays locked.
        buy(purchase, "{\"productId\": \"vip_month\", \"purchaseToken\": \"ticket-subscription-test vip_month\"}");
        assertTrue(await(() -> purchase.getString(R.string.purchase_not_verified)
                .contentEquals(((TextView) purchase.findViewById(R.id.purchase_status)).getText())));
        // A freshly loaded page for 102 shows the product is still not owned on the market's side,
        // not just on the purchase screen.
        assertFalse(open(102).product.owns);

        get("https://main.store.example/test/paid?token=ticket-subscription-test&sku=vip_month");
        // After the store marks the ticket paid, the purchase data is the shortDesc string from
        // the store's getPurchase answer for this package.
        buy(purchase, JsonParser.parseString(get("https://main.store.example/sdk/getPurchase?token=ticket-subscription-test&sku=vip_month&packageName="
                + page.getPackageName())).getAsJsonObject().get("shortDesc").getAsString());
        assertTrue(await(purchase::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(purchase).getResultCode());
        // The result is delivered by hand because PurchaseActivity was built outside the page's
        // own start.
        shadowOf(page).receiveResult(started.intent, Activity.RESULT_OK, null);

        // Back from the verified purchase the page reloads and the file plays; the profile lists the subscription.
        assertTrue(loaded(controller) && controller.get() != page && controller.get().product.owns);
        tap(controller.get(), R.id.product_files, 0);
        Intent play = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("http://dl.media.example/video/102-720.mp4", play.getStringExtra("streamLink"));
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The subscriptions list lives inside the "profile" fragment, so that fragment's view must
        // exist before the pager moves to page 2.
        assertTrue(await(() -> profile.b_().findFragmentByTag("profile") != null && profile.b_().findFragmentByTag("profile").getView() != null));
        ((ViewPager) profile.findViewById(R.id.pager)).setCurrentItem(2);
        RecyclerView subscriptions = profile.findViewById(R.id.subscriptions_list);
        assertTrue(await(() -> subscriptions.getAdapter().getItemCount() == 1));
        // The row is created and bound by hand, so its name can be read without waiting for
        // layout.
        RecyclerView.ViewHolder row = subscriptions.getAdapter().onCreateViewHolder(subscriptions, 0);
        subscriptions.getAdapter().onBindViewHolder(row, 0);
        assertEquals("VIP pass", ((TextView) row.itemView.findViewById(R.id.subscription_name)).getText().toString());
    }
}
