// Stand-in for the unserved com.gemalto.jp2 JPEG 2000 decoder: hands the bytes to jai-imageio-jpeg2000 and returns a Bitmap.
package com.gemalto.jp2;

import android.graphics.Bitmap;

import com.github.jaiimageio.jpeg2000.impl.J2KImageReaderSpi;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class JP2Decoder {
    private final byte[] data;

    public JP2Decoder(byte[] data) {
        this.data = data;
    }

    /** Returns the decoded picture, or null when the bytes are no JPEG 2000 picture. */
    public Bitmap decode() {
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(data))) {
            ImageReader reader = new J2KImageReaderSpi().createReaderInstance();
            reader.setInput(in);
            BufferedImage image = reader.read(0);
            reader.dispose();
            int w = image.getWidth(), h = image.getHeight();
            int[] argb = image.getRGB(0, 0, w, h, null, 0, w);
            return Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
