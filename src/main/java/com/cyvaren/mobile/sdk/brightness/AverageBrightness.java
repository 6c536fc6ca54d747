/*
 * Computes a frame's brightness as the mean of its first width*height bytes, each read as an
 * unsigned 0 to 255 value.
 */
package com.cyvaren.mobile.sdk.brightness;

import com.cyvaren.mobile.sdk.analysis.BrightnessCalculator;

public class AverageBrightness implements BrightnessCalculator {

    @Override
    public int getBrightness(byte[] frameData, int width, int height) {
        int dimensions = width * height;
        long sum = 0;
        for (int i = 0; i < dimensions; i++) {
            sum += (frameData[i] & 0xff);
        }
        // A zero width or height makes this long division throw ArithmeticException.
        return (int) (sum / dimensions);
    }
}
