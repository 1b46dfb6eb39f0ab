/*
 * Describes one playable file of a product; Product.parse fills it from JSON and stores the
 * quality shifted up by one, so it can index qualityLabels and bitrateIcons.
 */
package com.welmenex.irib.market.models;

import com.welmenex.irib.R;

public final class MediaFile {
    public String file, download, size, title;
    String startFrom;
    public int startTime, quality;
    int lang;
    boolean downloadable;

    public MediaFile() {

    }

    /**
     * Index 0 is the adaptive entry, which a parsed file reaches only when the server sends
     * quality -1.
     */
    public static final int[] qualityLabels = {
            R.string.quality_adaptive,
            R.string.quality_verylow,
            R.string.quality_low,
            R.string.quality_normal,
            R.string.quality_high,
            R.string.quality_veryhigh,
            R.string.quality_ultra
    };

    /**
     * Parallel to qualityLabels; the first two entries share one icon.
     */
    public static final int[] bitrateIcons = {
            R.drawable.video_bitrate_64,
            R.drawable.video_bitrate_64,
            R.drawable.video_bitrate_128,
            R.drawable.video_bitrate_192,
            R.drawable.video_bitrate_256,
            R.drawable.video_bitrate_512,
            R.drawable.video_bitrate_1024,
    };
}
