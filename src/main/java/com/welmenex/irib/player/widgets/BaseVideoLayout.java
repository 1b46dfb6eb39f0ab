/*
 * Lays out a black RelativeLayout that owns one MediaPlayer and draws it on a full-size
 * SurfaceView added to itself. Each control updates currentState alongside the player: setVideoURI
 * moves to PREPARING, the prepared, completion and error listeners move it on, and detaching from
 * the window releases the player and ends at END. Position, duration and seeking check that state
 * first. They return 0 or do nothing rather than call the player before it is prepared or after it
 * is gone. Fullscreen toggles the window flag of the hosting Activity.
 */
package com.welmenex.irib.player.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.io.IOException;

/**
 * A RelativeLayout showing a MediaPlayer's video on a SurfaceView and keeping its playback state.
 */
public class BaseVideoLayout extends RelativeLayout implements MediaPlayer.OnPreparedListener,
    MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, SurfaceHolder.Callback {
  protected Context context;
  protected Activity activity;
  protected MediaPlayer mediaPlayer;
  /**
   * Tracks the player's state as this class sees it, through the values of PlaybackState.
   */
  private PlaybackState currentState = PlaybackState.IDLE;
  private boolean fullscreen;

  public BaseVideoLayout(Context context) {
    super(context);
    init(context);
  }

  public BaseVideoLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public BaseVideoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  /**
   * Every constructor ends here, so the views and player exist however the layout is inflated or
   * built.
   */
  private void init(Context context) {
    this.context = context;
    // With a non-Activity context, activity stays null and setFullscreen only records the flag.
    if (context instanceof Activity) {
      activity = (Activity) context;
    }
    setBackgroundColor(Color.BLACK);
    initViews();
  }

  protected void initViews() {
    SurfaceView surfaceView = new SurfaceView(context);
    addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    // The surface callbacks attach the player to the surface once it exists and detach it when the
    // surface goes.
    surfaceView.getHolder().addCallback(this);
    mediaPlayer = new MediaPlayer();
    mediaPlayer.setOnPreparedListener(this);
    mediaPlayer.setOnCompletionListener(this);
    mediaPlayer.setOnErrorListener(this);
  }

  public void setVideoURI(Uri uri) throws IOException {
    mediaPlayer.setDataSource(context, uri);
    // Set before prepareAsync so that onPrepared, which may arrive at any time after, always moves
    // the state on from PREPARING.
    currentState = PlaybackState.PREPARING;
    mediaPlayer.prepareAsync();
  }

  /** Called once the player is prepared; subclasses show the duration. */
  protected void showDuration() {
  }

  /**
   * The MediaPlayer throws IllegalStateException when started in a state that does not allow it;
   * the exception reaches the caller and the state is left unchanged.
   */
  public void startWithUi() throws IllegalStateException {
    mediaPlayer.start();
    currentState = PlaybackState.STARTED;
  }

  public void pauseWithUi() throws IllegalStateException {
    mediaPlayer.pause();
    currentState = PlaybackState.PAUSED;
  }

  public boolean isPlaying() {
    // Both must agree, so a paused or completed player reports false.
    return currentState == PlaybackState.STARTED && mediaPlayer.isPlaying();
  }

  /** Position and duration can be read and set only once prepared and before release or error. */
  private boolean hasMedia() {
    return currentState != PlaybackState.IDLE && currentState != PlaybackState.PREPARING
        && currentState != PlaybackState.ERROR && currentState != PlaybackState.END;
  }

  public void seekTo(int msec) {
    if (hasMedia()) {
      mediaPlayer.seekTo(msec);
    }
  }

  public int getCurrentPosition() {
    // Returns 0 before preparation, after an error and after release.
    return hasMedia() ? mediaPlayer.getCurrentPosition() : 0;
  }

  public int getDuration() {
    return hasMedia() ? mediaPlayer.getDuration() : 0;
  }

  public PlaybackState getCurrentState() {
    return currentState;
  }

  public boolean isFullscreen() {
    return fullscreen;
  }

  public void setFullscreen(boolean fullscreen) {
    this.fullscreen = fullscreen;
    if (activity != null) {
      if (fullscreen) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      } else {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      }
    }
  }

  @Override public void onPrepared(MediaPlayer mp) {
    currentState = PlaybackState.PREPARED;
    showDuration();
  }

  @Override public void onCompletion(MediaPlayer mp) {
    currentState = PlaybackState.PLAYBACKCOMPLETED;
  }

  @Override public boolean onError(MediaPlayer mp, int what, int extra) {
    currentState = PlaybackState.ERROR;
    // Returning true marks the error as handled, so the player does not go on to call
    // onCompletion.
    return true;
  }

  @Override protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (mediaPlayer != null) {
      // Releasing and clearing the field makes the surface callbacks skip the player, and END
      // makes hasMedia false.
      mediaPlayer.release();
      mediaPlayer = null;
    }
    currentState = PlaybackState.END;
  }

  @Override public void surfaceCreated(SurfaceHolder holder) {
    if (mediaPlayer != null) {
      mediaPlayer.setDisplay(holder);
    }
  }

  @Override public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  }

  @Override public void surfaceDestroyed(SurfaceHolder holder) {
    if (mediaPlayer != null) {
      mediaPlayer.setDisplay(null);
    }
  }
}
