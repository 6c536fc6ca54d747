/*
 * Renders a CaptureMessage as a self-sized view. The constructor converts the text size from sp to
 * pixels and lays the text out on one centred line. It derives padding and icon size from that
 * text size, then measures and lays out the view itself. onDraw paints the panel, the centred icon
 * and the text below it. getViewBitmap draws the view into a new ARGB bitmap without the view ever
 * being attached to a window.
 */
package com.cyvaren.mobile.sdk._internal.impl.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;

import com.cyvaren.kmc.kui.uicontrols.captureanimations.CaptureMessage;

/**
 * A message's look: its text at its size (sp) in white on a translucent rounded panel, with the icon
 * (if any) above the text. getViewBitmap renders it into a bitmap of its own size.
 */
public class MessageBitmapView extends View {
    private final Drawable icon;
    private final StaticLayout textLayout;
    private final Paint panelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int padding;
    private final int iconSize;

    public MessageBitmapView(Context context, CaptureMessage message, Drawable icon) {
        super(context);
        this.icon = icon;
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        // Converts sp to pixels with the display metrics; for example, 16 sp at a scaled density
        // of 2 becomes 32 px.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, message.getTextSize(), getResources().getDisplayMetrics()));
        String text = message.getMessage() == null ? "" : message.getMessage();
        // The text's unwrapped width. Because the layout below is built exactly this wide, the
        // text stays on one line apart from explicit line breaks.
        int textWidth = (int) Math.ceil(Layout.getDesiredWidth(text, textPaint));
        // Math.max keeps the layout at least one pixel wide when the text is empty.
        this.textLayout = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, Math.max(textWidth, 1))
                .setAlignment(Layout.Alignment.ALIGN_CENTER).build();
        // Padding is half the text size and the icon is twice the text size; for example, 32 px
        // text gives 16 px padding and a 64 px icon.
        this.padding = (int) (textPaint.getTextSize() / 2);
        this.iconSize = icon == null ? 0 : (int) (textPaint.getTextSize() * 2);
        this.panelPaint.setColor(Color.parseColor("#99000000"));
        // For example, a 200 px wide, 38 px tall text with a 64 px icon and 16 px padding gives a
        // width of max(200, 64) + 32 = 232 and a height of 38 + 64 + 32 = 134.
        int width = Math.max(this.textLayout.getWidth(), this.iconSize) + 2 * this.padding;
        int height = this.textLayout.getHeight() + this.iconSize + 2 * this.padding;
        // Measuring and laying out here sets getWidth and getHeight without a parent.
        // getViewBitmap and onDraw depend on that, and a zero size would make createBitmap fail.
        measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        layout(0, 0, width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = this.padding;
        // The corner radius equals the padding, so the corners curve within the padding band.
        canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, this.panelPaint);
        if (this.icon != null) {
            int left = (getWidth() - this.iconSize) / 2;
            this.icon.setBounds(left, this.padding, left + this.iconSize, this.padding + this.iconSize);
            this.icon.draw(canvas);
        }
        canvas.save();
        // Centres the text horizontally, and pushes it below the icon when there is one.
        canvas.translate((getWidth() - this.textLayout.getWidth()) / 2f, this.padding + this.iconSize);
        this.textLayout.draw(canvas);
        canvas.restore();
    }

    public Bitmap getViewBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }
}
