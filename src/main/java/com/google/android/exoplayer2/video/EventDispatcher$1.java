package com.google.android.exoplayer2.video;

/**
 * Delivers onVideoEnabled with the captured counters. The dispatcher's listener must be non-null
 * when this runs.
 */
final class EventDispatcher$1 implements Runnable {

  final VideoRendererEventListener.EventDispatcher dispatcher;
  final com.google.android.exoplayer2.c.d counters;

  EventDispatcher$1(VideoRendererEventListener.EventDispatcher dispatcher, com.google.android.exoplayer2.c.d counters) {
    this.dispatcher = dispatcher;
    this.counters = counters;
  }

  @Override
  public final void run() {
    dispatcher.listener.onVideoEnabled(counters);
  }
}
