/*
 * Video view that always measures itself at its width and height fields, 480 by 360 pixels unless
 * a subclass changes them, and ignores the measure specs from its parent.
 */
package com.welmenex.irib.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class ResizeableVideoView extends VideoView {
  protected int width = 480;
  protected int height = 360;

  public ResizeableVideoView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ResizeableVideoView(Context context) {
    super(context);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    setMeasuredDimension(width, height);
  }
}
