package com.welmenex.irib.player.widgets;

/**
 * The states a BaseVideoLayout's MediaPlayer goes through; END after the player is released.
 */
public enum PlaybackState {
  /**
   * BaseVideoLayout.hasMedia treats PREPARED through PLAYBACKCOMPLETED as holding media.
   */
  IDLE, PREPARING, PREPARED, STARTED, PAUSED, PLAYBACKCOMPLETED, ERROR, END
}
