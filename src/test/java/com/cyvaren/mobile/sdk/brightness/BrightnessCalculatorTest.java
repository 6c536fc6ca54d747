/*
 * Checks two brightness measures on a 2x2 frame: a plain average of the luma bytes and a
 * YUV-to-gray value that also weighs the chroma pair.
 */
package com.cyvaren.mobile.sdk.brightness;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BrightnessCalculatorTest {
    @Test
    public void averageReadsUnsignedBytesOfTheFrameOnly() {
        byte[] frame = {0, (byte) 200, 100, 20, (byte) 255, (byte) 255};
        // Only the first width*height = 4 bytes count, read unsigned: (0+200+100+20)/4 = 80; the
        // trailing 255s are ignored.
        assertEquals(80, new AverageBrightness().getBrightness(frame, 2, 2));
    }

    @Test
    public void yuvGrayWeighsRedAsLuma() {
        // 2x2 luma, then one V,U pair: gray chroma, then strong red chroma.
        byte[] gray = {116, 116, 116, 116, (byte) 128, (byte) 128};
        assertEquals(116, new YuvToGrayConverter().getBrightness(gray, 2, 2));
        byte[] red = {81, 81, 81, 81, (byte) 240, (byte) 128};
        assertEquals(84, new YuvToGrayConverter().getBrightness(red, 2, 2));
    }
}
