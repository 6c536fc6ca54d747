package com.cyvaren.mobile.sdk.extract.id;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.cyvaren.kmc.ken.engines.data.Image;
import com.cyvaren.kmc.kut.utilities.error.ErrorInfo;
import com.cyvaren.kmc.kut.utilities.error.KmcRuntimeException;
import com.cyvaren.mobile.sdk._internal.IBus;
import com.cyvaren.mobile.sdk._internal.dagger.Injector;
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
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import bolts.Task;
import bolts.TaskCompletionSource;

@RunWith(RobolectricTestRunner.class)
public class QuickExtractorTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final QuickExtractorSettings qrSettings = new QuickExtractorSettings(EnumSet.of(BarcodeFormat.QR_CODE));
    private final List<Object[]> calls = new ArrayList<>();

    private static Image qrImage() throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode("ID-4711", BarcodeFormat.QR_CODE, 160, 160);
        int[] pixels = new int[160 * 160];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = matrix.get(i % 160, i / 160) ? Color.BLACK : Color.WHITE;
        }
        return new Image(Bitmap.createBitmap(pixels, 160, 160, Bitmap.Config.ARGB_8888));
    }

    /** Lets background work finish and runs what it posted to the main thread, until count calls came. */
    private void settle(int count) throws InterruptedException {
        for (int i = 0; i < 100 && calls.size() < count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private final QuickExtractorListener listener = (fields, image, exception) -> calls.add(new Object[]{fields, image, exception});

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
    public void extractsConfiguredBarcodeOnceAtATimeAndNotAfterDestroy() throws Exception {
        QuickExtractor extractor = new QuickExtractor(app, qrSettings);
        Image image = qrImage();
        extractor.extract(image, listener);
        try {
            extractor.extract(image, listener);
            fail();
        } catch (KmcRuntimeException e) {
            assertEquals(ErrorInfo.KMC_EV_PROCESS_PAGE_BUSY, e.getErrorInfo());
        }
        settle(1);
        assertEquals(1, calls.size());
        assertEquals("ID-4711", ((Map<?, ?>) calls.get(0)[0]).get("BarcodeData"));
        assertNull(calls.get(0)[2]);

        extractor.extract(image, listener);
        extractor.destroy();
        settle(2);
        assertEquals(1, calls.size());
        try {
            extractor.extract(image, listener);
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void barcodeOfAnUnconfiguredTypeIsNotRead() throws Exception {
        new QuickExtractor(app, new QuickExtractorSettings(EnumSet.of(BarcodeFormat.EAN_13))).extract(qrImage(), listener);
        settle(1);
        assertTrue(((Map<?, ?>) calls.get(0)[0]).isEmpty());
    }

    @Test
    public void agentExtractsOnlyWhenFocusedStableAndDocumentThenStops() throws Exception {
        IBus bus = Injector.getInjector(app).getIBus();
        QuickExtractorAgent agent = new QuickExtractorAgent(app, qrSettings, agentListener);
        PreviewImageReadyBusEvent frame = new PreviewImageReadyBusEvent(qrImage());
        bus.post(new FocusChangedBusEvent(true));
        bus.post(new StabilityBusEvent(true));
        bus.post(frame);
        settle(1);
        assertTrue(calls.isEmpty());

        bus.post(new DocumentDetectedBusEvent(true));
        bus.post(frame);
        settle(1);
        bus.post(frame);
        settle(2);
        assertEquals(1, calls.size());
        assertEquals("fields", calls.get(0)[0]);
        assertEquals("ID-4711", ((Map<?, ?>) calls.get(0)[1]).get("BarcodeData"));
        agent.destroy();
    }

    @Test
    public void agentReportsFaceAloneAndDropsFramesWhileBusy() throws Exception {
        final TaskCompletionSource<QuickExtractionResult> pendingMrz = new TaskCompletionSource<>();
        final int[] mrzCalls = {0};
        BufferedQuickMrzExtractor mrz = new BufferedQuickMrzExtractor() {
            @Override
            public Task<QuickExtractionResult> extract(PreviewImageReadyBusEvent event) {
                mrzCalls[0]++;
                return pendingMrz.getTask();
            }
        };
        final Image face = new Image(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        BufferedQuickFaceExtractor faces = new BufferedQuickFaceExtractor(app, qrSettings) {
            @Override
            protected QuickExtractionResult find(Image frame) {
                return new QuickExtractionResult(Collections.singletonMap("k", "v"), frame, new ImageHolder(face));
            }
        };
        final int[] registered = {0};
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
        bus.post(new FocusChangedBusEvent(true));
        bus.post(new StabilityBusEvent(true));
        bus.post(new DocumentDetectedBusEvent(true));
        PreviewImageReadyBusEvent frame = new PreviewImageReadyBusEvent(new Image(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        bus.post(frame);
        bus.post(frame);
        settle(1);
        bus.post(frame);
        settle(2);
        assertEquals(1, mrzCalls[0]);
        assertEquals(1, calls.size());
        assertEquals("face", calls.get(0)[0]);
        assertSame(face, calls.get(0)[1]);

        pendingMrz.setResult(new QuickExtractionResult(Collections.singletonMap("DocumentNumber", "X1"), frame.image, null));
        settle(2);
        assertEquals("fields", calls.get(1)[0]);
        agent.destroy();
        assertEquals(0, registered[0]);
    }
}
