/*
 * Estimates frame brightness from a YUV frame laid out as a full luma plane followed by
 * interleaved chroma pairs in V-then-U order. Each pixel is converted to RGB clamped to 0 to 255,
 * then reweighted to luma with 0.299, 0.587 and 0.114. The per-pixel values are averaged and
 * truncated to int, so the array must hold at least width*height*3/2 bytes.
 */
package com.cyvaren.mobile.sdk.brightness;

import com.cyvaren.mobile.sdk.analysis.BrightnessCalculator;

public class YuvToGrayConverter implements BrightnessCalculator {

    @Override
    public int getBrightness(byte[] frameData, int width, int height) {

        double sum = 0;
        int dimensions = width * height;

        int uvIdx;
        int vSample;
        int uSample;

        float y;
        float u;
        float v;
        float b;
        float g;
        float r;

        int offset = 0;
        for (int pixelRow = 0; pixelRow < height; pixelRow++) {

            for (int pixelColumn = 0; pixelColumn < width; pixelColumn++) {
                // offset always equals pixelRow, so this reads the luma byte at row*width+column.
                y = (0xff & frameData[offset * width + pixelColumn]);

                // Interleaved chroma samples follow the luma plane, one pair per 2x2 pixel block
                uvIdx = (offset >> 1) * width + dimensions + (pixelColumn & ~1);
                // For width 4, height 4, row 3, column 3: uvIdx = (3>>1)*4 + 16 + 2 = 22. V is
                // byte 22 and U byte 23, shared by rows 2 and 3, columns 2 and 3.
                vSample = 0xff & frameData[uvIdx + 0];
                uSample = 0xff & frameData[uvIdx + 1];

                v = vSample;
                u = uSample;
                // Raising luma below 16 to 16 keeps the scaled luma term from going negative.
                if (y < 16) {
                    y = 16;
                }

                y = 1.164f * (y - 16);

                r = y + 1.596f * (v - 128);
                g = y - 0.813f * (v - 128) - 0.391f * (u - 128);
                b = y + 2.018f * (u - 128);

                // Clamp out of range result
                if (r < 0)
                    r = 0;
                else if (r > 255)
                    r = 255;
                if (g < 0)
                    g = 0;
                else if (g > 255)
                    g = 255;
                if (b < 0)
                    b = 0;
                else if (b > 255)
                    b = 255;

                sum = sum + (0.299 * r + 0.587 * g + 0.114 * b);
            }
            offset++;
        }

        // If width or height is zero the loops add nothing, 0.0/0 gives NaN, and the int cast
        // turns that into 0.
        sum = sum / dimensions;
        return (int) sum;
    }
}
