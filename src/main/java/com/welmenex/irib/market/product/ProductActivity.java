/*
 * Product page that opens with the name and thumbnail passed in the intent and then fills itself
 * from the server. onCreate reads the product id and sends the load request; its success callback
 * builds the Product, rebinds header, price and file list, sets up the tabs once and refreshes the
 * menu, whose favourite and share items stay hidden until product is set. The favourite field
 * comes from the load answer and is then flipped by the add or delete request that sendFavorite
 * picks. Tapping a file plays it or, for a paid product the user does not own, sends them to sign
 * in or buy; coming back from either with success recreates the page.
 */
package com.welmenex.irib.market.product;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.l;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welmenex.irib.Analytics;
import com.welmenex.irib.AppConstants;
import com.welmenex.irib.AppUtils;
import com.welmenex.irib.R;
import com.welmenex.irib.market.PurchaseLauncher;
import com.welmenex.irib.market.models.ListParams;
import com.welmenex.irib.market.models.MediaFile;
import com.welmenex.irib.market.models.Product;
import com.welmenex.irib.market.person.PersonListFragment;
import com.welmenex.irib.network.ConnectionErrorDialogs;
import com.welmenex.irib.network.MarketRequest;
import com.welmenex.irib.network.RetryListener;
import com.welmenex.irib.profile.ProfileUtils;
import com.welmenex.irib.ui.TabbedActivity;

import ir.yrajabi.BetterActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Product page: header, files and the tabs description / cast / related or pack products /
 * reviews. Request type 2 loads the product, 28 and 29 add and delete the favourite.
 */
public class ProductActivity extends TabbedActivity implements AdapterView.OnItemClickListener, RetryListener, MarketRequest.MarketCallback {
    /**
     * Null until the first successful load; the menu, file clicks and the pager adapter all read
     * it.
     */
    Product product;
    /**
     * Zero means no id came in the extras; it is then taken from the intent's data.
     */
    int productId;
    boolean favorite;
    /**
     * Keeps setupTabs to a single call even if the product is loaded again, for example after a
     * retry.
     */
    private boolean tabsShown;

    public final class ProductPagerAdapter extends l {
        private int[] titles;

        public ProductPagerAdapter(FragmentManager fm) {
            super(fm);
            // Read in the constructor, so the adapter can only be built after product has been
            // parsed; the array's length is the tab count and each entry is a title string
            // resource.
            titles = product.isPack ? AppConstants.productSectionsWithPacks : AppConstants.productSectionsBasic;
        }

        @Override
        public Fragment getItem(int position) {
            Bundle args = new Bundle();
            Fragment fragment;
            switch (position) {
                // Position 0, and any position without its own case, gets the description tab
                // built from the product's fields.
                default:
                    fragment = new ProductInfoFragment();
                    args.putString("productName", product.name);
                    args.putString("productTeaser", product.teaser);
                    args.putString("productDesc", product.text);
                    args.putString("productYear", product.year);
                    args.putString("productLength", String.valueOf(product.length));
                    args.putParcelableArrayList("productGenres", product.genres);
                    args.putParcelableArrayList("productTags", product.tags);
                    // The description tab is told to show an ad only for free products.
                    args.putBoolean("productShowAd", product.isFree());
                    break;
                case 1:
                    fragment = new PersonListFragment();
                    args.putInt("productID", productId);
                    break;
                case 2:
                    fragment = new ProductsListFragment();
                    ListParams params = new ListParams();
                    // A pack lists the products inside it; any other product lists products of its
                    // own category.
                    if (product.isPack)
                        params.productsInPack = String.valueOf(productId);
                    else
                        params.category = product.categoryId;
                    args.putParcelable("productsParams", params);
                    break;
                case 3:
                    fragment = new ProductReviewsFragment();
                    args.putInt("productID", productId);
                    break;
            }
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(titles[position]);
        }
    }

    private void loadProduct(boolean cache) {
        Map<String, String> params = new HashMap<>();
        params.put("product", String.valueOf(productId));
        // Request type 2 carries the user's auth params; the callbacks use the type to tell this
        // load apart from the favourite requests 28 and 29.
        MarketRequest request = new MarketRequest(this, ProfileUtils.addAuthParams(this, params), 2, this, true);
        request.fetch(BetterActivity.TAG, cache, 10);
    }

    private void sendFavorite() {
        // Favourites belong to a signed-in account; a guest goes to the login first.
        if (!ProfileUtils.hasMinimumLevel(this)) {
            // Request code 100 brings the user back to onActivityResult, which recreates the page
            // after a successful login.
            ProfileUtils.startProfileActivity(this, ProfileUtils.LoginReason.REASON_FAV_PRODUCT, 100);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("product", String.valueOf(productId));
        MarketRequest request = new MarketRequest(this, ProfileUtils.addAuthParams(this, params),
                favorite ? 29 : 28, this, true);
        // Sent with the cache off, so the server always performs the change.
        request.fetch(BetterActivity.TAG, false, 0);
    }

    private void bindHeader(String name, String thumb) {
        setTitle(name);
        ((TextView) findViewById(R.id.product_name)).setText(name);
        // Called twice per page: first with the intent's name and thumbnail so the header shows at
        // once, then with the loaded product's values.
        Glide.with(this).load(thumb).apply(AppUtils.imageRequestOptions).into((ImageView) findViewById(R.id.product_thumb));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Paid products play only for their owners: a guest signs in first, an account buys the
        // provider's subscription (as the profile's fsub link does).
        if (!product.isFree() && !product.owns) {
            if (!ProfileUtils.hasMinimumLevel(this))
                ProfileUtils.startProfileActivity(this, ProfileUtils.LoginReason.REASON_BUY_PRODUCT, 100);
            else
                PurchaseLauncher.launch(this, 83659, 0);
            return;
        }
        // The list position indexes product.files directly, since the files adapter is built from
        // that same list.
        MediaFile file = product.files.get(position);
        AppUtils.playStream(this, String.valueOf(productId), product.name, file.file, product.image,
                file.startTime, product.subtitle, product.isFree());
    }

    @Override
    public final void onRetry() {
        // Unlike the first load in onCreate, the retry allows the cache.
        ConnectionErrorDialogs.dismissConnectionError(b_());
        loadProduct(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Back from the login signed in, or from a verified purchase: the page is rebuilt with the
        // user's parameters.
        if (requestCode == 100 && (resultCode == 1 || resultCode == RESULT_OK))
            recreate();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);
        productId = getIntent().getIntExtra("productID", 0);
        // A mobile-tv://product/ID link carries the id in its path instead of the extras.
        if (productId == 0 && getIntent().getData() != null)
            productId = Integer.parseInt(getIntent().getData().getLastPathSegment());
        // Missing extras, as when the page is opened from a link, give null here until the load
        // rebinds the header.
        bindHeader(getIntent().getStringExtra("productName"), getIntent().getStringExtra("productThumbImage"));
        ((ListView) findViewById(R.id.product_files)).setOnItemClickListener(this);
        // Asked anew each time: the answer carries this user's favourite mark.
        loadProduct(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.product, menu);
        MenuItem favoriteItem = menu.findItem(R.id.action_favorite);
        favoriteItem.setTitle(favorite ? R.string.product_favorite_delete : R.string.product_favorite_add);
        // Both items stay hidden until the first load succeeds, so they cannot be chosen while
        // product is null.
        favoriteItem.setVisible(product != null);
        menu.findItem(R.id.action_share_product).setVisible(product != null);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_favorite:
                sendFavorite();
                return true;
            case R.id.action_share_product:
                // The shared text is the product's share string followed by a web address carrying
                // the id; the analytics event records the same id.
                AppUtils.shareText(this, getString(R.string.product_share_text, product.name)
                        + "http://media-portal.example/product/?id=" + productId);
                Analytics.logShare("PRODUCT", product.name, "product/" + productId);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onMarketNetworkRequestConnectionError(int type) {
        // Errors of the favourite requests return false; only the product load shows the error
        // view in the product container.
        if (type != 2) return false;
        ConnectionErrorDialogs.showConnectionError(b_(), this, R.id.product_container, true);
        return true;
    }

    @Override
    public boolean onMarketNetworkRequestFail(int type, boolean touched) {
        // An untouched failure of the load also returns false and shows nothing.
        if (type != 2 || !touched) return false;
        ConnectionErrorDialogs.showConnectionError(b_(), this, R.id.product_container, false);
        return true;
    }

    @Override
    public void onMarketNetworkRequestSuccess(int type, JSONObject response) {
        // Answers that arrive after the activity started finishing are dropped.
        if (isFinishing()) return;
        if (type == 2) {
            JSONObject json = response.optJSONObject("product");
            // An answer without a product object leaves the page as it was.
            if (json == null) return;
            product = new Product(productId);
            product.parse(this, json);
            // optBoolean gives false when the key is missing, so the add title is shown.
            favorite = json.optBoolean("favorite");
            bindHeader(product.name, product.thumb);
            ((TextView) findViewById(R.id.product_price)).setText(product.isFree()
                    ? getString(R.string.product_price_free)
                    : product.priceText + " " + AppUtils.getCurrencyName(this));
            ListView filesView = (ListView) findViewById(R.id.product_files);
            filesView.setAdapter(new ProductFilesAdapter(this, product.files));
            // The file list is hidden when the product has no files.
            filesView.setVisibility(product.files.isEmpty() ? View.GONE : View.VISIBLE);
            if (!tabsShown) {
                tabsShown = true;
                setupTabs(new ProductPagerAdapter(b_()));
            }
        } else {
            // 28 added, 29 deleted.
            favorite = type == 28;
        }
        // Rebuilds the menu so the favourite title follows favorite and both items become visible
        // once product exists.
        invalidateOptionsMenu();
    }
}
