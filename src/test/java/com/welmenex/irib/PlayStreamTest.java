/*
 * Tests that playStream checks for a network before playing. Without a network it shows the
 * no-internet toast and starts no activity. With a network it starts PlayerActivity with the link
 * and the product ID, and the player built from that intent is expected to play the link and take
 * the given title.
 */
package com.welmenex.irib;

import static com.welmenex.irib.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.welmenex.irib.player.PlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayStreamTest {
    private static final String LINK = "http://dl.media.example/videos/42/part1.mp4";

    @Test
    public void noNetworkShowsToastAndStartsNothing() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // No active network is what the no-internet branch is expected to react to.
        shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AppUtils.playStream(host, "42", "News", LINK, null, 0, null, true);
        assertEquals(host.getString(R.string.toast_no_internet), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void withNetworkPlayerPlaysTheLink() {
        standin.StandIn.launch();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppUtils.playStream(host, "42", "News", LINK, null, 0, null, true);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(LINK, intent.getStringExtra("streamLink"));
        assertEquals("42", intent.getStringExtra("productID"));

        // Robolectric's media player needs info registered for a data source before that source is
        // set; this one is 90000 ms long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(host, Uri.parse(LINK)), new ShadowMediaPlayer.MediaInfo(90000, 0));
        MediaPlayer[] player = new MediaPlayer[1];
        // Captures the player the activity creates, so its state and data source can be checked.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = mediaPlayer);
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        // Playback starts after asynchronous preparation, so this polls.
        assertTrue(await(() -> player[0].isPlaying()));
        assertEquals(DataSource.toDataSource(host, Uri.parse(LINK)), shadowOf(player[0]).getDataSource());
        // The title comes from the "News" argument, passed on through the intent.
        assertEquals("News", activity.getTitle());
    }
}
