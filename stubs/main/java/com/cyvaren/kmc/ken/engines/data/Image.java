// Stand-in for the Cyvaren SDK's Image (public API, not to be had here): a Bitmap with its size.
package com.cyvaren.kmc.ken.engines.data;

import android.graphics.Bitmap;

public class Image {
    private Bitmap bitmap;

    public Image(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getImageBitmap() {
        return bitmap;
    }

    public int getImageBitmapWidth() {
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    public int getImageBitmapHeight() {
        return bitmap == null ? 0 : bitmap.getHeight();
    }

    public void imageClearBitmap() {
        bitmap = null;
    }
}
