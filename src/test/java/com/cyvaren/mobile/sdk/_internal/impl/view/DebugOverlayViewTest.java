/*
 * Tests the debug overlay view: focus areas given in viewport coordinates are scaled onto the view
 * and outlined green when focus is OK and red when not, and debug strings become the text of a
 * nested child view, each followed by a newline.
 */
package com.cyvaren.mobile.sdk._internal.impl.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DebugOverlayViewTest {
    private final DebugOverlayView overlay = new DebugOverlayView_Factory(RuntimeEnvironment::getApplication).get();

    /** The colour drawn on the focus box's left edge (viewport 100x100 shown on 200x200). */
    private int focusEdgeColour(boolean focusOk) {
        // The 50x50 rect in a 100x100 viewport, shown on 200x200, becomes 50..150 on both axes, so
        // pixel (50,100) lies on its left edge at mid-height.
        overlay.showFocusAreas(List.of(new Rect(25, 25, 75, 75)), 100, 100, focusOk);
        overlay.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        overlay.layout(0, 0, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        overlay.draw(new Canvas(bitmap));
        return bitmap.getPixel(50, 100);
    }

    @Test
    public void focusBoxIsGreenWhenFocusedAndRedWhenNot() {
        int ok = focusEdgeColour(true);
        assertTrue(Color.green(ok) > 100 && Color.red(ok) == 0);
        int notOk = focusEdgeColour(false);
        assertTrue(Color.red(notOk) > 100 && Color.green(notOk) == 0);
    }

    @Test
    public void debugDataBecomesTheText() {
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(overlay);
        overlay.showDebugData("fps 30", "focus ok");
        shadowOf(Looper.getMainLooper()).idle();
        // Child 3 of the overlay is a group whose child 2 holds the text; these indexes must
        // follow any change to the overlay's child order.
        TextView text = (TextView) ((ViewGroup) overlay.getChildAt(3)).getChildAt(2);
        assertEquals("fps 30\nfocus ok\n", text.getText().toString());
    }
}
