// Stand-in for the Cyvaren SDK's on-device face finding engine (not to be had here): hands the finding on to
// Debian's `facedetect` command (OpenCV's face cascade) and cuts the biggest face it finds out of the image.
package com.cyvaren.kmc.ken.engines;

import android.content.Context;
import android.graphics.Bitmap;

import com.cyvaren.kmc.ken.engines.data.Image;

import java.io.IOException;

public class FaceFinder {
    public FaceFinder(Context context) {
    }

    /** The biggest face cut out of the image as a new Image, or null when none is found. */
    public Image find(Image image) throws IOException, InterruptedException {
        Bitmap bitmap = image.getImageBitmap();
        String box = ImageCommand.output(bitmap, "facedetect", "--biggest").trim();
        if (box.isEmpty()) {
            return null;
        }
        String[] xywh = box.split("\\s+");
        return new Image(Bitmap.createBitmap(bitmap, Integer.parseInt(xywh[0]), Integer.parseInt(xywh[1]),
                Integer.parseInt(xywh[2]), Integer.parseInt(xywh[3])));
    }
}
