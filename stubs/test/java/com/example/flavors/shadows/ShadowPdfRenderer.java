// Stand-in for the platform's native PDF engine under Robolectric: a shadow of android.graphics.pdf.PdfRenderer and
// its Page that hands counting and drawing pages to PDFBox.
package com.example.flavors.shadows;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    @RealObject
    private PdfRenderer realRenderer;
    private ParcelFileDescriptor input;
    private PDDocument document;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        this.input = input;
        // The descriptor stays open (the renderer owns it until close), so the stream over it is not closed.
        document = Loader.loadPDF(new FileInputStream(input.getFileDescriptor()).readAllBytes());
    }

    @Implementation
    protected int getPageCount() {
        return document.getNumberOfPages();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        // Unlike the platform, which throws IllegalStateException while another page is still
        // open, this stub lets any number of pages be open at once.
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, realRenderer), ClassParameter.from(int.class, index));
    }

    @Implementation
    protected void close() {
        try {
            document.close();
            input.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        private PDDocument document;
        private int index;
        private int width;
        private int height;

        /** Size in points (1/72 inch), turned as the page is shown. */
        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            document = ((ShadowPdfRenderer) Shadow.extract(renderer)).document;
            this.index = index;
            PDPage page = document.getPage(index);
            boolean turned = page.getRotation() % 180 != 0;
            width = Math.round(turned ? page.getCropBox().getHeight() : page.getCropBox().getWidth());
            height = Math.round(turned ? page.getCropBox().getWidth() : page.getCropBox().getHeight());
        }

        @Implementation
        protected int getIndex() {
            return index;
        }

        @Implementation
        protected int getWidth() {
            return width;
        }

        @Implementation
        protected int getHeight() {
            return height;
        }

        /** Draws over the bitmap's pixels; without a transform the page is scaled to fill the bitmap. */
        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
            // The renderMode argument is ignored and the bitmap's config is never checked here,
            // whereas the platform throws IllegalArgumentException for a bitmap that is not
            // ARGB_8888 or for an invalid mode.
            int w = destination.getWidth();
            int h = destination.getHeight();
            BufferedImage page = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D graphics = page.createGraphics();
            // PDFBox clears the page area to the background first: clear it to transparent, as the page is drawn over.
            graphics.setBackground(new Color(0, true));
            if (destClip != null) {
                graphics.clip(new Rectangle(destClip.left, destClip.top, destClip.width(), destClip.height()));
            }
            if (transform == null) {
                graphics.scale((double) w / width, (double) h / height);
            } else {
                float[] m = new float[9];
                transform.getValues(m);
                graphics.transform(new AffineTransform(m[Matrix.MSCALE_X], m[Matrix.MSKEW_Y], m[Matrix.MSKEW_X],
                        m[Matrix.MSCALE_Y], m[Matrix.MTRANS_X], m[Matrix.MTRANS_Y]));
            }
            try {
                new PDFRenderer(document).renderPageToGraphics(index, graphics);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } finally {
                graphics.dispose();
            }
            int[] pixels = new int[w * h];
            destination.getPixels(pixels, 0, w, 0, 0, w, h);
            BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            image.setRGB(0, 0, w, h, pixels, 0, w);
            Graphics2D over = image.createGraphics();
            over.drawImage(page, 0, 0, null);
            over.dispose();
            image.getRGB(0, 0, w, h, pixels, 0, w);
            destination.setPixels(pixels, 0, w, 0, 0, w, h);
        }

        /**
         * This does nothing here, while the platform's close releases the page so that another
         * page can be opened.
         */
        @Implementation
        protected void close() {
        }
    }
}
