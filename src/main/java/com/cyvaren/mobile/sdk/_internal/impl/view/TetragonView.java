/*
 * Outlines a BoundingTetragon in this view. setBoundsData stores the corners together with the
 * size of the viewport they were measured in. onDraw scales x and y separately from that viewport
 * to the view's current size, then strokes the four corners in order as one closed path.
 */
package com.cyvaren.mobile.sdk._internal.impl.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.cyvaren.kmc.ken.engines.data.BoundingTetragon;

/** Draws a tetragon's outline, given in viewport pixels, scaled to this view. Null bounds draw nothing. */
public class TetragonView extends View {
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private BoundingTetragon bounds;
    private int viewportWidth;
    private int viewportHeight;

    public TetragonView(Context context) {
        super(context);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        // 4 dp, so the line keeps the same physical thickness across screen densities.
        this.borderPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        this.borderPaint.setColor(Color.YELLOW);
    }

    public void setBorderColor(int color) {
        this.borderPaint.setColor(color);
        invalidate();
    }

    /**
     * The viewport size is kept with the bounds, because corners only make sense relative to the
     * space they were measured in.
     */
    public void setBoundsData(BoundingTetragon bounds, int viewportWidth, int viewportHeight) {
        this.bounds = bounds;
        this.viewportWidth = viewportWidth;
        this.viewportHeight = viewportHeight;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Also stops the divisions below from dividing by a zero viewport.
        if (this.bounds == null || this.viewportWidth <= 0 || this.viewportHeight <= 0) {
            return;
        }
        // For example, a 1920x1080 viewport in a 960x540 view gives sx = sy = 0.5, so the corner
        // (400, 200) is drawn at (200, 100).
        float sx = (float) getWidth() / this.viewportWidth;
        float sy = (float) getHeight() / this.viewportHeight;
        // The path is reused between draws, so it is emptied first to avoid keeping the old
        // outline.
        this.path.reset();
        this.path.moveTo(this.bounds.getTopLeft().x * sx, this.bounds.getTopLeft().y * sy);
        this.path.lineTo(this.bounds.getTopRight().x * sx, this.bounds.getTopRight().y * sy);
        this.path.lineTo(this.bounds.getBottomRight().x * sx, this.bounds.getBottomRight().y * sy);
        this.path.lineTo(this.bounds.getBottomLeft().x * sx, this.bounds.getBottomLeft().y * sy);
        this.path.close();
        canvas.drawPath(this.path, this.borderPaint);
    }
}
