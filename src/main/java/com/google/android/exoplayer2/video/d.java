/*
 * Turns the default display's refresh rate into vsyncDurationNs and vsyncOffsetNs through a(),
 * which DefaultDisplayListener calls again when that display changes. VSyncSampler runs on its own
 * HandlerThread, where it owns the Choreographer and a reference count of users, and publishes the
 * latest frame time through a volatile field. isDriftTooLarge checks how far release timing has
 * moved from frame timing since a recorded sync point.
 */
package com.google.android.exoplayer2.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Choreographer;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.exoplayer2.h.z;

/**
 * Tracks display refresh timing. Users share one VSyncSampler that samples vsync times from a Choreographer.
 */
@TargetApi(16)
public final class d {

  final WindowManager windowManager;
  final DefaultDisplayListener displayListener;
  final VSyncSampler vsyncSampler;

  long vsyncDurationNs;
  long vsyncOffsetNs;

  public d() {
    this(null);
  }

  /**
   * A null context, or no window service, leaves windowManager, displayListener and vsyncSampler all null.
   * a() must not be called then.
   */
  public d(Context context) {
    if (context != null) {
      context = context.getApplicationContext();
      windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    } else {
      windowManager = null;
    }
    if (windowManager != null) {
      // The listener is only made at level 17 and up, matching the TargetApi(17) on DefaultDisplayListener.
      if (z.a >= 17) {
        DisplayManager displayManager =
                (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        displayListener = displayManager == null ? null : new DefaultDisplayListener(displayManager);
      } else {
        displayListener = null;
      }
      vsyncSampler = VSyncSampler.getInstance();
    } else {
      displayListener = null;
      vsyncSampler = null;
    }
    // Both start at the same sentinel that VSyncSampler uses for sampledVsyncTimeNs, and keep it
    // until a() finds a display.
    vsyncDurationNs = -9223372036854775807L;
    vsyncOffsetNs = -9223372036854775807L;
  }

  long f;
  long g;
  long h;
  boolean i;
  long syncReleaseTimeNs;
  long syncFramePresentationTimeNs;
  long l;

  final void a() {
    Display display = windowManager.getDefaultDisplay();
    // Example: at 60 Hz the duration is 1E9 / 60 truncated to 16,666,666 ns and the offset is
    // 16,666,666 * 80 / 100 = 13,333,332 ns. A null display leaves both values unchanged.
    if (display != null) {
      // The offset is 80% of one refresh period.
      vsyncOffsetNs = (vsyncDurationNs = (long) (1E9
              / display.getRefreshRate())) * 80 / 100;
    }
  }

  /**
   * The limit is 20,000,000 ns, i.e. 20 ms: if release time advanced 50 ms while frame time
   * advanced 25 ms, the 25 ms gap returns true.
   */
  boolean isDriftTooLarge(long framePresentationTimeNs, long releaseTimeNs) {
    // Compares the elapsed release time with the elapsed frame time since the sync point.
    return Math.abs((releaseTimeNs - syncReleaseTimeNs) - (framePresentationTimeNs - syncFramePresentationTimeNs)) > 20000000;
  }

  @TargetApi(17)
  final class DefaultDisplayListener implements DisplayManager.DisplayListener {

    final DisplayManager displayManager;

    public DefaultDisplayListener(DisplayManager displayManager) {
      this.displayManager = displayManager;
    }

    @Override
    public final void onDisplayAdded(int displayId) {
      // Do nothing.
    }

    @Override
    public final void onDisplayChanged(int displayId) {
      if (displayId == Display.DEFAULT_DISPLAY) {
        d.this.a();
      }
    }

    @Override
    public final void onDisplayRemoved(int displayId) {
      // Do nothing.
    }

  }

  static final class VSyncSampler implements Handler.Callback, Choreographer.FrameCallback {

    private static final int MSG_INIT_CHOREOGRAPHER = 0;
    private static final int MSG_START_SAMPLING_VSYNC = 1;
    private static final int MSG_STOP_SAMPLING_VSYNC = 2;

    /**
     * Built eagerly when the class loads, so the handler thread is started once and shared by
     * every user.
     */
    private static final VSyncSampler INSTANCE = new VSyncSampler();

    public static VSyncSampler getInstance() {
      return INSTANCE;
    }

    private static final long SAMPLE_CHOREOGRAPHER_TIMEOUT_MS = 500;

    /**
     * Volatile because it is written on the handler thread and may be read from others.
     */
    public volatile long sampledVsyncTimeNs;

    private final HandlerThread handlerThread;

    private int frameCallbackRefCount;
    private Choreographer choreographer;
    final Handler handler;


    private VSyncSampler() {
      sampledVsyncTimeNs = -9223372036854775807L;
      handlerThread = new HandlerThread("ChoreographerOwner:Handler");
      handlerThread.start();
      handler = new Handler(handlerThread.getLooper(), this);
      // Queued first on this handler, so any later start message finds choreographer set;
      // Choreographer.getInstance() is thus called on the handler thread, which has a Looper.
      handler.sendEmptyMessage(MSG_INIT_CHOREOGRAPHER);
    }

    @Override
    public final void doFrame(long frameTimeNanos) {
      sampledVsyncTimeNs = frameTimeNanos;
      // Re-posts itself with a 500 ms delay, so the sample refreshes about twice a second rather
      // than on every frame.
      choreographer.postFrameCallbackDelayed(this, SAMPLE_CHOREOGRAPHER_TIMEOUT_MS);
    }

    @Override
    public final boolean handleMessage(Message message) {
      switch (message.what) {
        case MSG_INIT_CHOREOGRAPHER:
          choreographer = Choreographer.getInstance();
          return true;
        case MSG_START_SAMPLING_VSYNC:
          // The count changes only on the handler thread, so no lock is needed; only the first
          // start posts the callback, and only the last stop removes it and resets the sample.
          frameCallbackRefCount++;
          if (frameCallbackRefCount == 1) {
            choreographer.postFrameCallback(this);
          }
          return true;
        case MSG_STOP_SAMPLING_VSYNC:
          frameCallbackRefCount--;
          if (frameCallbackRefCount == 0) {
            choreographer.removeFrameCallback(this);
            sampledVsyncTimeNs = -9223372036854775807L;
          }
          return true;
        default:
          return false;
      }
    }

  }

}
