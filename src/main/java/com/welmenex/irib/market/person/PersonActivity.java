package com.welmenex.irib.market.person;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.l;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.c_2;
import com.github.clans.fab.FloatingActionButton;
import com.welmenex.irib.AppConstants;
import com.welmenex.irib.AppUtils;
import com.welmenex.irib.Analytics;
import com.welmenex.irib.R;
import com.welmenex.irib.market.models.Artist;
import com.welmenex.irib.market.models.ListParams;
import com.welmenex.irib.market.product.ProductsListFragment;
import com.welmenex.irib.network.BaseNetworkTask;
import com.welmenex.irib.network.ConnectionErrorDialogs;
import com.welmenex.irib.network.MarketRequest;
import com.welmenex.irib.network.RetryListener;
import com.welmenex.irib.profile.ProfileUtils;
import com.welmenex.irib.ui.TabbedActivity;

import ir.yrajabi.BetterActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for one person: header, like button and three tabs (bio, gallery, products). Request code
 * 10 loads the person, 11 sends a like, and 100 is the profile login round trip.
 */
public class PersonActivity extends TabbedActivity
        implements View.OnClickListener, RetryListener, MarketRequest.MarketCallback {

    /**
     * Created empty in onCreate and filled in place by the load response, so the pager fragments
     * read whatever fields it holds when they are built.
     */
    Artist person;
    /**
     * Taken from the "personID" extra, then overridden by the deep link "id" query parameter. An
     * unparsable id becomes 0.
     */
    int personId;

    /* ui elements */
    View progressOverlay;
    ImageView personPhoto;
    TextView toolbarNameView;
    FloatingActionButton likeButton;

    /* view pager adapter */
    public final class PersonPagerAdapter extends l {

        public PersonPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Position 0 and any position not listed fall to the bio tab, so the switch always assigns
         * a fragment.
         */
        @Override
        public Fragment getItem(int position) {
            Bundle args = new Bundle();
            Fragment fragment;

            switch (position) {
                default:
                    fragment = new PersonBioFragment();
                    // Bio fields are copied into arguments at creation time. A tab created before
                    // the load response would get empty values.
                    args.putString("personBio", person.biography);
                    args.putString("personAge", person.age);
                    args.putString("personNat", person.nationality);
                    args.putString("personBP", person.birthplace);
                    break;

                case 1:
                    fragment = new PersonGalleryFragment();
                    args.putInt("personID", personId);
                    break;

                case 2:
                    fragment = new ProductsListFragment();
                    ListParams params = new ListParams();
                    params.person = String.valueOf(personId);
                    args.putParcelable("productsParams", params);
                    break;
            }

            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            // The tab count comes from AppConstants.personSections, so its length must match the three
            // cases handled above.
            return AppConstants.personSections.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(AppConstants.personSections[position]);
        }

    }

    /* Load person */
    private void loadPerson(boolean cache) {
        // Like requests send the same "person" parameter, so both requests identify the person the
        // same way.
        Map<String, String> params = new HashMap<>();
        params.put("person", String.valueOf(personId));

        MarketRequest request = new MarketRequest(PersonActivity.this,
                ProfileUtils.addAuthParams(PersonActivity.this, params), this, progressOverlay);

        // Request code 10 is how the callbacks below tell a person load from a like (11).
        request.fetch(BetterActivity.TAG, cache, 10);
    }

    /* Show person info */
    private void bindHeader(String nameFa, String photo) {
        // Called twice: first with the name and photo passed in the intent, so the header fills at
        // once, then again with the loaded data.
        AppUtils.setTextOrHide((TextView)findViewById(R.id.person_name_fa), nameFa);
        // The toolbar name view is only looked up after the first load succeeds, so it is null on
        // the first call.
        if (toolbarNameView != null)
            toolbarNameView.setText(nameFa);

        personPhoto = (ImageView)findViewById(R.id.person_photo_thumb);
        // Image load failures are printed and ignored, so a bad photo never stops the screen from
        // binding.
        try {
            c_2.a(PersonActivity.this)
                    .a(photo)
                    .a(AppUtils.imageRequestOptions)
                    .a(personPhoto);
        } catch (Exception e) { e.printStackTrace(); }
    }

    /* reload when connection error action button clicked */
    @Override
    public final void onRetry() {
        // Retry reuses the cache, like the first load.
        ConnectionErrorDialogs.dismissConnectionError(b_());
        loadPerson(true);
    }

    /* perform like */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.person_like_btn) {

            // Liking requires a minimum profile level. Otherwise the user is sent to the profile
            // screen with request code 100, and onActivityResult picks that up.
            if (!ProfileUtils.hasMinimumLevel(this))
                ProfileUtils.startProfileActivity(this, ProfileUtils.LoginReason.REASON_LIKE_PERSON, 100);

            else {
                // The spinner stays on until a like callback (code 11) stops it, either on success
                // or in one of the error handlers.
                likeButton.setIndeterminate(true);
                Map<String, String> params = new HashMap<>();
                params.put("person", String.valueOf(personId));
                params.put("like", "1");

                MarketRequest request = new MarketRequest(PersonActivity.this,
                        ProfileUtils.addAuthParams(this, params), 11, this, false);

                // Likes are never served from the cache, unlike person loads.
                request.fetch(BetterActivity.TAG, false, 0);
            }
        }
    }

    /* returning from profile activity */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 1 from the profile screen means the user may now qualify. The whole screen is
        // rebuilt so it reloads with the user parameters.
        if (requestCode == 100 &&
                resultCode == 1)
            recreate();
    }

    /* initialize */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person);

        progressOverlay = findViewById(R.id.person_progress_overlay);

        String personName = null, personImage = null;

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            personId = bundle.getInt("personID");
            personName = bundle.getString("personName");
            personImage = bundle.getString("personImage");
        }

        // A deep link id takes precedence over the extras. The name and image extras still come
        // from the bundle, so they may be null.
        Uri uri = this.getIntent().getData();
        if (uri != null) {
            try {
                personId = Integer.valueOf(uri.getQueryParameter("id"));
            } catch (NumberFormatException e) {
                personId = 0;
            }
        }

        setTitle("");
        bindHeader(personName, personImage);

        // Always true here, because person is only assigned in this method.
        if (person == null) {
            person = new Artist();
            loadPerson(true);
        }
    }

    /* custom action bar menu */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.person, menu);

        /* show promotion showcase if its the time */
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Odd ids get the share showcase and even ids get the like showcase, so one screen
                // never shows both.
                showShowcase(PersonActivity.this,
                        findViewById(R.id.action_share_person),
                        R.string.showcase_person_share,
                        "person_share", (personId % 2 == 1));
            }
        });

        return true;
    }

    /* respond to menu item selection */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_share_person:
                String personText = getString(R.string.person_share_text, person.nameFa, person.nameEn);
                // The link uses person.personId, which is only set after a successful load. Before
                // that it uses the Artist default.
                personText += "http://media-portal.example/person/?id=" + person.personId;
                AppUtils.shareText(PersonActivity.this, personText);

                Analytics.logShare("PERSON", person.nameFa, "person/" + person.personId);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /* cancel requests */
    @Override
    protected void onStop() {
        super.onStop();
        // Cancels every request tagged BetterActivity.TAG when the screen stops, including a
        // pending like.
        BaseNetworkTask.cancelRequests(this, BetterActivity.TAG);
    }

    /* handle connection failure error */
    @Override
    public boolean onMarketNetworkRequestConnectionError(int request) {

        // A load error shows a retry dialog. A like error only stops the spinner and returns false
        // so the caller handles it.
        if (request == 10) {
            ConnectionErrorDialogs.showConnectionError(
                    PersonActivity.this.b_(), this, R.id.container, false);
            return true;
        } else {
            // Assumes a like request can only be sent after a successful load, since likeButton is
            // assigned there.
            likeButton.setIndeterminate(false);
            return false;
        }
    }

    /* handle network request fail error */
    @Override
    public boolean onMarketNetworkRequestFail(int request, boolean connection) {

        if (request == 10) {
            ConnectionErrorDialogs.showConnectionError(
                    PersonActivity.this.b_(), this, R.id.container, false);
            return true;
        } else {
            likeButton.setIndeterminate(false);
            return false;
        }
    }

    /* Populate result of requests */
    @Override
    public void onMarketNetworkRequestSuccess(int request, JSONObject response) {
        if (request == 10) {

            try {
                // If parsing fails, the screen still binds with whatever fields the parse had
                // filled.
                JSONObject p = response.getJSONObject("person");
                person.parse(this, p);
                // Copied from the activity's own id rather than taken from the response.
                person.personId = personId;

            } catch (JSONException e) {
                e.printStackTrace();
            }

            View view = getWindow().getDecorView().getRootView();
            if (view != null) {

                // fade toolbar name and toggle like button while the appbar scrolls
                AppBarLayout appbar = (AppBarLayout) findViewById(R.id.appbar);
                if (appbar != null) {
                    toolbarNameView = (TextView) appbar.findViewById(R.id.toolbar_person_name);
                    // The appbar's midpoint. For example, a scroll range of 400 gives 200: offsets
                    // above -200 hide the toolbar name, and below it the name fades in.
                    final int halfRange = appbar.getTotalScrollRange() / 2;

                    appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                        @Override
                        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                            if (verticalOffset > -halfRange) {
                                toolbarNameView.setAlpha(0);
                                // When expanded, the like button is shown again only if the person
                                // is not already liked.
                                if (!person.liked)
                                    likeButton.show(true);
                            } else
                            {
                                likeButton.hide(true);
                                // At offset -300 with a range of 400: |-300+200|/400 = 0.25,
                                // doubled to an alpha of 0.5. It reaches 1.0 at full collapse.
                                float alpha = Math.abs(verticalOffset + halfRange) /
                                              (float)appBarLayout.getTotalScrollRange();
                                toolbarNameView.setAlpha(alpha * 2);
                            }
                        }
                    });
                }

                /* show person info */
                bindHeader(person.nameFa, person.photo);
                AppUtils.setTextOrHideById(view, R.id.person_name_en, person.nameEn);
                AppUtils.setTextOrHideById(view, R.id.person_likes, person.likesText);

                /* initialize person like button  */
                likeButton = (FloatingActionButton) findViewById(R.id.person_like_btn);
                // Found by id again on each successful load, which also runs again after a like.
                likeButton.setOnClickListener(this);
                likeButton.setVisibility(person.liked ? View.INVISIBLE : View.VISIBLE);
                // The app bar behaviour shows an anchored button on opening, so a liked person's is let go.
                ((CoordinatorLayout.LayoutParams) likeButton.getLayoutParams()).setAnchorId(person.liked ? View.NO_ID : R.id.appbar);

                // The tabs are built only after the data arrives, so the bio arguments are filled.
                setupTabs(new PersonPagerAdapter(b_()));

                /* show promotion showcase if its the time */
                if (!person.liked)
                    showShowcase(PersonActivity.this, likeButton,
                            R.string.showcase_person_like, "person_like", (personId % 2 == 0));
            }

        } else if (request == 11) {
            // After a like the button is hidden and the person is reloaded without the cache, to
            // pick up the new like count and the liked state.
            likeButton.setIndeterminate(false);
            likeButton.setVisibility(View.INVISIBLE);
            loadPerson(false);
        }
    }
}
