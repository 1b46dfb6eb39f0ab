/*
 * Full-screen playback screen that reads stream details from the launching intent, hands them to a
 * PlayerController each time the activity resumes, and releases the player on pause. Touches on
 * the player view restart a 3-second timer that hides the action bar and then, 300 ms later, puts
 * the window into sticky immersive mode. A tap toggles between that hidden state and visible
 * controls, and the controlsShown flag is shared by the hide path and the tap listener. One
 * Handler carries every delayed runnable, so a pending show or hide can be cancelled before the
 * opposite one is posted. A non-empty product id in the extras also sends a market request with
 * auth params added.
 */
package com.welmenex.irib.player;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.welmenex.irib.AppUtils;
import com.welmenex.irib.R;
import com.welmenex.irib.network.MarketRequest;
import com.welmenex.irib.profile.ProfileUtils;

import ir.yrajabi.BetterActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PlayerActivity extends BetterActivity implements View.OnClickListener,
        MarketRequest.MarketCallback {
    private PlayerController playerController;

    /**
     * View whose system UI flags are switched between immersive and visible; onCreate points it at
     * the player view.
     */
    private View touchView;
    /**
     * True while the action bar is meant to be visible; the tap listener reads it to decide
     * whether a tap hides or shows.
     */
    private boolean controlsShown;
    private final Handler handler = new Handler();
    /**
     * Posted 300 ms after the action bar is hidden; the sticky immersive flag means swiping the
     * system bars in shows them only briefly instead of leaving immersive mode.
     */
    private final Runnable hideSystemUiRunnable = new Runnable() {
        @SuppressLint("InlinedApi")
        @Override
        public final void run() {
            touchView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    };
    private final Runnable showActionBarRunnable = new Runnable() {
        @Override
        public final void run() {
            ActionBar actionBar = getDelegate().getSupportActionBar();
            if (actionBar != null) actionBar.show();
        }
    };
    private final Runnable hideControlsRunnable = new Runnable() {
        @Override
        public final void run() {
            hideControls();
        }
    };
    /**
     * Returning false lets the view keep processing the event, so the tap listener set in onCreate
     * still fires after the hide timer is restarted.
     */
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public final boolean onTouch(View view, MotionEvent motionEvent) {
            scheduleControlsHide(3000);
            return false;
        }
    };

    /**
     * Removing the pending runnable first keeps at most one hide queued, so each touch restarts
     * the countdown; for example, touches at 0 s and 2 s hide the controls at 5 s, not 3 s.
     */
    private void scheduleControlsHide(int delayMillis) {
        handler.removeCallbacks(hideControlsRunnable);
        handler.postDelayed(hideControlsRunnable, delayMillis);
    }

    /**
     * Cancels a show still waiting from a recent tap so it cannot bring the action bar back after
     * this hide, then queues the immersive flags.
     */
    private void hideControls() {
        ActionBar actionBar = getDelegate().getSupportActionBar();
        if (actionBar != null) actionBar.hide();
        controlsShown = false;
        handler.removeCallbacks(showActionBarRunnable);
        handler.postDelayed(hideSystemUiRunnable, 300);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.player_title_layout:
                animateView(v, 2);
                break;
        }
    }

    private PlayerView playerView;
    private String streamLink, streamImage, streamSubtitle;
    private boolean streamShowAds;
    private String productId;
    private int productStartTime;
    private boolean hasProduct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        playerView = findViewById(R.id.player_view);
        playerController = new PlayerController();
        controlsShown = true;
        touchView = playerView;
        touchView.setOnTouchListener(touchListener);

        LinearLayout titleLayout = findViewById(R.id.player_title_layout);
        animateView(titleLayout, 0);
        titleLayout.setOnClickListener(this);
        hasProduct = false;

        // With no extras the stream fields stay null and hasProduct stays false, so onResume
        // passes nulls to the controller.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            streamLink = extras.getString("streamLink");
            streamImage = extras.getString("streamImage");
            streamSubtitle = extras.getString("streamSubtitle");
            streamShowAds = extras.getBoolean("streamShowAds");
            String caption = extras.getString("caption");
            if (caption != null) {
                AppUtils.setTextOrHide((TextView) findViewById(R.id.player_title), caption);
                setTitle(caption);
            }
            productStartTime = extras.getInt("productStartTime");
            // The empty default keeps the length check from meeting null when the key is absent.
            productId = extras.getString("productID", "");
            if (productId.length() > 0) {
                hasProduct = true;
                Map<String, String> params = new HashMap<>();
                params.put("product", productId);
                new MarketRequest(this, ProfileUtils.addAuthParams(this, params), 6, this, false).fetch(TAG, false, 0);
            }
        }
        streamShowAds = false;
        // Tapping the video toggles between immersive playback and the visible controls.
        touchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (controlsShown) {
                    hideControls();
                } else {
                    // Drops the hide and low-profile flags but keeps the layout-fullscreen flags,
                    // so the content does not re-layout when the bars return.
                    touchView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
                    controlsShown = true;
                    // Cancels an immersive switch still pending from a recent hide, then shows the
                    // action bar after the same 300 ms delay the hide path uses.
                    handler.removeCallbacks(hideSystemUiRunnable);
                    handler.postDelayed(showActionBarRunnable, 300);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        playerController.shutdown();
        super.onDestroy();
    }

    @Override
    public boolean onMarketNetworkRequestConnectionError(int type) {
        return false;
    }

    @Override
    public boolean onMarketNetworkRequestFail(int type, boolean messageSent) {
        return false;
    }

    @Override
    public void onMarketNetworkRequestSuccess(int type, JSONObject response) {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume: the player is released on every pause and built again from the
        // same stored fields when the activity returns.
        playerController.releasePlayer();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Hides the controls shortly after creation, so the screen settles into immersive mode
        // without waiting for a touch.
        scheduleControlsHide(100);
    }

    @Override
    public void onResume() {
        super.onResume();
        playerController.initializePlayer(this, playerView, streamLink, streamImage, hasProduct);
    }
}
