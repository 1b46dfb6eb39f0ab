/*
 * Video layout that adds a bottom control bar (play/pause, fullscreen, seek bar, elapsed and total
 * time) and a centred brightness or volume indicator to BaseVideoLayout. A static handler reposts
 * progressUpdater every 200 ms while playing to move the seek bar and elapsed time, and start,
 * pause, completion, errors and seek-bar drags start or stop it. Touches reach onTouch, which
 * toggles the bar and forwards to the stored user listener, and onTouchEvent, which feeds a
 * GestureDetector whose SwipeGestureListener calls back into the swipe methods here.
 * setGestureListener must be called before swipes do anything, because it creates the detector and
 * reads the audio manager and maximum volume.
 */
package com.welmenex.irib.player.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welmenex.irib.R;
import com.welmenex.irib.player.gesture.GestureCallback;
import com.welmenex.irib.player.gesture.SwipeGestureListener;

import java.util.Locale;

public class FullscreenVideoLayout extends BaseVideoLayout
    implements MediaPlayer.OnPreparedListener, View.OnClickListener, View.OnTouchListener,
    SeekBar.OnSeekBarChangeListener, GestureCallback {

  /**
   * Static, so every instance posts to one handler; removeCallbacks still removes only the given
   * instance's runnable.
   */
  protected static final Handler handler = new Handler();
  protected View controlsView;
  protected SeekBar seekBar;
  protected ImageButton fullscreenButton;
  protected ImageButton playButton;
  protected TextView totalTimeView;
  protected TextView elapsedTimeView;
  protected View.OnTouchListener userTouchListener;
  /**
   * Reschedules itself after each update, so it keeps running until stopProgressUpdates removes
   * it.
   */
  protected Runnable progressUpdater = new Runnable() {
    @Override public final void run() {
      updateProgress();
      handler.postDelayed(this, 200);
    }
  };
  private GestureDetector gestureDetector;
  private AudioManager audioManager;
  private View centerLayout;
  private ImageView centerImage;
  private ProgressBar centerProgress;
  /**
   * Stays 0 until setGestureListener reads the music stream's maximum.
   */
  private int maxVolume;
  /**
   * Brightness or volume when the current gesture's first vertical swipe event came, -1 before it.
   * Each swipe event reports the whole distance from the gesture's start, so it is added to this.
   */
  private float swipeStartLevel = -1;

  public FullscreenVideoLayout(Context context) {
    super(context);
  }

  public FullscreenVideoLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public FullscreenVideoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  private void stopProgressUpdates() {
    handler.removeCallbacks(progressUpdater);
  }

  private void updatePlayButton() {
    Resources r = context.getResources();
    // Shows the pause icon only while the state is STARTED and the play icon in every other state.
    Drawable drawable = r.getDrawable(getCurrentState() == PlaybackState.STARTED ? R.drawable.fvl_selector_pause :
      R.drawable.fvl_selector_play);
    // setBackground exists from API 16; older releases fall back to the deprecated setter.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      playButton.setBackground(drawable);
    } else {
      //noinspection deprecation
      playButton.setBackgroundDrawable(drawable);
    }
  }

  private void showControls() {
    if (controlsView != null) {
      controlsView.setVisibility(View.VISIBLE);
    }
  }

  @Override protected final void initViews() {
    super.initViews();
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    controlsView = inflater.inflate(R.layout.fullscreen_video_controls, null);
    RelativeLayout.LayoutParams controlParams =
        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    controlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    addView(controlsView, controlParams);

    seekBar = (SeekBar) controlsView.findViewById(R.id.vcv_seekbar);
    fullscreenButton = (ImageButton) controlsView.findViewById(R.id.vcv_img_fullscreen);
    playButton = (ImageButton) controlsView.findViewById(R.id.vcv_img_play);
    totalTimeView = (TextView) controlsView.findViewById(R.id.vcv_txt_total);
    elapsedTimeView = (TextView) controlsView.findViewById(R.id.vcv_txt_elapsed);
    RelativeLayout.LayoutParams centerParam =
      new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    centerParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
    View adjustmentsView = inflater.inflate(R.layout.fullscreen_media_adjustments, null);
    centerLayout = adjustmentsView.findViewById(R.id.layout_center);
    centerLayout.setVisibility(View.GONE);
    centerImage = (ImageView) adjustmentsView.findViewById(R.id.image_center_bg);
    centerProgress = (ProgressBar) adjustmentsView.findViewById(R.id.progress_center);
    addView(centerLayout, centerParam);
    // Calls the base method because this class's own setOnTouchListener only stores the listener
    // for onTouch to forward to.
    super.setOnTouchListener(this);
    playButton.setOnClickListener(this);
    fullscreenButton.setOnClickListener(this);
    seekBar.setOnSeekBarChangeListener(this);

    // Don't show the controls by default.
    controlsView.setVisibility(View.INVISIBLE);
  }

  /**
   * Only single-finger swipes count, and only the sign of the distance is used: each scroll event
   * past the threshold moves playback a fixed 5000 ms forward or back from the current position.
   */
  @Override public final void onHorizontalSwipe(MotionEvent event, float distance) {
    if (event.getPointerCount() == 1) {
      if (distance > 0) {
        if (mediaPlayer != null) {
          final int forward = mediaPlayer.getCurrentPosition() + 5000;
          mediaPlayer.seekTo(forward);
          showControls();
        }
      } else {
        if (mediaPlayer != null) {
          final int back = mediaPlayer.getCurrentPosition() - 5000;
          mediaPlayer.seekTo(back);
          showControls();
        }
      }
    }
  }

  @Override public final void onVerticalSwipe(MotionEvent event, float distance, int position) {
    if (event.getPointerCount() == 1) {
      float percent;
      if (position == 1) {
        // screen brightness
        centerImage.setImageResource(R.drawable.video_bright_bg);
        // The first event of a gesture reads the window's brightness, which is -1 while the window
        // follows the system setting, so it is raised to 0.01; later events reuse the stored start
        // level.
        float nowBrightness = swipeStartLevel >= 0 ? swipeStartLevel : activity.getWindow().getAttributes().screenBrightness;
        if (nowBrightness <= 0.01f) {
          nowBrightness = 0.01f;
        }
        swipeStartLevel = nowBrightness;
        centerLayout.setVisibility(View.VISIBLE);
        WindowManager.LayoutParams lpa = activity.getWindow().getAttributes();
        // Example: start level 0.5 and a 400 px upward swipe in the left zone give distance 80; on
        // a 1600 px tall screen that adds 0.05, for brightness 0.55.
        lpa.screenBrightness = nowBrightness + (distance / SwipeGestureListener.getScreenHeight(activity));
        if (lpa.screenBrightness >= 1.0f) {
          lpa.screenBrightness = 1.0f;
        } else if (lpa.screenBrightness <= 0.01f) {
          lpa.screenBrightness = 0.01f;
        }
        activity.getWindow().setAttributes(lpa);
        percent = lpa.screenBrightness * 100.0f;
      } else {
        // system volume
        centerImage.setImageResource(R.drawable.video_volume_bg);
        centerLayout.setVisibility(View.VISIBLE);
        // Same start-level scheme as brightness, using the current music stream volume on the
        // first event.
        float nowVolume = swipeStartLevel >= 0 ? swipeStartLevel : audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (nowVolume < 0) {
          nowVolume = 0.0f;
        }
        swipeStartLevel = nowVolume;
        // Example: start volume 5, maxVolume 15, screen height 1600 and a 640 px upward swipe in
        // the right zone give distance 320, so 5 + 320 * 15 / 1600 = 8; the cast truncates.
        int volume =
          (int) (nowVolume + distance * maxVolume / SwipeGestureListener.getScreenHeight(getContext()));
        if (volume > maxVolume) {
          volume = maxVolume;
        }
        if (volume < 0) {
          volume = 0;
        }
        // The zero flags change the volume without showing the system volume panel or playing a
        // sound.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        // Converts the clamped step to a percentage, e.g. 8 of 15 gives 53.
        percent = (float) ((double) volume * 1.0 / maxVolume * 100);
      }
      centerProgress.setProgress((int) percent);
      // Every swipe event posts its own hide for the indicator one second later; none of the
      // earlier posts are cancelled.
      postDelayed(new Runnable() {
        @Override public final void run() {
          centerLayout.setVisibility(View.GONE);
        }
      }, 1000);
    }
  }

  /**
   * Leaves the display unchanged at position 0 and at or past the duration.
   */
  protected final void updateProgress() {
    int val = getCurrentPosition(); // current milliseconds
    if (val > 0 && val < getDuration()) {
      seekBar.setProgress(val);
      // Rounds to the nearest second: 65,600 ms shows as 01:06, and 3,725,000 ms shows as 1:02:05.
      int roundedSeconds = Math.round(val / 1000.0f);
      long seconds = roundedSeconds % 60;
      long minutes = (roundedSeconds / 60) % 60;
      long hours = (roundedSeconds / 3600) % 24;
      if (hours > 0)
        elapsedTimeView.setText(String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds));
      else
        elapsedTimeView.setText(String.format(Locale.US, "%02d:%02d", minutes, seconds));
    }
  }

  @Override
  protected final void showDuration() {
    super.showDuration();
    if (getCurrentState() == PlaybackState.PREPARED || getCurrentState() == PlaybackState.STARTED) {
      int duration = getDuration();
      if (duration > 0) {
        seekBar.setMax(duration);
        seekBar.setProgress(0);

        // The total is truncated rather than rounded, so 65,600 ms shows as 01:05 while the
        // elapsed value can round up to 01:06.
        int durationInSeconds = duration / 1000;
        long seconds = durationInSeconds % 60;
        long minutes = (durationInSeconds / 60) % 60;
        long hours = (durationInSeconds / 3600) % 24;

        // The hour digit in the total picks the matching placeholder format for the elapsed time.
        if (hours > 0) {
          elapsedTimeView.setText("00:00:00");
          totalTimeView.setText(String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds));
        } else {
          elapsedTimeView.setText("00:00");
          totalTimeView.setText(String.format(Locale.US, "%02d:%02d", minutes, seconds));
        }
      }

      // Start showing the controls if they're not already being shown.
      controlsView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * The isPlaying guard keeps a second call from queueing another progress updater on top of the
   * running one.
   */
  @Override public final void startWithUi() throws IllegalStateException {
    if (!isPlaying()) {
      super.startWithUi();
      handler.postDelayed(progressUpdater, 200);
      updatePlayButton();
    }
  }

  /**
   * Stops the updater before pausing, so no update runs against a paused player.
   */
  @Override public final void pauseWithUi() throws IllegalStateException {
    if (isPlaying()) {
      stopProgressUpdates();
      super.pauseWithUi();
      updatePlayButton();
    }
  }

  @Override public void onClick(View v) {
    if (v.getId() == R.id.vcv_img_play) {
      if (isPlaying()) {
        pauseWithUi();
      } else {
        startWithUi();
      }
    } else {
      // Reached for any click not on the play button; within this class only the fullscreen button
      // also has this listener.
      final boolean isPlaying = isPlaying();
      // Determine if the video was playing while fullscreen mode is [re]entered.
      if (isPlaying) {
        pauseWithUi();
      }
      // Toggle fullscreen mode.
      setFullscreen(!isFullscreen());
      // Posting the restart lets the fullscreen change be processed first; playback resumes only
      // if it was playing before the toggle.
      new Handler().post(new Runnable() {
        @Override public final void run() {
          // Continue playing the video if it was already playing.
          if (isPlaying) {
            startWithUi();
          }
        }
      });
    }
  }

  @Override public void onCompletion(MediaPlayer mp) {
    super.onCompletion(mp);
    // One last update after stopping the updater brings the display to the final position.
    stopProgressUpdates();
    updateProgress();
    updatePlayButton();
  }

  @Override protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Stops the updater only when playback has reached END; in other states it keeps running after
    // detachment.
    if (getCurrentState() == PlaybackState.END) {
      stopProgressUpdates();
    }
  }

  @Override public boolean onError(MediaPlayer mp, int what, int extra) {
    boolean status = super.onError(mp, what, extra);
    stopProgressUpdates();
    updatePlayButton();
    return status;
  }

  @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
  }

  @Override public void onStartTrackingTouch(SeekBar seekBar) {
    // Keeps the updater from moving the thumb under the user's finger during a drag;
    // onStopTrackingTouch starts it again while playing.
    stopProgressUpdates();

  }

  /**
   * The seek bar's max is the duration in milliseconds, so its progress is a millisecond position;
   * the updater restarts only if playback is running.
   */
  @Override public void onStopTrackingTouch(SeekBar seekBar) {
    seekTo(seekBar.getProgress());
    if (isPlaying()) {
      handler.postDelayed(progressUpdater, 200);
    }
  }


  /**
   * Only ACTION_DOWN toggles the control bar; the return value comes from the user listener, or
   * false when none is set.
   */
  @Override public boolean onTouch(View v, MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_DOWN && controlsView != null) {
      if (controlsView.getVisibility() == View.VISIBLE) {
        if (controlsView != null) {
          controlsView.setVisibility(View.INVISIBLE);
        }
      } else {
        showControls();
      }
    }
    return userTouchListener != null && userTouchListener.onTouch(this, event);
  }

  /**
   * Each new gesture clears the stored start level, so its first swipe event reads the current
   * brightness or volume again.
   */
  @Override public boolean onTouchEvent(MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      swipeStartLevel = -1;
    }
    if (gestureDetector != null) {
      gestureDetector.onTouchEvent(event);
    }

    // We always handle the touch event.
    return true;
  }

  /**
   * Set gesture listener for android device
   */
  public void setGestureListener(Context context) {
    // The audio manager comes from the view's own context, while the detector and swipe listener
    // use the context passed in.
    audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
    maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    gestureDetector = new GestureDetector(context, new SwipeGestureListener(context, this));
  }

  /*
   * Stores the listener that onTouch forwards touch events to.
   */
  @Override public void setOnTouchListener(View.OnTouchListener l) {
    userTouchListener = l;
  }
}
