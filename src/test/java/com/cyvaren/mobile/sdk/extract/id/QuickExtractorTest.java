/*
 * Tests on-device quick extraction of MRZ fields, the face photo and barcodes, both through
 * QuickExtractor on one image and through QuickExtractorAgent on camera frames. The images are
 * drawn by the test: an ID card with a face, a two-line MRZ and an optional PDF417, or a QR code
 * made with ZXing. Listeners append each callback to the shared calls list, and settle() or an
 * explicit loop sleeps and idles the main looper until enough calls arrive or time runs out. One
 * test swaps in its own MRZ and face extractors and bus to check event gating and frame dropping.
 */
package com.cyvaren.mobile.sdk.extract.id;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Looper;
import android.widget.FrameLayout;

import com.cyvaren.kmc.ken.engines.data.Image;
import com.cyvaren.kmc.kui.uicontrols.ImageCaptureView;
import com.cyvaren.kmc.kui.uicontrols.captureanimations.DocumentCaptureExperience;
import com.cyvaren.kmc.kui.uicontrols.captureanimations.DocumentCaptureExperienceCriteriaHolder;
import com.cyvaren.kmc.kut.utilities.error.ErrorInfo;
import com.cyvaren.kmc.kut.utilities.error.KmcRuntimeException;
import com.cyvaren.mobile.sdk._internal.IBus;
import com.cyvaren.mobile.sdk._internal.impl.OttoBus;
import com.cyvaren.mobile.sdk._internal.impl.event.DocumentDetectedBusEvent;
import com.cyvaren.mobile.sdk._internal.impl.event.FocusChangedBusEvent;
import com.cyvaren.mobile.sdk._internal.impl.event.PreviewImageReadyBusEvent;
import com.cyvaren.mobile.sdk._internal.impl.event.StabilityBusEvent;
import com.cyvaren.mobile.sdk._internal.impl.extraction.onDevice.quick.BufferedQuickBarcodeExtractor;
import com.cyvaren.mobile.sdk._internal.impl.extraction.onDevice.quick.BufferedQuickFaceExtractor;
import com.cyvaren.mobile.sdk._internal.impl.extraction.onDevice.quick.BufferedQuickMrzExtractor;
import com.cyvaren.mobile.sdk._internal.impl.extraction.onDevice.quick.QuickExtractionResult;
import com.cyvaren.mobile.sdk.extraction.ImageHolder;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.pdf417.PDF417Writer;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import bolts.Task;
import bolts.TaskCompletionSource;

@RunWith(RobolectricTestRunner.class)
public class QuickExtractorTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * QR-only settings, used for the face and barcode extractors that the agent test builds by
     * hand.
     */
    private final QuickExtractorSettings qrSettings = new QuickExtractorSettings(EnumSet.of(BarcodeFormat.QR_CODE));
    /**
     * Each callback is stored as its argument array; agent callbacks put a kind string, "fields"
     * or "face", first.
     */
    private final List<Object[]> calls = new ArrayList<>();

    /** A TD3 MRZ without O or 0, which OCR may read one for the other. */
    private static final String[] MRZ = {"P<D<<MUSTERMANN<<ERIKA<<<<<<<<<<<<<<<<<<<<<<", "T22M4K7P34D<<8811271F2912316<<<<<<<<<<<<<<<8"};

    /**
     * Index i maps to column i % width and row i / width, set bits black and clear ones white;
     * e.g. with width 160, i = 321 is pixel (1, 2).
     */
    private static Bitmap bitmap(BitMatrix matrix) {
        int width = matrix.getWidth(), height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = matrix.get(i % width, i / width) ? Color.BLACK : Color.WHITE;
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private static Image qrImage() throws Exception {
        // A QR code holding "ID-4711" requested at 160x160, with no MRZ or face on it.
        return new Image(bitmap(new QRCodeWriter().encode("ID-4711", BarcodeFormat.QR_CODE, 160, 160)));
    }

    /** A mid-grey ID card with the holder's face, the MRZ in a bold monospace font and a PDF417 barcode when given, on a dark background. */
    private static Bitmap idCard(String barcode) throws Exception {
        // A 2000x1300 dark picture with a 1700x1000 grey card from (150,150); the face fills
        // 220..460 by 220..520, the barcode starts at (700,300) and the MRZ baselines are at y
        // 1000 and 1070.
        Bitmap picture = Bitmap.createBitmap(2000, 1300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.rgb(30, 30, 30));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(150, 150, 150));
        canvas.drawRect(150, 150, 1850, 1150, paint);
        // The relative path resolves against the working directory, so the tests must run from the
        // module root.
        canvas.drawBitmap(BitmapFactory.decodeFile("src/test/example/face.jpg"), null, new Rect(220, 220, 460, 520), null);
        if (barcode != null) {
            canvas.drawBitmap(bitmap(new PDF417Writer().encode(barcode, BarcodeFormat.PDF_417, 800, 240)), 700, 300, null);
        }
        paint.setColor(Color.BLACK);
        paint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
        paint.setTextSize(48);
        canvas.drawText(MRZ[0], 220, 1000, paint);
        canvas.drawText(MRZ[1], 220, 1070, paint);
        return picture;
    }

    /** Lets background work finish and runs what it posted to the main thread, until count calls came or the time is up. */
    private void settle(int count, long ms) throws InterruptedException {
        // The loop stops as soon as calls.size() reaches count, so a test expecting no further
        // call passes a count above the current size and waits out the full time.
        for (long end = System.currentTimeMillis() + ms; calls.size() < count && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * QuickExtractor's listener: the field map, the image and the exception are stored in that
     * order, so calls.get(n)[0] is the field map.
     */
    private final QuickExtractorListener listener = (fields, image, exception) -> calls.add(new Object[]{fields, image, exception});

    /**
     * Tags each call with its kind, so the agent test can index calls by kind without relying on
     * their order.
     */
    private final QuickExtractorAgentListener agentListener = new QuickExtractorAgentListener() {
        @Override
        public void onFieldsExtracted(Map<String, String> fields, Image source) {
            calls.add(new Object[]{"fields", fields, source});
        }

        @Override
        public void onFaceExtracted(Image image, Image source) {
            calls.add(new Object[]{"face", image, source});
        }
    };

    @Test
    public void agentReadsTheMrzAndTheFaceFromTheCamerasFrames() throws Exception {
        // The card is saved as a PNG and its path set as ImageCaptureView.PICTURE_PROPERTY so the
        // camera's frames show it; the finally block clears the property and deletes the file even
        // when an assert fails.
        File picture = File.createTempFile("card", ".png");
        try (OutputStream out = new FileOutputStream(picture)) {
            idCard(null).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty(ImageCaptureView.PICTURE_PROPERTY, picture.getPath());
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            FrameLayout layout = new FrameLayout(activity);
            ImageCaptureView camera = new ImageCaptureView(activity);
            layout.addView(camera);
            activity.setContentView(layout);
            DocumentCaptureExperience experience = new DocumentCaptureExperience(camera, new DocumentCaptureExperienceCriteriaHolder());
            QuickExtractorAgent agent = new QuickExtractorAgent(activity, new QuickExtractorSettings(EnumSet.of(BarcodeFormat.PDF_417)), agentListener);
            // The loop waits up to 60 s for both a fields and a face call, advancing the main
            // looper 100 ms and sleeping 50 ms per pass so capture and background work can
            // progress.
            experience.takePictureContinually();
            for (long end = System.currentTimeMillis() + 60000; calls.size() < 2 && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            // Keyed by kind, so order does not matter; a later call of the same kind replaces the
            // earlier one.
            Map<String, Object[]> byKind = new HashMap<>();
            for (Object[] call : calls) {
                byKind.put((String) call[0], call);
            }
            Map<?, ?> fields = (Map<?, ?>) byKind.get("fields")[1];
            assertEquals(String.join("", MRZ), fields.get("MRZ"));
            // Surname and given names come from the name field split at the double filler; the
            // document number is the nine characters before its check digit.
            assertEquals(Arrays.asList("MUSTERMANN", "ERIKA", "T22M4K7P3", "881127"),
                    Arrays.asList(fields.get("Surname"), fields.get("GivenNames"), fields.get("DocumentNumber"), fields.get("DateOfBirth")));
            // The drawn photo is 240 pixels wide, so the face crop must be more than 40 wide to
            // pass.
            assertTrue(((Image) byKind.get("face")[1]).getImageBitmapWidth() > 40);
            agent.destroy();
            experience.destroy();
        } finally {
            System.clearProperty(ImageCaptureView.PICTURE_PROPERTY);
            picture.delete();
        }
    }

    @Test
    public void extractReadsTheMrzAndTheConfiguredBarcodeOnceAtATimeAndNotAfterDestroy() throws Exception {
        // PDF417 only, matching the barcode drawn on the card.
        QuickExtractor extractor = new QuickExtractor(app, new QuickExtractorSettings(EnumSet.of(BarcodeFormat.PDF_417)));
        Image image = new Image(idCard("ID-4711"));
        extractor.extract(image, listener);
        try {
            // A second extract while the first is still running is refused at once with the busy
            // error, not queued; only the first call ever answers.
            extractor.extract(image, listener);
            fail();
        } catch (KmcRuntimeException e) {
            assertEquals(ErrorInfo.KMC_EV_PROCESS_PAGE_BUSY, e.getErrorInfo());
        }
        settle(1, 30000);
        assertEquals(1, calls.size());
        Map<?, ?> fields = (Map<?, ?>) calls.get(0)[0];
        // From the MRZ start "P<D<<" the document code drops its filler to "P", while the issuing
        // state keeps "D<<"; BarcodeData is the PDF417's text.
        assertEquals(Arrays.asList(String.join("", MRZ), "P", "D<<", "ID-4711"),
                Arrays.asList(fields.get("MRZ"), fields.get("DocumentCode"), fields.get("IssuingStateCode"), fields.get("BarcodeData")));
        assertNotNull(calls.get(0)[1]);
        // The image is passed back and the exception slot is null on success.
        assertNull(calls.get(0)[2]);

        // Extract is started and the extractor destroyed at once; settle(2, 3000) waits the full 3
        // s, and still one call means the pending result was dropped.
        extractor.extract(qrImage(), listener);
        extractor.destroy();
        settle(2, 3000);
        assertEquals(1, calls.size());
        try {
            // After destroy the extractor refuses work with IllegalStateException instead of the
            // busy error.
            extractor.extract(image, listener);
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void barcodeOfAnUnconfiguredTypeIsNotRead() throws Exception {
        // Only EAN-13 is configured, so the QR image still gets a callback, but with an empty
        // field map.
        new QuickExtractor(app, new QuickExtractorSettings(EnumSet.of(BarcodeFormat.EAN_13))).extract(qrImage(), listener);
        settle(1, 2000);
        assertTrue(((Map<?, ?>) calls.get(0)[0]).isEmpty());
    }

    @Test
    public void agentReportsFaceAloneAndDropsFramesWhileBusy() throws Exception {
        // The MRZ step returns this task, which stays pending until the test completes it, keeping
        // the agent busy with one frame.
        final TaskCompletionSource<QuickExtractionResult> pendingMrz = new TaskCompletionSource<>();
        // One-element arrays let the anonymous classes update counts the test reads afterwards.
        final int[] mrzCalls = {0};
        BufferedQuickMrzExtractor mrz = new BufferedQuickMrzExtractor() {
            @Override
            public Task<QuickExtractionResult> extract(PreviewImageReadyBusEvent event) {
                mrzCalls[0]++;
                return pendingMrz.getTask();
            }
        };
        final Image face = new Image(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // find reports the same 4x4 face image for every frame, so the face path runs without
        // detecting anything.
        BufferedQuickFaceExtractor faces = new BufferedQuickFaceExtractor(app, qrSettings) {
            @Override
            protected QuickExtractionResult find(Image frame) {
                return new QuickExtractionResult(Collections.singletonMap("k", "v"), frame, new ImageHolder(face));
            }
        };
        final int[] registered = {0};
        // Net count of registrations, so the test can check that destroy unregisters every
        // subscriber the agent registered.
        IBus bus = new OttoBus() {
            @Override
            public void register(Object subscriber) {
                super.register(subscriber);
                registered[0]++;
            }

            @Override
            public void unregister(Object subscriber) {
                super.unregister(subscriber);
                registered[0]--;
            }
        };
        QuickExtractorAgent agent = new QuickExtractorAgent(mrz, new BufferedQuickBarcodeExtractor(qrSettings.getBarcodes()), faces, agentListener, bus);
        PreviewImageReadyBusEvent frame = new PreviewImageReadyBusEvent(new Image(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        // Focus and stability alone are not enough: with no document detected, the frame never
        // reaches MRZ extraction.
        bus.post(new FocusChangedBusEvent(true));
        bus.post(new StabilityBusEvent(true));
        bus.post(frame);
        assertEquals(0, mrzCalls[0]);
        // Once a document is detected, frames pass; of the three posted frames only the first
        // reaches the MRZ extractor, as its task stays pending.
        bus.post(new DocumentDetectedBusEvent(true));
        bus.post(frame);
        bus.post(frame);
        settle(1, 2000);
        bus.post(frame);
        settle(2, 2000);
        assertEquals(1, mrzCalls[0]);
        // Only the face call came: the face is reported by itself while fields are pending, and
        // frames posted while busy gave no further call.
        assertEquals(1, calls.size());
        assertEquals("face", calls.get(0)[0]);
        // The exact face image from the result's holder is passed on, not a copy.
        assertSame(face, calls.get(0)[1]);

        // Completing the pending task frees the agent and brings the fields call.
        pendingMrz.setResult(new QuickExtractionResult(Collections.singletonMap("DocumentNumber", "X1"), frame.image, null));
        settle(2, 2000);
        assertEquals("fields", calls.get(1)[0]);
        agent.destroy();
        // Back to 0, so destroy unregistered everything the agent registered.
        assertEquals(0, registered[0]);
    }
}
