/*
 * Parses an HEVC configuration record in two passes over the same arrays of NAL units: the first
 * only sums each unit's size plus four, and the second copies m.a and then the unit into one
 * buffer of exactly that size. The whole concatenation becomes the single initializationData
 * entry, or null when no unit was found, alongside the NAL length-field size.
 */
package com.google.android.exoplayer2.video;

import com.google.android.exoplayer2.h.m;
import com.google.android.exoplayer2.h.o;
import com.google.android.exoplayer2.t;

import java.util.Collections;
import java.util.List;

public final class HevcConfig {

  public static HevcConfig parse(o data) throws t {
    try {
      data.d(21); //skip 21 bytes on hvcC...
      int nalUnitLengthFieldLength = (data.d() & 3) + 1;

      int csdLength = 0;
      int numberOfArrays = data.d();
      // The second pass must start from this same point, which is why it is handed to data.c
      // before the copy loop.
      int csdStartPosition = data.b;
      // Calculate the combined size of all NAL units before copying them.
      for (int i = 0; i < numberOfArrays; i++) {
        // nal_unit_type byte, we skip it.
        data.d(1);
        int arrayUnitLength = data.e();
        for (int j = 0; j < arrayUnitLength; j++) {
          int hvccNalUnitLength = data.e();
          // Example: two units of 10 and 5 bytes give csdLength 14 + 9 = 23.
          csdLength += 4 + hvccNalUnitLength; // plus 4 for the start code.
          data.d(hvccNalUnitLength);
        }
      }
      data.c(csdStartPosition);
      byte[] buffer = new byte[csdLength];
      int bufferPosition = 0;
      for (int i = 0; i < numberOfArrays; i++) {
        // nalUnitType byte skipped.
        data.d(1);
        int arrayUnitLength = data.e();
        for (int j = 0; j < arrayUnitLength; j++) {
          int hvcNalUnitLength = data.e();
          System.arraycopy(m.a, 0, buffer, bufferPosition,
                  m.a.length);
          bufferPosition += m.a.length;
          System.arraycopy(data.a, data.b, buffer, bufferPosition,
                  hvcNalUnitLength);
          bufferPosition += hvcNalUnitLength;
          data.d(hvcNalUnitLength);
        }
      }
      // Zero arrays, or arrays that all hold no units, leave csdLength at 0 and give null here.
      List<byte[]> initializationData = csdLength == 0 ? null : Collections.singletonList(buffer);
      return new HevcConfig(initializationData, nalUnitLengthFieldLength);
    } catch (ArrayIndexOutOfBoundsException e) {
      throw new t("Error parsing HEVC config", e);
    }
  }

  public final List<byte[]> initializationData;
  public final int nalUnitLengthFieldLength;

  private HevcConfig(List<byte[]> initializationData, int nalUnitLengthFieldLength) {
    this.initializationData = initializationData;
    this.nalUnitLengthFieldLength = nalUnitLengthFieldLength;
  }

}
