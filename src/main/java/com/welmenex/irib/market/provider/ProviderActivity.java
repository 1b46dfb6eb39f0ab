/*
 * Shows the home screen: a pager of slides above the market tabs fragment, and an options menu
 * that opens profile, persons, messages, gift code, about, help and sharing. Slides arrive through
 * onSlidesLoaded, which rebuilds the pager's adapter from JSON. When there are at least two slides
 * and a positive interval, it starts slideTask, which moves the pager on one page and reposts
 * itself on slideHandler every slideTime milliseconds. Each new slide list, and onDestroy, first
 * removes the pending task, so at most one loop runs and none outlives the activity.
 */
package com.welmenex.irib.market.provider;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.welmenex.SdkManager;
import com.welmenex.irib.AboutFragment;
import com.welmenex.irib.AppUtils;
import com.welmenex.irib.GiftCodeDialogFragment;
import com.welmenex.irib.R;
import com.welmenex.irib.market.browse.MarketTabsFragment;
import com.welmenex.irib.market.browse.OnSlidesLoadedListener;
import com.welmenex.irib.market.browse.SlidePagerAdapter;
import com.welmenex.irib.market.models.Option;
import com.welmenex.irib.market.person.PersonsListActivity;
import com.welmenex.irib.profile.ProfileUtils;
import com.welmenex.service.pull.ui.MessagesDbActivity;

import ir.yrajabi.BetterActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Home screen: the slides pager above the market tabs, and the menu to the screens nothing else
 * opens.
 */
public class ProviderActivity extends BetterActivity implements OnSlidesLoadedListener, SlidePagerAdapter.OnSlideClickListener {
    ViewPager slidesPager;
    private Handler slideHandler = new Handler();
    private int slideTime;
    /**
     * Moves to the next page and wraps around: with 3 slides on page 2, (2 + 1) % 3 gives page 0.
     * With fewer than two pages it only reposts itself.
     */
    private Runnable slideTask = new Runnable() {
        @Override
        public final void run() {
            int count = slidesPager.getAdapter() != null ? slidesPager.getAdapter().getCount() : 0;
            if (count > 1)
                slidesPager.setCurrentItem((slidesPager.getCurrentItem() + 1) % count);
            slideHandler.postDelayed(this, slideTime);
        }
    };

    @Override
    public final void onSlidesLoaded(JSONArray slides, int slideTime) {
        // Stops the loop from an earlier list before the adapter is replaced, so two loops never
        // run at once.
        slideHandler.removeCallbacks(slideTask);
        List<Option> items = new ArrayList<>();
        if (slides != null) {
            for (int i = 0; i < slides.length(); i++) {
                // Entries that are not JSON objects are skipped rather than shown as blank slides.
                JSONObject slide = slides.optJSONObject(i);
                if (slide == null) continue;
                Option option = new Option();
                // Each Option carries the slide's link as key, its image as value and its
                // background colour as position.
                option.key = slide.optString("link");
                option.value = slide.optString("image");
                try {
                    // A missing or unparsable colour lands in the catch, which sets the colour to
                    // 0.
                    option.position = Color.parseColor(slide.optString("bgcolor"));
                } catch (Exception ex) {
                    option.position = 0;
                }
                items.add(option);
            }
        }
        slidesPager.setAdapter(new SlidePagerAdapter(this, items, this));
        // An empty or null list hides the pager.
        slidesPager.setVisibility(items.size() > 0 ? View.VISIBLE : View.GONE);
        // Stored before the task is posted, since slideTask reads this field each time it reposts.
        this.slideTime = slideTime;
        if (items.size() > 1 && slideTime > 0)
            slideHandler.postDelayed(slideTask, slideTime);
    }

    @Override
    public final void onSlideClick(String slideKey) {
        // A slide with an empty or null link does nothing when tapped.
        if (slideKey != null && slideKey.length() > 0)
            AppUtils.openUrl(this, slideKey);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_provider);
        slidesPager = (ViewPager) findViewById(R.id.provider_slides);
        // Kept hidden until onSlidesLoaded reports at least one slide.
        slidesPager.setVisibility(View.GONE);
        // On recreation from saved state this block is skipped, so the tabs fragment is added and
        // the update check made only on a fresh start.
        if (savedInstanceState == null) {
            b_().beginTransaction().add(R.id.provider_content, new MarketTabsFragment()).commit();
            SdkManager.checkForUpdates(this, null);
        }
    }

    @Override
    protected void onDestroy() {
        // Without this the pending task would keep moving the pager of a destroyed activity.
        slideHandler.removeCallbacks(slideTask);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.provider, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true; any other id goes to the superclass.
        switch (item.getItemId()) {
            case R.id.action_profile:
                ProfileUtils.startProfileActivity(this, ProfileUtils.LoginReason.REASON_LOGIN, 0);
                return true;
            case R.id.action_persons:
                startActivity(new Intent(this, PersonsListActivity.class));
                return true;
            case R.id.action_messages:
                startActivity(new Intent(this, MessagesDbActivity.class));
                return true;
            case R.id.action_giftcode:
                GiftCodeDialogFragment.newInstance().show(b_(), "giftCodeDialog");
                return true;
            case R.id.action_about:
                new AboutFragment().show(b_(), "aboutDialog");
                return true;
            case R.id.action_help:
                AppUtils.openInBrowser(this, AppUtils.buildFaqUrl(this));
                return true;
            case R.id.action_share_app:
                AppUtils.shareAppApk(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
