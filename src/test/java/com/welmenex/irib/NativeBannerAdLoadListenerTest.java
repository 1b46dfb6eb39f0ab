package com.welmenex.irib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import ir.tapsell.sdk.nativeads.TapsellNativeBannerAd;
import ir.tapsell.sdk.nativeads.TapsellNativeBannerAdLoadListener;
import ir.tapsell.sdk.nativeads.TapsellNativeBannerAdLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NativeBannerAdLoadListenerTest {
    /**
     * JUnit builds a new instance for each test, so each test gets a fresh activity and an empty
     * container.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final FrameLayout container = new FrameLayout(activity);

    /**
     * Launched once for the whole class, before any instance field is built.
     */
    @BeforeClass
    public static void standIn() {
        standin.StandIn.launch();
    }

    /**
     * Sleeps up to 200 × 50 ms = 10 s of real time, idling the main looper each round so posted
     * callbacks run; the final assert fails the test on timeout.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private void load(String zone, TapsellNativeBannerAdLoadListener listener) {
        // The same layout serves both ad kinds, so whichever one the zone returns has the title
        // and logo views the test looks up.
        new TapsellNativeBannerAdLoader.Builder()
                .setContentViewTemplate(R.layout.tapsell_small_content_banner_ad_template)
                .setAppInstallationViewTemplate(R.layout.tapsell_small_content_banner_ad_template)
                .loadAd(activity, zone, listener);
    }

    @Test
    public void bannerShowsTheEligibleSuggestionWithACircleIcon() throws Exception {
        load("YOUR_TAPSELL_ZONE_ID", new NativeBannerAdLoadListener(container));
        waitFor(() -> container.getChildCount() == 1);
        // The zone's first suggestion needs an app that isn't installed, so the second one shows.
        assertEquals("Radio Nights", ((TextView) container.findViewById(R.id.tapsell_nativead_title)).getText().toString());
        ImageView icon = container.findViewById(R.id.tapsell_nativead_logo);
        waitFor(() -> icon.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        // A transparent corner and an opaque center show that the icon is clipped to a circle.
        assertEquals(0, Color.alpha(bitmap.getPixel(0, 0)));
        assertEquals(255, Color.alpha(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2)));
    }

    @Test
    public void zoneWithoutSuggestionsHearsNoAdAvailable() throws Exception {
        final List<String> heard = new ArrayList<>();
        load("empty-zone", new TapsellNativeBannerAdLoadListener() {
            public void onRequestFilled(TapsellNativeBannerAd banner) { heard.add("filled"); }
            public void onNoAdAvailable() { heard.add("no ad"); }
            public void onNoNetwork() { heard.add("no network"); }
            public void onError(String error) { heard.add(error); }
        });
        // The wait ends on the first callback; the list then has to hold that one answer and
        // nothing else.
        waitFor(() -> !heard.isEmpty());
        assertEquals(List.of("no ad"), heard);
    }
}
