/*
 * Tests parsing of AVC and HEVC decoder configuration records, built here byte by byte. The SPS is
 * assembled from readable bit fields by u and ue, then wrapped by nal with a stop bit and
 * emulation prevention bytes. avcC and hvcC wrap the parameter sets into records that
 * AvcConfig.parse and HevcConfig.parse read. The results are checked against the size, pixel ratio
 * and start-code-prefixed initialization data, and truncated records are expected to throw t.
 */
package com.google.android.exoplayer2.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.android.exoplayer2.h.o;
import com.google.android.exoplayer2.t;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;

public class CodecConfigTest {
    /**
     * Fixed-width binary, zero-padded on the left: u(5, 4) gives "0101"; a value wider than bits
     * makes the repeat count negative, and String.repeat throws.
     */
    private static String u(int value, int bits) {
        String s = Integer.toBinaryString(value);
        return "0".repeat(bits - s.length()) + s;
    }

    /**
     * Exp-Golomb code: ue(4) turns 5 into "101" and prefixes two zeros, "00101"; ue(0) is "1".
     */
    private static String ue(int value) {
        String s = Integer.toBinaryString(value + 1);
        return "0".repeat(s.length() - 1) + s;
    }

    /** A NAL unit from its header and payload bits, with the stop bit and emulation prevention bytes. */
    private static byte[] nal(int header, String bits) {
        // The stop bit comes first, then zeros up to a byte boundary: 13 bits + 1 = 14, so 2 zeros
        // are added; a length of 16 gives (8 - 0) % 8 = 0.
        bits += "1";
        bits += "0".repeat((8 - bits.length() % 8) % 8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(header);
        for (int i = 0, zeros = 0; i < bits.length(); i += 8) {
            int b = Integer.parseInt(bits.substring(i, i + 8), 2);
            // After two zero bytes, a byte of 0 to 3 gets a 0x03 in front: 00 00 01 becomes 00 00
            // 03 01; the inserted byte is nonzero, so the zero count restarts. The header byte is
            // not counted.
            if (zeros >= 2 && b <= 3) {
                out.write(3);
                zeros = 0;
            }
            out.write(b);
            zeros = b == 0 ? zeros + 1 : 0;
        }
        return out.toByteArray();
    }

    /** High profile SPS of 1920x1088 coded, cropped by 8 rows to 1080, 4:3 pixels. */
    static final byte[] SPS = nal(0x67, u(100, 8) + u(0, 8) + u(40, 8) + ue(0) + ue(1) + ue(0) + ue(0) + "00"
            + ue(0) + ue(0) + ue(2) + ue(4) + "0" + ue(119) + ue(67) + "11" + "1" + ue(0) + ue(0) + ue(0) + ue(4)
            + "11" + u(255, 8) + u(4, 16) + u(3, 16) + "0");
    static final byte[] PPS = {0x68, (byte) 0xEE, 0x3C, (byte) 0x80};

    static byte[] avcC() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The SPS length is written as one byte, so the SPS must stay under 256 bytes.
        out.writeBytes(new byte[]{1, 100, 0, 40, (byte) 0xFF, (byte) 0xE1, 0, (byte) SPS.length});
        out.writeBytes(SPS);
        out.writeBytes(new byte[]{1, 0, (byte) PPS.length});
        out.writeBytes(PPS);
        return out.toByteArray();
    }

    static byte[] hvcC() {
        byte[] arrays = {0x20, 0, 1, 0, 5, 0x40, 0x01, 0x0C, 0x01, (byte) 0xFF, 0x21, 0, 1, 0, 4, 0x42, 0x01, 0x01, 0x60};
        // A 23-byte header that is zero except for the two bytes set below, followed at offset 23
        // by the parameter set arrays.
        byte[] data = new byte[23 + arrays.length];
        data[21] = 0x0F;
        data[22] = 2;
        System.arraycopy(arrays, 0, data, 23, arrays.length);
        return data;
    }

    @Test
    public void parsesAvcAndHevcConfigs() throws Exception {
        AvcConfig avc = AvcConfig.parse(new o(avcC()));
        assertEquals(4, avc.nalUnitLengthFieldLength);
        assertEquals(1920, avc.width);
        assertEquals(1080, avc.height);
        assertEquals(4f / 3, avc.pixelWidthHeightRatio, 1e-6);
        assertEquals(2, avc.initializationData.size());
        // The PPS comes back as the second entry, with a four-byte 00 00 00 01 start code in
        // front.
        assertArrayEquals(new byte[]{0, 0, 0, 1, 0x68, (byte) 0xEE, 0x3C, (byte) 0x80}, avc.initializationData.get(1));

        HevcConfig hevc = HevcConfig.parse(new o(hvcC()));
        assertEquals(4, hevc.nalUnitLengthFieldLength);
        // Both units from hvcC come back in one entry, each with its own start code.
        assertArrayEquals(new byte[]{0, 0, 0, 1, 0x40, 0x01, 0x0C, 0x01, (byte) 0xFF, 0, 0, 0, 1, 0x42, 0x01, 0x01, 0x60},
                hevc.initializationData.get(0));
    }

    @Test
    public void malformedConfigsThrowParserException() {
        byte[] avc = avcC();
        // Dropping the last byte cuts the PPS short.
        assertThrows(t.class, () -> AvcConfig.parse(new o(Arrays.copyOf(avc, avc.length - 1))));
        byte[] shortSps = avc.clone();
        shortSps[7] = 4; // the SPS claims 4 bytes: its fields run out
        // 8 + 4 keeps the record header and exactly the four bytes the SPS now claims, so the
        // parse fails inside the SPS fields.
        assertThrows(t.class, () -> AvcConfig.parse(new o(Arrays.copyOf(shortSps, 8 + 4))));
        byte[] hevc = hvcC();
        assertThrows(t.class, () -> HevcConfig.parse(new o(Arrays.copyOf(hevc, hevc.length - 1))));
    }
}
