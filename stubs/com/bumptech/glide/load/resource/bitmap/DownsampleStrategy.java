/* Replacement for Glide's DownsampleStrategy: e decodes at the smallest power-of-two size that still covers the target. */
package com.bumptech.glide.load.resource.bitmap;

public class DownsampleStrategy {
    public static final DownsampleStrategy e = new DownsampleStrategy();

    /** The inSampleSize for a source of w x h shown in a target of tw x th (unknown target sizes are 0). */
    public int sampleSize(int w, int h, int tw, int th) {
        int s = 1;
        while (tw > 0 && th > 0 && w / (s * 2) >= tw && h / (s * 2) >= th) s *= 2;
        return s;
    }
}
