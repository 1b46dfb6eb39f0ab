/*
 * Tests the gestures and controls of FullscreenVideoLayout on a plain Activity. prepared()
 * registers a 90-second clip, puts the layout in the activity, hooks its gesture listener and
 * waits for PREPARED. swipe() and swipeUp() send down, move and up events at chosen points, then
 * idle the main looper so the layout's reaction is done before asserting. Vertical swipes on the
 * left and right strips change window brightness and music volume, and horizontal swipes seek. The
 * seek bar and play button are driven through the layout's own fields.
 */
package com.welmenex.irib.player.widgets;

import static com.welmenex.irib.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class FullscreenVideoLayoutTest {
    /**
     * The caller's activity hosts the layout, so brightness changes land on that activity's
     * window.
     */
    static FullscreenVideoLayout prepared(Activity activity) throws Exception {
        Uri uri = Uri.parse("http://dl.media.example/videos/7.mp4");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, uri), new ShadowMediaPlayer.MediaInfo(90000, 0));
        FullscreenVideoLayout layout = new FullscreenVideoLayout(activity);
        activity.setContentView(layout);
        layout.setGestureListener(activity);
        layout.setVideoURI(uri);
        // Every test starts from PREPARED; if the clip never prepares, the assertion fails here.
        assertTrue(await(() -> layout.getCurrentState() == PlaybackState.PREPARED));
        return layout;
    }

    /**
     * Starts at x 360 and drifts 10 px down, so the horizontal distance is toX minus 360.
     */
    private static void swipe(FullscreenVideoLayout layout, float toX) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 360, 300, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, 310, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, 310, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Swipes up from y 300 on a strip, one move event per y in ys. */
    private static void swipeUp(FullscreenVideoLayout layout, float x, float... ys) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 300, 0));
        for (float y : ys) {
            // t += 50 spaces the moves 50 ms apart, which keeps the swipe slow.
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t += 50, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The up event repeats the last y, so ys must not be empty or the index fails.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, ys[ys.length - 1], 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void slowVerticalSwipesChangeBrightnessAndVolumeByTheSwipeOnly() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FullscreenVideoLayout layout = prepared(activity);
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // At x 30 on the left strip, three moves to 180, 160 and 140 add up to 160 px up from 300.
        swipeUp(layout, 30, 180, 160, 140);
        // 160 px up on the left strip is 32 px of brightness distance, added once to the 0.01 start.
        assertEquals(0.01f + 32f / height, activity.getWindow().getAttributes().screenBrightness, 0.001f);

        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Volume starts at 5, so the change is measured from a known level.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        swipeUp(layout, width - 30, 180, 160, 140);
        // The right strip turns the same swipe into 80 px scaled by max over height, then
        // truncates. With max 15 and height 800, 5 + 1.5 gives 6.
        assertEquals((int) (5 + 80f * max / height), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void progressMovesAgainAfterSeekBarDragWhilePlaying() throws Exception {
        FullscreenVideoLayout layout = prepared(Robolectric.buildActivity(Activity.class).setup().get());
        layout.playButton.performClick();
        // Calling the listener methods around setProgress reproduces a drag to 30000 ms while the
        // clip plays.
        layout.onStartTrackingTouch(layout.seekBar);
        layout.seekBar.setProgress(30000);
        layout.onStopTrackingTouch(layout.seekBar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds later, progress past 30000 shows the updates resumed after the drag.
        assertTrue(layout.seekBar.getProgress() > 30000);
    }

    @Test
    public void playButtonPlaysAndPauses() throws Exception {
        FullscreenVideoLayout layout = prepared(Robolectric.buildActivity(Activity.class).setup().get());
        // 90000 ms shows as 01:30 in minutes and seconds.
        assertEquals("01:30", layout.totalTimeView.getText().toString());
        layout.playButton.performClick();
        assertTrue(layout.isPlaying());
        assertEquals(PlaybackState.STARTED, layout.getCurrentState());
        layout.playButton.performClick();
        assertFalse(layout.isPlaying());
        assertEquals(PlaybackState.PAUSED, layout.getCurrentState());
    }

    @Test
    public void horizontalSwipeSeeksFiveSecondsShortOneDoesNot() throws Exception {
        FullscreenVideoLayout layout = prepared(Robolectric.buildActivity(Activity.class).setup().get());
        // From 360 to 600 is 240 px right and seeks to 5000. Back to 100 is 260 px left and seeks
        // to 0. To 420 is only 60 px and leaves the position at 0.
        swipe(layout, 600);
        assertEquals(5000, layout.getCurrentPosition());
        swipe(layout, 100);
        assertEquals(0, layout.getCurrentPosition());
        swipe(layout, 420);
        assertEquals(0, layout.getCurrentPosition());
    }
}
