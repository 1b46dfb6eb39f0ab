/*
 * Defines the video renderer callbacks and a dispatcher that delivers them on a given Handler's
 * thread instead of the caller's. Each dispatcher method checks for a listener and posts a
 * Runnable that calls the matching callback with the captured arguments; the enable and
 * dropped-frame events use named nested Runnables, the others anonymous ones. With no listener the
 * dispatcher holds no handler and every method does nothing.
 */
package com.google.android.exoplayer2.video;

import android.os.Handler;
import android.view.Surface;

import com.google.android.exoplayer2.Format;

public interface VideoRendererEventListener {
  void onVideoEnabled(com.google.android.exoplayer2.c.d counters);

  void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs,
      long initializationDurationMs);

  void onVideoInputFormatChanged(Format format);

  void onDroppedFrames(int count, long elapsedMs);

  void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
      float pixelWidthHeightRatio);

  void onRenderedFirstFrame(Surface surface);

  void onVideoDisabled(com.google.android.exoplayer2.c.d counters);

  final class EventDispatcher {
    final Handler handler;
    final VideoRendererEventListener listener;

    public EventDispatcher(Handler handler, VideoRendererEventListener listener) {
      // A handler is required only when a listener is given; with a null listener the handler is
      // dropped and may itself be null.
      this.handler = listener != null ? com.google.android.exoplayer2.h.Assertions.checkNotNull(handler) : null;
      this.listener = listener;
    }

    /**
     * The counters object is passed by reference, so the listener sees it as it is when the
     * Runnable runs, not as it was when this was called.
     */
    public final void b(com.google.android.exoplayer2.c.d counters) {
      if (listener != null) {
        handler.post(new VideoEnabledRunnable(this, counters));
      }
    }

    /**
     * The count and elapsed time are captured now and delivered later on the handler's thread.
     */
    public final void a(int droppedFrameCount, long elapsedMs) {
      if (listener != null) {
        handler.post(new DroppedFramesRunnable(this, droppedFrameCount, elapsedMs));
      }
    }

    public final void a(int width, int height, int unappliedRotationDegrees,
        float pixelWidthHeightRatio)
    {
      if (listener != null) {
        handler.post(new Runnable() {
          @Override
          public final void run() {
            listener.onVideoSizeChanged(width, height, unappliedRotationDegrees,
                    pixelWidthHeightRatio);
          }
        });
      }
    }

    public final void a(Surface surface) {
      if (listener != null) {
        handler.post(new Runnable() {
          @Override
          public final void run() {
            listener.onRenderedFirstFrame(surface);
          }
        });
      }
    }

    /**
     * counters.a() runs on the handler's thread right before onVideoDisabled, so the listener
     * receives the counters after that call.
     */
    public final void a(com.google.android.exoplayer2.c.d counters) {
      if (listener != null) {
        handler.post(new Runnable() {
          @Override
          public final void run() {
            counters.a();
            listener.onVideoDisabled(counters);
          }
        });
      }
    }

    /**
     * Reads the listener through the dispatcher only when run, holding just the counters itself.
     */
    static final class VideoEnabledRunnable implements Runnable {

      final VideoRendererEventListener.EventDispatcher dispatcher;
      final com.google.android.exoplayer2.c.d counters;

      VideoEnabledRunnable(VideoRendererEventListener.EventDispatcher dispatcher, com.google.android.exoplayer2.c.d counters) {
        this.dispatcher = dispatcher;
        this.counters = counters;
      }

      @Override
      public final void run() {
        dispatcher.listener.onVideoEnabled(counters);
      }
    }

    static final class DroppedFramesRunnable implements Runnable {

      final VideoRendererEventListener.EventDispatcher dispatcher;
      final int droppedFrameCount;
      final long elapsedMs;

      DroppedFramesRunnable(VideoRendererEventListener.EventDispatcher dispatcher, int droppedFrameCount, long elapsedMs) {
        this.dispatcher = dispatcher;
        this.droppedFrameCount = droppedFrameCount;
        this.elapsedMs = elapsedMs;
      }

      @Override
      public final void run() {
        dispatcher.listener.onDroppedFrames(droppedFrameCount, elapsedMs);
      }
    }
  }
}
