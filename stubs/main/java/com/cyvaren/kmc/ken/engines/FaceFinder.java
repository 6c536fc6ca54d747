// Stand-in for the Cyvaren SDK's on-device face finding engine (not to be had here): hands the finding on to
// Debian's `facedetect` command (OpenCV's face cascade) and cuts the biggest face it finds out of the image.
package com.cyvaren.kmc.ken.engines;

import android.content.Context;
import android.graphics.Bitmap;

import com.cyvaren.kmc.ken.engines.data.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FaceFinder {
    public FaceFinder(Context context) {
    }

    /** The biggest face cut out of the image as a new Image, or null when none is found. */
    public Image find(Image image) throws IOException, InterruptedException {
        Bitmap bitmap = image.getImageBitmap();
        File png = File.createTempFile("face", ".png");
        try {
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Process facedetect = new ProcessBuilder("facedetect", "--biggest", png.getPath())
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String box = new String(facedetect.getInputStream().readAllBytes(), StandardCharsets.US_ASCII).trim();
            facedetect.waitFor();
            if (box.isEmpty()) {
                return null;
            }
            String[] xywh = box.split("\\s+");
            return new Image(Bitmap.createBitmap(bitmap, Integer.parseInt(xywh[0]), Integer.parseInt(xywh[1]),
                    Integer.parseInt(xywh[2]), Integer.parseInt(xywh[3])));
        } finally {
            png.delete();
        }
    }
}
