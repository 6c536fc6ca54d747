/*
 * Tests the capture message view under Robolectric by pixels: each check draws it into a 400x400
 * bitmap and counts the pixels with non-zero alpha. A listener records start and stop callbacks in
 * order. Time moves only when advance() idles the main looper, so the timed test interleaves
 * draw() and advance() in a fixed order.
 */
package com.cyvaren.mobile.sdk._internal.impl.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.cyvaren.kmc.kui.uicontrols.captureanimations.CaptureMessage;
import com.cyvaren.mobile.sdk._internal.capture.MessagePresenter;
import com.cyvaren.mobile.sdk._internal.view.CaptureLayout;
import com.cyvaren.mobile.sdk._internal.view.FrameTicker;
import com.cyvaren.mobile.sdk._internal.view.IMessageListener;
import com.cyvaren.mobile.sdk._internal.view.OrientationHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

// Instrumented so that the view's System.currentTimeMillis follows the looper's clock.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.cyvaren.mobile.sdk._internal.impl.view")
public class CaptureMessageViewTest {
    private CaptureMessageView view;
    /**
     * Holds listener callbacks in arrival order, so a test can check both which callbacks came and
     * how many times.
     */
    private final List<String> events = new ArrayList<>();
    private final IMessageListener listener = new IMessageListener() {
        @Override public void onStart() { events.add("start"); }
        @Override public void onStop() { events.add("stop"); }
    };
    private final CaptureMessage message = new CaptureMessage();

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        View captureView = new View(context);
        captureView.layout(0, 0, 400, 400);
        // Each provider makes its object on demand; the capture layout wraps a view already laid
        // out at 400x400, so it starts with a real size.
        view = CaptureMessageView_Factory.create(() -> context, FrameTicker::new, () -> new CaptureLayout(captureView),
                MessagePresenter::new, OrientationHelper::new).get();
        view.layout(0, 0, 400, 400);
        message.setMessage("Hold steady");
    }

    /** Draws the view once and counts the painted pixels. */
    private int draw() {
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int[] pixels = new int[400 * 400];
        bitmap.getPixels(pixels, 0, 400, 0, 0, 400, 400);
        int painted = 0;
        for (int p : pixels) {
            // The unsigned shift leaves just the alpha byte as 0..255, e.g. 0x80FFFFFF >>> 24 is
            // 128, so any pixel that is not fully transparent counts.
            if ((p >>> 24) != 0) painted++;
        }
        return painted;
    }

    private void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void shownMessageScalesInThenFadesIsDroppedAndComesBackWhileStillPending() {
        view.showMessage(message, listener, 1000);
        // showMessage alone does not display the message; the first draw does, and that same draw
        // sends the start callback.
        assertFalse(view.isMessageDisplayed());
        int scaledIn = draw();
        assertTrue(view.isMessageDisplayed());
        assertEquals(List.of("start"), events);
        advance(400);
        int full = draw();
        // After 400 ms the scale-in is over: the first frame must already paint something, and the
        // full-size frame more than ten times as much.
        assertTrue(scaledIn > 0 && full > 10 * scaledIn);
        advance(1000);
        assertEquals(full, draw());
        advance(301);
        // At 1701 ms in all, the fade is over: nothing is painted and stop has been reported once.
        assertEquals(0, draw());
        assertEquals(List.of("start", "stop"), events);
        // A draw after the stop starts the message again; 400 ms later it is back at full size
        // with a second start.
        draw();
        advance(400);
        assertEquals(full, draw());
        assertEquals(List.of("start", "stop", "start"), events);
    }

    @Test
    public void persistentMessageStays() {
        // The trailing true keeps the message far past its 500 ms: after 5000 ms it still paints,
        // counts as displayed and was never stopped.
        view.showMessage(message, listener, 500, true);
        draw();
        advance(5000);
        draw();
        assertTrue(draw() > 0);
        assertTrue(view.isMessageDisplayed());
        assertEquals(List.of("start"), events);
    }

    @Test
    public void fadeCurveRisesPastFullSizeDipsAndSettles() {
        // Outside the fade (-1, or 301 of 300) the factor is 0; inside, it is 0.65 at 50, 1.0 at
        // 150 and 0.95 at 250.
        assertEquals(0f, view.computeFadeFactor(-1f, 300f), 1e-4);
        assertEquals(0f, view.computeFadeFactor(301f, 300f), 1e-4);
        assertEquals(0.65f, view.computeFadeFactor(50f, 300f), 1e-4);
        assertEquals(1.0f, view.computeFadeFactor(150f, 300f), 1e-4);
        assertEquals(0.95f, view.computeFadeFactor(250f, 300f), 1e-4);
    }
}
