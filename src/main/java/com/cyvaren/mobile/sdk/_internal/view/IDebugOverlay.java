/*
 * A contract for an overlay drawn over the capture view. Its view is shown through getView, and
 * setVisible turns it on and off. The bounds and focus-area calls pass a viewport size along with
 * the shapes so they can be scaled to the view.
 */
package com.cyvaren.mobile.sdk._internal.view;

import android.graphics.Rect;
import android.view.View;

import com.cyvaren.kmc.ken.engines.data.BoundingTetragon;

import java.util.List;

/** A layer over the capture view that shows detection, focus and debug information. */
public interface IDebugOverlay {
    View getView();

    void setBoundsData(BoundingTetragon boundsData, int viewWidth, int viewHeight);

    void setVisible(boolean visible);

    void showDebugData(String... lines);

    void showFocusAreas(List<Rect> focusAreas, int viewportWidth, int viewportHeight, boolean isFocusOk);

    void showIndicators(boolean firstOk, String firstText, boolean secondOk, String secondText);

    void showRect(Rect rect);
}
