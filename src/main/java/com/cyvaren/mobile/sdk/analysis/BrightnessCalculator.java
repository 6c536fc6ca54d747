package com.cyvaren.mobile.sdk.analysis;

/**
 * Measures the brightness (0..255) of a camera frame of the given size.
 */
public interface BrightnessCalculator {
    int getBrightness(byte[] frameData, int width, int height);
}
