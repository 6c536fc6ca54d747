// Stand-in for the Cyvaren SDK's ImageProcessor (public API, not to be had here): behind the licence check it crops
// the tetragon to an upright rectangle (perspective corrected) and, when asked, binarises, off the main thread.
package com.cyvaren.kmc.ken.engines;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.cyvaren.kmc.ken.engines.data.BoundingTetragon;
import com.cyvaren.kmc.ken.engines.data.Image;
import com.cyvaren.kmc.ken.engines.processing.CropType;
import com.cyvaren.kmc.ken.engines.processing.ImageProcessorConfiguration;
import com.cyvaren.kmc.kut.utilities.Licensing;
import com.cyvaren.kmc.kut.utilities.error.ErrorInfo;
import com.cyvaren.kmc.kut.utilities.error.KmcException;

import java.util.EventObject;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ImageProcessor {
    public interface ImageOutListener {
        void imageOut(ImageOutEvent imageOutEvent);
    }

    public static class ImageOutEvent extends EventObject {
        private final Image image;

        public ImageOutEvent(Object source, Image image) {
            super(source);
            this.image = image;
        }

        public Image getImage() {
            return image;
        }
    }

    private final List<ImageOutListener> listeners = new CopyOnWriteArrayList<>();

    public void addImageOutEventListener(ImageOutListener listener) {
        listeners.add(listener);
    }

    public void removeImageOutEventListener(ImageOutListener listener) {
        listeners.remove(listener);
    }

    /** Processes in the background and delivers imageOut on the main thread; refused while no licence is valid. */
    public void processImage(Image image, ImageProcessorConfiguration configuration) throws KmcException {
        if (!Licensing.isSdkLicensed()) {
            throw new KmcException(ErrorInfo.KMC_LICENSE_INVALID);
        }
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            ImageOutEvent event = new ImageOutEvent(this, process(image, configuration));
            main.post(() -> {
                for (ImageOutListener listener : listeners) {
                    listener.imageOut(event);
                }
            });
        }, "ImageProcessor").start();
    }

    /** The processing step itself: the crop, then the binarisation when the operations ask for it. */
    public static Image process(Image image, ImageProcessorConfiguration configuration) {
        Bitmap bitmap = image.getImageBitmap();
        BoundingTetragon tetragon = configuration.getCroppingTetragon();
        if (configuration.getCropType() == CropType.CROP_TETRAGON && tetragon != null) {
            bitmap = crop(bitmap, tetragon);
        }
        if (configuration.hasOperation("_DoBinarization_")) {
            bitmap = binarize(bitmap);
        }
        return new Image(bitmap);
    }

    /** Maps the tetragon onto an upright rectangle as wide and high as its longer opposite sides. */
    static Bitmap crop(Bitmap source, BoundingTetragon t) {
        Point tl = t.getTopLeft(), tr = t.getTopRight(), bl = t.getBottomLeft(), br = t.getBottomRight();
        int width = (int) Math.round(Math.max(Math.hypot(tr.x - tl.x, tr.y - tl.y), Math.hypot(br.x - bl.x, br.y - bl.y)));
        int height = (int) Math.round(Math.max(Math.hypot(bl.x - tl.x, bl.y - tl.y), Math.hypot(br.x - tr.x, br.y - tr.y)));
        Matrix matrix = new Matrix();
        matrix.setPolyToPoly(new float[] {tl.x, tl.y, tr.x, tr.y, br.x, br.y, bl.x, bl.y}, 0,
                new float[] {0, 0, width, 0, width, height, 0, height}, 0, 4);
        Bitmap out = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }

    /** Black and white at the grey level that best splits the picture's histogram (Otsu's threshold). */
    static Bitmap binarize(Bitmap source) {
        int w = source.getWidth(), h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] histogram = new int[256];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            pixels[i] = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
            histogram[pixels[i]]++;
        }
        long sum = 0;
        for (int g = 0; g < 256; g++) {
            sum += (long) g * histogram[g];
        }
        long sumBelow = 0;
        int countBelow = 0, threshold = 0;
        double bestVariance = -1;
        for (int g = 0; g < 256; g++) {
            countBelow += histogram[g];
            sumBelow += (long) g * histogram[g];
            int countAbove = pixels.length - countBelow;
            if (countBelow == 0 || countAbove == 0) {
                continue;
            }
            double meanDiff = (double) sumBelow / countBelow - (double) (sum - sumBelow) / countAbove;
            double variance = (double) countBelow * countAbove * meanDiff * meanDiff;
            if (variance > bestVariance) {
                bestVariance = variance;
                threshold = g;
            }
        }
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = pixels[i] > threshold ? Color.WHITE : Color.BLACK;
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }
}
