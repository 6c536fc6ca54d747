/*
 * Builds a debug overlay of three TetragonView outlines stacked over the whole view, for detection
 * bounds, a focus area and a plain rectangle. On top sits a translucent panel with two status
 * indicators and a text block. Each IDebugOverlay call routes its data to one of these children,
 * and rectangles are turned into four-corner tetragons before being handed on. Text updates go
 * through View.post, while the other setters act directly on the calling thread.
 */
package com.cyvaren.mobile.sdk._internal.impl.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvaren.kmc.ken.engines.data.BoundingTetragon;
import com.cyvaren.mobile.sdk._internal.view.IDebugOverlay;

import java.util.List;

public class DebugOverlayView extends RelativeLayout implements IDebugOverlay {
    private TetragonView detectionBox;
    private TextView debugText;
    private IndicatorView firstIndicator;
    private LinearLayout infoPanel;
    private TetragonView rectBox;
    private TetragonView focusBox;
    private IndicatorView secondIndicator;

    public DebugOverlayView(Context context) {
        super(context);
        // Children draw in the order they are added, so the three outlines sit beneath the panel
        // added after them.
        this.detectionBox = new TetragonView(context);
        addView(this.detectionBox);
        this.focusBox = new TetragonView(context);
        addView(this.focusBox);
        this.rectBox = new TetragonView(context);
        addView(this.rectBox);
        this.infoPanel = new LinearLayout(context);
        // Alpha 0x60 makes the background translucent black.
        this.infoPanel.setOrientation(LinearLayout.VERTICAL);
        this.infoPanel.setBackgroundColor(Color.parseColor("#60000000"));
        // Padding is 30 px on the left and top only.
        this.infoPanel.setPadding(30, 30, 0, 0);
        this.infoPanel.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(this.infoPanel);
        this.firstIndicator = new IndicatorView(context);
        // INVISIBLE keeps the indicator's space in the panel but shows nothing until
        // showIndicators.
        this.firstIndicator.setVisibility(View.INVISIBLE);
        this.infoPanel.addView(this.firstIndicator);
        this.secondIndicator = new IndicatorView(context);
        this.secondIndicator.setVisibility(View.INVISIBLE);
        this.infoPanel.addView(this.secondIndicator);
        this.debugText = new TextView(context);
        this.debugText.setTextColor(Color.WHITE);
        this.infoPanel.addView(this.debugText);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Each outline gets the same l, t, r, b this view received, so the three overlays
        // coincide.
        this.detectionBox.layout(l, t, r, b);
        this.focusBox.layout(l, t, r, b);
        this.rectBox.layout(l, t, r, b);
        // The panel's params become r by b as width and height, replacing the params set in the
        // constructor. Only on a change: new params ask for another layout, which would loop.
        if (changed) {
            this.infoPanel.setLayoutParams(new LayoutParams(r, b));
        }
    }

    @Override
    public void setBoundsData(BoundingTetragon boundsData, int viewWidth, int viewHeight) {
        // Only the detection outline takes these bounds, with the viewport size passed along
        // unchanged.
        this.detectionBox.setBoundsData(boundsData, viewWidth, viewHeight);
    }

    @Override
    public void setVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden overlay takes no layout space.
        setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showDebugData(final String... lines) {
        // The text is built and set inside the posted runnable. A null array leaves the previous
        // text in place, and every line, including the last, ends with a newline.
        post(new Runnable() {
            @Override
            public void run() {
                if (lines != null) {
                    StringBuilder b = new StringBuilder();
                    for (int i = 0; i < lines.length; i++) {
                        b.append(lines[i]).append("\n");
                    }
                    DebugOverlayView.this.debugText.setText(b.toString());
                }
            }
        });
    }

    @Override
    public void showFocusAreas(List<Rect> focusAreas, int viewportWidth, int viewportHeight, boolean isFocusOk) {
        // Null or an empty list clears the focus outline by passing a null tetragon and zero size.
        if (focusAreas == null || focusAreas.size() <= 0) {
            this.focusBox.setBoundsData(null, 0, 0);
            return;
        }
        // Only the first area is shown. Corners go top-left, top-right, bottom-left, bottom-right,
        // e.g. Rect(10, 20, 110, 70) gives (10,20), (110,20), (10,70), (110,70).
        Rect r = focusAreas.get(0);
        this.focusBox.setBorderColor(isFocusOk ? Color.GREEN : Color.RED);
        this.focusBox.setBoundsData(new BoundingTetragon(r.left, r.top, r.left + r.width(), r.top, r.left, r.top + r.height(), r.left + r.width(), r.top + r.height()), viewportWidth, viewportHeight);
    }

    @Override
    public void showIndicators(boolean firstOk, String firstText, boolean secondOk, String secondText) {
        // Once shown, the indicators stay visible; nothing in this class hides them again.
        this.firstIndicator.setVisibility(View.VISIBLE);
        this.firstIndicator.setIndicator(firstOk, firstText);
        this.secondIndicator.setVisibility(View.VISIBLE);
        this.secondIndicator.setIndicator(secondOk, secondText);
    }

    @Override
    public void showRect(Rect rect) {
        if (rect != null) {
            this.rectBox.setBorderColor(Color.GREEN);
            // Unlike showFocusAreas, the viewport is this view's current size, and the border is
            // always green.
            this.rectBox.setBoundsData(new BoundingTetragon(rect.left, rect.top, rect.left + rect.width(), rect.top, rect.left, rect.top + rect.height(), rect.left + rect.width(), rect.top + rect.height()), getWidth(), getHeight());
            return;
        }
        this.rectBox.setBoundsData(null, 0, 0);
    }
}
