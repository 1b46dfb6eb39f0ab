/*
 * Parses an AVC configuration record into its parameter-set NAL units, the NAL length-field size
 * and, when a sequence parameter set exists, the frame width, height and pixel ratio. readNalUnit
 * copies each unit into initializationData, sequence sets first, and the first one feeds m.a for
 * the dimensions. Index overruns surface as the checked exception t.
 */
package com.google.android.exoplayer2.video;

import com.google.android.exoplayer2.h.m;
import com.google.android.exoplayer2.h.o;
import com.google.android.exoplayer2.t;

import java.util.ArrayList;
import java.util.List;

public final class AvcConfig {

  public static AvcConfig parse(o data) throws t {
    try {
      // Skip the leading header bytes.
      data.d(4);
      // The low two bits plus one give 1, 2 or 4: bits 11 yield 4, while bits 10 yield 3, which
      // throws an IllegalStateException that the catch below does not wrap.
      int nalUnitLengthFieldLength = (data.d() & 3) + 1;
      if (nalUnitLengthFieldLength == 3) {
        throw new IllegalStateException();
      }

      // nalu sps's... and pps's
      List<byte[]> initializationData = new ArrayList<byte[]>();
      // Only the low five bits form this count; the picture-set count below uses the whole value.
      int numSequenceParameterSets = data.d() & 0x1F;
      for (int i = 0; i < numSequenceParameterSets; i++) {
        initializationData.add(readNalUnit(data));
      }
      int numPictureParameterSets = data.d();
      for (int i = 0; i < numPictureParameterSets; i++) {
        initializationData.add(readNalUnit(data));
      }

      int width = -1;
      int height = -1;
      float pixelWidthHeightRatio = 1;
      if (numSequenceParameterSets > 0){
        byte[] sps = initializationData.get(0);
        m.b spsData =
                m.a(initializationData.get(0), nalUnitLengthFieldLength, sps.length);
        width = spsData.b;
        height = spsData.c;
        pixelWidthHeightRatio = spsData.d;
      }

      // return info...
      return new AvcConfig(initializationData, nalUnitLengthFieldLength, width, height,
              pixelWidthHeightRatio);
    } catch (ArrayIndexOutOfBoundsException e) {
      throw new t("Error parsing AVC config", e);
    }
  }

  public final List<byte[]> initializationData;
  public final int nalUnitLengthFieldLength;
  public final int width;
  public final int height;
  public final float pixelWidthHeightRatio;

  private AvcConfig(List<byte[]> initializationData, int nalUnitLengthFieldLength, int width,
                    int height, float pixelWidthHeightRatio)
  {
    this.initializationData = initializationData;
    this.nalUnitLengthFieldLength = nalUnitLengthFieldLength;
    this.width = width;
    this.height = height;
    this.pixelWidthHeightRatio = pixelWidthHeightRatio;
  }

  private static byte[] readNalUnit(o data) {
    int length = data.e();
    // offset is read before data.d(length) runs, so the copy starts where things stood before that
    // call.
    int offset = data.b;
    data.d(length);
    return com.google.android.exoplayer2.h.c.a(data.a, offset, length);
  }
}
