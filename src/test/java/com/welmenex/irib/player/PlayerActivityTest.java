/*
 * Plays a registered 90-second clip in PlayerActivity and checks two behaviours by advancing the
 * main looper's clock. A tap shows the action bar only for a while. Pausing and resuming the
 * activity creates a new MediaPlayer that continues from the earlier position. The create listener
 * collects every player, so the test can compare the first with the second.
 */
package com.welmenex.irib.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.welmenex.irib.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    private static final String LINK = "http://dl.media.example/videos/42/part1.mp4";

    /**
     * Moves the main looper's clock forward, running every task that falls due in that span.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void aTapShowsTheControlsForThreeSecondsAndResumingGoesOnFromThePause() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra("streamLink", LINK);
        // The media info gives this link a 90000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(LINK)), new ShadowMediaPlayer.MediaInfo(90000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> players.add(mediaPlayer));
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        PlayerActivity activity = controller.get();
        // After five seconds the controls have hidden on their own.
        idle(5);
        assertFalse(activity.getActionBar().isShowing());

        View video = activity.findViewById(R.id.player_view);
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        video.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100, 100, 0));
        // One second after the tap the bar is shown; three seconds later, four in all, it is
        // hidden again.
        idle(1);
        assertTrue(activity.getActionBar().isShowing());
        idle(3);
        assertFalse(activity.getActionBar().isShowing());

        int pausedAt = players.get(0).getCurrentPosition();
        // Five, one and three seconds have passed, nine in all, so a clip playing since the start
        // is at least 9000 ms in.
        assertTrue(pausedAt >= 9000);
        // Pause then resume makes a second player, so players then holds two entries.
        controller.pause().resume();
        idle(1);
        assertEquals(2, players.size());
        assertTrue(players.get(1).isPlaying());
        // The new player starts at or after the old position rather than from zero.
        assertTrue(players.get(1).getCurrentPosition() >= pausedAt);
    }
}
