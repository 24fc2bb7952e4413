/*
 * Draws a bitmap scaled to cover or fit its bounds, with a focal point that decides which part of
 * an overflowing bitmap stays visible. onBoundsChange computes a Matrix, and draw only paints the
 * bitmap through it. focusX, focusY and fitCenter are read only in onBoundsChange, so they take
 * effect only if set before the bounds grow.
 */
package no.dravanor.loyaltyapp.core.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

public final class FocalBitmapDrawable extends BitmapDrawable {
    /**
     * A fraction from 0 to 1 of the overflow shifted out of view. 0.5 centres the bitmap, and 0
     * keeps the left or top edge.
     */
    public float focusX = 0.5f;
    public float focusY = 0.5f;
    boolean fitCenter = false;

    private Matrix matrix = new Matrix();
    /**
     * The tallest bounds height seen so far, starting at 0.
     */
    private int boundsHeight;

    public FocalBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);
        canvas.drawBitmap(getBitmap(), matrix, null);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // The matrix is rebuilt only when the height grows, so a change to the same or a smaller
        // height, or to the width alone, keeps the old matrix.
        if (bounds.height() > boundsHeight) {
            boundsHeight = bounds.height();
            Bitmap bitmap = getBitmap();
            RectF bitmapRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            if (fitCenter) {
                RectF bitmapBounds = new RectF(bounds);
                // fitCenter shows the whole bitmap centred inside the bounds, keeping its aspect
                // ratio.
                matrix.setRectToRect(bitmapRect, bitmapBounds, Matrix.ScaleToFit.CENTER);
            } else {
                float scale;
                float dx = 0.0f;
                float dy = 0.0f;
                float width = bitmapRect.width();
                float height = bitmapRect.height();
                float bw = bounds.width();
                float bh = bounds.height();
                // This cross-multiplied compare is true when the bitmap is relatively wider than
                // the bounds; the height then fills the bounds. For a 200x100 bitmap in 100x100
                // bounds, scale is 1 and dx = (100-200)*0.5 = -50, showing the middle 100 px.
                if (width * bh > bw * height) {
                    scale = bh / height;
                    dx = (bw - width * scale) * focusX;
                } else {
                    scale = bw / width;
                    // Otherwise the width fills the bounds and focusY shifts the vertical
                    // overflow, making dy zero or negative.
                    dy = (bh - height * scale) * focusY;
                }
                matrix.setScale(scale, scale);
                // The translation is applied after the scale, so dx and dy are in bounds pixels.
                matrix.postTranslate(dx, dy);
            }
        }
    }
}
