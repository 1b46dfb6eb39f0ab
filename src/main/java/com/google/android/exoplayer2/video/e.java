package com.google.android.exoplayer2.video;

/**
 * Receives output frame size changes and the first rendered frame.
 */
public interface e {

  /**
   * Called when the output frame size is known or changed.
   *
   * @param width The frame width.
   * @param height The frame height.
   * @param unappliedRotationDegrees The rotation that has not been applied to the frame.
   * @param pixelWidthHeightRatio The width to height ratio of each pixel.
   */
  void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                          float pixelWidthHeightRatio);

  /**
   * Called when the first frame is rendered.
   */
  void onRenderedFirstFrame();

}
