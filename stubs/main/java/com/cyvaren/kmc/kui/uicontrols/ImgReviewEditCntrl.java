// Stand-in for the Cyvaren SDK's ImgReviewEditCntrl (public API, not to be had here): shows an image and, with
// showCropRectangle(true), its crop tetragon, whose corners the user drags.
package com.cyvaren.kmc.kui.uicontrols;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cyvaren.kmc.ken.engines.data.BoundingTetragon;
import com.cyvaren.kmc.ken.engines.data.Image;

public class ImgReviewEditCntrl extends View {
    private static final float HANDLE_RADIUS_DP = 24;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint cropPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix toView = new Matrix();
    private Image image;
    private BoundingTetragon cropTetragon;
    private boolean showCrop;
    private Point dragged;

    public ImgReviewEditCntrl(Context context) {
        this(context, null);
    }

    public ImgReviewEditCntrl(Context context, AttributeSet attrs) {
        super(context, attrs);
        cropPaint.setColor(Color.CYAN);
        cropPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
        invalidate();
    }

    public void clearImage() {
        image = null;
        invalidate();
    }

    /** In the image's pixels. */
    public BoundingTetragon getCropTetragon() {
        return cropTetragon;
    }

    public void setCropTetragon(BoundingTetragon cropTetragon) {
        this.cropTetragon = cropTetragon;
        invalidate();
    }

    public void showCropRectangle(boolean show) {
        showCrop = show;
        invalidate();
    }

    /** Fits the image's bitmap into the view; false when there is nothing to show. */
    private boolean updateMatrix() {
        Bitmap bitmap = image == null ? null : image.getImageBitmap();
        if (bitmap == null) {
            return false;
        }
        toView.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        return true;
    }

    private Point[] corners() {
        return new Point[] {cropTetragon.getTopLeft(), cropTetragon.getTopRight(), cropTetragon.getBottomRight(), cropTetragon.getBottomLeft()};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!updateMatrix()) {
            return;
        }
        canvas.drawBitmap(image.getImageBitmap(), toView, bitmapPaint);
        if (showCrop && cropTetragon != null) {
            Path path = new Path();
            float radius = HANDLE_RADIUS_DP * getResources().getDisplayMetrics().density / 2;
            for (Point corner : corners()) {
                float[] p = {corner.x, corner.y};
                toView.mapPoints(p);
                if (path.isEmpty()) {
                    path.moveTo(p[0], p[1]);
                } else {
                    path.lineTo(p[0], p[1]);
                }
                cropPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(p[0], p[1], radius, cropPaint);
            }
            path.close();
            cropPaint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, cropPaint);
        }
    }

    /** Drags the crop corner touched (within the handle radius) to where the finger goes, kept inside the image. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!showCrop || cropTetragon == null || !updateMatrix()) {
            return super.onTouchEvent(event);
        }
        Matrix toImage = new Matrix();
        toView.invert(toImage);
        float[] p = {event.getX(), event.getY()};
        toImage.mapPoints(p);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float best = toImage.mapRadius(HANDLE_RADIUS_DP * getResources().getDisplayMetrics().density);
                dragged = null;
                for (Point corner : corners()) {
                    float distance = (float) Math.hypot(corner.x - p[0], corner.y - p[1]);
                    if (distance <= best) {
                        best = distance;
                        dragged = corner;
                    }
                }
                return dragged != null;
            case MotionEvent.ACTION_MOVE:
                if (dragged != null) {
                    dragged.set(Math.round(Math.max(0, Math.min(image.getImageBitmapWidth(), p[0]))),
                            Math.round(Math.max(0, Math.min(image.getImageBitmapHeight(), p[1]))));
                    invalidate();
                }
                return dragged != null;
            default:
                dragged = null;
                return true;
        }
    }
}
