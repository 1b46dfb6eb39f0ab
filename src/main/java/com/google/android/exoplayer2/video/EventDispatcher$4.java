package com.google.android.exoplayer2.video;

/**
 * Delivers onDroppedFrames with the captured count and elapsed time. The dispatcher's listener
 * must be non-null when run.
 */
final class EventDispatcher$4 implements Runnable {
  
  final VideoRendererEventListener.EventDispatcher dispatcher;
  final int droppedFrameCount;
  final long elapsedMs;

  EventDispatcher$4(VideoRendererEventListener.EventDispatcher dispatcher, int droppedFrameCount, long elapsedMs) {
    this.dispatcher = dispatcher;
    this.droppedFrameCount = droppedFrameCount;
    this.elapsedMs = elapsedMs;
  }

  @Override
  public final void run() {
    dispatcher.listener.onDroppedFrames(droppedFrameCount, elapsedMs);
  }
}
