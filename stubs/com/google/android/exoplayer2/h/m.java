/* Replacement for ExoPlayer's NalUnitUtil: the NAL start code and an H.264 sequence parameter set parser. */
package com.google.android.exoplayer2.h;

public final class m {
    public static final byte[] a = {0, 0, 0, 1};
    private static final float[] ASPECT_RATIOS = {1f, 1f, 12f / 11, 10f / 11, 16f / 11, 40f / 33, 24f / 11,
            20f / 11, 32f / 11, 80f / 33, 18f / 11, 15f / 11, 64f / 33, 160f / 99, 4f / 3, 3f / 2, 2f};

    /** What the SPS gives: frame width and height in pixels, and the pixel aspect ratio. */
    public static final class b {
        public final int b;
        public final int c;
        public final float d;

        b(int width, int height, float pixelWidthHeightRatio) {
            this.b = width;
            this.c = height;
            this.d = pixelWidthHeightRatio;
        }
    }

    /** Parses the SPS whose NAL header byte is data[offset], up to limit. */
    public static b a(byte[] data, int offset, int limit) {
        Bits r = new Bits(data, offset + 1, limit);
        int profileIdc = r.u(8);
        r.u(16); // constraint flags, level
        r.ue(); // seq_parameter_set_id
        int chromaFormatIdc = 1;
        boolean separateColourPlane = false;
        if (profileIdc == 100 || profileIdc == 110 || profileIdc == 122 || profileIdc == 244 || profileIdc == 44
                || profileIdc == 83 || profileIdc == 86 || profileIdc == 118 || profileIdc == 128 || profileIdc == 138) {
            chromaFormatIdc = r.ue();
            if (chromaFormatIdc == 3) {
                separateColourPlane = r.u(1) == 1;
            }
            r.ue(); // bit depths
            r.ue();
            r.u(1);
            if (r.u(1) == 1) { // scaling matrices
                for (int i = 0; i < (chromaFormatIdc != 3 ? 8 : 12); i++) {
                    if (r.u(1) == 1) {
                        for (int j = 0, last = 8, next = 8; j < (i < 6 ? 16 : 64); j++) {
                            if (next != 0) {
                                next = (last + r.se() + 256) % 256;
                            }
                            last = next == 0 ? last : next;
                        }
                    }
                }
            }
        }
        r.ue(); // log2_max_frame_num_minus4
        int picOrderCntType = r.ue();
        if (picOrderCntType == 0) {
            r.ue();
        } else if (picOrderCntType == 1) {
            r.u(1);
            r.se();
            r.se();
            for (int i = r.ue(); i > 0; i--) {
                r.se();
            }
        }
        r.ue(); // max_num_ref_frames
        r.u(1);
        int width = (r.ue() + 1) * 16;
        int mapUnitsHeight = r.ue() + 1;
        int frameMbsOnly = r.u(1);
        if (frameMbsOnly == 0) {
            r.u(1);
        }
        r.u(1); // direct_8x8_inference_flag
        int height = (2 - frameMbsOnly) * mapUnitsHeight * 16;
        if (r.u(1) == 1) { // frame cropping
            int chromaArrayType = separateColourPlane ? 0 : chromaFormatIdc;
            int unitX = chromaArrayType == 0 || chromaFormatIdc == 3 ? 1 : 2;
            int unitY = (chromaArrayType == 1 ? 2 : 1) * (2 - frameMbsOnly);
            width -= (r.ue() + r.ue()) * unitX;
            height -= (r.ue() + r.ue()) * unitY;
        }
        float ratio = 1;
        if (r.u(1) == 1 && r.u(1) == 1) { // VUI with aspect ratio info
            int idc = r.u(8);
            if (idc == 255) {
                int sarWidth = r.u(16);
                int sarHeight = r.u(16);
                if (sarWidth != 0 && sarHeight != 0) {
                    ratio = (float) sarWidth / sarHeight;
                }
            } else if (idc < ASPECT_RATIOS.length) {
                ratio = ASPECT_RATIOS[idc];
            }
        }
        return new b(width, height, ratio);
    }

    /** Reads bits and Exp-Golomb codes from a NAL unit's payload, skipping emulation prevention bytes. */
    private static final class Bits {
        private final byte[] data;
        private int bit;

        Bits(byte[] nal, int from, int limit) {
            data = new byte[limit - from];
            for (int i = from, n = 0, zeros = 0; i < limit; i++) {
                if (zeros >= 2 && nal[i] == 3) {
                    zeros = 0;
                    continue;
                }
                zeros = nal[i] == 0 ? zeros + 1 : 0;
                data[n++] = nal[i];
            }
        }

        int u(int count) {
            int value = 0;
            for (int i = 0; i < count; i++, bit++) {
                value = value << 1 | (data[bit >> 3] >> (7 - (bit & 7))) & 1;
            }
            return value;
        }

        int ue() {
            int zeros = 0;
            while (u(1) == 0) {
                zeros++;
            }
            return (1 << zeros) - 1 + u(zeros);
        }

        int se() {
            int k = ue();
            return (k & 1) == 1 ? (k + 1) / 2 : -k / 2;
        }
    }
}
